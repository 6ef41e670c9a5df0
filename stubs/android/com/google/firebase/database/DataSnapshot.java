/*
 * Stand-in for the Firebase Realtime Database client: an unchanging copy of the data at one
 * location of the in-memory tree, read as plain values (HashMap, ArrayList, String, Long, Double,
 * Boolean) or mapped to a bean.
 */
package com.google.firebase.database;

public class DataSnapshot {

    private final DatabaseReference reference;
    private final Object node;

    DataSnapshot(DatabaseReference reference, Object node) {
        this.reference = reference;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return ClassMapper.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ClassMapper.convert(ClassMapper.toPlain(node), valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(reference.child(path), FirebaseDatabase.nodeAt(node, path));
    }

    public String getKey() {
        return reference.getKey();
    }
}
