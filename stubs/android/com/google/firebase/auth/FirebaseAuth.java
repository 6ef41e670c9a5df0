/*
 * Stand-in for Firebase Authentication (a sign-in service): email and password accounts kept in
 * memory for the process, one signed-in user, and auth-state listeners called on the main looper
 * when added and whenever the signed-in user changes. Results come back as play-services Tasks.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static FirebaseAuth instance;

    /**
     * Accounts exist only in this map for the life of the process; the real service keeps them on
     * its servers, so they outlast the app.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    /**
     * Each process starts signed out here, whereas the real client restores a signed-in user it
     * saved on an earlier run.
     */
    private FirebaseUser currentUser = null;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        String key = email.toLowerCase(Locale.US);
        if (!EMAIL.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (accounts.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        Account account = new Account(password, new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), key));
        accounts.put(key, account);
        signIn(account.user);
        final FirebaseUser user = account.user;
        // The task is already complete when it is returned, unlike the real client, whose task
        // completes later, after the server answers. The listeners are still called afterwards on
        // the main looper.
        return Tasks.forResult(() -> user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        checkNotEmpty(email);
        checkNotEmpty(password);
        if (!EMAIL.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        Account account = accounts.get(email.toLowerCase(Locale.US));
        if (account == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
        }
        signIn(account.user);
        final FirebaseUser user = account.user;
        return Tasks.forResult(() -> user);
    }

    /** No mail leaves this machine: the account is only looked up. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        checkNotEmpty(email);
        if (!EMAIL.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (!accounts.containsKey(email.toLowerCase(Locale.US))) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        signIn(null);
    }

    private void signIn(FirebaseUser user) {
        boolean changed = user == null ? currentUser != null : currentUser == null || !currentUser.getUid().equals(user.getUid());
        currentUser = user;
        if (changed) {
            for (AuthStateListener listener : listeners) {
                post(listener);
            }
        }
    }

    private void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    private static void checkNotEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static final class Account {
        final String password;
        final FirebaseUser user;

        Account(String password, FirebaseUser user) {
            this.password = password;
            this.user = user;
        }
    }
}
