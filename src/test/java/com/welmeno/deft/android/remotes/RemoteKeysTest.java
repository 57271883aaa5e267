/*
 * Drives the remote control screens under Robolectric: each test stores a remote and its keys in
 * the stub database, opens a screen with that remote as the "remoteDetails" extra, then presses,
 * long-presses or renames keys. Outgoing commands are captured with record on the node the screen
 * writes to, and the expected strings are rebuilt with the same keyId and command rules the
 * screens use, so DEFT and Wifinity remotes can share assertions. Learning a key is checked by
 * writing a reply to the validation node and by advancing the looper clock past the 30-second wait
 * with later. Helpers are static and rely on the UID, put, value, details, record and waiting
 * provided by RemoteSupport.
 */
package com.welmeno.deft.android.remotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.*;
import com.welmeno.deft.android.model.RemoteDetails;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Pressing, renaming and learning keys on the remote screens; number pads of the 30/40-key screens. */
public class RemoteKeysTest extends RemoteSupport {

    /**
     * IR controller ids for the two kinds of remote; every helper here treats an id starting with
     * "I" as Wifinity and any other id as DEFT.
     */
    private static final String DEFT = "03", WIFINITY = "I00AB";

    /** A remote as IRFragment (DEFT IR) or the Wifinity add screens store it, read back as the list gives it. */
    private static RemoteDetails remote(String ids, String irId, String type, boolean newIR, boolean numberPad) {
        // Wifinity remotes get remoteId "001" and "Server Recorded", DEFT ones "01" and "Hardware
        // Recorded", and the remote is read back through details so the screens get what the list
        // would give them.
        String path = "remote/" + UID + "/" + ids;
        put(path, map("Ids", ids, "IRId", irId, "remoteId", irId.startsWith("I") ? "001" : "01", "remoteName", type + " " + ids,
                "remoteType", type, "newUI", true, "newIR", newIR, "numberKeypadRecorded", numberPad,
                "recordType", irId.startsWith("I") ? "Server Recorded" : "Hardware Recorded"));
        return details(path);
    }

    /** Key id at a list position: id 13 is skipped; 3 digits on Wifinity controllers. */
    private static String keyId(RemoteDetails r, int index) {
        // Index 12 gives "12" on DEFT, and index 13 is shifted to "14"; on Wifinity, index 4 gives
        // "004" and index 39 gives "040".
        return String.format(r.getIRId().startsWith("I") ? "%03d" : "%02d", index < 13 ? index : index + 1);
    }

    private static String command(RemoteDetails r, int index, String flag) {
        // Concatenates "I012", the controller id, the flag, remoteId, the key id and "00F"; for
        // DEFT remote "01", index 4, flag "1" this is "I012031010400F".
        return "I012" + r.getIRId() + flag + r.getRemoteId() + keyId(r, index) + "00F";
    }

    private static String keys(RemoteDetails r) {
        // Key list node for one controller and remote, under remoteKey1.
        return "remoteKey1/" + UID + "/" + r.getIRId() + "/" + r.getRemoteId();
    }

    /** The remote's key list (remoteKey1), with send ("1") and record ("0") commands per key. */
    private static RemoteDetails withKeys(RemoteDetails r, int count) {
        // Each key gets tag "K" + index and an empty newKeyName, and the whole key node is
        // replaced with this map.
        Map<String, Object> all = map();
        for (int i = 0; i < count; i++) {
            all.put(keyId(r, i), map("irid", r.getIRId(), "remoteId", r.getRemoteId(), "keyid", keyId(r, i), "keyTag", "K" + i,
                    "newKeyName", "", "command", command(r, i, "1"), "keyRecordCommand", command(r, i, "0")));
        }
        put(keys(r), all);
        return r;
    }

    private static String message(RemoteDetails r) {
        // Wifinity screens send to a per-controller wifinityMessage node, while DEFT screens send
        // to the shared applianceData message node; record on this path captures what a screen
        // sends.
        return r.getIRId().startsWith("I") ? "wifinityMessage/" + UID + "_" + r.getIRId() + "/message" : "mqtt/" + UID + "/applianceData/message";
    }

    private static <T extends Activity> T open(Class<T> cls, RemoteDetails r) {
        // The screens read the remote from the "remoteDetails" extra.
        return start(cls, new Intent().putExtra("remoteDetails", r));
    }

    private static void click(View v) {
        // idle() follows each click so the work the click queues has run before the test asserts.
        v.performClick();
        idle();
    }

    /** The screens stamp keys with the wall clock, so a real millisecond must pass too. */
    private static void later(int seconds) {
        // idleFor moves the main looper's clock, so timeouts the screens post come due; the short
        // sleep moves the real clock.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A view of the newest shown dialog or key sheet that has this id. */
    private static View inDialog(int id) {
        // Searches from the newest dialog backwards, so a sheet opened from a dialog is found
        // before the dialog beneath it.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** Long-press: the screens open their key dialog from the context-menu hook. */
    // learns a key twice, the second learn 25 s after the first hearing its reply at 32 s, then once with no reply
    private static void learnTwiceThenUnanswered(View key, int recordButton, String record) {
        // Timeline: the first learn starts at 0 s and hears its reply at 7 s, and the second
        // starts at 25 s and hears its reply at 32 s, after the first learn's 30 s wait has run
        // out. The third learn gets no reply and reports after 31 s.
        String validation = "mqttValidation/" + UID + "/message";
        for (int i = 0; i < 2; i++) {
            longPress(key);
            click(inDialog(recordButton));
            later(7);
            // The reply is the record command with its last "00F" turned into "01F"; the app
            // clearing the node back to "" shows it took the reply.
            put(validation, record.substring(0, record.length() - 2) + "1F");
            assertEquals("", value(validation));
            later(18);
        }
        longPress(key);
        click(inDialog(recordButton));
        later(31);
        // Exact toast text, leading space and trailing space included.
        assertEquals(" No response : ", ShadowToast.getTextOfLatestToast());
    }

    private static void longPress(View v) {
        v.performLongClick();
        idle();
    }

    @Test
    public void eachScreenKindSendsItsKeyThenAaAndTogglesPower() {
        // Row fields: screen class, remote, key count, key view, expected key index and power
        // view; both controller kinds, 15, 30 and 40-key lists, and number pads on and off are
        // covered.
        Object[][] screens = {
                {DVD15KeyActivity.class, remote("01", DEFT, "DVD", false, false), 15, R.id.play_iv, 4, R.id.power_btn},
                {DVD30KeyActivity.class, remote("02", WIFINITY, "Music System", true, true), 40, R.id.vol_plus_tv, 15, R.id.power_btn},
                {TV15KeyRemoteActivity.class, remote("03", DEFT, "TV", false, false), 15, R.id.ch_up_ib, 11, R.id.power_ib},
                {TV30KeyRemoteActivity.class, remote("04", WIFINITY, "SETTOP BOX", true, true), 40, R.id.menu_ib, 4, R.id.power_ib},
                {MoodLight15KeyRemoteActivity.class, remote("05", DEFT, "MOOD LIGHT", false, false), 15, R.id.fade_tv, 13, R.id.power_iv},
                {MoodLight30KeyRemoteActivity.class, remote("06", WIFINITY, "MOOD LIGHT", true, false), 30, R.id.smooth_tv, 14, R.id.power_iv},
                {LEDStripRemote.class, remote("07", DEFT, "LED Strip", true, false), 30, R.id.speed_plus_tv, 4, R.id.power_iv},
                {FanRemoteActivity.class, remote("08", WIFINITY, "FAN", true, false), 30, R.id.sleep_tv, 7, R.id.power_ib},
                {ProjectorActivity.class, remote("09", DEFT, "PROJECTOR", true, false), 30, R.id.back_iv, 2, R.id.power_iv},
                {ACRemote30KeyActivity.class, remote("10", WIFINITY, "AC", true, false), 30, R.id.swing_tv, 7, R.id.power__status_iv},
        };
        for (Object[] s : screens) {
            // Each remote gets its own key list before its screen opens.
            RemoteDetails r = withKeys((RemoteDetails) s[1], (int) s[2]);
            List<Object> sent = record(message(r));
            Activity screen = open((Class<? extends Activity>) s[0], r);
            String name = ((Class<?>) s[0]).getSimpleName();
            int index = (int) s[4];

            // A key press sends its command with flag "1", followed by the literal "aa", and
            // stamps a timestamp on that key's node.
            click(screen.findViewById((int) s[3]));
            assertEquals(name, Arrays.asList(command(r, index, "1"), "aa"), sent);
            assertNotNull(name, value(keys(r) + "/" + keyId(r, index) + "/timestamp"));

            // Three power presses send key 1, key 0 and key 1 in turn; later(1) runs before each
            // so the stamps they leave differ.
            for (int off : new int[]{1, 0, 1}) {
                sent.clear();
                later(1);
                click(screen.findViewById((int) s[5]));
                assertEquals(name, Arrays.asList(command(r, off, "1"), "aa"), sent);
            }
        }
    }

    @Test
    public void oldUiScreensSendTheTappedTagAndRefuseKey13OnNewIr() {
        // The TV is newIR and the mood light is not; both use DEFT and remoteId "01", so they send
        // to the same node.
        RemoteDetails tv = remote("01", DEFT, "TV", true, false), mood = remote("02", DEFT, "MOOD LIGHT", false, false);
        List<Object> sent = record(message(tv));

        TVRemotesActivity tvScreen = open(TVRemotesActivity.class, tv);
        // The old TV screen builds the command from the tapped view's tag, here "06", with no key
        // list stored.
        click(tvScreen.findViewById(R.id.imgV_06));
        assertEquals(Arrays.asList("I012" + DEFT + "1" + "01" + "0600F", "aa"), sent);
        sent.clear();
        click(tvScreen.findViewById(R.id.btn_05));
        // On this newIR remote, btn_05 sends nothing.
        assertTrue(sent.isEmpty());

        // The one recorder still captures the mood light screen because it shares the TV's message
        // node; button9 sends tag 07.
        click(open(MoodRemoteActivity.class, mood).findViewById(R.id.button9));
        assertEquals(Arrays.asList("I012" + DEFT + "1" + "01" + "0700F", "aa"), sent);
    }

    @Test
    public void acTemperatureKeysSendTheTemperatureKeyAndStoreIt() {
        RemoteDetails old = remote("01", DEFT, "AC", false, false);
        List<Object> sent = record(message(old));
        ACRemoteActivity ac = open(ACRemoteActivity.class, old);
        // On the old AC screen, btn_02 sends tag 02; plus sends tag 09, stores temperature 20
        // (read back as Long) on the remote node and shows 20.
        click(ac.findViewById(R.id.btn_02));
        assertEquals(Arrays.asList("I012" + DEFT + "1" + "01" + "0200F", "aa"), sent);
        sent.clear();
        click(ac.findViewById(R.id.plus));
        assertEquals(Arrays.asList("I012" + DEFT + "1" + "01" + "0900F", "aa"), sent);
        assertEquals(20L, value("remote/" + UID + "/01/temperature"));
        assertTrue(((TextView) ac.findViewById(R.id.temp_tv)).getText().toString().startsWith("20"));

        RemoteDetails r = withKeys(remote("02", WIFINITY, "AC", true, false), 30);
        sent = record(message(r));
        ACRemote30KeyActivity ac30 = open(ACRemote30KeyActivity.class, r);
        // On the 30-key AC, plus_temp_tv sends key index 12, and the temperature text shows that
        // key's keyTag, "K12".
        click(ac30.findViewById(R.id.plus_temp_tv));
        assertEquals(Arrays.asList(command(r, 12, "1"), "aa"), sent);
        assertEquals("K12", ((TextView) ac30.findViewById(R.id.temp_tv)).getText().toString());
    }

    @Test
    public void renamedKeysAreStoredWhereTheScreensReadThem() {
        RemoteDetails dvd = withKeys(remote("01", WIFINITY, "DVD", true, false), 40);
        DVD30KeyActivity dvdScreen = open(DVD30KeyActivity.class, dvd);
        // more_key_iv opens a sheet of extra keys; its btn_26 is key index 39, so the rename lands
        // under key id "040".
        click(dvdScreen.findViewById(R.id.more_key_iv));
        longPress(inDialog(R.id.btn_26));
        click(inDialog(R.id.rename_key_tv));
        ((EditText) inDialog(R.id.rename_et)).setText("Karaoke");
        // Saving writes newKeyName to the key node, and the button in the sheet shows the new
        // name.
        click(inDialog(R.id.save_iv));
        assertEquals("Karaoke", value(keys(dvd) + "/" + keyId(dvd, 39) + "/newKeyName"));
        assertEquals("Karaoke", ((TextView) inDialog(R.id.btn_26)).getText().toString());

        RemoteDetails led = withKeys(remote("04", DEFT, "LED Strip", true, false), 30);
        LEDStripRemote ledScreen = open(LEDStripRemote.class, led);
        // speed_minus_tv is key index 5; the rename changes only that key, and speed_plus_tv keeps
        // "SPEED +".
        longPress(ledScreen.findViewById(R.id.speed_minus_tv));
        click(inDialog(R.id.rename_key_tv));
        ((EditText) inDialog(R.id.rename_et)).setText("Slower");
        click(inDialog(R.id.save_iv));
        assertEquals("Slower", value(keys(led) + "/" + keyId(led, 5) + "/newKeyName"));
        assertEquals("Slower", ((TextView) ledScreen.findViewById(R.id.speed_minus_tv)).getText().toString());
        assertEquals("SPEED +", ((TextView) ledScreen.findViewById(R.id.speed_plus_tv)).getText().toString());

        RemoteDetails mood = withKeys(remote("02", DEFT, "MOOD LIGHT", false, false), 15);
        MoodLight15KeyRemoteActivity moodScreen = open(MoodLight15KeyRemoteActivity.class, mood);
        longPress(moodScreen.findViewById(R.id.r_tv));
        ((EditText) inDialog(R.id.nameEt)).setText("Rose");
        // The 15-key mood screen renames through another dialog (nameEt, save_btn); r_tv is key
        // index 2.
        click(inDialog(R.id.save_btn));
        assertEquals("Rose", value(keys(mood) + "/" + keyId(mood, 2) + "/newKeyName"));
        assertEquals("Rose", ((TextView) moodScreen.findViewById(R.id.r_tv)).getText().toString());

        RemoteDetails tv = remote("03", DEFT, "TV", false, false);
        TVRemotesActivity tvScreen = open(TVRemotesActivity.class, tv);
        longPress(tvScreen.findViewById(R.id.btn_02));
        ((EditText) inDialog(R.id.nameEt)).setText("Guide");
        // The old TV screen stores renames under remoteKey, keyed by controller id, remoteId and
        // tag joined together, with an empty oldKey on a first rename.
        click(inDialog(R.id.save_btn));
        assertEquals(map("remoteId", "01", "irId", DEFT, "newKey", "Guide", "oldKey", "", "oldTag", "02"),
                value("remoteKey/" + UID + "/" + DEFT + "0102"));
        assertEquals("Guide", ((TextView) tvScreen.findViewById(R.id.btn_02)).getText().toString());
    }

    @Test
    public void learningAKeySendsItsRecordCommandAndWaitsForTheReply() {
        String validation = "mqttValidation/" + UID + "/message";
        // The reply node exists, empty, before the learn starts.
        put(validation, "");
        RemoteDetails dvd = withKeys(remote("01", DEFT, "DVD", false, false), 15);
        List<Object> sent = record(message(dvd));
        // Long press opens the key dialog; its record button sends key 4's record command (flag
        // "0"), followed by "aa".
        longPress(open(DVD15KeyActivity.class, dvd).findViewById(R.id.play_iv));
        click(inDialog(R.id.record_key_btn));
        String record = command(dvd, 4, "0");
        assertEquals(Arrays.asList(record, "aa"), sent);
        // A matching reply shows "Press Key to record " plus the reply, and the node is cleared to
        // "".
        put(validation, record.substring(0, record.length() - 2) + "1F");
        assertEquals("Press Key to record " + record.substring(0, record.length() - 2) + "1F", ShadowToast.getTextOfLatestToast());
        assertEquals("", value(validation));

        RemoteDetails mood = remote("02", DEFT, "MOOD LIGHT", false, false);
        sent.clear();
        // No key list is stored for the old mood screen; it builds the record command from tag 02,
        // and with no reply it reports after 31 s.
        longPress(open(MoodRemoteActivity.class, mood).findViewById(R.id.button3));
        click(inDialog(R.id.record_key_btn));
        assertEquals(Arrays.asList("I012" + DEFT + "0" + "01" + "0200F", "aa"), sent);
        later(31);
        assertEquals(" No response : ", ShadowToast.getTextOfLatestToast());

        // DEFT fan and projector remotes hear their reply on the standAloneValidation node of the
        // controller rather than on mqttValidation.
        Object[][] standAlone = {{FanRemoteActivity.class, "03", "FAN", R.id.led_tv}, {ProjectorActivity.class, "07", "PROJECTOR", R.id.back_iv}};
        for (Object[] s : standAlone) {
            RemoteDetails r = withKeys(remote((String) s[1], DEFT, (String) s[2], true, false), 30);
            longPress(open((Class<? extends Activity>) s[0], r).findViewById((int) s[3]));
            click(inDialog(R.id.record_key_tv));
            // The reply is "I", then characters 4 to 11 of key 2's record command, then "F1F"; for
            // DEFT this is "I03001020F1F".
            String reply = "I" + command(r, 2, "0").substring(4, 12) + "F1F";
            put("standAloneValidation/" + DEFT + "/message", reply);
            assertEquals("Press Key to record " + reply, ShadowToast.getTextOfLatestToast());
            // waiting() is false after the reply, for this screen as for the others that check it.
            assertFalse(waiting());
        }

        // a learn's 30 s wait ends only that learn: the next one, 25 s on, still hears its reply at 32 s
        RemoteDetails ac = withKeys(remote("04", DEFT, "AC", true, false), 30);
        ACRemote30KeyActivity acScreen = open(ACRemote30KeyActivity.class, ac);
        // A learn's timeout ends only that learn, so the second learn started at 25 s still
        // accepts its reply at 32 s.
        learnTwiceThenUnanswered(acScreen.findViewById(R.id.swing_tv), R.id.record_key_tv, command(ac, 7, "0"));

        Object[][] wifinity = {{FanRemoteActivity.class, "05", "FAN", R.id.led_tv}, {ProjectorActivity.class, "06", "PROJECTOR", R.id.back_iv}};
        for (Object[] w : wifinity) {
            RemoteDetails r = withKeys(remote((String) w[1], WIFINITY, (String) w[2], true, false), 30);
            // A Wifinity key with a stored keyRecordCommand sends that string as is, followed by
            // "aa", shows "record command sent" and leaves nothing waiting.
            put(keys(r) + "/" + keyId(r, 2) + "/keyRecordCommand", "I0001002F");
            sent = record(message(r));
            longPress(open((Class<? extends Activity>) w[0], r).findViewById((int) w[3]));
            click(inDialog(R.id.record_key_tv));
            assertEquals(Arrays.asList("I0001002F", "aa"), sent);
            assertEquals("record command sent", ShadowToast.getTextOfLatestToast());
            assertFalse(waiting());
            put("standAloneValidation/" + WIFINITY + "/message", "I0001002F1F");
        }
    }

    @Test
    public void numberPadsAndExtraKeysOfTheThirtyKeyScreens() {
        // A set-top box on Wifinity with numberKeypadRecorded true and 40 keys.
        RemoteDetails box = withKeys(remote("01", WIFINITY, "SETTOP BOX", true, true), 40);
        List<Object> sent = record(message(box));
        TV30KeyRemoteActivity tv = open(TV30KeyRemoteActivity.class, box);
        click(tv.findViewById(R.id.btn_06));
        // btn_06 opens the number pad, and its btn_7 sends key index 22.
        click(inDialog(R.id.btn_7));
        assertEquals(Arrays.asList(command(box, 22, "1"), "aa"), sent);
        sent.clear();
        click(tv.findViewById(R.id.more_key_ib));
        // In the extra-keys sheet, btn_15 sends key index 25.
        click(inDialog(R.id.btn_15));
        assertEquals(Arrays.asList(command(box, 25, "1"), "aa"), sent);

        longPress(inDialog(R.id.btn_16));
        click(inDialog(R.id.rename_key_tv));
        ((EditText) inDialog(R.id.rename_et)).setText("Recall");
        click(inDialog(R.id.save_iv));
        // A rename made in the sheet shows on btn_16 inside the sheet.
        assertEquals("Recall", ((TextView) inDialog(R.id.btn_16)).getText().toString());
        longPress(tv.findViewById(R.id.ok_tv));
        // For ok_tv, the key dialog opens with rename disabled.
        assertFalse(inDialog(R.id.rename_key_tv).isEnabled());

        RemoteDetails dvd = withKeys(remote("02", WIFINITY, "DVD", true, true), 40);
        sent = record(message(dvd));
        DVD30KeyActivity dvdScreen = open(DVD30KeyActivity.class, dvd);
        click(dvdScreen.findViewById(R.id.number_key_iv));
        // On the DVD screen, number_key_iv opens the pad, and its btn_0 sends key index 18.
        click(inDialog(R.id.btn_0));
        assertEquals(Arrays.asList(command(dvd, 18, "1"), "aa"), sent);
        longPress(dvdScreen.findViewById(R.id.number_key_iv));
        // Long-pressing number_key_iv and confirming stores numberKeypadRecorded false on the
        // remote.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(false, value("remote/" + UID + "/02/numberKeypadRecorded"));
    }

    @Test
    public void acTemperatureBeyondTheRangeSendsTheKeyOfTheShownTemperature() {
        String path = "remote/" + UID + "/01";
        List<Object> sent = record(message(remote("01", DEFT, "AC", false, false)));
        // The temperature is stored after remote() has read the remote, so details(path) reads it
        // again with the temperature included.
        put(path + "/temperature", 16);
        ACRemoteActivity ac = open(ACRemoteActivity.class, details(path));
        click(ac.findViewById(R.id.minus));
        // With 16 stored, minus sends tag 08 and the screen shows 18; with 32 stored, plus sends
        // tag 14 and shows 30.
        assertEquals(Arrays.asList("I012" + DEFT + "1" + "01" + "0800F", "aa"), sent);
        assertTrue(((TextView) ac.findViewById(R.id.temp_tv)).getText().toString().startsWith("18"));

        sent.clear();
        put(path + "/temperature", 32);
        ac = open(ACRemoteActivity.class, details(path));
        click(ac.findViewById(R.id.plus));
        assertEquals(Arrays.asList("I012" + DEFT + "1" + "01" + "1400F", "aa"), sent);
        assertTrue(((TextView) ac.findViewById(R.id.temp_tv)).getText().toString().startsWith("30"));
    }

    @Test
    public void acTemperatureTextThatGivesNoKeyLeavesTheScreenFree() {
        ACRemoteActivity ac = open(ACRemoteActivity.class, remote("01", DEFT, "AC", false, false));
        // Tapping the temperature text with nothing stored gives "wrong temp" and leaves no learn
        // waiting.
        click(ac.findViewById(R.id.temp_tv));
        assertEquals("wrong temp", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting());
    }

    @Test
    public void acThirtyKeyLearnOfAnotherKeyWhileOneWaitsHearsItsOwnReply() {
        String validation = "mqttValidation/" + UID + "/message";
        put(validation, "");
        RemoteDetails ac = withKeys(remote("04", DEFT, "AC", true, false), 30);
        ACRemote30KeyActivity screen = open(ACRemote30KeyActivity.class, ac);
        // A learn of swing_tv (key 7) is started, then one of fan_tv (key 2) before any reply; the
        // reply to fan_tv's record command is taken, shown in the toast and cleared.
        longPress(screen.findViewById(R.id.swing_tv));
        click(inDialog(R.id.record_key_tv));
        longPress(screen.findViewById(R.id.fan_tv));
        click(inDialog(R.id.record_key_tv));
        String record = command(ac, 2, "0");
        String reply = record.substring(0, record.length() - 2) + "1F";
        put(validation, reply);
        assertEquals("Press Key to record " + reply, ShadowToast.getTextOfLatestToast());
        assertEquals("", value(validation));
    }

    @Test
    public void extraKeyOfARemoteSavedWithoutRecordTypeSendsItsKey() {
        String path = "remote/" + UID + "/01";
        // This remote has no recordType and no numberKeypadRecorded; btn_15 of its extra-keys
        // sheet still sends key index 18.
        put(path, map("Ids", "01", "IRId", WIFINITY, "remoteId", "001", "remoteName", "DVD 01", "remoteType", "DVD", "newUI", true, "newIR", true));
        RemoteDetails dvd = withKeys(details(path), 40);
        List<Object> sent = record(message(dvd));
        DVD30KeyActivity screen = open(DVD30KeyActivity.class, dvd);
        click(screen.findViewById(R.id.more_key_iv));
        click(inDialog(R.id.btn_15));
        assertEquals(Arrays.asList(command(dvd, 18, "1"), "aa"), sent);
    }

    @Test
    public void powerSendsOffWhenOnlyTheOnKeyWasPressed() {
        Object[][] screens = {
                {MoodLight15KeyRemoteActivity.class, remote("05", DEFT, "MOOD LIGHT", false, false), 15},
                {MoodLight30KeyRemoteActivity.class, remote("06", WIFINITY, "MOOD LIGHT", true, false), 30},
                {LEDStripRemote.class, remote("07", DEFT, "LED Strip", true, false), 30},
                {ProjectorActivity.class, remote("09", DEFT, "PROJECTOR", true, false), 30},
                {TV15KeyRemoteActivity.class, remote("03", DEFT, "TV", false, false), 15, R.id.power_ib},
                {DVD15KeyActivity.class, remote("01", DEFT, "DVD", false, false), 15, R.id.power_btn},
                {DVD30KeyActivity.class, remote("02", WIFINITY, "Music System", true, true), 40, R.id.power_btn},
                {FanRemoteActivity.class, remote("08", WIFINITY, "FAN", true, false), 30, R.id.power_ib},
                {ACRemote30KeyActivity.class, remote("10", WIFINITY, "AC", true, false), 30, R.id.power__status_iv},
        };
        for (Object[] s : screens) {
            RemoteDetails r = withKeys((RemoteDetails) s[1], (int) s[2]);
            // Only key 0 (on) carries a timestamp, so a power press sends key 1; rows without a
            // fourth field use power_iv.
            put(keys(r) + "/" + keyId(r, 0) + "/timestamp", System.currentTimeMillis());
            List<Object> sent = record(message(r));
            Activity screen = open((Class<? extends Activity>) s[0], r);
            // Each screen's power press is checked on its own recorder.
            click(screen.findViewById(s.length > 3 ? (int) s[3] : R.id.power_iv));
            assertEquals(((Class<?>) s[0]).getSimpleName(), Arrays.asList(command(r, 1, "1"), "aa"), sent);
        }
    }

    @Test
    public void aSecondLearnWithoutReplyAfterALearnedKeyTellsNoResponse() {
        String validation = "mqttValidation/" + UID + "/message";
        put(validation, "");
        RemoteDetails mood = withKeys(remote("05", DEFT, "MOOD LIGHT", false, false), 15);
        MoodLight15KeyRemoteActivity screen = open(MoodLight15KeyRemoteActivity.class, mood);
        String record = command(mood, 2, "0");
        longPress(screen.findViewById(R.id.r_tv));
        click(inDialog(R.id.record_key_btn));
        // The first learn is answered and the node cleared; pressing record again in the same
        // dialog with no reply reports after 31 s.
        put(validation, record.substring(0, record.length() - 2) + "1F");
        assertEquals("", value(validation));

        click(inDialog(R.id.record_key_btn));
        later(31);
        assertEquals(" No response : ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvKeyLearntAgainHearsItsOwnReplyOrReportsNoResponse() {
        put("mqttValidation/" + UID + "/message", "");
        TVRemotesActivity tv = open(TVRemotesActivity.class, remote("01", DEFT, "TV", false, false));
        // The old TV screen has no key list, so the record command is written out with tag 06.
        learnTwiceThenUnanswered(tv.findViewById(R.id.imgV_06), R.id.record_key_btn, "I012" + DEFT + "0" + "01" + "0600F");
    }

    @Test
    public void renamingAKeyAgainStoresItsPreviousName() {
        String saved = "remoteKey/" + UID + "/" + DEFT + "01";
        // Entries for tags 00 and 02 both exist; renaming tag 02 to "Menu" must move "Guide" into
        // oldKey, taking nothing from the tag 00 entry.
        put(saved + "00", map("remoteId", "01", "irId", DEFT, "newKey", "Input", "oldKey", "", "oldTag", "00"));
        put(saved + "02", map("remoteId", "01", "irId", DEFT, "newKey", "Guide", "oldKey", "", "oldTag", "02"));
        TVRemotesActivity tv = open(TVRemotesActivity.class, remote("01", DEFT, "TV", false, false));
        longPress(tv.findViewById(R.id.btn_02));
        ((EditText) inDialog(R.id.nameEt)).setText("Menu");
        click(inDialog(R.id.save_btn));
        assertEquals(map("remoteId", "01", "irId", DEFT, "newKey", "Menu", "oldKey", "Guide", "oldTag", "02"), value(saved + "02"));
    }

    @Test
    public void keyEntryWithoutIdsIsKeptAndLaterKeysSendTheirOwnCommands() {
        // Row fields: screen class, remote, view to tap, index of a key reduced to keyid and
        // keyTag, and index whose command the tap must send.
        Object[][] screens = {
                {FanRemoteActivity.class, remote("01", WIFINITY, "FAN", true, false), R.id.speed_plus_tv, 2, 4},
                {ACRemote30KeyActivity.class, remote("10", WIFINITY, "AC", true, false), R.id.swing_tv, 6, 7},
                {ProjectorActivity.class, remote("09", DEFT, "PROJECTOR", true, false), R.id.back_iv, 1, 2},
        };
        for (Object[] s : screens) {
            RemoteDetails r = withKeys((RemoteDetails) s[1], 30);
            int bare = (int) s[3];
            // The stored entry for the reduced key has only keyid and keyTag, and its keyTag is
            // still there after the tap.
            put(keys(r) + "/" + keyId(r, bare), map("keyid", keyId(r, bare), "keyTag", "K" + bare));
            List<Object> sent = record(message(r));
            Activity screen = open((Class<? extends Activity>) s[0], r);
            click(screen.findViewById((int) s[2]));
            String name = ((Class<?>) s[0]).getSimpleName();
            assertEquals(name, Arrays.asList(command(r, (int) s[4], "1"), "aa"), sent);
            assertEquals(name, "K" + bare, value(keys(r) + "/" + keyId(r, bare) + "/keyTag"));
        }
    }

    @Test
    public void learningAKeyBeforeAnyReplyNodeExistsEndsAfterTheWait() {
        // Nothing is written to any validation node here, so each learn runs out its wait; some
        // rows have no key list stored.
        Object[][] screens = {
                {MoodRemoteActivity.class, remote("02", DEFT, "MOOD LIGHT", false, false), R.id.button3, R.id.record_key_btn},
                {TV15KeyRemoteActivity.class, withKeys(remote("03", DEFT, "TV", false, false), 15), R.id.ch_up_ib, R.id.record_key_btn},
                {DVD15KeyActivity.class, withKeys(remote("01", DEFT, "DVD", false, false), 15), R.id.play_iv, R.id.record_key_btn},
                {DVD30KeyActivity.class, withKeys(remote("02", DEFT, "DVD", true, false), 30), R.id.play_iv, R.id.record_key_tv},
                {TVRemotesActivity.class, remote("04", DEFT, "TV", false, false), R.id.imgV_06, R.id.record_key_btn},
        };
        for (Object[] s : screens) {
            longPress(open((Class<? extends Activity>) s[0], (RemoteDetails) s[1]).findViewById((int) s[2]));
            click(inDialog((int) s[3]));
            later(31);
            assertEquals(((Class<?>) s[0]).getSimpleName(), " No response : ", ShadowToast.getTextOfLatestToast());
            assertFalse(((Class<?>) s[0]).getSimpleName(), waiting());
            // Clears toasts so the next row's check cannot pass on the previous row's message.
            ShadowToast.reset();
        }
    }
}
