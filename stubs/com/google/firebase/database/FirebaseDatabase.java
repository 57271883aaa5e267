// Stand-in for Firebase Realtime Database: an in-memory tree, written for this project from its
// callers. One tree per process; listeners are called on the main looper.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Test hook: empties the tree (".info/connected" true again) and drops every registered listener. */
    public static void resetForTests() {
        Store.reset();
    }

    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Store.split(path));
    }
}
