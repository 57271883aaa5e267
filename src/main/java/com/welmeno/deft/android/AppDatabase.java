package com.welmeno.deft.android;

import com.reactiveandroid.annotation.Database;

/**
 * The local ReActiveAndroid database: customers, notifications, energy history and shortcuts.
 */
@Database(name = "AppDatabase", version = 1)
public class AppDatabase {
}
