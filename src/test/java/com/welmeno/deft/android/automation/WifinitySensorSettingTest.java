/*
 * Robolectric tests for the smart-sensor settings screen. Each test seeds a settings record for
 * one sensor id, opens the activity with that id, starts recording the messages written under the
 * sensor's message path, then clicks controls and compares the recorded list with the expected
 * command strings. The @Before step gives a freshly created FCMMessagingService the token "tok1",
 * which the notification switch is later expected to store.
 */
package com.welmeno.deft.android.automation;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.activity.WifinitySensorSettingActivity;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Service.FCMMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A smart sensor's settings send their commands and keep the token lists. */
public class WifinitySensorSettingTest extends AutomationSupport {

    @Before
    public void device() {
        // Runs before every test. The first test expects exactly this token, as a one-element
        // list, under the sensor's token path once notifications are switched on.
        Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("tok1");
    }

    private WifinitySensorSettingActivity open(String hw) {
        // Every sensor opened here starts with the motion light, siren and relay states at 1 and
        // with fixed timeouts and limits. The thermal test reads the "16.0" lower limit back from
        // its field.
        put("wifinitySensorSetting/" + hw, map("motionLightState", 1, "sirenState", 1, "motionRelayState", 1,
                "lightIntensityLimit", 300, "sirenTimeout", 2, "motionLightTimeout", 3, "temperatureLowerLimit", "16.0"));
        // The same hw string picks both the seeded record above and the SENSOR_ID extra. Each
        // test's message path is built from it, so each test sees only its own sensor's traffic.
        return start(WifinitySensorSettingActivity.class, new Intent().putExtra(Constant.SENSOR_ID, hw)
                .putExtra(Constant.SENSOR_STATE, 2).putExtra(Constant.ROOM_ID, "01")
                .putExtra(Constant.ROOM_NAME, "Hall").putExtra(Constant.SENSOR_NAME, "smart"));
    }

    @Test
    public void switchesAndTimeoutsSendCommandsAndNotificationKeepsTheToken() {
        WifinitySensorSettingActivity s = open("S00AB1");
        // Recording starts after the screen is open, so the expected list holds only what the
        // clicks below send.
        List<Object> sent = record("wifinityMessage/" + UID + "_S00AB1/message");
        s.findViewById(R.id.ml_switch).performClick();
        s.findViewById(R.id.siren_switch).performClick();
        s.findViewById(R.id.mMotionRelay_switch).performClick();
        // The activate icon enters edit mode for the siren timeout; the save click below sends the
        // value typed into siren_et.
        s.findViewById(R.id.siren_activate_iv).performClick();
        ((EditText) s.findViewById(R.id.siren_et)).setText("5");
        s.findViewById(R.id.siren_activate_save).performClick();
        s.findViewById(R.id.light_activate_iv).performClick();
        ((EditText) s.findViewById(R.id.bulb_et)).setText("4");
        ((EditText) s.findViewById(R.id.intensity_et)).setText("100");
        s.findViewById(R.id.light_activate_save).performClick();
        // Runs main-looper tasks that fall due within the next second. The comparison below
        // expects the last command with no "aa" after it, unlike every earlier one.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("$M0020#", "aa", "$M0200#", "aa", "$R2#", "aa", "$S05#", "aa", "$B04#", "aa", "$H0790#"), sent);
        // A second edit with an empty siren timeout goes through the same save path as before.
        s.findViewById(R.id.siren_activate_iv).performClick();
        ((EditText) s.findViewById(R.id.siren_et)).setText("");
        s.findViewById(R.id.siren_activate_save).performClick();
        // The empty value is refused. The activate icon stays visible, and the latest dialog is
        // not left showing.
        assertEquals(View.VISIBLE, s.findViewById(R.id.siren_activate_iv).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        s.findViewById(R.id.mNotification_switch).performClick();
        idle();
        // Switching notifications on stores the token list holding only the token set up in
        // @Before.
        assertEquals(Collections.singletonList("tok1"), value("wifinitySensorDeviceToken/S00AB1/token"));
        assertTrue(((Switch) s.findViewById(R.id.mNotification_switch)).isChecked());
        s.findViewById(R.id.mNotification_sound_switch).performClick();
        idle();
        // The sound switch stores its state as a one-element list, here [true].
        assertEquals(Collections.singletonList(true), value("wifinitySensorDeviceToken/S00AB1/notificationSoundStatus"));
        s.findViewById(R.id.mNotification_switch).performClick();
        idle();
        // Switching notifications off again removes the token node, so reading it gives null.
        assertEquals(null, value("wifinitySensorDeviceToken/S00AB1/token"));
    }

    @Test
    public void thermalSensorSendsItsTemperatureLimits() {
        // Opened with a different id so the thermal layout's temperature fields are shown, filled
        // from the seeded "16.0" lower limit.
        WifinitySensorSettingActivity s = open("S02CD3");
        assertEquals("16.0", ((EditText) s.findViewById(R.id.lower_temp_limit_value)).getText().toString());
        List<Object> sent = record("wifinityMessage/" + UID + "_S02CD3/message");
        s.findViewById(R.id.temp_activate_iv).performClick();
        ((EditText) s.findViewById(R.id.lower_temp_limit_value)).setText("");
        // Saving with an empty lower limit is refused without leaving a dialog open, and it sends
        // nothing: the expected list below holds only the later save.
        s.findViewById(R.id.temp_activate_save).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) s.findViewById(R.id.lower_temp_limit_value)).setText("18");
        ((EditText) s.findViewById(R.id.upper_temp_limit_value)).setText("26.5");
        s.findViewById(R.id.temp_activate_save).performClick();
        idle();
        // The typed "18" goes out as "18.0" next to the upper limit "26.5", followed by "aa".
        assertEquals(Arrays.asList("$t18.0:26.5#", "aa"), sent);
    }

    @Test
    public void smokeDetectorSendsItsThresholds() {
        // The thresholds come from a separate device record under the user's devices, not from the
        // settings record that open() writes.
        put("wifinityDevices/" + UID + "/S01EF4", map("id", "S01EF4", "smokeThreshold", 300, "co2Threshold", 400, "lpgThreshold", 500));
        WifinitySensorSettingActivity s = open("S01EF4");
        assertEquals("300", ((EditText) s.findViewById(R.id.smoke_value_tv)).getText().toString());
        List<Object> sent = record("wifinityMessage/" + UID + "_S01EF4/message");
        s.findViewById(R.id.edit_threshold_value_iv).performClick();
        ((EditText) s.findViewById(R.id.smoke_value_tv)).setText("350");
        s.findViewById(R.id.save_threshold_tv).performClick();
        idle();
        // The expected command carries the edited smoke value 350 and the seeded 400 and 500, each
        // written with four digits.
        assertEquals(Arrays.asList("$g:0350:0400:0500:0100#", "aa"), sent);
    }
}
