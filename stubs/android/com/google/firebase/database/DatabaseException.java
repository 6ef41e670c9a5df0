/*
 * Stand-in for the Firebase Realtime Database client: the exception thrown for values that can't
 * be stored or mapped, and made by DatabaseError.toException().
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
