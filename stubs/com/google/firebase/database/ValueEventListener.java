/*
 * Part of the stand-in for the Firebase Realtime Database client (see MemoryTree): called on the
 * main thread with the whole data at a path.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    /**
     * Never called by this stub's tree.
     */
    void onCancelled(DatabaseError error);
}
