// Stand-in for Firebase Realtime Database: a location in the in-memory tree, written for this
// project from its callers.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(Collections.unmodifiableList(path), null, false, null, 0);
    }

    /** A child path; "a/b" goes two levels down. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Store.concat(path, Store.split(pathString)));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(Collections.emptyList());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** null removes the node. */
    public Task<Void> setValue(Object value) {
        Store.write(path, Mapper.toNode(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void runTransaction(Transaction.Handler handler) {
        Store.transaction(this, handler);
    }

    public void keepSynced(boolean keepSynced) {
    }

    @Override
    public String toString() {
        return Store.url(path);
    }
}
