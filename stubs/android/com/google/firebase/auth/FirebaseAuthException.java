/*
 * Stand-in for Firebase Authentication (a sign-in service): a failed auth call, with its error
 * code (ERROR_INVALID_EMAIL, ERROR_WRONG_PASSWORD, ...) and message.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
