/*
 * Part of the stand-in for the Firebase Realtime Database client (see MemoryTree): called on the
 * main thread for the children of a path; previousChildName is the key of the child before it.
 */
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
