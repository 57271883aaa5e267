// Stand-in for Firebase Auth (the sign-in service): accounts kept in memory, written for this
// project from its callers. Seeding hook for runs and tests: seedAccount(email, password, uid).
// Test reset hook: resetForTests().
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String[]> ACCOUNTS = new HashMap<>();
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Seeding hook: adds (or replaces) an account that can sign in. */
    public static synchronized void seedAccount(String email, String password, String uid) {
        ACCOUNTS.put(email.toLowerCase(Locale.ROOT), new String[]{email, password, uid});
    }

    /** Test hook: signs out and forgets every account. */
    public static synchronized void resetForTests() {
        currentUser = null;
        ACCOUNTS.clear();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = ACCOUNTS.get(email.toLowerCase(Locale.ROOT));
        if (account == null) return Tasks.forException(new Exception("There is no account for this e-mail address."));
        if (!account[1].equals(password)) return Tasks.forException(new Exception("The password is wrong for this e-mail address."));
        currentUser = new FirebaseUser(account[2], account[0]);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** Creates the account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (ACCOUNTS.containsKey(email.toLowerCase(Locale.ROOT))) {
            return Tasks.forException(new Exception("This e-mail address already has an account."));
        }
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        seedAccount(email, password, uid.toString());
        currentUser = new FirebaseUser(uid.toString(), email);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!ACCOUNTS.containsKey(email.toLowerCase(Locale.ROOT))) {
            return Tasks.forException(new Exception("There is no account for this e-mail address."));
        }
        return Tasks.forResult(null);
    }
}
