/*
 * Shared setup for the mood and schedule tests. Before each test, seedHome writes two rooms, three
 * appliances, two curtains and a remote with two keys through put, and only then opens the home
 * screen into home. The screen therefore loads data that already exists. Subclasses can add more
 * nodes and open further screens from home. The static helpers find list rows by view id and hand
 * a child screen's result code and result intent back to its parent, so a chain of screens can run
 * without a real activity stack.
 */
package com.welmeno.deft.android.moodsandschedules;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.activity.HomeActivity;

import org.junit.Before;
import org.robolectric.Shadows;

import java.util.Map;

/** Home data in the tree: room "01" (Hall) with two DEFT lights, curtain "2" and a Wifinity remote, room "02" (Kitchen)
 * with a light and curtain "5"; the home screen open on Hall; screen helpers. */
abstract class MoodAndScheduleSupport extends TestSupport {
    /**
     * Appliance keys below join the room id, the slave id "1" and the appliance id, for example
     * 01, 1 and 2 in 0112.
     */
    static final String APPS = "ApplianceDetails/" + UID + "/";
    HomeActivity home;

    @Before
    public void seedHome() {
        put("roomDetails/" + UID + "/01", map("roomId", "01", "roomName", "Hall", "roomType", "Hall"));
        put("roomDetails/" + UID + "/02", map("roomId", "02", "roomName", "Kitchen", "roomType", "Kitchen"));
        put(APPS + "0112", appliance("01", "2", "Lamp", false));
        put(APPS + "0113", appliance("01", "3", "Fan", true));
        put(APPS + "0214", appliance("02", "4", "Kettle", true));
        put("MqttCurtain/" + UID + "/curtainDetails/2", map("curtainId", "2", "curtainName", "Window", "curtainType", "Sliding",
                "roomId", "01", "curtainLevel", 2));
        put("MqttCurtain/" + UID + "/curtainDetails/5", map("curtainId", "5", "curtainName", "Blind", "curtainType", "Sliding",
                "roomId", "02", "curtainLevel", 1));
        put("remote/" + UID + "/01", map("remoteId", "005", "remoteName", "TV", "remoteType", "TV", "roomId", "01",
                "IRId", "I0012", "Ids", "01", "newUI", true, "newIR", true, "recordType", "Server Recorded"));
        put("remoteKey1/" + UID + "/I0012/005", map(
                "000", map("keyid", "000", "keyTag", "ON", "command", "I0005000F", "remoteId", "005", "irid", "I0012"),
                "001", map("keyid", "001", "keyTag", "OFF", "command", "I0005001F", "remoteId", "005", "irid", "I0012")));
        // Opened last, so the home screen reads all the nodes written above.
        home = openHome();
    }

    private static Map<String, Object> appliance(String roomId, String id, String name, boolean on) {
        // Any room id other than "01" is named Kitchen, which matches only because just the two
        // rooms are seeded.
        return map("id", id, "applianceName", name, "roomId", roomId, "roomName", roomId.equals("01") ? "Hall" : "Kitchen",
                "slaveId", "1", "state", on);
    }

    static View row(Activity activity, int listId, int position) {
        // Throws ClassCastException if listId is not a RecyclerView.
        return row((RecyclerView) activity.findViewById(listId), position);
    }

    /** Presses back on a screen started for result and hands its result to the screen that started it. */
    static void back(Activity child, Activity parent, Intent started) {
        child.onBackPressed();
        // Runs queued work so the child has finished handling back before its result is read.
        idle();
        deliver(child, parent, started);
    }

    static void deliver(Activity child, Activity parent, Intent started) {
        // Robolectric matches the started intent to the request code it was launched with and
        // calls the parent's onActivityResult with the child's result code and intent.
        Shadows.shadowOf(parent).receiveResult(started, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
        idle();
    }
}
