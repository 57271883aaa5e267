// Stand-in for ReActiveAndroid (ORM library over Android's SQLite): opens the configured databases.
// Written from this project's callers.
package com.reactiveandroid;

import com.reactiveandroid.internal.database.Databases;

public final class ReActiveAndroid {

    private ReActiveAndroid() {
    }

    /** Opens the databases of the config and creates missing tables; replaces any earlier init. */
    public static void init(ReActiveConfig config) {
        Databases.open(config.context, config.databaseConfigs);
    }

    /** Test hook: closes and forgets the open databases, so the next init starts afresh. */
    public static void resetForTests() {
        Databases.closeAll();
    }
}
