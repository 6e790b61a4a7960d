/*
 * Stand-in for the Firebase Realtime Database client (no server here): one in-memory tree per
 * process, see MemoryTree. Test hook: FirebaseDatabase.reset() empties the tree and drops every
 * listener.
 */
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        // Needs no initialized FirebaseApp, unlike the real getInstance, which throws then.
        return INSTANCE;
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    /** Test hook: an empty tree and no listeners. */
    public static void reset() {
        MemoryTree.reset();
    }
}
