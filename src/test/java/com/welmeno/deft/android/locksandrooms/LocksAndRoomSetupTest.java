/*
 * Tests the lock list and its passcode, appliance and lock editing with remote linking, the room
 * set-up tabs for switches, curtains, IR remotes and sensors, and the lock configuration screen.
 * Every test signs in first, seeds records, drives the screens through small helpers, and checks
 * stored values or the commands recorded on the appliance message path. The click helper idles
 * after each click, so the next step sees the settled screen. Several tests check that renaming or
 * deleting an item also rewrites the mood entries that name it.
 */
package com.welmeno.deft.android.locksandrooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.activity.AddLockActivity;
import com.welmeno.deft.android.activity.ApplianceEdit;
import com.welmeno.deft.android.activity.EditREmote;
import com.welmeno.deft.android.activity.LockActivity;
import com.welmeno.deft.android.activity.RoomSetting;
import com.welmeno.deft.android.activity.SetRemoteToApplianceActivity;
import com.welmeno.deft.android.model.RemoteDetails;

import in.arjsna.passcodeview.PassCodeView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Locks, appliance edit and remote link, room set-up tabs, lock configuration. */
public class LocksAndRoomSetupTest extends TestSupport {

    /**
     * Base path of the lock records; a lock's id is the last key.
     */
    private static final String LOCKS = "Locks/" + UID + "/lockDetails/";
    private static final String MESSAGE = "mqtt/" + UID + "/applianceData/message";

    @Before
    public void user() {
        signIn();
    }


    /**
     * Seeds a lock record. lockState is the open flag; "moc" is the flag the tests pair with the
     * passcode prompt and with the edit screen's checkbox.
     */
    private static Map<String, Object> lock(String id, String name, String type, boolean moc, boolean open) {
        return map("lockId", id, "lockName", name, "lockState", open, "lockToggle", 0, "type", type, "mocAvailable", moc);
    }

    private static void click(View v) {
        // Idling after every click lets posted work finish before the next lookup or assertion.
        v.performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Room set-up always runs for room 01 named Hall; saved records are expected to carry both
     * values.
     */
    private static RoomSetting room() {
        return start(RoomSetting.class, new Intent().putExtra("roomId", "01").putExtra("roomName", "Hall"));
    }

    private static void tab(RoomSetting room, int itemId) {
        ((BottomNavigationView) room.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        idle();
    }

    @Test
    public void locksAreListedAndTappingSendsTheirCommands() {
        put(LOCKS + "1", lock("1", "Front door", "Lock", false, false));
        // Back door is open and has the moc flag; tapping it is expected to give a toast rather
        // than a passcode prompt.
        put(LOCKS + "2", lock("2", "Back door", "Lock", true, true));
        put(LOCKS + "091", lock("091", "Gate", "Gate Controller", false, false));
        List<Object> sent = record(MESSAGE);
        LockActivity locks = start(LockActivity.class, new Intent());
        RecyclerView rv = locks.findViewById(R.id.recycler_view_user_appliance);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Front door", ((TextView) row(rv, 0).findViewById(R.id.tv_user_lock_name)).getText().toString());

        click(row(rv, 0).findViewById(R.id.user_icon));
        click(row(rv, 2).findViewById(R.id.user_icon));
        // A closed plain lock and a gate send one command each, each followed by "aa".
        assertEquals(Arrays.asList("L012120F", "aa", "C012091024500000F", "aa"), sent);

        click(row(rv, 1).findViewById(R.id.user_icon));
        assertEquals("Lock is already open !!", ShadowToast.getTextOfLatestToast());
        // Tapping the lock that is already open sends nothing, so the list keeps its four entries.
        assertEquals(4, sent.size());
    }

    @Test
    public void lockPasswordIsAskedAndAWrongCodeSendsNothing() {
        put(LOCKS + "3", lock("3", "Office", "Lock", true, false));
        // The stored password the passcode dialog compares against.
        put("mqttUserDetails/" + UID + "/customerLockPassword", "1234");
        List<Object> sent = record(MESSAGE);
        LockActivity locks = start(LockActivity.class, new Intent());
        View icon = row(locks.findViewById(R.id.recycler_view_user_appliance), 0).findViewById(R.id.user_icon);

        click(icon);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((PassCodeView) dialog.findViewById(R.id.pass_code_view)).setPassCode("1111");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong code shows a toast and sends nothing.
        assertTrue(sent.isEmpty());

        click(icon);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((PassCodeView) dialog.findViewById(R.id.pass_code_view)).setPassCode("1234");
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // The right code sends the unlock command for lock 3.
        assertEquals(Arrays.asList("L012320F", "aa"), sent);
    }

    @Test
    public void laterChangeOfTheUserNodeDoesNotUnlockAgain() {
        put(LOCKS + "1", lock("1", "Front door", "Lock", false, false));
        List<Object> sent = record(MESSAGE);
        LockActivity locks = start(LockActivity.class, new Intent());
        click(row(locks.findViewById(R.id.recycler_view_user_appliance), 0).findViewById(R.id.user_icon));
        // Writing another field under the user node after an unlock must not trigger a second
        // unlock command.
        put("mqttUserDetails/" + UID + "/name", "someone");
        assertEquals(Arrays.asList("L012120F", "aa"), sent);
    }

    @Test
    public void lockIsRenamedAndAnApplianceLinkedToARemote() {
        put(LOCKS + "1", lock("1", "Front door", "Lock", true, false));
        LockActivity locks = start(LockActivity.class, new Intent());
        // Tapping the lock's name opens ApplianceEdit for it.
        click(row(locks.findViewById(R.id.recycler_view_user_appliance), 0).findViewById(R.id.tv_user_lock_name));
        ApplianceEdit lockEdit = follow(locks, ApplianceEdit.class);
        type(lockEdit, R.id.txtItem, "Main door");
        click(lockEdit.findViewById(R.id.btnAdd));
        assertEquals("Main door", value(LOCKS + "1/lockName"));
        // Renaming keeps the moc flag the lock was seeded with.
        assertEquals(true, value(LOCKS + "1/mocAvailable"));

        put("remote/" + UID + "/05", map("Ids", "05", "IRId", "01", "remoteId", "02", "remoteName", "Hall TV", "remoteType", "TV", "roomId", "01"));
        // Edit extras for appliance 0 on slave 1 of room 01 that is not yet remote-operated;
        // isAllowTosetRemote lets it pick a remote.
        Intent edit = new Intent().putExtra("appName", "Lamp").putExtra("appTypeID", "0").putExtra("brand", "")
                .putExtra("dimmable", false).putExtra("id", "0").putExtra("slaveId", "1").putExtra("roomId", "01")
                .putExtra("isAllowTosetRemote", true).putExtra("isRemoteOperatedAppliance", false);
        ApplianceEdit appliance = start(ApplianceEdit.class, edit);
        type(appliance, R.id.txtItem, "Desk lamp");
        click(appliance.findViewById(R.id.is_remote_operated_appliance_cb));
        click(appliance.findViewById(R.id.set_remote_tv));
        Intent pick = nextStarted(appliance);
        // The picker starts with the intent the edit screen launched, so the result can be sent
        // back against that intent.
        SetRemoteToApplianceActivity picker = start(SetRemoteToApplianceActivity.class, pick);
        tap(picker.findViewById(R.id.remote_recyclerView), 0);
        assertTrue(picker.isFinishing());
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        assertEquals("05", ((RemoteDetails) result.getSerializableExtra("remoteDetails")).getIds());

        // Delivers the picker's result to the edit screen, which then names the chosen remote.
        Shadows.shadowOf(appliance).receiveResult(pick, Activity.RESULT_OK, result);
        assertEquals("Remote : Hall TV", ((TextView) appliance.findViewById(R.id.set_remote_tv)).getText().toString());
        click(appliance.findViewById(R.id.btnAdd));
        assertEquals("Desk lamp", value("rooms/" + UID + "/roomdetails/01/1/appliance/0/applianceName"));
        // The key 0110 joins room 01, slave 1 and appliance 0; the link is stored there as the
        // remote's Ids value.
        assertEquals("05", value("ApplianceDetails/" + UID + "/0110/remoteIndex"));
        assertEquals(true, value("ApplianceDetails/" + UID + "/0110/remoteOperatedAppliance"));
    }

    @Test
    public void switchesTabListsASlaveAndAddsADimmableAppliance() {
        put("rooms/" + UID + "/roomdetails/01/2/appliance/0", map("id", "0", "applianceName", "Fan", "applianceType", "Fan",
                "applianceTypeId", "1", "processing", false, "roomId", "01", "slaveId", "2"));
        RoomSetting room = room();
        RecyclerView list = room.findViewById(R.id.list);
        // The list starts on slave 1, which has no appliances; the seeded Fan sits on slave 2.
        assertEquals(0, list.getAdapter().getItemCount());

        click(room.findViewById(R.id.slave2));
        list = room.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Fan", ((TextView) row(list, 0).findViewById(R.id.appliance_name)).getText().toString());

        click(room.findViewById(R.id.add_appliance));
        type(room, R.id.txtItem, "Lamp");
        // Type index 1 is saved as applianceType "Light" with typeId "0"; dimming type index 2 is
        // saved as "Triac".
        select(room, R.id.appliance_type_spinner, 1);
        click(room.findViewById(R.id.dimmable_cb));
        select(room, R.id.dimming_type_spinner, 2);
        ((DiscreteSeekBar) room.findViewById(R.id.seekBar)).userDragForTests(40);
        click(room.findViewById(R.id.btnAdd));

        // Id 0 on slave 2 is taken by Fan, so the new appliance gets id 1.
        Map<?, ?> saved = (Map<?, ?>) value("rooms/" + UID + "/roomdetails/01/2/appliance/1");
        assertEquals("Lamp", saved.get("applianceName"));
        assertEquals("Light", saved.get("applianceType"));
        assertEquals("0", saved.get("applianceTypeId"));
        assertEquals(true, saved.get("dimmable"));
        assertEquals("Triac", saved.get("dimType"));
        assertEquals(40L, saved.get("minDimming"));
        assertEquals("Hall", saved.get("roomName"));
        // The same record is mirrored under key 0121: room 01, slave 2, appliance 1.
        assertEquals(saved, value("ApplianceDetails/" + UID + "/0121"));
    }

    @Test
    public void curtainsTabAddsEditsAndDeletesACurtainWithItsMoodEntries() {
        String curtains = "MqttCurtain/" + UID + "/curtainDetails/";
        String mood = "mode/" + UID + "/modeDetails/m1/";
        // Mood m1 names the curtain "Window" on its own and has an IR command M01 that the edits
        // below rewrite.
        put(mood, map("roomId", "01", "applianceDetails", "Lamp,Window", "moodONIRCommand", Arrays.asList("L1", "M01")));
        String otherMood = "mode/" + UID + "/modeDetails/m2/";
        // Mood m2 has "Window" only inside longer entries; only its whole curtain entry changes
        // below.
        put(otherMood, map("roomId", "01", "applianceDetails", "Window Lamp,Balcony Lamp,Window Curtain at level 3"));
        RoomSetting room = room();
        tab(room, R.id.room_curtain);
        click(room.findViewById(R.id.add_appliance));
        // With no curtains yet, the add form proposes id 0.
        assertEquals("0", ((EditText) room.findViewById(R.id.id_et)).getText().toString());
        type(room, R.id.txtItem, "Window");
        select(room, R.id.appliance_type_spinner, 2);
        click(room.findViewById(R.id.btnAdd));
        // Numbers read back as Long, hence 0L; type index 2 is saved as "Rolling".
        assertEquals(map("curtainId", "0", "curtainType", "Rolling", "curtainLevel", 0L, "curtainName", "Window",
                "curtainRoomName", "Hall", "roomId", "01", "toggle", 0L, "brand", ""), value(curtains + "0"));

        RecyclerView list = room.findViewById(R.id.list);
        click(row(list, 0));
        popupItem(0);
        ApplianceEdit edit = follow(room, ApplianceEdit.class);
        type(edit, R.id.txtItem, "Balcony");
        type(edit, R.id.applianceID, "5");
        click(edit.findViewById(R.id.btnAdd));
        // Changing the id moves the record from key 0 to key 5.
        assertNull(value(curtains + "0"));
        assertEquals("Balcony", value(curtains + "5/curtainName"));
        assertEquals("Lamp,Balcony", value(mood + "applianceDetails"));
        // "Window Lamp" stays, showing entries are matched whole. Only "Window Curtain at level 3"
        // takes the new name.
        assertEquals("Window Lamp,Balcony Lamp,Balcony Curtain at level 3", value(otherMood + "applianceDetails"));
        // The command M01 becomes M51, following the id change from 0 to 5.
        assertEquals(Arrays.asList("L1", "M51"), value(mood + "moodONIRCommand"));

        click(row(list, 0));
        popupItem(1);
        assertNull(value(curtains + "5"));
        // Deleting blanks the curtain's entry and leaves a trailing comma, and its command is
        // removed from the list.
        assertEquals("Lamp,", value(mood + "applianceDetails"));
        assertEquals("Window Lamp,Balcony Lamp,", value(otherMood + "applianceDetails"));
        assertEquals(Arrays.asList("L1"), value(mood + "moodONIRCommand"));
    }

    @Test
    public void irTabAddsARemoteWithItsKeysEditsAndDeletesIt() {
        RoomSetting room = room();
        tab(room, R.id.room_ir);
        click(room.findViewById(R.id.add_appliance));
        type(room, R.id.txtItem, "Bed TV");
        select(room, R.id.ir_id_spinner, 3);
        select(room, R.id.remote_id_spinner, 2);
        // Remote type index 5 is saved as "TV".
        select(room, R.id.remote_type_spinner, 5);
        click(room.findViewById(R.id.btnAdd));

        Map<?, ?> remote = (Map<?, ?>) value("remote/" + UID + "/00");
        assertEquals("Bed TV", remote.get("remoteName"));
        assertEquals("TV", remote.get("remoteType"));
        assertEquals("01", remote.get("roomId"));
        // Adding the remote also writes its 15 keys under remoteKey1 at 02/01.
        assertEquals(15, ((Map<?, ?>) value("remoteKey1/" + UID + "/02/01")).size());
        assertEquals("I0120210100" + "00F", value("remoteKey1/" + UID + "/02/01/00/command"));

        RecyclerView list = room.findViewById(R.id.list);
        click(row(list, 0));
        popupItem(0);
        EditREmote edit = follow(room, EditREmote.class);
        type(edit, R.id.txtItem, "Bedroom TV");
        click(edit.findViewById(R.id.btnAdd));
        assertEquals("Bedroom TV", value("remote/" + UID + "/00/remoteName"));

        click(row(list, 0));
        popupItem(1);
        assertNull(value("remote/" + UID + "/00"));
        // Deleting the remote removes its keys as well.
        assertNull(value("remoteKey1/" + UID + "/02/01"));
    }

    @Test
    public void sensorsTabAddsASensorAndListsTheRoomsSensors() {
        String sensors = "mqttSensorDetails/" + UID + "/";
        put(sensors + "01", map("id", "01", "sensorName", "Porch", "roomId", "02", "roomName", "Porch"));
        RoomSetting room = room();
        tab(room, R.id.room_sensor);
        RecyclerView list = room.findViewById(R.id.list);
        // The only seeded sensor belongs to room 02, so room 01's list starts empty.
        assertEquals(0, list.getAdapter().getItemCount());

        click(room.findViewById(R.id.add_appliance));
        // Id 01 is taken, so the form proposes 02.
        assertEquals("02", ((EditText) room.findViewById(R.id.id_et)).getText().toString());
        type(room, R.id.txtItem, "Motion");
        click(room.findViewById(R.id.btnAdd));
        assertEquals(map("id", "02", "sensorName", "Motion", "roomId", "01", "roomName", "Hall"), value(sensors + "02"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Motion", ((TextView) row(list, 0).findViewById(R.id.appliance_name)).getText().toString());

        click(room.findViewById(R.id.add_appliance));
        type(room, R.id.txtItem, "Door");
        type(room, R.id.id_et, "01");
        click(room.findViewById(R.id.btnAdd));
        // Id 01 is refused with an error on the id field, and the existing Porch record is kept.
        assertEquals("sensor id already available", ((EditText) room.findViewById(R.id.id_et)).getError().toString());
        assertEquals("Porch", value(sensors + "01/sensorName"));
    }

    @Test
    public void lockConfigurationAddsLocksAndGatesAndEditsThem() {
        put(LOCKS + "0", lock("0", "Front door", "Lock", false, false));
        AddLockActivity config = start(AddLockActivity.class, new Intent());
        click(config.findViewById(R.id.add_appliance));
        select(config, R.id.appliance_type_spinner, 1);
        // With lock 0 present, type index 1 proposes id 1.
        assertEquals("1", ((EditText) config.findViewById(R.id.id_et)).getText().toString());
        type(config, R.id.txtItem, "Store");
        click(config.findViewById(R.id.moc_cb));
        click(config.findViewById(R.id.btnAdd));
        assertEquals(map("lockId", "1", "lockName", "Store", "lockState", false, "lockToggle", 0L, "brand", "",
                "type", "Lock", "mocAvailable", true), value(LOCKS + "1"));

        click(config.findViewById(R.id.add_appliance));
        select(config, R.id.appliance_type_spinner, 2);
        // Type index 2 proposes the gate id 091 and saves the type "Gate Controller".
        assertEquals("091", ((EditText) config.findViewById(R.id.id_et)).getText().toString());
        type(config, R.id.txtItem, "Gate");
        click(config.findViewById(R.id.btnAdd));
        assertEquals("Gate Controller", value(LOCKS + "091/type"));

        RecyclerView list = config.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getItemCount());
        click(row(list, 1));
        popupItem(0);
        ApplianceEdit edit = follow(config, ApplianceEdit.class);
        // The edit screen shows the moc flag on its dimmable checkbox; unticking it saves
        // mocAvailable as false.
        assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.dimmable_cb)).isChecked());
        type(edit, R.id.txtItem, "Store room");
        click(edit.findViewById(R.id.dimmable_cb));
        click(edit.findViewById(R.id.btnAdd));
        assertEquals("Store room", value(LOCKS + "1/lockName"));
        assertEquals(false, value(LOCKS + "1/mocAvailable"));
    }

    @Test
    public void lockIdInUseIsRefused() {
        put(LOCKS + "0", lock("0", "Front door", "Lock", false, false));
        AddLockActivity config = start(AddLockActivity.class, new Intent());
        click(config.findViewById(R.id.add_appliance));
        select(config, R.id.appliance_type_spinner, 1);
        type(config, R.id.id_et, "0");
        type(config, R.id.txtItem, "Other");
        click(config.findViewById(R.id.btnAdd));
        // Id 0 is already used by Front door, so nothing is saved and no lock 1 appears.
        assertEquals("Front door", value(LOCKS + "0/lockName"));
        assertNull(value(LOCKS + "1"));
    }

    @Test
    public void gateIdWithoutItsPrefixIsKeptAndRefused() {
        AddLockActivity config = start(AddLockActivity.class, new Intent());
        click(config.findViewById(R.id.add_appliance));
        select(config, R.id.appliance_type_spinner, 2);
        type(config, R.id.txtItem, "Gate");
        type(config, R.id.id_et, "081");
        click(config.findViewById(R.id.btnAdd));
        // 081 instead of the proposed 091 is refused. Both fields keep what was typed, and nothing
        // is stored.
        assertEquals("081", ((EditText) config.findViewById(R.id.id_et)).getText().toString());
        assertEquals("Gate", ((EditText) config.findViewById(R.id.txtItem)).getText().toString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertNull(value(LOCKS + "081"));
    }

    @Test
    public void lockWithoutAStoredStateIsListed() {
        // A lock with no lockState or mocAvailable field must still be listed.
        put(LOCKS + "1", map("lockId", "1", "lockName", "Front door", "lockToggle", 0, "type", "Lock"));
        LockActivity locks = start(LockActivity.class, new Intent());
        RecyclerView rv = locks.findViewById(R.id.recycler_view_user_appliance);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void applianceAddedAfterSwitchingSlavesTakesTheFirstFreeIdOfThatSlave() {
        put("rooms/" + UID + "/roomdetails/01/1/appliance/1", map("id", "1", "applianceName", "Fan", "applianceType", "Fan",
                "applianceTypeId", "1", "processing", false, "roomId", "01", "slaveId", "1"));
        put("rooms/" + UID + "/roomdetails/01/2/appliance/0", map("id", "0", "applianceName", "Light", "applianceType", "Light",
                "applianceTypeId", "0", "processing", false, "roomId", "01", "slaveId", "2"));
        RoomSetting room = room();
        row(room.findViewById(R.id.list), 0);
        // After switching to slave 2, the add form takes its id from slave 2's appliances.
        click(room.findViewById(R.id.slave2));
        row(room.findViewById(R.id.list), 0);
        click(room.findViewById(R.id.add_appliance));
        type(room, R.id.txtItem, "Lamp");
        select(room, R.id.appliance_type_spinner, 1);
        click(room.findViewById(R.id.btnAdd));
        // Slave 2 has id 0, so Lamp gets id 1, although id 0 is free on slave 1.
        assertEquals("Lamp", value("rooms/" + UID + "/roomdetails/01/2/appliance/1/applianceName"));
    }

    @Test
    public void deletingAnApplianceLeavesTheOtherNamesOfItsMood() {
        String appliances = "rooms/" + UID + "/roomdetails/01/1/appliance/";
        put(appliances + "0", map("id", "0", "applianceName", "Lamp", "applianceType", "Light", "applianceTypeId", "0",
                "processing", false, "roomId", "01", "slaveId", "1"));
        put(appliances + "1", map("id", "1", "applianceName", "Desk Lamp", "applianceType", "Light", "applianceTypeId", "0",
                "processing", false, "roomId", "01", "slaveId", "1"));
        String mood = "mode/" + UID + "/modeDetails/m1/";
        // applianceId entries join the slave and appliance ids, so "10" stands for slave 1 and
        // appliance 0.
        put(mood, map("roomId", "01", "applianceDetails", "Lamp,Desk Lamp", "applianceId", Arrays.asList("10", "11"), "slaveId", Arrays.asList("1")));
        RoomSetting room = room();
        click(row(room.findViewById(R.id.list), 0));
        popupItem(1);
        assertNull(value(appliances + "0"));
        // Only the exact name "Lamp" is removed, leaving a leading comma; "Desk Lamp" stays.
        assertEquals(",Desk Lamp", value(mood + "applianceDetails"));
        // The deleted appliance's entry "10" is removed, and "11" stays.
        assertEquals(Arrays.asList("11"), value(mood + "applianceId"));
    }

    @Test
    public void applianceLinkedToARemoteIsRenamedWithoutPickingTheRemoteAgain() {
        put("remote/" + UID + "/05", map("Ids", "05", "IRId", "01", "remoteId", "02", "remoteName", "Hall TV", "remoteType", "TV", "roomId", "01"));
        put("rooms/" + UID + "/roomdetails/01/2/appliance/0", map("id", "0", "applianceName", "TV plug", "applianceType", "TV",
                "applianceTypeId", "2", "processing", false, "roomId", "01", "slaveId", "2", "remoteOperatedAppliance", true, "remoteIndex", "05"));
        String mood = "mode/" + UID + "/modeDetails/m1/";
        put(mood, map("roomId", "01", "applianceDetails", "Smart TV plug,TV plug"));
        RoomSetting room = room();
        click(room.findViewById(R.id.slave2));
        // Tapping row 0 of slave 2's list opens the popup for the remote-linked TV plug.
        click(row((RecyclerView) room.findViewById(R.id.list), 0).findViewById(R.id.rl));
        popupItem(0);
        ApplianceEdit edit = follow(room, ApplianceEdit.class);
        type(edit, R.id.txtItem, "Hall TV plug");
        click(edit.findViewById(R.id.btnAdd));
        assertEquals("Hall TV plug", value("rooms/" + UID + "/roomdetails/01/2/appliance/0/applianceName"));
        // Renaming keeps the stored remote link without opening the picker again.
        assertEquals("05", value("rooms/" + UID + "/roomdetails/01/2/appliance/0/remoteIndex"));
        // Only the exact entry "TV plug" is renamed; "Smart TV plug" is untouched.
        assertEquals("Smart TV plug,Hall TV plug", value(mood + "applianceDetails"));
    }
}
