package com.welmeno.deft.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.leo.simplearcloader.SimpleArcDialog;
import com.reactiveandroid.ReActiveAndroid;
import com.welmeno.deft.android.activity.HomeActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/** Base of the app's tests: fresh stand-ins, the permissions a user grants, a signed-in user, tree reads. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected static final String EMAIL = "user@example.com";
    protected static final String PASSWORD = "secret12";
    protected static final String UID = "testUidTestUidTestUidTestUid";

    @Before
    public void resetStandIns() {
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
        ReActiveAndroid.resetForTests();
        GlobalApplication.isActiveAndroidinitiat = false;
        // the app's lists, selected room and connection state as a fresh process has them
        GlobalApplication.applianceList.clear();
        GlobalApplication.curtainList.clear();
        GlobalApplication.remoteList.clear();
        GlobalApplication.roomList = new java.util.ArrayList<>();
        GlobalApplication.roomID = null;
        GlobalApplication.isMobileConnected = GlobalApplication.isCloudConnected = true;
        GlobalApplication.internetListener = null;
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        FirebaseAuth.seedAccount(EMAIL, PASSWORD, UID);
    }

    /** Signs the seeded user in, as the login screen would. */
    protected void signIn() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, PASSWORD);
        idle();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper run until a background job (a fetch, a ping) has shown its result. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether a screen's wait spinner is up. */
    protected static boolean waiting() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof SimpleArcDialog && d.isShowing());
    }

    /** The home screen as log in opens it; it keeps GlobalApplication's lists filled from the tree. */
    protected HomeActivity openHome() {
        signIn();
        HomeActivity home = start(HomeActivity.class, new Intent());
        while (nextStarted(home) != null) ;
        return home;
    }

    /** Taps a tile of the home page (0 Appliances, 1 Curtain, 2 Remote, 3 Moods, 4 Sensor, 5 Energy): the selected room's screen. */
    protected static <T extends Activity> T tile(HomeActivity home, int position, Class<T> cls) {
        tap(home.findViewById(R.id.horizontal_RV), position);
        return follow(home, cls);
    }

    /** Picks an item of the home screen's options menu and opens the screen it starts. */
    protected static <T extends Activity> T menu(HomeActivity home, int itemId, Class<T> cls) {
        home.onOptionsItemSelected(new RoboMenuItem(itemId));
        return follow(home, cls);
    }

    protected static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Writes a value at a path of the tree and lets the listeners run. */
    protected static void put(String path, Object value) {
        ref(path).setValue(value);
        idle();
    }

    /** The value at a path of the tree, as Firebase gives it (Map, List, Long, String, Boolean or null). */
    protected static Object value(String path) {
        Object[] out = new Object[1];
        ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0];
    }

    /** Collects every value that a path takes from now on (a command is written, then "aa"). */
    protected static java.util.List<Object> record(String path) {
        java.util.List<Object> values = new java.util.ArrayList<>();
        ref(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) values.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        values.clear();
        return values;
    }

    /** A tree node as a map: map("key1", value1, "key2", value2, ...). */
    protected static java.util.Map<String, Object> map(Object... kv) {
        java.util.Map<String, Object> m = new java.util.HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that {@code from} asked for, checking that it is {@code cls}. */
    protected static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = nextStarted(from);
        org.junit.Assert.assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    protected static void select(Activity a, int id, int rawPosition) {
        ((android.widget.Spinner) a.findViewById(id)).setSelection(rawPosition);
        idle();
    }

    /** Picks an entry (0 edit, 1 delete) of the row pop-up menu that is showing. */
    protected static void popupItem(int index) {
        android.view.View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Shadows.shadowOf(findList(content)).performItemClick(index);
        idle();
    }

    /** The row at a position, after laying the list out tall enough to bind every row. */
    protected static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A finger tap on a row, for lists that use RecyclerItemClickListener. */
    protected static void tap(RecyclerView rv, int pos) {
        View v = row(rv, pos);
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected static android.widget.ListView findList(android.view.View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
