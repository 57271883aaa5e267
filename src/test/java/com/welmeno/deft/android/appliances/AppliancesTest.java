/*
 * Robolectric tests of switching appliances: the room appliance list, the ON list, dim and RGB
 * colour dialogs, the Shortcuts page, a demo account, geofence entry and alphabetical order. Each
 * test seeds the database tree with put, opens screens through TestSupport's home helpers, taps
 * rows or dialog controls, and reads tree values back with value. Commands the app writes are
 * captured by record on the mqtt or wifinityMessage path and compared as whole sequences, with
 * each command followed by aa. Command strings are compared literally.
 */
package com.welmeno.deft.android.appliances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.Geofence;
import com.google.firebase.auth.FirebaseAuth;
import com.welmeno.deft.android.GeofenceBroadcastReceiver;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.activity.ApplianceActivity;
import com.welmeno.deft.android.activity.HomeActivity;
import com.welmeno.deft.android.activity.Login;
import com.welmeno.deft.android.activity.OnAppliancesActivity;
import com.welmeno.deft.android.fragment.ShortcutFragment;
import com.welmeno.deft.android.fragment.UserShortcutAdapter;
import com.welmeno.deft.android.model.Shortcut;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Room appliances, ON list, shortcuts page, demo account; geofence transitions. */
public class AppliancesTest extends TestSupport {
    /**
     * Uid of the demo account. The demo test expects appliances under this uid to switch without
     * any command or tree write.
     */
    private static final String GUEST_UID = "0U4V3BjAttXSsM8Vu5HIPlhzKJu1";
    /**
     * In these tests a record's key repeats its own fields: 001011 joins room 001, slave 01 and id
     * 1, and CT01_3 joins hardware id CT01 and id 3.
     */
    private static final String APPS = "ApplianceDetails/" + UID + "/";
    private static final String MQTT = "mqtt/" + UID + "/applianceData/message";

    /**
     * Builds an appliance record in room 001 named App plus its id. Slave appliances pass a
     * slaveId and a null hardwareId, and controller appliances pass the reverse.
     */
    private static Map<String, Object> appliance(String id, String type, String slaveId, String hardwareId, boolean state) {
        Map<String, Object> a = new HashMap<>();
        a.put("id", id);
        a.put("applianceName", "App" + id);
        a.put("applianceType", type);
        a.put("roomId", "001");
        a.put("slaveId", slaveId);
        a.put("hardwareId", hardwareId);
        a.put("state", state);
        return a;
    }

    /**
     * Returns the row at a position of the appliance list without laying it out first, so the row
     * must already be bound or the view holder is null.
     */
    private static View item(Activity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view_user_appliance);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The Appliances tile of the home page, on room 001 (the first of two). */
    private ApplianceActivity roomAppliances() {
        // With two rooms the Appliances screen opens on 001, so an appliance of room 002 must not
        // appear.
        put("roomDetails/" + UID + "/001", map("roomId", "001", "roomName", "Hall"));
        put("roomDetails/" + UID + "/002", map("roomId", "002", "roomName", "Kitchen"));
        return tile(openHome(), 0, ApplianceActivity.class);
    }

    @Test
    public void roomApplianceTapFlipsStateCountsAndSendsCommand() {
        signIn();
        put(APPS + "001011", appliance("1", "Light", "01", null, false));
        Map<String, Object> otherRoom = appliance("2", "Fan", "01", null, false);
        otherRoom.put("roomId", "002");
        put(APPS + "002012", otherRoom);
        // record clears what it has seen so far, so only writes made after this point are
        // compared.
        List<Object> sent = record(MQTT);
        ApplianceActivity activity = roomAppliances();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view_user_appliance)).getAdapter().getItemCount());
        // The list holds only the room-001 appliance; tapping its row switches that appliance from
        // off to on.
        item(activity, 0).performClick();
        idle();
        assertEquals(true, value(APPS + "001011/state"));
        assertEquals(true, value("rooms/" + UID + "/roomdetails/001/01/appliance/1/state"));
        assertEquals(1L, value(APPS + "001011/applianceOperatedCount"));
        assertEquals(Arrays.asList("C01200101120500000F", "aa"), sent);
    }

    @Test
    public void wifinityApplianceCommandGoesToItsController() {
        signIn();
        put(APPS + "CT01_3", appliance("3", "Fan", null, "CT01", false));
        // A controller appliance is commanded on wifinityMessage/<uid>_<hardwareId>/message
        // instead of the mqtt path.
        List<Object> sent = record("wifinityMessage/" + UID + "_CT01/message");
        item(roomAppliances(), 0).performClick();
        idle();
        assertEquals(true, value(APPS + "CT01_3/state"));
        assertEquals(Arrays.asList("C023321099F", "aa"), sent);
    }

    @Test
    public void dimDialogSendsDimCommand() {
        signIn();
        Map<String, Object> lamp = appliance("1", "Light", "01", null, true);
        lamp.put("dimmable", true);
        lamp.put("dimableValue", 3);
        put(APPS + "001011", lamp);
        List<Object> sent = record(MQTT);
        // Tapping the dim value opens a seek-bar dialog; dragging it to 4 stores 4 and sends one
        // command.
        item(roomAppliances(), 0).findViewById(R.id.tv_dim_value).performClick();
        ((DiscreteSeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.discrete_seek_bar_curtain)).userDragForTests(4);
        idle();
        assertEquals(4L, value(APPS + "001011/dimableValue"));
        assertEquals(Arrays.asList("C01200101121400000F", "aa"), sent);
    }

    @Test
    public void dimmingAnOffApplianceAsksToSwitchItOn() {
        signIn();
        Map<String, Object> lamp = appliance("1", "Light", "01", null, false);
        lamp.put("dimmable", true);
        put(APPS + "001011", lamp);
        List<Object> sent = record(MQTT);
        // The lamp is off, so tapping dim only shows a toast naming the appliance in capitals and
        // sends nothing.
        item(roomAppliances(), 0).findViewById(R.id.tv_dim_value).performClick();
        idle();
        assertEquals("PLEASE SWITCH ON APP1", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void rgbColourIsSentToTheStrip() {
        signIn();
        Map<String, Object> strip = appliance("2", "Strip Light", null, "CL01", true);
        strip.put("stripType", "RGB");
        strip.put("property1", "10");
        strip.put("property2", "20");
        strip.put("property3", "30");
        put(APPS + "CL01_2", strip);
        List<Object> sent = record("wifinityMessage/" + UID + "_CL01/message");
        ApplianceActivity activity = roomAppliances();
        item(activity, 0).findViewById(R.id.tv_dim_value).performClick();
        idle();
        // The colour picker is a DialogFragment found by its tag; pressing its positive button
        // sends one command to CL01.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("color-picker-dialog");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("#l0232:00:010:020:030:0F", "aa"), sent);
    }

    @Test
    public void onListSwitchesOffAndDropsTheAppliance() {
        put(APPS + "001011", appliance("1", "Light", "01", null, true));
        put(APPS + "001012", appliance("2", "Fan", "01", null, false));
        List<Object> sent = record(MQTT);
        // The ON list, opened from the home options menu, shows only the appliance whose state is
        // true.
        OnAppliancesActivity activity = menu(openHome(), R.id.menu_on_appliances, OnAppliancesActivity.class);
        RecyclerView rv = activity.findViewById(R.id.recycler_view_user_appliance);
        assertEquals(1, rv.getAdapter().getItemCount());
        item(activity, 0).performClick();
        idle();
        assertEquals(false, value(APPS + "001011/state"));
        assertEquals(Arrays.asList("C01200101110500000F", "aa"), sent);
        // The emptied list makes the txt_curtain view visible.
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_curtain).getVisibility());
    }

    @Test
    public void demoAccountSwitchesItsWifinityAndSlaveApplianceOnlyInItsLocalList() {
        // This test signs in the demo uid and builds Home itself, because openHome would sign in
        // the default user.
        FirebaseAuth.seedAccount("demo@example.com", PASSWORD, GUEST_UID);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("demo@example.com", PASSWORD);
        String apps = "ApplianceDetails/" + GUEST_UID + "/";
        put("roomDetails/" + GUEST_UID + "/001", map("roomId", "001", "roomName", "Hall"));
        put(apps + "001011", appliance("1", "Light", "01", null, false));
        put(apps + "CT01_3", appliance("3", "Fan", null, "CT01", false));
        List<Object> sent = record("mqtt/" + GUEST_UID + "/applianceData/message");
        HomeActivity home = start(HomeActivity.class, new Intent());
        while (nextStarted(home) != null) ;
        ApplianceActivity room = tile(home, 0, ApplianceActivity.class);
        // Both appliances, one on a slave and one on a controller, are switched on.
        item(room, 0).performClick();
        item(room, 1).performClick();
        idle();

        OnAppliancesActivity on = menu(home, R.id.menu_on_appliances, OnAppliancesActivity.class);
        RecyclerView rv = on.findViewById(R.id.recycler_view_user_appliance);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Each tap removes row 0, so tapping position 0 twice switches off both appliances.
        item(on, 0).performClick();
        item(on, 0).performClick();
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, on.findViewById(R.id.txt_curtain).getVisibility());
        // Nothing was sent and the tree still holds false for both appliances, so the switching
        // changed only the app's own list.
        assertTrue(sent.isEmpty());
        assertEquals(false, value(apps + "001011/state"));
        assertEquals(false, value(apps + "CT01_3/state"));
    }

    /** Home with its Shortcuts page, one saved shortcut of this user, checking the network with the program of PATH named ping. */
    private View shortcutsPage(String ping, boolean state) throws Exception {
        start(Login.class, new Intent()); // the log-in screen opens the local database
        signIn();
        // Takes the first executable on PATH with the given name, or null if there is none. The
        // tests pass ping for a working check and false, a program that always exits with failure,
        // for a failing one.
        String program = null;
        for (String dir : System.getenv("PATH").split(":")) {
            if (program == null && new File(dir, ping).canExecute()) program = new File(dir, ping).getPath();
        }
        // Stores the program and the loopback host under the preference keys that
        // UserShortcutAdapter defines.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(UserShortcutAdapter.PING_PROGRAM_KEY, program)
                .putString(UserShortcutAdapter.PING_HOST_KEY, "127.0.0.1").commit();
        // A Shortcut saved to the local database for this user, pointing at appliance 1 in room
        // 001.
        Shortcut shortcut = new Shortcut();
        shortcut.customerId = UID;
        shortcut.applianceId = "1";
        shortcut.roomId = "001";
        shortcut.save();
        Map<String, Object> lamp = appliance("1", "Light", "01", null, state);
        lamp.put("dimmable", true);
        // The appliance record under the rooms tree, where the shortcut tests read the toggle and
        // dim values.
        put("rooms/" + UID + "/roomdetails/001/01/appliance/1", lamp);
        FragmentActivity home = start(HomeActivity.class, new Intent());
        ((ViewPager) home.findViewById(R.id.homePager)).setCurrentItem(1);
        idle();
        ShortcutFragment page = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShortcutFragment) page = (ShortcutFragment) f;
        }
        RecyclerView rv = page.getView().findViewById(R.id.recycler_view_user_shortcut);
        // An exact 480x800 layout binds the first row so that its view holder exists.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void shortcutTapSetsToggle() throws Exception {
        shortcutsPage("ping", false).findViewById(R.id.user_icon).performClick();
        // The network check runs in the background, so await polls until toggle appears; tapping
        // an off shortcut sets it to 1.
        await(() -> value("rooms/" + UID + "/roomdetails/001/01/appliance/1/toggle") != null);
        assertEquals(1L, value("rooms/" + UID + "/roomdetails/001/01/appliance/1/toggle"));
    }

    @Test
    public void shortcutDimSetsDimableValue() throws Exception {
        shortcutsPage("ping", true).findViewById(R.id.tv_dim_value).performClick();
        ((DiscreteSeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.discrete_seek_bar_curtain)).userDragForTests(60);
        idle();
        assertEquals(60L, value("rooms/" + UID + "/roomdetails/001/01/appliance/1/dimableValue"));
        // Dimming stores 60 and sets dimableToggle to 0.
        assertEquals(0L, value("rooms/" + UID + "/roomdetails/001/01/appliance/1/dimableToggle"));
    }

    @Test
    public void shortcutWhenPingFailsCannotConnect() throws Exception {
        shortcutsPage("false", false).findViewById(R.id.user_icon).performClick();
        // With false as the program the check fails: the cannot-connect alert shows, the wait
        // spinner is closed and toggle stays unset.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Can't Connect Right Now!!"));
        assertFalse(waiting());
        assertEquals(null, value("rooms/" + UID + "/roomdetails/001/01/appliance/1/toggle"));
    }

    @Test
    public void geofenceEnterSendsItsEnterCommands() {
        signIn();
        put("geoFensing/" + UID + "/001/enterCommand", Arrays.asList("C01200101120500000F", "M0121030F"));
        put("geoFensing/" + UID + "/001/exitCommand", Arrays.asList("C01200101110500000F"));
        List<Object> sent = record(MQTT);
        // The broadcast carries the location-services extras for an enter transition with an empty
        // geofence list. geofensingId 001 selects the stored command lists.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), GeofenceBroadcastReceiver.class)
                .putExtra("geofensingId", "001")
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<byte[]>()));
        idle();
        // The enter commands go out in their stored order, each followed by aa, and no exit
        // command is sent. One notification entry is written for 001.
        assertEquals(Arrays.asList("C01200101120500000F", "aa", "M0121030F", "aa"), sent);
        assertEquals(1, ((Map<?, ?>) value("geoFencingFireNotification/" + UID + "/001")).size());
    }

    @Test
    public void alphabeticalRoomShowsANewApplianceInItsPlace() {
        // Room 001 is sorted alphabetically, and App2 and App3 exist before the screen opens.
        put("rooms/" + UID + "/roomdetails/001/sortType", "Alphabetical");
        put(APPS + "001012", appliance("2", "Fan", "01", null, false));
        put(APPS + "001013", appliance("3", "Light", "01", null, false));
        ApplianceActivity activity = roomAppliances();
        RecyclerView rv = activity.findViewById(R.id.recycler_view_user_appliance);
        // The list is laid out and bound before App1 arrives, so the insertion happens on a list
        // that is already shown.
        row(rv, 1);
        // App1 is added while the screen is open and must land first, ahead of App2 and App3.
        put(APPS + "001011", appliance("1", "Light", "01", null, false));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((android.widget.TextView) row(rv, i).findViewById(R.id.tv_name)).getText().toString());
        }
        assertEquals(Arrays.asList("App1", "App2", "App3"), names);
    }
}
