/* Stand-in for Firestore's snapshot listener interface (firebase-firestore, not served). */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
