/*
 * Holds process-wide state for the app. On startup it records itself and its context in static
 * fields, initializes Places, builds the ReActiveAndroid database config and opens it when the API
 * level and storage check allow, and sets up the Firebase references. Screens share data through
 * its public static lists, flags and label tables rather than through instances. Network requests
 * go through one lazily created Volley queue reached via getInstance(). logoutApplication ends a
 * session: for most signed-in users it first strips this device's notification token from the
 * user's Firebase lists, then clears cached data, signs out, stops MasterConnectionStatus and
 * opens Login.
 */
package com.welmeno.deft.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Service.MasterConnectionStatus;
import com.welmeno.deft.android.activity.Login;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.ApplianceWiseEnergy;
import com.welmeno.deft.android.model.CurtainDetails;
import com.welmeno.deft.android.model.Customer;
import com.welmeno.deft.android.model.EnergyData;
import com.welmeno.deft.android.model.EnergyNotification;
import com.welmeno.deft.android.model.GlobalOffNotification;
import com.welmeno.deft.android.model.InformationNotification;
import com.welmeno.deft.android.model.LockNotification;
import com.welmeno.deft.android.model.MotionNotification;
import com.welmeno.deft.android.model.NotificationActivatedDeviceList;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.model.RoomDetails;
import com.welmeno.deft.android.model.RoomWiseEnergy;
import com.welmeno.deft.android.model.SchedularNotification;
import com.welmeno.deft.android.model.Sensor;
import com.welmeno.deft.android.model.Shortcut;
import com.welmeno.deft.android.model.UserLoggedIn;
import com.leo.simplearcloader.SimpleArcDialog;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.ReActiveConfig;
import com.reactiveandroid.internal.database.DatabaseConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Android creates one instance per process before any activity runs, so onCreate here runs first;
 * the static fields below are shared by every screen and reset only when the process ends or code
 * clears them.
 */
public class GlobalApplication extends Application {
    /**
     * Stays null until the first getRequestQueue call creates it, and cancelPendingRequests relies
     * on that null to skip work.
     */
    private RequestQueue mRequestQueue;
    public static FirebaseDatabase firebaseDatabase;
    /**
     * Set to the application itself in onCreate, so it outlives any single screen; it is not an
     * Activity.
     */
    public static Context context;
    /**
     * Assigned in onCreate; getInstance returns null if called before that.
     */
    private static GlobalApplication mInstance;
    /**
     * Each upper-case String field of this kind holds its own name as its value.
     */
    public static String SELECTED_ROOM_ID = "SELECTED_ROOM_ID";
    /**
     * Shared, mutable list that both logout paths empty.
     */
    public static List<RoomDetails> roomList = new ArrayList<>();
    /**
     * Starts at 0 and is reset by both logout paths with roomID and roomName.
     */
    public static int selected_room_index = 0;
    public static int position;
    public static String[] REMOTE_RECORD_TYPE = {"Server Recorded", "Hardware Recorded"};
    public static String SCHEDULAR_DETAILS = "SCHEDULAR_DETAILS";
    public static String SCHEDULAR_ID = "SCHEDULAR_ID";
    public static String SCHEDULAR_UPDATE_FLAG = "SCHEDULAR_UPDATE_FLAG";
    public static String MOOD_UPDATE_DATA = "MOOD_UPDATE_DATA";
    /**
     * Assigned at the end of onCreate from FirebaseAuth.getInstance(), and used by
     * logoutApplication to sign out.
     */
    public static FirebaseAuth mAuth;
    private ArrayList<String> userIdList;
    /**
     * applianceList, curtainList, sensorList and roomList are all emptied by both logout paths.
     */
    public static ArrayList<RoomAppliance> applianceList = new ArrayList<>();
    public static ArrayList<CurtainDetails> curtainList = new ArrayList<>();
    public static ArrayList<Sensor> sensorList = new ArrayList<>();
    public static ArrayList<RemoteDetails> remoteList = new ArrayList<>();
    /**
     * mobileNumber and password are blanked at the start of logout, roomID and roomName after sign-out.
     */
    public static String roomID, roomName, mobileNumber, password;
    /**
     * Root of the Firebase tree, set in onCreate; every logout write goes through a child path
     * under it.
     */
    public static DatabaseReference firebaseRef;
    /**
     * Label tables are read by index, so reordering entries changes which label each index yields.
     */
    public static String[] APPLIANCE_TYPE = {"Light", "Fan", "TV", "Refrigerator", "Washing Machine", "Geyser",
            "Music System", "Sockets", "AC", "Water Pump", "PROJECTOR", "DVD", "SETTOP BOX", "MOOD LIGHT", "DUMMY",
            "Strip Light"};
    public static String[] ROOM_TYPE = {"Bed Room", "Child Bed Room", "Restroom", "Living Room", "Terrace", "Kitchen",
            "Dining Room"};
    public static int WRITE_EXTERNAL_STORAGE_CODE = 101;
    /**
     * AC_KEYS, REMOTE_KEYS, MOOD_KEYS and AC_KEYS_15 each hold exactly 15 labels.
     */
    public static String[] AC_KEYS = {"POWER ON", "POWER OFF", "FAN", "MODE", "QUITE", "SWING", "FEEL", "TEMP",
            "TEMP 18", "TEMP 20", "TEMP 22", "TEMP 24", "TEMP 26", "TEMP 28", "TEMP 30"};
    public static String[] REMOTE_KEYS = {"POWER ON", "POWER OFF", "GUIDE", "OK", "i_leftremote", "i_rightremote",
            "i_up", "i_down", "HOME", "i_minus", "i_plus", "i_downthinner", "i_upthin", "BACK", "MUTE"};
    public static String[] MOOD_KEYS = {"ON", "OFF", "B+", "B-", "R", "G", "B", "W", "Flash", "STROBE", "FADE",
            "SMOOTH", "#8E2488", "#0277BD", "#FFFF00"};
    public static String[] AC_KEYS_15 = {"ON", "OFF", "FAN", "SPEED", "MODE", "16", "18", "20", "22", "24", "26", "28",
            "30", "SWING", "DEMO"};
    /**
     * The arrays ending in _30, and FAN_REMOTE_KEYS, hold exactly 30 entries, with empty strings
     * filling the slots after the named keys; AC_KEYS_30 has 26 names, so indices 26 to 29, such
     * as 28, yield "".
     */
    public static String[] AC_KEYS_30 = {"ON", "OFF", "FAN", "MODE 1", "MODE 2", "MODE 3", "MODE 4", "SWING", "SPEED 1",
            "SPEED 2", "SPEED 3", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
            "30", "", "", "", ""};
    public static String[] MOOD_KEYS_30 = {"ON", "OFF", "RED", "GREEN", "YELLOW", "VIOLET", "WHITE", "BPLUS", "BMINUS",
            "BLUE", "PURPLE", "SPLASH", "STROBE", "FADE", "SMOOTH", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", ""};
    public static String[] MOOD_KEYS_15 = {"ON", "OFF", "RED", "GREEN", "YELLOW", "VIOLET", "WHITE", "BPLUS", "BMINUS",
            "BLUE", "PURPLE", "SPLASH", "STROBE", "FADE", "SMOOTH"};
    /**
     * 8 named keys followed by 7 empty strings, 15 in all; LED_STRIP_30 repeats the same 8 keys
     * and adds 22 empty strings, 30 in all.
     */
    public static String[] LED_STRIP_15 = {"ON", "OFF", "LED", "SLEEP", "SPEED +", "SPEED -", "BOOST", "TIMER", "", "",
            "", "", "", "", ""};
    public static String[] LED_STRIP_30 = {"ON", "OFF", "LED", "SLEEP", "SPEED +", "SPEED -", "BOOST", "TIMER", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    public static String[] SETTOP_BOX_KEYS_30 = {"ON", "OFF", "HOME", "MUTE", "MENU", "BACK", "OK", "UP", "DOWN",
            "LEFT", "RIGHT", "CH UP", "CH DOWN", "VOL UP", "VOL DOWN", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", ""};
    public static String[] FAN_REMOTE_KEYS = {"ON", "OFF", "HOME", "MUTE", "MENU", "BACK", "OK", "UP", "DOWN", "LEFT",
            "RIGHT", "CH UP", "CH DOWN", "VOL UP", "VOL DOWN", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            ""};
    public static String[] SETTOP_BOX_KEYS_15 = {"ON", "OFF", "HOME", "MUTE", "MENU", "BACK", "OK", "UP", "DOWN",
            "LEFT", "RIGHT", "CH UP", "CH DOWN", "VOL UP", "VOL DOWN"};
    public static String[] DVD_KEYS_30 = {"ON", "OFF", "EJECT", "PREV", "REWIND", "FORWARD", "NEXT", "STOP", "PLAY",
            "PAUSE", "UP", "RIGHT", "DOWN", "LEFT", "OK", "VOL UP", "VOL DOWN", "", "", "", "", "", "", "", "", "", "",
            "", "", ""};
    /**
     * 13 named keys plus 2 empty strings, 15 in all.
     */
    public static String[] DVD_KEYS_15 = {"ON", "OFF", "EJECT", "STOP", "PLAY", "PAUSE", "UP", "RIGHT", "DOWN", "LEFT",
            "OK", "VOL UP", "VOL DOWN", "", ""};
    /**
     * WIFINITY_AC_KEYS and WIFINITY_MOOD_KEYS hold 30 entries, laid out like AC_KEYS_30 and
     * MOOD_KEYS_30.
     */
    public static String[] WIFINITY_AC_KEYS = {"ON", "OFF", "FAN", "MODE 1", "MODE 2", "MODE 3", "MODE 4", "SWING",
            "SPEED 1", "SPEED 2", "SPEED 3", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
            "28", "29", "30", "", "", "", ""};
    public static String[] WIFINITY_MOOD_KEYS = {"ON", "OFF", "RED", "GREEN", "YELLOW", "VIOLET", "WHITE", "BPLUS",
            "BMINUS", "BLUE", "PURPLE", "SPLASH", "STROBE", "FADE", "SMOOTH", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", ""};
    /**
     * The remaining WIFINITY arrays hold 40 entries; WIFINITY_SETTOP_BOX_KEYS, for example, has 15
     * named keys, digits "0" to "9" at indices 15 to 24, and empty strings from 25 to 39.
     */
    public static String[] WIFINITY_SETTOP_BOX_KEYS = {"ON", "OFF", "HOME", "MUTE", "MENU", "BACK", "OK", "UP", "DOWN",
            "LEFT", "RIGHT", "CH UP", "CH DOWN", "VOL UP", "VOL DOWN", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    public static String[] WIFINITY_DVD_KEYS = {"ON", "OFF", "EJECT", "PREV", "REWIND", "FORWARD", "NEXT", "STOP",
            "PLAY", "PAUSE", "UP", "RIGHT", "DOWN", "LEFT", "OK", "VOL UP", "VOL DOWN", "MUTE", "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9", "", "", "", "", "", "", "", "", "", "", "", ""};
    public static String[] WIFINITY_PROJECTOR_KEYS = {"ON", "OFF", "BACK", "UP", "RIGHT", "DOWN", "LEFT", "OK",
            "VOL UP", "VOL DOWN", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""};

    public static SimpleArcDialog waitDialog;
    /**
     * Built in onCreate whether or not the database is then opened; its model classes are the
     * tables ReActiveAndroid manages.
     */
    public static DatabaseConfig appDatabase;
    /**
     * Becomes true only after ReActiveAndroid.init returns in onCreate; it stays false on API 23
     * and above when Login.isExternalWriteAllowed returns false, or when init throws.
     */
    public static boolean isActiveAndroidinitiat;
    /**
     * These click flags, and those on the line with isShortcutClickable, start true and are never
     * changed in this class.
     */
    public static boolean isLockClickable = true;
    public static boolean isOnDevicesClickable = true;
    /**
     * Both checkers are created in onCreate, but this class never assigns internetListener or
     * tabConnectionlisteners, so those sets stay null until something does.
     */
    public static CheckInternetConnections checkInternetConnections;
    public static CheckTabConnection checkTabConnection;
    public static HashSet<CheckInternetConnections.InternetConnectionListener> internetListener;
    public static HashSet<CheckTabConnection.TabConnectionListener> tabConnectionlisteners;
    /**
     * Both start true and are not updated in this class.
     */
    public static boolean isMobileConnected = true, isCloudConnected = true;
    public static boolean isShortcutClickable = true,isApplianceClickable=true, isModeClickable=true, isCurtainClickable=true, isWaterSprinklerClickable=true;
    public static String versionName = "1.56";
    /**
     * Not initialized here, so it is null until assigned.
     */
    public static List<Shortcut> shortcutApplianceList;
    public int count=0;
    /**
     * Instance fields, unlike the tables above, so they are reached through getInstance().
     */
    public String[] stripType = {"RGB", "WC", "Single Strip"};
    public String[] dimmingType = {"RC", "Triac"};


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * synchronized guards only this read; it returns whatever onCreate stored, or null before
     * onCreate.
     */
    public static synchronized GlobalApplication getInstance() {
        return mInstance;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both fall back to the tag "Constraints"
     * before the request joins the shared queue; addToRequestQueue(req, null) therefore lands in
     * the same cancel group as the one-argument overload.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? "Constraints" : tag);
        getRequestQueue().add(req);
    }

    /**
     * Every request queued through this overload shares the tag "Constraints", so
     * cancelPendingRequests("Constraints") cancels them as one group.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag("Constraints");
        getRequestQueue().add(req);
    }

    /**
     * Cancels only requests whose tag equals the given one; if nothing was ever queued the queue
     * is still null and the call does nothing.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Uses the application context, so the queue does not keep any activity alive.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // context must be set before the database block, because its catch shows a Toast with it.
        context = this;
        mInstance = this;

        // Reads the API key from string resources; Places must be initialized before any of its
        // clients are created.
        Places.initialize(getApplicationContext(), getResources().getString(R.string.places_sdk_api_key));

        // Store database tables
        appDatabase = new DatabaseConfig.Builder(AppDatabase.class)
                .addModelClasses(Customer.class, Shortcut.class, UserLoggedIn.class, ApplianceWiseEnergy.class,
                        EnergyData.class, RoomWiseEnergy.class, EnergyNotification.class, InformationNotification.class,
                        MotionNotification.class, GlobalOffNotification.class, LockNotification.class, SchedularNotification.class)
                .build();

        //Init a database
        try {
            // Below API 23 the database is always opened; from API 23 it is opened only when
            // Login.isExternalWriteAllowed agrees. This is tried once per process start, so if the
            // check fails the database stays closed for this run.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ReActiveAndroid.init(new ReActiveConfig.Builder(getApplicationContext())
                        .addDatabaseConfigs(appDatabase)
                        .build());
                isActiveAndroidinitiat = true;
            } else {
                if (Login.isExternalWriteAllowed(getApplicationContext())) {
                    ReActiveAndroid.init(new ReActiveConfig.Builder(getApplicationContext())
                            .addDatabaseConfigs(appDatabase)
                            .build());
                    isActiveAndroidinitiat = true;
                }
            }
        } catch (Exception e) {
            // "" + turns a null message into the text "null", so makeText always gets a string;
            // the failure is only shown, not rethrown, and isActiveAndroidinitiat stays false.
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        //End of init database

        checkInternetConnections = new CheckInternetConnections();
        checkTabConnection = new CheckTabConnection();
        // Persistence must be set before any other use of the FirebaseDatabase instance, so this
        // call comes before getReference; false means no local disk cache of database data.
        FirebaseDatabase.getInstance().setPersistenceEnabled(false);
        firebaseRef = FirebaseDatabase.getInstance().getReference().getRoot();
        // The tree as a whole is not kept synced; only the signed-in user's
        // mqttMaster/<uid>/online node is, and only when a user was already signed in at startup,
        // because this check runs once here.
        firebaseRef.keepSynced(false);
        if(FirebaseAuth.getInstance().getCurrentUser()!=null){
            firebaseRef.child("mqttMaster").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("online").keepSynced(true);
        }

        // Taken after setPersistenceEnabled, so this shared reference already has persistence off.
        firebaseDatabase = FirebaseDatabase.getInstance();
        mAuth = FirebaseAuth.getInstance();
    }

    private void selectFirebaseDB() {
    }

    /**
     * Shows waitDialog if it is given and not yet showing, wipes cached credentials and lists,
     * then either ends the session at once or first removes notificationDeviceToken from each
     * token list stored under notificationDeviceToken/<uid>. context builds the service intent and
     * is cast to Activity to be finished, so when not null it must be an Activity.
     */
    public void logoutApplication(Context context, SimpleArcDialog waitDialog, String notificationDeviceToken) {
        if (waitDialog != null && !waitDialog.isShowing()) {
            waitDialog.show();
        }
        // Cleared before the branch, so both paths start from blank credentials.
        mobileNumber = "";
        password = "";
        roomList.clear();
        applianceList.clear();
        // Signed out users and this account skip the notification token cleanup
        if (FirebaseAuth.getInstance().getCurrentUser() == null
                || FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            // This path makes no Firebase read, so the session is ended at once.
            endSession(context, waitDialog);
        } else {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                // One-shot read: the listener fires once with the current value and is then
                // removed, so no later updates reach it after logout.
                GlobalApplication.firebaseRef.child("notificationDeviceToken").
                        child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                        addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The dialog closes as soon as the read returns, before any
                                // cleanup write is sent.
                                if (waitDialog != null && waitDialog.isShowing()) {
                                    waitDialog.dismiss();
                                }
                                // If the node is absent or does not deserialize, no token is
                                // removed, but the session is still ended below.
                                if (dataSnapshot.exists()) {
                                    NotificationActivatedDeviceList data = dataSnapshot.getValue(NotificationActivatedDeviceList.class);
                                    if (data != null) {
                                        // Each category list is handled alike: if it holds the
                                        // token, the token is removed from the local copy and only
                                        // that child list is overwritten, leaving other categories
                                        // alone. For example, energyActivatedDevice ["t1","t2"]
                                        // with token "t2" is written back as ["t1"].
                                        if (data.getEnergyActivatedDevice() != null && data.getEnergyActivatedDevice().contains("" + notificationDeviceToken)) {
                                            data.getEnergyActivatedDevice().remove("" + notificationDeviceToken);
                                            GlobalApplication.firebaseRef.child("notificationDeviceToken").
                                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                    child("energyActivatedDevice").setValue(data.getEnergyActivatedDevice());
                                        }
                                        // The critical list is touched only when both the token
                                        // and the list are non-null.
                                        ArrayList<String> criticalNotificationDeviceToken = data.getCriticalNotificationDeviceToken();
                                        if(notificationDeviceToken!=null && criticalNotificationDeviceToken!=null) {
                                            if (criticalNotificationDeviceToken.contains(notificationDeviceToken)) {
                                                criticalNotificationDeviceToken.remove(notificationDeviceToken);
                                                GlobalApplication.firebaseRef.child("notificationDeviceToken").
                                                        child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                        child("criticalNotificationDeviceToken").setValue(criticalNotificationDeviceToken);
                                            }
                                        }
                                        if (data.getMotionActivatedDevice() != null && data.getMotionActivatedDevice().contains(notificationDeviceToken)) {
                                            data.getMotionActivatedDevice().remove("" + notificationDeviceToken);
                                            GlobalApplication.firebaseRef.child("notificationDeviceToken").
                                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                    child("motionActivatedDevice").setValue(data.getMotionActivatedDevice());
                                        }
                                        if (data.getInformationActivatedDevice() != null && data.getInformationActivatedDevice().contains(notificationDeviceToken)) {
                                            data.getInformationActivatedDevice().remove("" + notificationDeviceToken);
                                            GlobalApplication.firebaseRef.child("notificationDeviceToken").
                                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                    child("informationActivatedDevice").setValue(data.getInformationActivatedDevice());
                                        }
                                        if (data.getGlobalOffActivatedDevice() != null && data.getGlobalOffActivatedDevice().contains(notificationDeviceToken)) {
                                            data.getGlobalOffActivatedDevice().remove("" + notificationDeviceToken);
                                            GlobalApplication.firebaseRef.child("notificationDeviceToken").
                                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                    child("globalOffActivatedDevice").setValue(data.getGlobalOffActivatedDevice());
                                        }
                                        if (data.getSchecularActivatedDevice() != null && data.getSchecularActivatedDevice().contains(notificationDeviceToken)) {
                                            data.getSchecularActivatedDevice().remove("" + notificationDeviceToken);
                                            GlobalApplication.firebaseRef.child("notificationDeviceToken").
                                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                    child("schecularActivatedDevice").setValue(data.getSchecularActivatedDevice());
                                        }
                                        if (data.getLockActivatedDevice() != null && data.getLockActivatedDevice().contains(notificationDeviceToken)) {
                                            data.getLockActivatedDevice().remove("" + notificationDeviceToken);
                                            GlobalApplication.firebaseRef.child("notificationDeviceToken").
                                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                    child("lockActivatedDevice").setValue(data.getLockActivatedDevice());
                                        }
                                    }
                                }
                                // The writes above all read getCurrentUser(), so they must be
                                // issued before signOut, after which getCurrentUser() returns
                                // null.
                                endSession(context, waitDialog);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // On a failed read no token is removed, but the session is
                                // still ended as in onDataChange.
                                endSession(context, waitDialog);
                            }
                        });
            }
        }
    }

    /**
     * Closes waitDialog, clears the lists, signs out, stops MasterConnectionStatus and opens Login,
     * finishing the calling screen (context, when not null, must be an Activity).
     */
    private void endSession(Context context, SimpleArcDialog waitDialog) {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        applianceList.clear();
        curtainList.clear();
        sensorList.clear();
        roomList.clear();
        GlobalApplication.mAuth.signOut();
        // The stop action is delivered to MasterConnectionStatus through this Application's
        // own startService.
        Intent serviceIntent = new Intent(context, MasterConnectionStatus.class);
        serviceIntent.setAction("ACTION.STOPFOREGROUND_ACTION");
        startService(serviceIntent);
        roomName = "";
        roomID = null;
        selected_room_index = 0;
        if (context != null) {
            // Login is started and the calling screen finished, so that screen leaves the back
            // stack.
            context.startActivity(new Intent(context, Login.class));
            ((Activity) context).finish();
        }
    }
}
