/*
 * Stand-in for Firebase Authentication (a sign-in service): the result of a sign-up or sign-in,
 * holding the user now signed in.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
