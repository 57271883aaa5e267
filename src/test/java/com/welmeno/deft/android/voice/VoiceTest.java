/*
 * Tests for the voice screen. Each test seeds a user named Asha, rooms 01 Kitchen and 02 Hall, a
 * rolling Blind, a Party mood for room 01 and a Fan in each room. The `light` helper adds a
 * kitchen Light, and `open` reaches the voice screen from Home's menu. `say` taps the mic and
 * hands the phrase back as the recognizer's result. It then starts text-to-speech and returns the
 * last sentence spoken. Each test compares that sentence and the MQTT strings recorded at the same
 * node the settings tests use.
 */
package com.welmeno.deft.android.voice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.TestSupport;
import com.welmeno.deft.android.VoiceActivation.VoiceActivationActivity;
import com.welmeno.deft.android.model.RoomAppliance;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Spoken commands switch, dim, report, run moods and move curtains. */
public class VoiceTest extends TestSupport {

    private static final String MQTT = "mqtt/" + UID + "/applianceData/message";

    @Before
    public void home() {
        // The name stored here opens most spoken replies, as in "Asha The Light has been turned
        // on".
        put("userdetials/" + UID + "/name", "Asha");
        put("rooms/" + UID + "/roomdetails/01", map("roomId", "01", "roomName", "Kitchen", "roomType", "Kitchen"));
        put("rooms/" + UID + "/roomdetails/02", map("roomId", "02", "roomName", "Hall", "roomType", "Hall"));
        put("MqttCurtain/" + UID + "/curtainDetails/3", map("curtainId", "3", "curtainName", "Blind", "roomId", "01",
                "curtainType", "Rolling", "curtainLevel", 2));
        put("mode/" + UID + "/modeDetails/m1", map("modeId", "m1", "moodName", "Party", "roomId", "01",
                "applianceId", Arrays.asList("11"), "moodONIRCommand", Arrays.asList("M31F")));
        // The seeded appliance keys join roomId, slaveId and id: 0112 is room 01, slave 1,
        // appliance 2, and the light below is 0111.
        put("ApplianceDetails/" + UID + "/0112", map("id", "2", "slaveId", "1", "roomId", "01", "applianceName", "Fan", "state", true));
        put("ApplianceDetails/" + UID + "/0213", map("id", "3", "slaveId", "1", "roomId", "02", "applianceName", "Fan", "state", true));
    }

    /**
     * Stores a model object at 0111 as kitchen Light, slave 1 id 1, dim level 3 and energy "100";
     * each test picks whether it is on and dimmable.
     */
    private static void light(boolean on, boolean dimmable) {
        RoomAppliance a = new RoomAppliance();
        a.setId("1");
        a.setSlaveId("1");
        a.setRoomId("01");
        a.setApplianceName("Light");
        a.setApplianceType("Light");
        a.setState(on);
        a.setDimmable(dimmable);
        a.setDimableValue(3);
        a.setEnergy("100");
        put("ApplianceDetails/" + UID + "/0111", a);
    }

    private VoiceActivationActivity open() {
        // Opening the screen must at once start speech recognition, so that first intent is
        // consumed here and `say` sees only its own.
        VoiceActivationActivity a = menu(openHome(), R.id.menu_voice, VoiceActivationActivity.class);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, nextStarted(a).getAction());
        return a;
    }

    /** Taps the mic, hands the recognizer's text back and lets the speech engine start, as the services do. */
    private static String say(VoiceActivationActivity a, String text) {
        a.findViewById(R.id.start_reg).performClick();
        // The intent the mic tap started is the one the result must answer.
        Intent recognizer = nextStarted(a);
        Shadows.shadowOf(a).receiveResult(recognizer, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text))));
        idle();
        ShadowTextToSpeech tts = Shadows.shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // onInit with SUCCESS is called by hand here; the spoken text is read only after it.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }

    @Test
    public void switchingARoomsApplianceOnSendsItsCommandAndSaysSo() {
        light(false, false);
        VoiceActivationActivity a = open();
        List<Object> sent = record(MQTT);
        assertEquals("Asha The Light has been turned on", say(a, "Turn on Kitchen Light"));
        assertEquals(2, sent.size());
        // Only the first nine characters of the switch-on command are compared.
        assertEquals("C01201112", ((String) sent.get(0)).substring(0, 9));
        assertEquals("aa", sent.get(1));
    }

    @Test
    public void levelAndEnergyOfASwitchedOnDimmableLight() {
        light(true, true);
        VoiceActivationActivity a = open();
        List<Object> sent = record(MQTT);
        assertEquals("Asha TheLight has been turned to level 4", say(a, "kitchen light level 4"));
        // "level 4" on a switched-on dimmable light sends one command carrying 4, followed by
        // "aa".
        assertEquals(Arrays.asList("C012011121400000F", "aa"), sent);
        assertEquals("Asha the energy consumption of Light is60Watts.", say(a, "energy of kitchen light"));
    }

    @Test
    public void increaseAndDecreaseSendTheNewLevelOfADimmableLight() {
        light(true, true);
        VoiceActivationActivity a = open();
        List<Object> sent = record(MQTT);
        // From the seeded level 3, increase gives 4 and the same command as "level 4"; the
        // decrease after it then gives 3.
        assertEquals("Asha TheLight has been turned to level 4", say(a, "increase kitchen light"));
        assertEquals(Arrays.asList("C012011121400000F", "aa"), sent);
        sent.clear();
        assertEquals("Asha TheLight has been turned to level 3", say(a, "decrease kitchen light"));
        assertEquals(Arrays.asList("C012011121300000F", "aa"), sent);
    }

    @Test
    public void curtainsAndMoods() {
        light(false, false);
        VoiceActivationActivity a = open();
        List<Object> sent = record(MQTT);
        assertEquals("Asha TheBlind has been closing ", say(a, "close kitchen blind curtain"));
        // Closing the kitchen Blind, curtain 3, sends one M command followed by "aa".
        assertEquals(Arrays.asList("M012350F", "aa"), sent);
        sent.clear();
        assertEquals("here you go!!!", say(a, "party mood on"));
        // A mood sends "x", then its own E command carrying mood id m1 and its IR command M31F,
        // then "y", each followed by "aa".
        assertEquals(Arrays.asList("x", "aa", "E0111a20Fm1_M31F", "aa", "y", "aa"), sent);
        // The kitchen Fan, id 12 and not listed among the mood's appliances, is stored as an
        // appliance to switch off, and the stored off IR command is M32F where the on command was
        // M31F.
        assertEquals(Arrays.asList("12"), value("mode/" + UID + "/modeDetails/m1/offAppliances"));
        assertEquals(Arrays.asList("M32F"), value("mode/" + UID + "/modeDetails/m1/moodOFFIRCommand"));
        // A phrase matching no room, appliance or mood gets the apology reply.
        assertEquals("So SorryAshaplease tell me again correctly", say(a, "sing a song"));
    }

    @Test
    public void increaseOnARcDimmerAtLevelFourSendsLevelFive() {
        light(true, true);
        put("ApplianceDetails/" + UID + "/0111/dimType", "RC");
        // An RC dimmer starting at level 4 steps to 5 on increase.
        put("ApplianceDetails/" + UID + "/0111/dimableValue", 4);
        VoiceActivationActivity a = open();
        List<Object> sent = record(MQTT);
        assertEquals("Asha TheLight has been turned to level 5", say(a, "increase kitchen light"));
        assertEquals(Arrays.asList("C012011121500000F", "aa"), sent);
    }
}
