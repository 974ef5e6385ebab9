/*
 * Stand-in for Cloud Firestore's ListenerRegistration (see FirebaseFirestore): remove() stops the snapshots.
 */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
