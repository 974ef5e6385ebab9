/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which is not served here. A small working
 * replacement: an in-memory document store, one per process, with the members the app calls (getInstance,
 * collection(...).document(...).addSnapshotListener) and the writes the backend stand-in makes (set, delete), since
 * the backend runs in the same process. As with Firestore, a listener gets the document's current snapshot first and
 * then one for every write, on the main thread, until it is removed.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** Path "collection/document" -> the document's fields. */
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<Registration>> listeners = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized void write(String path, Map<String, Object> data) {
        if (data == null) {
            documents.remove(path);
        } else {
            documents.put(path, new HashMap<>(data));
        }
        for (Registration registration : listeners.getOrDefault(path, new ArrayList<>())) {
            deliver(registration, path);
        }
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(path, listener);
        listeners.computeIfAbsent(path, k -> new ArrayList<>()).add(registration);
        deliver(registration, path);
        return registration;
    }

    private void deliver(Registration registration, String path) {
        Map<String, Object> data = documents.get(path);
        DocumentSnapshot snapshot = new DocumentSnapshot(data == null ? null : new HashMap<>(data));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registration.active) {
                registration.listener.onEvent(snapshot, null);
            }
        });
    }

    private class Registration implements ListenerRegistration {
        final String path;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean active = true;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        @Override
        public void remove() {
            active = false;
            synchronized (FirebaseFirestore.this) {
                List<Registration> registrations = listeners.get(path);
                if (registrations != null) {
                    registrations.remove(this);
                }
            }
        }
    }
}
