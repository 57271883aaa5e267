// Stand-in for Firebase Realtime Database: a query over the in-memory tree, written for this
// project from its callers.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final List<String> path;
    final String orderChild;
    final boolean hasEqual;
    final Object equalValue;
    final int limitLast;

    Query(List<String> path, String orderChild, boolean hasEqual, Object equalValue, int limitLast) {
        this.path = path;
        this.orderChild = orderChild;
        this.hasEqual = hasEqual;
        this.equalValue = equalValue;
        this.limitLast = limitLast;
    }

    /**
     * A later orderByChild call here replaces the earlier one, while Firebase throws when orderBy
     * calls are combined.
     */
    public Query orderByChild(String path) {
        return new Query(this.path, path, hasEqual, equalValue, limitLast);
    }

    public Query equalTo(String value) {
        return new Query(path, orderChild, true, value, limitLast);
    }

    public Query equalTo(boolean value) {
        return new Query(path, orderChild, true, value, limitLast);
    }

    /**
     * A limit of zero or less here means no limit, while Firebase throws IllegalArgumentException
     * for it.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderChild, hasEqual, equalValue, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.listenOnce(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        Store.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.unlisten(this, listener);
    }
}
