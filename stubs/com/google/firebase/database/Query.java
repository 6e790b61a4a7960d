/*
 * Part of the stand-in for the Firebase Realtime Database client (see MemoryTree): listening on
 * one path of the in-memory tree. Calls reach the listeners on the main thread: at once (posted)
 * with the current data, then after each write that changes it.
 */
package com.google.firebase.database;

import java.util.List;

public abstract class Query {

    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    /** onChildAdded for each child there is now, then added, changed and removed children. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        MemoryTree.addChildListener(getRefForQuery(), listener);
        return listener;
    }

    /** onDataChange with the data now, then after each change of the data under this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryTree.addValueListener(getRefForQuery(), listener, false);
        return listener;
    }

    /** onDataChange once, with the data now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryTree.addValueListener(getRefForQuery(), listener, true);
    }

    public void removeEventListener(ChildEventListener listener) {
        // Drops the listener from every path it was added on, not only this one as the real client
        // does.
        MemoryTree.removeListener(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        MemoryTree.removeListener(listener);
    }

    /** The reference whose children and values are listened to (only references are queried here). */
    abstract DatabaseReference getRefForQuery();
}
