/*
 * Tests for the moods of a room, opened from the home screen's tile. Each test first writes its
 * extra nodes through put and then opens the mood list, so the screens load that data. The tests
 * cover running, stopping, showing and deleting a mood, and adding a mood through a chain of
 * screens. Each child screen in that chain passes its result back up through back. Further tests
 * check that editing a mood keeps its earlier remote keys, and how an older remote's key list is
 * built.
 */
package com.welmeno.deft.android.moodsandschedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.AddMoodActivity;
import com.welmeno.deft.android.activity.MoodActivity;
import com.welmeno.deft.android.activity.NormalSchedularRemoteKeySelection;
import com.welmeno.deft.android.activity.RemoteKeySelectionActivity;
import com.welmeno.deft.android.activity.SceneAppliaceSelectionActivity;
import com.welmeno.deft.android.model.SceneRemoteDetails;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Moods of a room. */
public class MoodTest extends MoodAndScheduleSupport {

    private MoodActivity moods() {
        // Tile 3 of the home screen starts the mood list for the open room, Hall.
        return tile(home, 3, MoodActivity.class);
    }

    @Test
    public void moodRunsStopsShowsAndIsDeleted() {
        // Belongs to Hall and is stopped, so the first switch click runs it.
        put("mode/" + UID + "/modeDetails/01", map("modeId", "01", "moodName", "evening", "roomId", "01", "state", false,
                "applianceId", Arrays.asList("12"), "moodONIRCommand", Arrays.asList("M21F"),
                "moodOnStaticCommand", Arrays.asList("I0012_I0005000F", "I012000100300F"), "applianceDetails", "Lamp"));
        // Belongs to Kitchen, so the Hall list below holds just one row.
        put("mode/" + UID + "/modeDetails/02", map("modeId", "02", "moodName", "other room", "roomId", "02"));
        MoodActivity activity = moods();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view_user_appliance)).getAdapter().getItemCount());
        // The recorders are made before the click, so they hold only messages that the click
        // sends.
        List<Object> master = record("mqtt/" + UID + "/applianceData/message");
        List<Object> wifinity = record("wifinityMessage/" + UID + "_I0012/message");

        row(activity, R.id.recycler_view_user_appliance, 0).findViewById(R.id.switch2_IV).performClick();
        idle();
        // Running the mood sends exactly these three entries on the appliance topic, in this
        // order.
        assertEquals(Arrays.asList("x", "E0112a30F01_M21FI012000100300F", "y"), master);
        // The Wifinity remote gets the ON key's command from the mood's static command, followed
        // by "aa".
        assertEquals(Arrays.asList("I0005000F", "aa"), wifinity);
        // Fan (13) was seeded on and is not in the mood, and it is the only appliance stored here.
        assertEquals(Arrays.asList("13"), value("mode/" + UID + "/modeDetails/01/offAppliances"));
        assertEquals(Arrays.asList("M22F"), value("mode/" + UID + "/modeDetails/01/moodOFFIRCommand"));

        // Marks the mood as running, so the next click takes the stop path.
        put("mode/" + UID + "/modeDetails/01/state", true);
        // Cleared so that only the stop message is checked.
        master.clear();
        row(activity, R.id.recycler_view_user_appliance, 0).findViewById(R.id.switch2_IV).performClick();
        idle();
        // The stop message carries the moodOFFIRCommand that was stored when the mood ran.
        assertEquals(Arrays.asList("x", "E0112b30F01_M22F", "y"), master);

        row(activity, R.id.recycler_view_user_appliance, 0).findViewById(R.id.dots_iv).performClick();
        // Popup item 1 shows the mood's applianceDetails text in a dialog.
        popupItem(1);
        assertEquals("Lamp", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row(activity, R.id.recycler_view_user_appliance, 0).findViewById(R.id.dots_iv).performClick();
        // Popup item 2 asks for confirmation, and the positive button removes the whole mood node.
        popupItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(value("mode/" + UID + "/modeDetails/01"));
    }

    @Test
    public void moodIsAddedWithAppliancesCurtainAndRemoteKeys() {
        put("MqttCurtain/" + UID + "/curtainDetails/3", map("curtainId", "3", "curtainName", "Roller", "curtainType", "Rolling", "roomId", "01"));
        MoodActivity list = moods();
        // This view starts the add screen for a new mood.
        list.findViewById(R.id.delete_iv).performClick();
        idle();
        Intent addIntent = nextStarted(list);
        // The id extra is 0, and the mood is later saved under key 00.
        assertEquals(0, addIntent.getIntExtra(GlobalApplication.SCHEDULAR_ID, -1));
        AddMoodActivity add = start(AddMoodActivity.class, addIntent);
        ((EditText) add.findViewById(R.id.mood_name_et)).setText("movie");
        // The room dialog's first item gives roomId 01, as checked below.
        add.findViewById(R.id.room_name_tv).performClick();
        androidx.appcompat.app.AlertDialog rooms = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        rooms.getListView().performItemClick(null, 0, 0);
        idle();
        add.findViewById(R.id.app_selection_tv).performClick();
        Intent selectionIntent = nextStarted(add);
        SceneAppliaceSelectionActivity selection = start(SceneAppliaceSelectionActivity.class, selectionIntent);
        // rows: Appliances header, Lamp, Fan, Curtain header, Window, Roller, Remotes header, Normal remote key selection
        ((CheckBox) row(selection, R.id.appliance_list, 1).findViewById(R.id.appliance_cb)).performClick();
        ((CheckBox) row(selection, R.id.appliance_list, 4).findViewById(R.id.appliance_cb)).performClick();
        ((CheckBox) row(selection, R.id.appliance_list, 5).findViewById(R.id.appliance_cb)).performClick();
        // the rolling curtain's level bar runs to the curtain screen's top level, 5
        SeekBar level = row(selection, R.id.appliance_list, 5).findViewById(R.id.seekBar);
        long now = SystemClock.uptimeMillis();
        // A press and release at the bar's right end, 50 ms apart, moves it to its top value.
        level.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, level.getWidth() - 1, 1, 0));
        level.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, level.getWidth() - 1, 1, 0));
        // The Normal remote key selection row opens the remote picker.
        row(selection, R.id.appliance_list, 7).findViewById(R.id.header_tv).performClick();
        Intent normalIntent = nextStarted(selection);
        NormalSchedularRemoteKeySelection normal = start(NormalSchedularRemoteKeySelection.class, normalIntent);
        // Row 1 of the picker leads to the TV remote's key list.
        row(normal, R.id.remote_rv, 1).findViewById(R.id.ll).performClick();
        Intent keysIntent = nextStarted(normal);
        RemoteKeySelectionActivity keys = start(RemoteKeySelectionActivity.class, keysIntent);
        // Picks the second key, whose command I0005001F shows up later in moodOnStaticCommand.
        row(keys, R.id.remote_list, 1).findViewById(R.id.rl).performClick();
        // Results go back innermost first, so each screen has its child's choice before it returns
        // its own.
        back(keys, normal, keysIntent);
        back(normal, selection, normalIntent);
        back(selection, add, selectionIntent);
        // One remote key was chosen.
        assertEquals("1", ((TextView) add.findViewById(R.id.remote_count_tv)).getText().toString());

        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().findItem(11).getActionView().performClick();
        idle();
        Map<?, ?> mood = (Map<?, ?>) value("mode/" + UID + "/modeDetails/00");
        assertEquals("movie", mood.get("moodName"));
        assertEquals("01", mood.get("roomId"));
        // Only Lamp was checked among the appliances.
        assertEquals("01121:0:null,", mood.get("applianceSelected"));
        // Both curtains are stored, and Roller keeps the slider's top level 5.
        assertEquals("2:1,3:5,", mood.get("curtainSelected"));
        assertEquals(Arrays.asList("12"), mood.get("applianceId"));
        // There is one on command for each selected curtain.
        assertEquals(Arrays.asList("M21F", "M35F"), mood.get("moodONIRCommand"));
        assertEquals(Arrays.asList("I0012_I0005001F"), mood.get("moodOnStaticCommand"));
        // Compared with 1L because a whole number is read back from the tree as a Long.
        assertEquals(1L, mood.get("remoteCount"));
        // After saving, the add screen finishes, and the list now shows the new mood.
        assertTrue(add.isFinishing());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view_user_appliance)).getAdapter().getItemCount());
    }

    @Test
    public void editingAMoodKeepsItsRemoteKeys() {
        // An existing Hall mood with Lamp, curtain 2 at level 4, and one chosen remote key (OFF).
        put("mode/" + UID + "/modeDetails/05", map("modeId", "05", "moodName", "read", "roomId", "01", "roomName", "Hall",
                "lightCount", 1, "remoteCount", 1, "applianceSelected", "01121:0:null,", "curtainSelected", "2:4,",
                "sceneRemoteDetails", Arrays.asList(map("remoteId", "005", "irid", "I0012", "remoteNAme", "TV", "newUI", true,
                        "newIR", true, "selectedKeyTagList", Arrays.asList("001"), "selectedKeyNameList", Arrays.asList("OFF"),
                        "commandList", Arrays.asList("I0005001F")))));
        MoodActivity list = moods();
        row(list, R.id.recycler_view_user_appliance, 0).findViewById(R.id.dots_iv).performClick();
        // Popup item 0 opens the mood in the add screen for editing.
        popupItem(0);
        AddMoodActivity edit = start(AddMoodActivity.class, nextStarted(list));
        edit.findViewById(R.id.app_selection_tv).performClick();
        Intent selectionIntent = nextStarted(edit);
        SceneAppliaceSelectionActivity selection = start(SceneAppliaceSelectionActivity.class, selectionIntent);
        ((CheckBox) row(selection, R.id.appliance_list, 2).findViewById(R.id.appliance_cb)).performClick();
        row(selection, R.id.appliance_list, 6).findViewById(R.id.header_tv).performClick();
        Intent normalIntent = nextStarted(selection);
        // The remote picker is opened and closed with no choice, so the mood's stored remote key
        // must survive.
        back(start(NormalSchedularRemoteKeySelection.class, normalIntent), selection, normalIntent);
        back(selection, edit, selectionIntent);
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().findItem(11).getActionView().performClick();
        idle();
        Map<?, ?> mood = (Map<?, ?>) value("mode/" + UID + "/modeDetails/05");
        assertEquals(Arrays.asList("12", "13"), mood.get("applianceId"));
        assertEquals(Arrays.asList("I0012_I0005001F"), mood.get("moodOnStaticCommand"));
        assertEquals(1L, mood.get("remoteCount"));
        // The curtain selection is saved unchanged.
        assertEquals("2:4,", mood.get("curtainSelected"));
        // the picker showed the mood's level; switched on, the mood keeps the curtain's own level (2) for its off command
        row(list, R.id.recycler_view_user_appliance, 0).findViewById(R.id.switch2_IV).performClick();
        idle();
        assertEquals(Arrays.asList("M22F"), value("mode/" + UID + "/modeDetails/05/moodOFFIRCommand"));
    }

    @Test
    public void oldNewIrRemoteListsItsKeysWithoutTag13() {
        // An old key node with tag 14 and the name SOURCE for remote 02 on IR id 10.
        put("remoteKey/" + UID + "/I100214", map("remoteId", "02", "irId", "10", "newKey", "SOURCE", "oldTag", "14"));
        SceneRemoteDetails remote = new SceneRemoteDetails();
        remote.setRemoteId("02");
        remote.setIrid("10");
        remote.setRemoteType("TV");
        remote.setNewIR(true);
        // Started directly with the remote's details, without going through the picker.
        RemoteKeySelectionActivity keys = start(RemoteKeySelectionActivity.class, new Intent().putExtra("remoteDetails", remote).putExtra("position", 1));
        // remoteKeyList is static and holds 14 keys: tag 12 sits at index 12, and index 13 holds
        // tag 14, so there is no entry for tag 13.
        assertEquals(14, RemoteKeySelectionActivity.remoteKeyList.size());
        assertEquals("12", RemoteKeySelectionActivity.remoteKeyList.get(12).getKeyTag());
        assertEquals("14", RemoteKeySelectionActivity.remoteKeyList.get(13).getKeyTag());
        // Row 13 shows the name taken from the old key node.
        assertEquals("SOURCE", ((TextView) row(keys, R.id.remote_list, 13).findViewById(R.id.key_name_tv)).getText().toString());
    }
}
