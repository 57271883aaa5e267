// Stand-in for FirebaseUI's database adapter options, written for this project from its callers.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

public class FirebaseRecyclerOptions<T> {

    final Query query;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public static class Builder<T> {
        private Query query;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            // Builds even when setQuery was never called, leaving null fields; FirebaseUI's build
            // throws in that case.
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}
