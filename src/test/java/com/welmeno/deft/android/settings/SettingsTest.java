/*
 * Tests for the settings page and the set-up screens. Each test seeds database paths with `put`,
 * starts an activity and drives it with clicks, typing and spinner choices. It then checks three
 * things: which intent was started next, what `value` reads back from the database, and the MQTT
 * strings recorded at SettingsSupport.MQTT. Room tests share the seeding helpers `room` and
 * `roomWithDevices` and the popup path in `deleteRoom`. The configuration tests share
 * `showSlaveCommand`.
 */
package com.welmeno.deft.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.AddLockActivity;
import com.welmeno.deft.android.activity.AddStandAloneDevices;
import com.welmeno.deft.android.activity.ConfigurationActivity;
import com.welmeno.deft.android.activity.HomeActivity;
import com.welmeno.deft.android.activity.MQTTConnection;
import com.welmeno.deft.android.activity.RoomEdit;
import com.welmeno.deft.android.activity.RoomSetting;
import com.welmeno.deft.android.fragment.DeftSettingFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The settings page (rooms, configuration menu), master set-up and configuration commands. */
public class SettingsTest extends SettingsSupport {

    /**
     * Page 2 of the Home pager is the settings fragment; its room list is the RecyclerView the row
     * helpers act on.
     */
    private static RecyclerView rooms(HomeActivity home) {
        return page(home, 2, DeftSettingFragment.class).getView().findViewById(R.id.room_list);
    }

    /**
     * Every seeded room has type "Bed Room", which the rename test relies on to show that the type
     * is left alone.
     */
    private static void room(String id, String name) {
        put("roomDetails/" + UID + "/" + id, map("roomId", id, "roomName", name, "roomType", "Bed Room"));
    }

    @Test
    public void roomsAreListedOpenedAndANewOneGetsTheFirstFreeId() {
        // Rooms 01 and 03 leave 02 as the lowest free id; the new room saved below must get
        // exactly "02".
        room("01", "Hall");
        room("03", "Study");
        HomeActivity home = home();
        RecyclerView list = rooms(home);
        assertEquals(2, list.getAdapter().getItemCount());

        // The first row carries room "01", so rows follow the seeded id order.
        click(row(list, 0));
        Intent open = nextStarted(home);
        assertEquals(RoomSetting.class.getName(), open.getComponent().getClassName());
        assertEquals("01", open.getStringExtra("roomId"));

        // The page lookup is repeated because the first RoomSetting launch came from the same
        // fragment; the add button starts RoomEdit, which `follow` picks up.
        click(page(home, 2, DeftSettingFragment.class).getView().findViewById(R.id.fab));
        RoomEdit edit = follow(home, RoomEdit.class);
        type(edit, R.id.txtItem, "Kids");
        // Spinner position 2 is the type that is saved as "Child Bed Room" in the assertion below.
        select(edit, R.id.appliance_type_spinner, 2);
        click(edit.findViewById(R.id.btnAdd));
        // Adding writes the room twice, under roomDetails and under rooms/.../roomdetails, both
        // with the new id 02.
        assertEquals(map("roomId", "02", "roomName", "Kids", "roomType", "Child Bed Room"), value("roomDetails/" + UID + "/02"));
        assertEquals("Kids", value("rooms/" + UID + "/roomdetails/02/roomName"));
        // After an add, RoomEdit goes on to RoomSetting; after a rename (next test) it finishes
        // instead.
        assertEquals(RoomSetting.class.getName(), nextStarted(edit).getComponent().getClassName());
    }

    @Test
    public void renamedRoomNameReachesEveryNodeOfTheRoom() {
        room("01", "Hall");
        // Each of these trees keeps its own copy of the name, tied to the room only by roomId
        // "01"; curtains store it as curtainRoomName and schedulers one level deeper, and the loop
        // below expects every copy renamed.
        put("ApplianceDetails/" + UID + "/0110", map("roomId", "01", "roomName", "Hall"));
        put("MqttCurtain/" + UID + "/curtainDetails/1", map("roomId", "01", "curtainRoomName", "Hall"));
        put("mode/" + UID + "/modeDetails/m1", map("roomId", "01", "roomName", "Hall"));
        put("mqttSensorDetails/" + UID + "/s1", map("roomId", "01", "roomName", "Hall"));
        put("remote/" + UID + "/r1", map("roomId", "01", "roomName", "Hall"));
        put("mqttSchedularRoomDetails/" + UID + "/1/0", map("roomId", "01", "roomName", "Hall"));
        HomeActivity home = home();
        click(row(rooms(home), 0).findViewById(R.id.edit_room_iv));
        // Popup item 0 of the row's edit icon is the rename path into RoomEdit.
        popupItem(0);
        RoomEdit edit = follow(home, RoomEdit.class);
        type(edit, R.id.txtItem, "Lounge");
        click(edit.findViewById(R.id.btnAdd));

        for (String path : new String[]{"roomDetails/" + UID + "/01/roomName", "rooms/" + UID + "/roomdetails/01/roomName",
                "ApplianceDetails/" + UID + "/0110/roomName", "MqttCurtain/" + UID + "/curtainDetails/1/curtainRoomName",
                "mode/" + UID + "/modeDetails/m1/roomName", "mqttSensorDetails/" + UID + "/s1/roomName",
                "remote/" + UID + "/r1/roomName", "mqttSchedularRoomDetails/" + UID + "/1/0/roomName"}) {
            assertEquals(path, "Lounge", value(path));
        }
        // No spinner choice was made during the rename, so the stored type stays "Bed Room".
        assertEquals("Bed Room", value("roomDetails/" + UID + "/01/roomType"));
        assertTrue(edit.isFinishing());
    }

    /**
     * Room 01 gets one node of each kind plus a remote with its key and a scheduler with id 7;
     * room 02 keeps an appliance that no delete may touch.
     */
    private static void roomWithDevices() {
        room("01", "Hall");
        room("02", "Study");
        put("rooms/" + UID + "/roomdetails/01", map("roomId", "01"));
        put("ApplianceDetails/" + UID + "/0110", map("roomId", "01"));
        put("ApplianceDetails/" + UID + "/0210", map("roomId", "02"));
        put("mode/" + UID + "/modeDetails/m1", map("roomId", "01"));
        put("MqttCurtain/" + UID + "/curtainDetails/1", map("roomId", "01"));
        put("mqttSensorDetails/" + UID + "/s1", map("roomId", "01"));
        put("remote/" + UID + "/r1", map("Ids", "r1", "IRId", "05", "remoteId", "02", "roomId", "01"));
        // The key 050200 is built from the same values the record holds: irId 05, remoteId 02,
        // oldTag 00.
        put("remoteKey/" + UID + "/050200", map("irId", "05", "remoteId", "02", "oldTag", "00", "newKey", "Power"));
        put("mqttSchedularRoomDetails/" + UID + "/7/0", map("roomId", "01"));
        put("mqttSchedular/" + UID + "/7", map("id", "7"));
    }

    /**
     * Popup item 1 is delete; the button argument picks which alert-dialog button is pressed.
     */
    private static void deleteRoom(int button) {
        HomeActivity home = home();
        click(row(rooms(home), 0).findViewById(R.id.edit_room_iv));
        popupItem(1);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
    }

    @Test
    public void deletedRoomTakesItsDevicesRemotesAndSchedulersAlong() {
        roomWithDevices();
        deleteRoom(DialogInterface.BUTTON_POSITIVE);
        // Every node of room 01 must be gone, including the remote's key and both scheduler trees
        // for id 7.
        for (String path : new String[]{"roomDetails/" + UID + "/01", "rooms/" + UID + "/roomdetails/01", "ApplianceDetails/" + UID + "/0110",
                "mode/" + UID + "/modeDetails/m1", "MqttCurtain/" + UID + "/curtainDetails/1", "mqttSensorDetails/" + UID + "/s1",
                "remote/" + UID + "/r1", "remoteKey/" + UID + "/050200", "mqttSchedularRoomDetails/" + UID + "/7", "mqttSchedular/" + UID + "/7"}) {
            assertNull(path, value(path));
        }
        // Room 02's appliance and record survive, so the deletion matches by roomId 01 only.
        assertEquals("02", value("ApplianceDetails/" + UID + "/0210/roomId"));
        assertEquals("Study", value("roomDetails/" + UID + "/02/roomName"));
    }

    @Test
    public void cancelInTheDeleteDialogStillDeletesTheRoomButKeepsSchedulers() {
        roomWithDevices();
        deleteRoom(DialogInterface.BUTTON_NEGATIVE);
        // Pressing the negative button still leaves room 01 removed, while scheduler 7 stays in
        // place.
        assertNull(value("roomDetails/" + UID + "/01"));
        assertEquals("7", value("mqttSchedular/" + UID + "/7/id"));
    }

    @Test
    public void configurationMenuOpensEachSetUpScreen() {
        HomeActivity home = home();
        page(home, 2, DeftSettingFragment.class);
        // Each row holds a menu item id, the activity it must start and the "type" extra it must
        // carry (null when none is put); slave and other set-up share ConfigurationActivity and
        // differ only by that extra.
        Object[][] items = {{R.id.master_config, MQTTConnection.class, null}, {R.id.slave_config, ConfigurationActivity.class, "Slave Configuration"},
                {R.id.add_standalone, AddStandAloneDevices.class, null}, {R.id.lock_config, AddLockActivity.class, null},
                {R.id.other_config, ConfigurationActivity.class, "Other Configuration"}};
        for (Object[] item : items) {
            // clickMenuItem returns true only when the activity handled the item.
            assertTrue(Shadows.shadowOf(home).clickMenuItem((Integer) item[0]));
            Intent started = nextStarted(home);
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            assertEquals(item[2], started.getStringExtra("type"));
        }
    }

    @Test
    public void masterIsGivenTheUserAndItsRouterDetailsWrittenOnceOnline() {
        MQTTConnection master = start(MQTTConnection.class, new Intent());
        assertEquals(View.VISIBLE, master.findViewById(R.id.hardware_card).getVisibility());
        assertEquals(false, value("isUidAssigned/" + UID));
        List<Object> sent = record(MQTT);
        // A connect with no hardware id sends nothing: the button stays enabled, no progress
        // dialog stays up, and the recorded list below holds just one command.
        click(master.findViewById(R.id.connect));
        assertTrue(master.findViewById(R.id.connect).isEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        type(master, R.id.hardware_id, "MST0042");
        click(master.findViewById(R.id.connect));
        // The master command is the hardware id, then "$U" and the user's UID, e.g. "MST0042$U" +
        // UID, followed by "aa".
        assertEquals(Arrays.asList("MST0042$U" + UID, "aa"), sent);

        // Marking the master online and letting five seconds pass must close the progress dialog
        // without an alert.
        put("mqttMaster/" + UID + "/online", true);
        later(5);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The router record starts with default current credentials, an empty temp pair and all
        // three command flags false.
        assertEquals(map("masterId", "MST0042", "current", map("ssid", "DEFT", "password", "DEFTDEMO"), "temp", map("ssid", "", "password", ""),
                "wCommand", false, "xCommand", false, "yCommand", false), value("mqttRouterDetails/" + UID));
    }

    @Test
    public void masterWifiIsSentAsWXYAndStoredWhenTheMasterConfirms() {
        // The isUserSetting extra hides the hardware card, so only the Wi-Fi form is used.
        MQTTConnection master = start(MQTTConnection.class, new Intent().putExtra("isUserSetting", true));
        assertEquals(View.GONE, master.findViewById(R.id.hardware_card).getVisibility());
        List<Object> sent = record(MQTT);
        type(master, R.id.ssidwrapper, "HomeNet");
        click(master.findViewById(R.id.send));
        // An SSID with an empty password sets the error text, with its trailing space, on the
        // password field only, and the form stays usable.
        assertEquals("Invalid password ", "" + ((TextInputLayout) master.findViewById(R.id.passWrapper)).getError());
        assertNull(((TextInputLayout) master.findViewById(R.id.ssidwrapper)).getError());
        assertTrue(master.findViewById(R.id.send).isEnabled() && master.findViewById(R.id.passWrapper).isEnabled());
        type(master, R.id.passWrapper, "pw12345");
        click(master.findViewById(R.id.send));
        later(5);
        // The SSID, the password and the address string each go out between the fixed prefixes
        // W012, X012, Y012 and the suffix "0F1", each followed by "aa". For example, "HomeNet"
        // becomes "W012HomeNet0F1". Only the first six entries are checked.
        assertEquals(Arrays.asList("W012HomeNet0F1", "aa", "X012pw123450F1", "aa", "Y012192.168.0.1:192.168.0.112:2000:0F1", "aa"), sent.subList(0, 6));

        put("mqttRouterDetails/" + UID + "/wCommand", true);
        put("mqttRouterDetails/" + UID + "/xCommand", true);
        // With only the W and X flags confirmed, temp is still empty; the new credentials are
        // stored only after Y is confirmed too.
        assertNull(value("mqttRouterDetails/" + UID + "/temp"));
        put("mqttRouterDetails/" + UID + "/yCommand", true);
        assertEquals(map("ssid", "HomeNet", "password", "pw12345"), value("mqttRouterDetails/" + UID + "/temp"));
    }

    @Test
    public void slaveConfigurationSendsItsCommandAndShowsTheReply() {
        ConfigurationActivity config = start(ConfigurationActivity.class, new Intent().putExtra("type", "Slave Configuration"));
        List<Object> sent = record(MQTT);
        showSlaveCommand(config);
        assertEquals("D0120320540F", ((TextView) config.findViewById(R.id.cmd)).getText().toString());
        click(config.findViewById(R.id.btn));
        // The command shown is sent only when btn is pressed, followed by "aa".
        assertEquals(Arrays.asList("D0120320540F", "aa"), sent);

        put("mqttValidation/" + UID + "/message", "D01203205401F");
        assertEquals("D01203205401F", ((TextView) config.findViewById(R.id.response)).getText().toString());
        // A reply written to mqttValidation appears in the response view, and the node is reset to
        // an empty string.
        assertEquals("", value("mqttValidation/" + UID + "/message"));
    }

    @Test
    public void otherConfigurationAssignsAnIrControllerId() {
        ConfigurationActivity config = start(ConfigurationActivity.class, new Intent().putExtra("type", "Other Configuration"));
        List<Object> sent = record(MQTT);
        select(config, R.id.config_type, 2);
        select(config, R.id.slaveconfig, 1);
        type(config, R.id.old_ip_til, "7");
        click(config.findViewById(R.id.show_cmd_btn));
        click(config.findViewById(R.id.btn));
        // Config type 2, slave choice 1 and old id "7" give the single command "J012107__0F".
        assertEquals(Arrays.asList("J012107__0F", "aa"), sent);

        sent.clear();
        select(config, R.id.config_type, 5);
        click(config.findViewById(R.id.show_cmd_btn));
        click(config.findViewById(R.id.btn));
        // Calendar.MONTH counts from 0, so the sixth colon-separated field of the type-5 command
        // must be the month plus one, two digits: March is 2, giving "03".
        assertEquals(String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1), ((String) sent.get(0)).split(":")[5]);
    }

    @Test
    public void masterIdCanStillBeGivenOnAVisitAfterOneThatConnectedNoMaster() {
        // The first visit is finished without any master connecting; the second visit must still
        // offer the hardware-id card.
        start(MQTTConnection.class, new Intent()).finish();
        MQTTConnection again = start(MQTTConnection.class, new Intent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.hardware_card).getVisibility());
    }

    @Test
    public void commandSentSoonAfterAnAnsweredOneShowsItsOwnReply() {
        ConfigurationActivity config = start(ConfigurationActivity.class, new Intent().putExtra("type", "Slave Configuration"));
        showSlaveCommand(config);
        click(config.findViewById(R.id.btn));
        put("mqttValidation/" + UID + "/message", "D01203205401F");
        // Twenty seconds pass after the first reply; the second send and a 15-second wait follow
        // before the second reply.
        later(20);

        click(config.findViewById(R.id.btn));
        later(15);
        put("mqttValidation/" + UID + "/message", "D01203205402F");
        // The response view must show the reply to the second command, "…02F", and not keep the
        // first reply.
        assertEquals("D01203205402F", ((TextView) config.findViewById(R.id.response)).getText().toString());
    }

    // a slave moved from room 3, slave 2 to room 5, slave 4: command D0120320540F
    private static void showSlaveCommand(ConfigurationActivity config) {
        select(config, R.id.slaveconfig, 2);
        select(config, R.id.old_roomId, 3);
        select(config, R.id.old_slave_ID, 2);
        select(config, R.id.new_roomId, 5);
        select(config, R.id.new_slaveID, 4);
        // Show only fills the cmd field; nothing is recorded until btn is clicked.
        click(config.findViewById(R.id.show_cmd_btn));
    }
}
