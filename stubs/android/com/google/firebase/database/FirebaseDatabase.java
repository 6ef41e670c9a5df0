/*
 * Stand-in for the Firebase Realtime Database client: one in-memory JSON tree per process.
 * Writes change the tree at once; value listeners and completion callbacks are posted to the main
 * looper, as the real client delivers them. A listener fires when it is added and again whenever
 * the data at its location changes, until it is removed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The whole tree: null when empty, else a map of non-empty maps and leaves. Never changed in place. */
    private Object root = null;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Nothing to persist: the tree lives for the process. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }

    // region tree

    synchronized Object read(String path) {
        return nodeAt(root, path);
    }

    /** Writes each path (relative to the tree root) in turn, then raises the events once. */
    void write(Map<String, Object> nodesByPath, DatabaseReference reference, DatabaseReference.CompletionListener listener) {
        synchronized (this) {
            Object before = root;
            Object after = root;
            for (Map.Entry<String, Object> entry : nodesByPath.entrySet()) {
                after = put(after, segments(entry.getKey()), 0, entry.getValue());
            }
            root = after;
            for (Registration registration : registrations) {
                Object old = nodeAt(before, registration.reference.getPath());
                Object now = nodeAt(after, registration.reference.getPath());
                if (old != now && !Objects.equals(old, now)) {
                    post(registration, new DataSnapshot(registration.reference, now));
                }
            }
        }
        if (listener != null) {
            post(() -> listener.onComplete(null, reference));
        }
    }

    synchronized void addListener(DatabaseReference reference, ValueEventListener listener) {
        Registration registration = new Registration(reference, listener);
        registrations.add(registration);
        post(registration, new DataSnapshot(reference, nodeAt(root, reference.getPath())));
    }

    synchronized void removeListener(DatabaseReference reference, ValueEventListener listener) {
        registrations.removeIf(registration -> registration.listener == listener
                && registration.reference.getPath().equals(reference.getPath()));
    }

    private synchronized boolean isRegistered(Registration registration) {
        return registrations.contains(registration);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        Map<String, Object> copy = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = put(copy.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            copy.remove(segments[index]);
        } else {
            copy.put(segments[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    static Object nodeAt(Object node, String path) {
        for (String segment : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(segment);
        }
        return node;
    }

    static String[] segments(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    // endregion

    /** Delivered only while the listener is still registered, as Firebase does after a removal. */
    private void post(Registration registration, DataSnapshot snapshot) {
        post(() -> {
            if (isRegistered(registration)) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Registration {
        final DatabaseReference reference;
        final ValueEventListener listener;

        Registration(DatabaseReference reference, ValueEventListener listener) {
            this.reference = reference;
            this.listener = listener;
        }
    }
}
