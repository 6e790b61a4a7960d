/*
 * Stand-in for the Firebase Authentication client (no sign-in service here): email/password
 * accounts kept in memory. Sign-in fails for an unknown account or a wrong password, creating
 * fails for an account that exists; both sign the account in when they succeed. Results come as
 * completed Tasks, whose listeners run on the main thread.
 * Test hook: FirebaseAuth.reset() forgets every account and signs out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, FirebaseUser> users = new HashMap<>();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in account, or null. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = key(email);
        if (key == null || !users.containsKey(key)) {
            return failed("There is no account for this email.");
        }
        if (!passwords.get(key).equals(password)) {
            return failed("The password is wrong.");
        }
        return signedIn(users.get(key));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = key(email);
        // Any non-blank email and any non-empty password are accepted. Firebase rejects a badly
        // formatted email and rejects passwords shorter than six characters as weak.
        if (key == null || password == null || password.isEmpty()) {
            return failed("An email and a password are needed.");
        }
        if (users.containsKey(key)) {
            return failed("The email is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email.trim());
        users.put(key, user);
        passwords.put(key, password);
        return signedIn(user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Test hook: no accounts, nobody signed in. */
    public static synchronized void reset() {
        users.clear();
        passwords.clear();
        currentUser = null;
    }

    private static String key(String email) {
        return email == null || email.trim().isEmpty() ? null : email.trim().toLowerCase(Locale.ROOT);
    }

    private static Task<AuthResult> signedIn(final FirebaseUser user) {
        currentUser = user;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    private static Task<AuthResult> failed(String message) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        // Failures here are plain Exceptions. Firebase fails these calls with
        // FirebaseAuthException subclasses (invalid user, invalid credentials, user collision),
        // which a caller can tell apart by type.
        source.setException(new Exception(message));
        return source.getTask();
    }
}
