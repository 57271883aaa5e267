/*
 * Robolectric tests of the routine list, the routine editor and the pickers that feed it. Each
 * test checks what a saved routine writes to the tree: `ifttt` holds the rule, `mqttIFTT` holds
 * the state and ownership, `iftttEditData` holds the editing data, and each appliance or sensor
 * used as a condition gets a `core` entry naming the rule. Some tests walk the real pickers
 * through `pick` and `deliver`. Others skip them by feeding `picked` intents straight into the
 * editor controller, so the editor must still be open when those intents arrive. `nameAndSave` and
 * `newRoutine` wrap the steps that open and save an editor.
 */
package com.welmeno.deft.android.automation;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.AddRoutine;
import com.welmeno.deft.android.activity.ApplianceSelectionActivity;
import com.welmeno.deft.android.activity.AppliceSettingActivity;
import com.welmeno.deft.android.activity.CoreCurtainActivity;
import com.welmeno.deft.android.activity.CoreSensorActivity;
import com.welmeno.deft.android.activity.FloatingActivity;
import com.welmeno.deft.android.model.SceneApplianceDetails;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Routines listed, toggled, added through the pickers, edited. */
public class RoutineTest extends AutomationSupport {

    private static String name(FloatingActivity list, int pos) {
        return ((TextView) row(list, R.id.appliance_rv, pos).findViewById(R.id.app_name)).getText().toString();
    }

    // a new routine, opened from the routine list's add button
    private ActivityController<AddRoutine> newRoutine() {
        // Opens the routine list from the home menu. Its `delete_iv` button starts the editor, and
        // the started intent opens it as a live controller so later results can reach it.
        FloatingActivity list = menu(home, R.id.menu_routines, FloatingActivity.class);
        list.findViewById(R.id.delete_iv).performClick();
        idle();
        return open(AddRoutine.class, nextStarted(list));
    }

    /**
     * Sets the name, taps Save, then idles so the tree writes finish before the caller asserts.
     */
    private static void nameAndSave(AddRoutine routine, String name) {
        ((TextInputLayout) routine.findViewById(R.id.rule_name)).getEditText().setText(name);
        routine.findViewById(R.id.save_tv).performClick();
        idle();
    }

    @Test
    public void listedRoutineToggleWritesStateInBothTrees() {
        // Seeds rule 004 switched off and stored only under `mqttIFTT`.
        put("mqttIFTT/" + UID + "/004", map("ruleId", "004", "ruleName", "night", "operator", "AND", "state", false, "createdBy", "user"));
        FloatingActivity list = menu(home, R.id.menu_routines, FloatingActivity.class);
        assertEquals(" night", name(list, 0));
        // One tap on the toggle must write `true` under both `mqttIFTT` and `ifttt`.
        row(list, R.id.appliance_rv, 0).findViewById(R.id.switch2_IV).performClick();
        idle();
        assertEquals(true, value("mqttIFTT/" + UID + "/004/state"));
        assertEquals(true, value("ifttt/" + UID + "/004/state"));
    }

    @Test
    public void newRoutineFromPickersIsSavedAndListed() {
        FloatingActivity list = menu(home, R.id.menu_routines, FloatingActivity.class);
        list.findViewById(R.id.delete_iv).performClick();
        idle();
        Intent add = nextStarted(list);
        // A new routine is opened with an empty rule id; it is saved as "001", the first id when
        // no rule exists.
        assertEquals("", add.getStringExtra(Constant.RULE_ID));
        ActivityController<AddRoutine> routine = open(AddRoutine.class, add);

        // The "when" icon with kind row 0 makes Lamp a condition; the action icon with kind row 1
        // makes Drape an action.
        ApplianceSelectionActivity apps = pick(routine.get(), R.id.addWhenIV, 0, ApplianceSelectionActivity.class);
        row(apps, R.id.appliance_rv, 0).findViewById(R.id.switch2).performClick();
        apps.findViewById(R.id.save_tv).performClick();
        deliver(apps, routine);
        CoreCurtainActivity curtains = pick(routine.get(), R.id.addActionIV, 1, CoreCurtainActivity.class);
        row(curtains, R.id.appliance_rv, 0).findViewById(R.id.appliance_cb).performClick();
        curtains.findViewById(R.id.save_tv).performClick();
        deliver(curtains, routine);
        nameAndSave(routine.get(), "Evening");

        String rule = "ifttt/" + UID + "/001";
        // The condition stores Lamp's key "0112" with state "true" from the switched-on row. The
        // lamp's node gets a `core` entry that starts with the rule id "001".
        assertEquals(Collections.singletonList("0112"), value(rule + "/ifDeviceId"));
        assertEquals(Collections.singletonList("true"), value(rule + "/ifState"));
        assertEquals(Collections.singletonList("M012320F"), value(rule + "/command"));
        assertEquals("AND", value(rule + "/operation"));
        assertEquals(Collections.singletonList("001:0:a"), value("ApplianceDetails/" + UID + "/0112/core"));
        assertEquals("Evening", value("iftttEditData/" + UID + "/001/ruleName"));
        assertEquals("user", value("mqttIFTT/" + UID + "/001/createdBy"));
        // Saving closes the editor, and the list, still open, shows the name lower-cased:
        // "Evening" becomes " evening".
        assertTrue(routine.get().isFinishing());
        assertEquals(" evening", name(list, 0));
    }

    @Test
    public void sensorConditionIsPickedThroughCoreSensorActivity() {
        // Seeds sensor 05 in room 01 so the sensor picker, kind row 2, has one row.
        put("sensorDetails/" + UID + "/05", map("id", "05", "sensorName", "hall", "roomId", "01", "roomName", "Hall"));
        ActivityController<AddRoutine> routine = newRoutine();
        CoreSensorActivity sensors = pick(routine.get(), R.id.addWhenIV, 2, CoreSensorActivity.class);
        row(sensors, R.id.appliance_rv, 0).findViewById(R.id.motion_switch).performClick();
        sensors.findViewById(R.id.save_tv).performClick();
        deliver(sensors, routine);
        // The action is fed straight in as Drape at level 2, skipping the curtain picker.
        routine.newIntent(picked("action", drape(2)));
        nameAndSave(routine.get(), "Presence");

        // A sensor condition is typed "sensor" and stores sensor 05's settings string, and the
        // sensor's node gets a `core` entry for rule 001.
        assertEquals(Collections.singletonList("sensor"), value("ifttt/" + UID + "/001/ifDeviceType"));
        assertEquals(Collections.singletonList("05:false:false:true"), value("ifttt/" + UID + "/001/sensorDetails"));
        assertEquals(Collections.singletonList("001:0:m"), value("sensorDetails/" + UID + "/05/core"));
    }

    @Test
    public void editedRoutineKeepsItsIdAndTakesTheChangedItem() {
        // Builds the first routine without pickers: an editor opened directly with an empty id,
        // then Lamp as condition and Drape as action delivered as picker results.
        ActivityController<AddRoutine> first = open(AddRoutine.class, new Intent().putExtra(Constant.RULE_ID, ""));
        SceneApplianceDetails lamp = new SceneApplianceDetails();
        lamp.setRoomId("01");
        lamp.setSlaveID("1");
        lamp.setAppId("2");
        lamp.setAppName("Lamp");
        lamp.setRoomName("Hall");
        lamp.setUniqueKey("0112");
        lamp.setChecked(true);
        lamp.setState(2);
        first.newIntent(picked("when", lamp));
        first.newIntent(picked("action", drape(2)));
        nameAndSave(first.get(), "Evening");

        FloatingActivity list = menu(home, R.id.menu_routines, FloatingActivity.class);
        // Tapping the saved row opens the editor with that rule's id, "001", and the stored name
        // filled in.
        row(list, R.id.appliance_rv, 0).performClick();
        Intent edit = nextStarted(list);
        assertEquals("001", edit.getStringExtra(Constant.RULE_ID));
        ActivityController<AddRoutine> routine = open(AddRoutine.class, edit);
        assertEquals("Evening", ((TextInputLayout) routine.get().findViewById(R.id.rule_name)).getEditText().getText().toString());

        row(routine.get(), R.id.actionRV, 0).findViewById(R.id.statementTV).performClick();
        AppliceSettingActivity setting = follow(routine.get(), AppliceSettingActivity.class);
        ((RadioButton) setting.findViewById(R.id.radio_close)).setChecked(true);
        setting.findViewById(R.id.save_tv).performClick();
        deliver(setting, routine);
        routine.get().findViewById(R.id.save_tv).performClick();
        idle();

        // The saved command and `thenState` reflect the Close choice.
        assertEquals(Collections.singletonList("M012310F"), value("ifttt/" + UID + "/001/command"));
        assertEquals(Collections.singletonList("1"), value("ifttt/" + UID + "/001/thenState"));
        // Editing overwrites rule 001 instead of creating rule 002.
        assertNull(value("mqttIFTT/" + UID + "/002"));
    }

    @Test
    public void routineWithoutNameIsNotSaved() {
        // An editor with no name refuses to save: the name field shows an error and nothing is
        // written under `ifttt`.
        AddRoutine routine = start(AddRoutine.class, new Intent().putExtra(Constant.RULE_ID, ""));
        routine.findViewById(R.id.save_tv).performClick();
        idle();
        assertEquals("Enter rule name", ((TextInputLayout) routine.findViewById(R.id.rule_name)).getError().toString());
        assertNull(value("ifttt/" + UID));
    }

    @Test
    public void sensorPickerRefusesASensorSwitchedOnWithoutItsTemperature() {
        // Two sensors in room 01: the first gets motion switched on; the second gets temperature
        // switched on with no temperature entered.
        put("sensorDetails/" + UID + "/05", map("id", "05", "sensorName", "hall", "roomId", "01", "roomName", "Hall"));
        put("sensorDetails/" + UID + "/06", map("id", "06", "sensorName", "porch", "roomId", "01", "roomName", "Hall"));
        ActivityController<AddRoutine> routine = newRoutine();
        CoreSensorActivity sensors = pick(routine.get(), R.id.addWhenIV, 2, CoreSensorActivity.class);
        row(sensors, R.id.appliance_rv, 0).findViewById(R.id.motion_switch).performClick();
        row(sensors, R.id.appliance_rv, 1).findViewById(R.id.temp_switch).performClick();
        sensors.findViewById(R.id.save_tv).performClick();
        idle();
        // With a sensor switched on for temperature but no value, the picker starts nothing and
        // shows a toast instead.
        assertNull(nextStarted(sensors));
        assertEquals("please check Intensity", ShadowToast.getTextOfLatestToast());
    }
}
