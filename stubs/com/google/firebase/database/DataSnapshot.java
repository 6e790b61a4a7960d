/*
 * Part of the stand-in for the Firebase Realtime Database client (see MemoryTree): the data at one
 * path as it was when the snapshot was taken. getValue(Class) fills a bean through its setters
 * (or fields) by key; keys that match nothing are ignored.
 */
package com.google.firebase.database;

import java.util.ArrayList;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        ArrayList<String> relative = new ArrayList<>(childRef.path.subList(ref.path.size(), childRef.path.size()));
        return new DataSnapshot(childRef, MemoryTree.valueAt(value, relative, 0));
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    /** String, Boolean, Long, Double, or a Map of these for a node with children; null if none. */
    public Object getValue() {
        return MemoryTree.toJava(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return MemoryTree.convert(value, valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
