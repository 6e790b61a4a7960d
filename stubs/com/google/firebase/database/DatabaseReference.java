/*
 * Part of the stand-in for the Firebase Realtime Database client (see MemoryTree): a path in the
 * in-memory tree. setValue takes strings, numbers, booleans, maps, lists and beans (mapped by
 * getter property name, getClient_id -> "client_id"); null removes the node. A write's
 * CompletionListener is called on the main thread after the write's listener calls.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path));
    }

    /** The node at pathString below this one ("a/b" goes two levels down). */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Only "/" is treated specially, and any other character is kept in the key. Firebase
        // throws a DatabaseException for a path containing ".", "#", "$", "[" or "]".
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(childPath);
    }

    /** A new child under a unique key; keys of later pushes sort after earlier ones. */
    public DatabaseReference push() {
        return child(MemoryTree.pushKey());
    }

    public void setValue(Object value) {
        MemoryTree.write(path, value);
    }

    /** The priority is not kept: nothing here orders by it. */
    public void setValue(Object value, Object priority) {
        MemoryTree.write(path, value);
    }

    public void setValue(Object value, final CompletionListener listener) {
        MemoryTree.write(path, value);
        MemoryTree.onMainThread(new Runnable() {
            @Override
            public void run() {
                // The error passed here is always null, so the listener never sees a failed write.
                // Firebase calls it after the server accepts or rejects the write.
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    public void removeValue() {
        MemoryTree.write(path, null);
    }

    @Override
    DatabaseReference getRefForQuery() {
        return this;
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
