/*
 * Robolectric tests of a room's sensor screen, opened from home tile 4, and of the screens reached
 * from a DEFT sensor's settings. The `@Before` step seeds DEFT sensor 05 in both sensor trees and
 * smart device S00AB1, online, in room 01, and the screen lists the two together. The tests record
 * what the screens write to the message paths, checking each command sent and the tree values that
 * result. Two tests reach the routine editor through the sensor's rule screen, and the rule saved
 * there is tied to sensor 05.
 */
package com.welmeno.deft.android.automation;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.AddRoutine;
import com.welmeno.deft.android.activity.ApplianceSelectionActivity;
import com.welmeno.deft.android.activity.AssignAppliancesOnSensor;
import com.welmeno.deft.android.activity.CoreRoomActivity;
import com.welmeno.deft.android.activity.DeftSensorSetting;
import com.welmeno.deft.android.activity.FloatingActivity;
import com.welmeno.deft.android.activity.UserSensorActivity;
import com.welmeno.deft.android.activity.WifinitySensorSettingActivity;
import com.welmeno.deft.android.model.IfSensorDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sensors of a room and a DEFT sensor's settings. */
public class SensorTest extends AutomationSupport {
    /**
     * Opened in `room()` before each test; every test starts from this screen.
     */
    private UserSensorActivity sensors;

    @Before
    public void room() {
        // Sensor 05 must be present under both `mqttSensorDetails` and `sensorDetails`. The smart
        // device's `filter` ties it to this user and room 01.
        put("mqttSensorDetails/" + UID + "/05", map("id", "05", "sensorName", "hall", "roomId", "01"));
        put("sensorDetails/" + UID + "/05", map("id", "05", "sensorName", "hall", "roomId", "01", "lightState", false));
        put("wifinityDevices/" + UID + "/S00AB1", map("id", "S00AB1", "name", "smart", "roomId", "01", "roomName", "Hall",
                "filter", UID + "_01_smartsensor", "state", true, "online", true, "currentTemp", "25"));
        sensors = tile(home, 4, UserSensorActivity.class);
    }

    @Test
    public void deftAndSmartSensorsAreMergedAndSendTheirCommands() {
        // The two sources are merged into one list: row 0 is the DEFT sensor, row 1 the smart
        // device.
        assertEquals(2, ((RecyclerView) sensors.findViewById(R.id.recycler_view_user_sensor)).getAdapter().getItemCount());
        // `record` collects the values written to this path from now on. In these tests each
        // command is followed by "aa".
        List<Object> deft = record("mqtt/" + UID + "/applianceData/message");
        row(sensors, R.id.recycler_view_user_sensor, 0).findViewById(R.id.light_switch).performClick();
        idle();
        assertEquals(Arrays.asList("G012052220F", "aa"), deft);
        // The light switch also increments the sensor's `lightToggle` counter, which is read back
        // as a `Long`.
        assertEquals(1L, value("mqttSensorDetails/" + UID + "/05/lightToggle"));

        List<Object> smart = record("wifinityMessage/" + UID + "_S00AB1/message");
        row(sensors, R.id.recycler_view_user_sensor, 1).findViewById(R.id.s_enable_btn).performClick();
        row(sensors, R.id.recycler_view_user_sensor, 1).findViewById(R.id.siren_status_iv).performClick();
        idle();
        // The enable button and the siren button each send one command to the smart device's own
        // message path.
        assertEquals(Arrays.asList("$M1002#", "aa", "$R3#", "aa"), smart);

        row(sensors, R.id.recycler_view_user_sensor, 1).findViewById(R.id.setting_iv).performClick();
        Intent setting = nextStarted(sensors);
        assertEquals(WifinitySensorSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals("S00AB1", setting.getStringExtra(Constant.SENSOR_ID));
        // The smart device's settings screen is started with its id and a state of 2.
        assertEquals(2, setting.getIntExtra(Constant.SENSOR_STATE, 0));
    }

    @Test
    public void deftSensorIsRenamedAndGetsAssignedAppliances() {
        row(sensors, R.id.recycler_view_user_sensor, 0).findViewById(R.id.setting_iv).performClick();
        DeftSensorSetting setting = follow(sensors, DeftSensorSetting.class);
        // Editing the name and tapping Update writes the new name under `sensorDetails`.
        setting.findViewById(R.id.edit_name_iv).performClick();
        ((EditText) setting.findViewById(R.id.txtItem)).setText("Desk");
        setting.findViewById(R.id.update_Btn).performClick();
        idle();
        assertEquals("Desk", value("sensorDetails/" + UID + "/05/sensorName"));

        setting.findViewById(R.id.set_appliance_rl).performClick();
        Intent assign = nextStarted(setting);
        // The assign screen is started with sensor type 3.
        assertEquals(3, assign.getIntExtra(Constant.SENSOR_TYPE, 0));
        ActivityController<AssignAppliancesOnSensor> screen = open(AssignAppliancesOnSensor.class, assign);
        // On this screen the add icon goes from the room list straight to the appliance picker,
        // with no kind picker between.
        screen.get().findViewById(R.id.addActionIV).performClick();
        CoreRoomActivity rooms = follow(screen.get(), CoreRoomActivity.class);
        row(rooms, R.id.recycler_view_user_appliance, 0).performClick();
        ApplianceSelectionActivity apps = follow(rooms, ApplianceSelectionActivity.class);
        row(apps, R.id.appliance_rv, 0).findViewById(R.id.appliance_cb).performClick();
        apps.findViewById(R.id.save_tv).performClick();
        deliver(apps, screen);

        List<Object> sent = record("mqtt/" + UID + "/applianceData/message");
        screen.get().findViewById(R.id.save_tv).performClick();
        idle();
        // Saving sends one assign command. The test then writes a reply to `mqttValidation`, after
        // which Lamp's key is stored as the sensor's first assigned appliance and the screen
        // closes.
        assertEquals(Collections.singletonList("Q0120520112:0F"), sent);
        put("mqttValidation/" + UID + "/message", "Q0120520112:1F");
        assertEquals("0112", ((Map<?, ?>) ((List<?>) value("sensorAssignedAppliances/" + UID + "/05")).get(0)).get("uniqueKey"));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void ruleSetOnADeftSensorIsSavedForThatSensor() {
        row(sensors, R.id.recycler_view_user_sensor, 0).findViewById(R.id.setting_iv).performClick();
        DeftSensorSetting setting = follow(sensors, DeftSensorSetting.class);
        setting.findViewById(R.id.set_rule_rl).performClick();
        Intent rules = nextStarted(setting);
        // The rule screen receives the sensor's details, carrying its id and room.
        IfSensorDetails sensor = rules.getParcelableExtra(Constant.SENSOR_RULE_DATA);
        assertEquals("05", sensor.getId());
        assertEquals("01", sensor.getRoomId());
        // A rule 000 already exists, yet the new rule is still saved as 001, and the list ends
        // with one row.
        put("mqttIFTT/" + UID + "/000", map("ruleId", "000", "operator", "AND"));
        FloatingActivity list = start(FloatingActivity.class, rules);
        list.findViewById(R.id.delete_iv).performClick();
        idle();
        ActivityController<AddRoutine> routine = open(AddRoutine.class, nextStarted(list));
        // Here the editor shows the sensor's own motion switch, so the condition is set on the
        // editor instead of through a picker.
        routine.get().findViewById(R.id.motion_switch).performClick();
        routine.newIntent(picked("action", drape(1)));
        ((TextInputLayout) routine.get().findViewById(R.id.rule_name)).getEditText().setText("Presence");
        routine.get().findViewById(R.id.save_tv).performClick();
        idle();

        // The saved rule names sensor 05, is marked as created by a sensor, stores `*` as its
        // operator, and adds a `core` entry on the sensor.
        assertEquals("05", value("mqttIFTT/" + UID + "/001/sensorId"));
        assertEquals(true, value("mqttIFTT/" + UID + "/001/isCreatedBySensor"));
        assertEquals(Collections.singletonList("*"), value("ifttt/" + UID + "/001/operator"));
        assertEquals(Collections.singletonList("001:0:m"), value("sensorDetails/" + UID + "/05/core"));
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.appliance_rv)).getAdapter().getItemCount());
    }

    @Test
    public void offlineSmartSensorIsNotSynced() {
        // Marks the smart device offline and idles so the screen sees the change before Sync is
        // tapped; nothing may be sent.
        put("wifinityDevices/" + UID + "/S00AB1/online", false);
        idle();
        List<Object> smart = record("wifinityMessage/" + UID + "_S00AB1/message");
        row(sensors, R.id.recycler_view_user_sensor, 1).findViewById(R.id.sync_iv).performClick();
        idle();
        assertTrue(smart.isEmpty());
    }

    @Test
    public void sensorRuleWithATooLongTemperatureShowsTheError() {
        row(sensors, R.id.recycler_view_user_sensor, 0).findViewById(R.id.setting_iv).performClick();
        DeftSensorSetting setting = follow(sensors, DeftSensorSetting.class);
        setting.findViewById(R.id.set_rule_rl).performClick();
        FloatingActivity list = start(FloatingActivity.class, nextStarted(setting));
        list.findViewById(R.id.delete_iv).performClick();
        idle();
        ActivityController<AddRoutine> routine = open(AddRoutine.class, nextStarted(list));
        routine.get().findViewById(R.id.temp_switch).performClick();
        TextInputLayout temp = routine.get().findViewById(R.id.temp_til);
        // Eleven digits in the temperature field raise the error at once, without tapping Save.
        temp.getEditText().setText("12345678901");
        assertEquals("temp  in 2 digit oC ", temp.getError().toString());
    }
}
