/*
 * Launches one activity under Robolectric and prints its visible text as an indented view tree,
 * for running by hand rather than checking anything. With no activity system property it opens the
 * package's launcher intent. With one, it first signs in a seeded account and initialises
 * ReActiveAndroid so that the named screen can open. The activity is set up and the main looper
 * drained, then dump walks the decor view.
 */
package com.welmeno.deft.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Not a test: "runs" the app. mvn -q test -Dtest=AppRun [-Dactivity=com.welmeno.deft.android.activity.Login] */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // as a user would: the app keeps its local database behind the storage permission
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String name = System.getProperty("activity");
        if (name != null) {
            // another screen opens as after log in: a signed-in run account and the local database open
            com.google.firebase.auth.FirebaseAuth.seedAccount("run@example.com", "run-password", "runUid");
            com.google.firebase.auth.FirebaseAuth.getInstance().signInWithEmailAndPassword("run@example.com", "run-password");
            com.reactiveandroid.ReActiveAndroid.init(new com.reactiveandroid.ReActiveConfig.Builder(ctx)
                    .addDatabaseConfigs(GlobalApplication.appDatabase).build());
        }
        Intent intent = name == null
                ? ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName())
                : new Intent().setClassName(ctx, name);
        // The intent's component names the class to build; asSubclass throws ClassCastException if
        // that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // Drains posted work so that text filled in after setup appears in the dump.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + cls.getName() + " (title: " + a.getTitle() + ")");
        dump(a.getWindow().getDecorView(), 0);
    }

    private static void dump(View v, int depth) {
        // A view that is not VISIBLE is skipped together with its whole subtree; each printed line
        // is indented two spaces per level of depth.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = null;
        // TextInputLayout is tested before EditText and TextView so a field prints its hint. An
        // EditText prints even when empty, as [], while other TextViews print only when their text
        // is non-empty.
        if (v instanceof TextInputLayout) text = "hint=" + ((TextInputLayout) v).getHint();
        else if (v instanceof EditText) text = "[" + ((EditText) v).getText() + "]";
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0) text = ((TextView) v).getText().toString();
        if (text != null) System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }
}
