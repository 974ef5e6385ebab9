/*
 * Stand-in for Cloud Firestore's FirebaseFirestoreException (see FirebaseFirestore). The in-memory store never
 * fails, so listeners always get null here.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
