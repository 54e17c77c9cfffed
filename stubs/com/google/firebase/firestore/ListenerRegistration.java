/* Stand-in for Firestore's snapshot listener registration (firebase-firestore, not served). */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** Stops the listener: it gets no further events, not even one already on its way. */
    void remove();
}
