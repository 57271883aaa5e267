/*
 * Tests setting up stand-alone devices and the Wifinity controller settings. Before each test, a
 * local device set-up server is started, and its URL is committed to default shared preferences
 * under the add screen's key, so the add and reset screens load their set-up page from it. The
 * server is stopped after each test. scanned() and connect() take the add screen from QR scan to
 * the room card, and save() presses its toolbar action. The save test checks that nothing is
 * written and a toast is shown when no keepAlive online flag has been put for the hardware.
 */
package com.welmeno.deft.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.AddApplianceToWifinityControlller;
import com.welmeno.deft.android.activity.AddStandAloneDevices;
import com.welmeno.deft.android.activity.ApplianceEdit;
import com.welmeno.deft.android.activity.HomeActivity;
import com.welmeno.deft.android.activity.ReaderActivity;
import com.welmeno.deft.android.activity.ResetWifinityController;
import com.welmeno.deft.android.activity.WifinityControllerActivity;
import com.welmeno.deft.android.fragment.WifinitySettingFragment;

import github.nisrulz.qreader.QREader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.DeviceSetupServer;

/** Adding a stand-alone device, the Wifinity page, a controller's switches, reset and rename. */
public class DevicesTest extends SettingsSupport {
    /**
     * Scanned as the QR text. The saved name ends with its last four characters, "78AB".
     */
    private static final String HW = "C0312345678AB";
    /**
     * JUnit makes a new test instance per test, so each test gets its own server.
     */
    private final DeviceSetupServer device = new DeviceSetupServer();

    @Before
    public void deviceAccessPoint() throws Exception {
        // commit() writes synchronously, so the URL is stored before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AddStandAloneDevices.DEVICE_SETUP_URL_KEY, device.start()).commit();
    }

    @After
    public void stopDevice() {
        device.stop();
    }

    /** Scans the device's QR code on the reader screen that the add screen opens, and hands the result back. */
    private static AddStandAloneDevices scanned(String qr) {
        home();
        AddStandAloneDevices add = start(AddStandAloneDevices.class, new Intent());
        click(add.findViewById(R.id.reader));
        // The add screen asks the reader for a result. The captured request starts ReaderActivity
        // by hand, since Robolectric records started activities without launching them.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(add).getNextStartedActivityForResult();
        ReaderActivity reader = start(ReaderActivity.class, request.intent);
        // Feeds the scan text into the reader as if a camera had read it.
        QREader.deliverForTests(qr);
        idle();
        // Passes the reader's result code and intent back to the add screen, completing the round
        // trip.
        Shadows.shadowOf(add).receiveResult(request.intent, Shadows.shadowOf(reader).getResultCode(), Shadows.shadowOf(reader).getResultIntent());
        idle();
        return add;
    }

    /** Submits the scanned controller, loads its set-up page and connects it, until the room card shows. */
    private static void connect(AddStandAloneDevices add) throws Exception {
        click(add.findViewById(R.id.controller_submit_Btn));
        // Reports a successful page load so the set-up page's callbacks run.
        Shadows.shadowOf((WebView) add.findViewById(R.id.webview)).performSuccessfulPageLoadClientCallbacks();
        click(add.findViewById(R.id.wifi_connect_btn));
        // The room card is not checked right after the click. The helper waits until it becomes
        // visible.
        await(() -> add.findViewById(R.id.room_add_cv).getVisibility() == View.VISIBLE);
    }

    private static void save(Activity a) {
        // The save action is toolbar menu item 11, and the click goes to its action view.
        click(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(11).getActionView());
    }

    @Test
    public void switchControllerIsScannedSetUpAndSavedUnderANewRoom() throws Exception {
        // Rooms 01 and 03 leave 02 free, and the new room "Study" is expected to take it.
        put("roomDetails/" + UID + "/01", map("roomId", "01", "roomName", "Hall"));
        put("roomDetails/" + UID + "/03", map("roomId", "03", "roomName", "Den"));
        AddStandAloneDevices add = scanned(HW);
        assertEquals("3 Switch Controller", textOf(add, R.id.controller_type_et));
        connect(add);

        // Spinner index 1 leads to the new-room name field. The room submit button then moves on
        // to the switch form.
        select(add, R.id.room_spinner, 1);
        type(add, R.id.roomname_et, "Study");
        click(add.findViewById(R.id.room_submit_Btn));
        type(add, R.id.txtItem, "Lamp");
        // Each btnAdd adds one switch: Lamp at index 0 and Fan at index 1. They are stored as HW_0
        // and HW_1.
        select(add, R.id.appliance_type_spinner, 1);
        click(add.findViewById(R.id.btnAdd));
        type(add, R.id.txtItem, "Fan");
        select(add, R.id.appliance_type_spinner, 2);
        click(add.findViewById(R.id.btnAdd));
        // Marks the device online before saving. Without this flag the save is refused, as the
        // next test shows.
        put("keepAlive/" + HW + "/online", true);
        save(add);

        assertEquals("Study", value("roomDetails/" + UID + "/02/roomName"));
        assertEquals("Den", value("roomDetails/" + UID + "/03/roomName"));
        String dev = "wifinityDevices/" + UID + "/" + HW + "/";
        assertEquals("3 Switch Controller78AB", value(dev + "name"));
        assertEquals("02", value(dev + "roomId"));
        // Database integers come back as Long, hence 3L.
        assertEquals(3L, value(dev + "switches"));
        assertEquals(Arrays.asList("Lamp", "Fan"), value(dev + "switchName"));
        // The whole default record of the second switch is compared, so an added or renamed field
        // would fail it.
        assertEquals(map("applianceName", "Fan", "applianceType", "Fan", "applianceTypeId", "1", "dimableValue", 5L, "dimmable", false,
                "energy", "00", "minDimming", 0L, "hardwareId", HW, "id", "1", "lastOperated", 0L, "lock", false, "uid", UID,
                "processing", false, "roomId", "02", "state", false, "status", true), value("ApplianceDetails/" + UID + "/" + HW + "_1"));
        assertEquals("Lamp", value("ApplianceDetails/" + UID + "/" + HW + "_0/applianceName"));
        assertEquals(true, add.isFinishing());
    }

    @Test
    public void saveWaitsForTheDevicesKeepAlive() {
        // No keepAlive flag is put for this hardware.
        AddStandAloneDevices add = scanned("s0012345678CD");
        save(add);
        assertEquals("didn't get keep alive, connect smartsensor to router ", ShadowToast.getTextOfLatestToast());
        // The refused save writes no device at all.
        assertNull(value("wifinityDevices"));
    }

    private static String textOf(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    private static WifinityControllerActivity controllers() {
        put("roomDetails/" + UID + "/01", map("roomId", "01", "roomName", "Hall"));
        // Two controllers are in room 01 and one is in 02, so the Hall list must show two.
        put("wifinityDevices/" + UID + "/C03ABCD", map("id", "C03ABCD", "name", "Hall switches", "roomId", "01", "roomName", "Hall"));
        put("wifinityDevices/" + UID + "/S00EFGH", map("id", "S00EFGH", "name", "Hall sensor", "roomId", "01", "roomName", "Hall"));
        put("wifinityDevices/" + UID + "/C02ZZZZ", map("id", "C02ZZZZ", "roomId", "02", "roomName", "Study"));
        HomeActivity home = home();
        // Page 3 of the home screen hosts the Wifinity settings fragment, and its first room row
        // is Hall.
        RecyclerView rooms = page(home, 3, WifinitySettingFragment.class).getView().findViewById(R.id.room_list);
        click(row(rooms, 0));
        return follow(home, WifinityControllerActivity.class);
    }

    @Test
    public void roomOpensItsControllersAndASwitchIsAddedAndEdited() {
        WifinityControllerActivity list = controllers();
        RecyclerView rv = list.findViewById(R.id.device_list);
        assertEquals(2, rv.getAdapter().getItemCount());
        click(row(rv, 0));
        AddApplianceToWifinityControlller switches = follow(list, AddApplianceToWifinityControlller.class);

        click(switches.findViewById(R.id.add_appliance));
        type(switches, R.id.txtItem, "Lamp");
        // Spinner index 1 is stored as applianceType "Light", per the assertion below.
        select(switches, R.id.appliance_type_spinner, 1);
        type(switches, R.id.extra_et, "Acme");
        click(switches.findViewById(R.id.btnAdd));
        // The controller's first switch is keyed by its hardware id plus "_0".
        String key = "ApplianceDetails/" + UID + "/C03ABCD_0/";
        assertEquals("Lamp", value(key + "applianceName"));
        assertEquals("Light", value(key + "applianceType"));
        assertEquals("C03ABCD", value(key + "hardwareId"));
        assertEquals("01", value(key + "roomId"));
        assertEquals("Acme", value(key + "brand"));
        assertEquals("Lamp", value("wifinityDevices/" + UID + "/C03ABCD/switchName/0"));

        RecyclerView added = switches.findViewById(R.id.list);
        click(row(added, 0));
        // Popup item 0 starts ApplianceEdit with the switch name and hardware id as extras.
        popupItem(0);
        Intent edit = nextStarted(switches);
        assertEquals(ApplianceEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("Lamp", edit.getStringExtra("appName"));
        assertEquals("C03ABCD", edit.getStringExtra("hardwareId"));

        click(row(added, 0));
        // Popup item 1 deletes after the confirm button. The switchName list disappears because
        // Lamp was its only entry.
        popupItem(1);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(value("ApplianceDetails/" + UID + "/C03ABCD_0"));
        assertNull(value("wifinityDevices/" + UID + "/C03ABCD/switchName"));
    }

    @Test
    public void controllerIsRenamedAndItsWifiResetThroughItsSetUpPage() throws Exception {
        WifinityControllerActivity list = controllers();
        // Row 0's settings icon opens the reset screen for "Hall switches". Row 1 is then opened
        // for the sensor, whose screen the rest of the test uses.
        click(row(list.findViewById(R.id.device_list), 0).findViewById(R.id.setting_iv));
        popupItem(0);
        assertEquals("Hall switches", textOf(follow(list, ResetWifinityController.class), R.id.name_value));
        click(row(list.findViewById(R.id.device_list), 1).findViewById(R.id.setting_iv));
        popupItem(0);
        ResetWifinityController reset = follow(list, ResetWifinityController.class);
        assertEquals("Hall sensor", textOf(reset, R.id.name_value));

        click(reset.findViewById(R.id.edit));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) rename.findViewById(R.id.nameEt)).setText("");
        click(rename.findViewById(R.id.save_tv));
        assertEquals("Hall sensor", value("wifinityDevices/" + UID + "/S00EFGH/name"));
        ((android.widget.EditText) rename.findViewById(R.id.nameEt)).setText("Porch sensor");
        click(rename.findViewById(R.id.save_tv));
        assertEquals("Porch sensor", value("wifinityDevices/" + UID + "/S00EFGH/name"));
        // The screen shows the new name once it is saved.
        assertEquals("Porch sensor", textOf(reset, R.id.name_value));

        // The page is set before the load callback, so the reset flow reads the success text.
        device.setPage("<html><body>Successfully Configured</body></html>");
        Shadows.shadowOf((WebView) reset.findViewById(R.id.webview)).performSuccessfulPageLoadClientCallbacks();
        click(reset.findViewById(R.id.reset));
        // Waits for the message card before the credentials are entered.
        await(() -> reset.findViewById(R.id.msg_card).getVisibility() == View.VISIBLE);

        // Recording starts before send, so only the messages of this step are collected.
        List<Object> sent = record("wifinityMessage/" + UID + "_S00EFGH/message");
        type(reset, R.id.ssidwrapper, "HomeNet");
        type(reset, R.id.passWrapper, "pw12345");
        click(reset.findViewById(R.id.send));
        // Lets the timed sends run before the messages are checked.
        later(5);
        // Three commands are expected, each followed by "aa".
        assertEquals(Arrays.asList("Y0120F", "aa", "WHomeNet0F1", "aa", "Xpw123450F1", "aa"), sent.subList(0, 6));
        // With all three command flags set, the stored temp record must still hold the entered
        // ssid and password.
        for (String flag : new String[]{"wCommand", "xCommand", "yCommand"}) put("routerDetails/S00EFGH/" + flag, true);
        assertEquals(map("ssid", "HomeNet", "password", "pw12345"), value("routerDetails/S00EFGH/temp"));
    }

    @Test
    public void switchControllerIsSavedUnderAnExistingRoomWithItsSwitches() throws Exception {
        put("roomDetails/" + UID + "/01", map("roomId", "01", "roomName", "Hall"));
        AddStandAloneDevices add = scanned(HW);
        connect(add);

        // Spinner index 2 picks the existing room, so the device is saved with roomId "01" and no
        // new room is created.
        select(add, R.id.room_spinner, 2);
        type(add, R.id.txtItem, "Lamp");
        select(add, R.id.appliance_type_spinner, 1);
        click(add.findViewById(R.id.btnAdd));
        put("keepAlive/" + HW + "/online", true);
        save(add);

        assertEquals("01", value("wifinityDevices/" + UID + "/" + HW + "/roomId"));
        assertEquals("Lamp", value("ApplianceDetails/" + UID + "/" + HW + "_0/applianceName"));
    }
}
