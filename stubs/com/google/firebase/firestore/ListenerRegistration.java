/* Stand-in for Firestore's listener registration (firebase-firestore, not served): see FirebaseFirestore. */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
