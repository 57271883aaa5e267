// Stand-in for ReActiveAndroid's DatabaseConfig (ORM library): a database class and the model classes
// whose tables it holds. Written from this project's callers.
package com.reactiveandroid.internal.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DatabaseConfig {

    final Class<?> databaseClass;
    final List<Class<?>> modelClasses;

    private DatabaseConfig(Builder builder) {
        databaseClass = builder.databaseClass;
        modelClasses = new ArrayList<>(builder.modelClasses);
    }

    public static class Builder {

        private final Class<?> databaseClass;
        private final List<Class<?>> modelClasses = new ArrayList<>();

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder addModelClasses(Class<?>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
