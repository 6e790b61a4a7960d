/*
 * Part of the stand-in for the Firebase Realtime Database client (see MemoryTree): the error a
 * listener's onCancelled would get. The in-memory tree never cancels a listener, so none is made
 * here; the class exists for the callers' listener signatures and for toException.
 */
package com.google.firebase.database;

/**
 * Only toException is given. Firebase's DatabaseError also has getCode, getMessage and getDetails.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
