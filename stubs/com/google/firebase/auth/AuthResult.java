/*
 * Part of the stand-in for the Firebase Authentication client (see FirebaseAuth): the result of a
 * successful sign-in or account creation.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
