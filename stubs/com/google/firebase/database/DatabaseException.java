/*
 * Part of the stand-in for the Firebase Realtime Database client (see MemoryTree): thrown when a
 * value cannot be converted to the type asked for, and made by DatabaseError.toException.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
