/*
 * Drives the schedule screens under Robolectric against the stub database that
 * MoodAndScheduleSupport supplies. Tests seed scheduler nodes with put, open the list from the
 * home menu and act by clicking views, then read the stored nodes back with value. The first test
 * toggles a seeded schedule and deletes it, checking that delete is refused while it is active and
 * that each related node and shared-list entry goes with it. The second test creates a schedule
 * through the editor, the appliance selection and the sequential remote key screen, then reopens
 * it to rename it. Results of started screens are handed back with deliver and back, and idle() is
 * called after actions that write before asserting.
 */
package com.welmeno.deft.android.moodsandschedules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.AddSceneActivity;
import com.welmeno.deft.android.activity.SceneAppliaceSelectionActivity;
import com.welmeno.deft.android.activity.SchedularActivity;
import com.welmeno.deft.android.activity.SequentiallyRemoteKeySelectionActivity;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import fr.ganfra.materialspinner.MaterialSpinner;

/** Schedulers listed, toggled, deleted, added and edited. */
public class SchedulerTest extends MoodAndScheduleSupport {

    /**
     * Root of the user's scheduler nodes; each schedule is a child keyed by its id, as in S +
     * "/4".
     */
    private static final String S = "mqttSchedular/" + UID;

    /**
     * Rows held by the list's adapter, which the tests use as the number of schedules shown.
     */
    private static int count(SchedularActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view_user_appliance)).getAdapter().getItemCount();
    }

    @Test
    public void schedulerIsToggledAndDeletedOnlyWhenInactive() {
        // Seeds schedule 4 as inactive, with its command list and room details, plus two shared
        // lists: state entries shaped "id:flag" and times entries shaped "time,days:id". Both
        // lists also name a schedule 3 with no node under S, and its entries must survive the
        // delete below.
        put(S + "/4", map("id", "4", "name", "wake up", "time", "07:30", "days", Arrays.asList("Monday"), "activated", false,
                "applianceCount", 1, "curtainCount", 0, "remoteCount", 2));
        put("mqttSchedularCommand/" + UID + "/4", Arrays.asList("E0112a0F4_"));
        put("mqttSchedularRoomDetails/" + UID + "/4", Arrays.asList(map("roomId", "01")));
        put("schedularTime/" + UID + "/state", Arrays.asList("3:true", "4:false"));
        put("schedularTime/" + UID + "/times", Arrays.asList("06:00,Sunday:3", "07:30,Monday:4"));
        SchedularActivity activity = menu(home, R.id.menu_schedules, SchedularActivity.class);
        // One row: only schedule 4 has a node under S, even though the shared lists also name
        // schedule 3.
        assertEquals(1, count(activity));
        // The stored 24-hour "07:30" is shown in 12-hour form with AM.
        assertEquals("07:30 AM", ((TextView) row(activity, R.id.recycler_view_user_appliance, 0).findViewById(R.id.scene_time)).getText().toString());

        // Turning the switch on sets activated to true and flips only id 4's state entry, leaving
        // "3:true" first and unchanged.
        row(activity, R.id.recycler_view_user_appliance, 0).findViewById(R.id.switch2_IV).performClick();
        idle();
        assertEquals(true, value(S + "/4/activated"));
        assertEquals(Arrays.asList("3:true", "4:true"), value("schedularTime/" + UID + "/state"));

        // Popup item 1 on an active schedule only opens a dialog titled "Schedular Deactivate "
        // (trailing space included), and the node is still present afterwards.
        row(activity, R.id.recycler_view_user_appliance, 0).findViewById(R.id.dots_iv).performClick();
        popupItem(1);
        assertEquals("Schedular Deactivate ", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(((Map<?, ?>) value(S)).containsKey("4"));

        // Switched off again, so the next delete attempt asks for confirmation instead.
        row(activity, R.id.recycler_view_user_appliance, 0).findViewById(R.id.switch2_IV).performClick();
        idle();
        row(activity, R.id.recycler_view_user_appliance, 0).findViewById(R.id.dots_iv).performClick();
        popupItem(1);
        // Confirming removes the schedule node, its command list and its room details, and drops
        // id 4's entries from both shared lists while schedule 3's entries stay; the list then has
        // no rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(value(S + "/4"));
        assertNull(value("mqttSchedularCommand/" + UID + "/4"));
        assertNull(value("mqttSchedularRoomDetails/" + UID + "/4"));
        assertEquals(Arrays.asList("3:true"), value("schedularTime/" + UID + "/state"));
        assertEquals(Arrays.asList("06:00,Sunday:3"), value("schedularTime/" + UID + "/times"));
        assertEquals(0, count(activity));
    }

    @Test
    public void schedulerIsAddedThenEditedThroughTheEditor() {
        // No schedules are seeded here, so the first new one gets id 1.
        SchedularActivity list = menu(home, R.id.menu_schedules, SchedularActivity.class);
        // Tapping delete_iv on the list starts the editor, and the intent it starts carries
        // SCHEDULAR_ID 1; the -1 default would show the extra was missing.
        list.findViewById(R.id.delete_iv).performClick();
        Intent addIntent = nextStarted(list);
        assertEquals(1, addIntent.getIntExtra(Constant.SCHEDULAR_ID, -1));
        AddSceneActivity add = start(AddSceneActivity.class, addIntent);
        // Saving an empty form writes nothing, so the scheduler root stays absent.
        add.findViewById(R.id.save_tv).performClick();
        assertNull(value(S));

        ((EditText) add.findViewById(R.id.scene_name_et)).setText("night");
        // Name "night" and 22:05 are entered; the time is later stored as "22:05" and used as the
        // prefix of the times entry.
        TimePicker time = add.findViewById(R.id.time_picker);
        time.setCurrentHour(22);
        time.setCurrentMinute(5);
        // Monday then Friday are picked, and they come back as ["Monday", "Friday"] and inside
        // "22:05,Monday,Friday:1".
        add.findViewById(R.id.mon_tv).performClick();
        add.findViewById(R.id.fri_tv).performClick();
        // Tapping the first room row starts the appliance selection screen for that room.
        row(add, R.id.room_rv, 0).performClick();
        Intent selectionIntent = nextStarted(add);
        SceneAppliaceSelectionActivity selection = start(SceneAppliaceSelectionActivity.class, selectionIntent);
        // rows: Appliances, Lamp, Fan, Curtain, Window, Remotes, Squentially..., Normal...
        row(selection, R.id.appliance_list, 1).findViewById(R.id.switch2).performClick();
        ((CheckBox) row(selection, R.id.appliance_list, 2).findViewById(R.id.appliance_cb)).performClick();
        // Row 1 is switched on and row 2's checkbox ticked, which yields applianceCount 2 after
        // saving; row 6's header starts the sequential remote key screen.
        row(selection, R.id.appliance_list, 6).findViewById(R.id.header_tv).performClick();
        Intent sequenceIntent = nextStarted(selection);
        SequentiallyRemoteKeySelectionActivity sequence = start(SequentiallyRemoteKeySelectionActivity.class, sequenceIntent);
        // The remote name opens a list dialog, and its first remote is picked.
        sequence.findViewById(R.id.remote_name_tv).performClick();
        ListView remotes = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        remotes.performItemClick(null, 0, 0);
        idle();
        ((MaterialSpinner) sequence.findViewById(R.id.remote_key_spinner)).setSelection(2);
        // A key is added with the spinner at position 2, then the spinner moves to 1 and a second
        // key is added, so the sequence holds two keys.
        sequence.findViewById(R.id.add_key_tv).performClick();
        ((MaterialSpinner) sequence.findViewById(R.id.remote_key_spinner)).setSelection(1);
        sequence.findViewById(R.id.add_key_tv).performClick();
        sequence.findViewById(R.id.save_tv).performClick();
        // Each screen's result is handed to the screen below it: sequence to selection, then
        // selection to the editor.
        deliver(sequence, selection, sequenceIntent);
        back(selection, add, selectionIntent);
        // The room row now shows 2 as its remote count, matching the two sequence keys.
        assertEquals("2", ((TextView) row(add, R.id.room_rv, 0).findViewById(R.id.remote_count_tv)).getText().toString());

        // Saving finishes the editor and writes schedule 1 as inactive; numbers come back from the
        // store as Long, hence 2L.
        add.findViewById(R.id.save_tv).performClick();
        idle();
        assertTrue(add.isFinishing());
        Map<?, ?> saved = (Map<?, ?>) value(S + "/1");
        assertEquals("night", saved.get("name"));
        assertEquals("22:05", saved.get("time"));
        assertEquals(Arrays.asList("Monday", "Friday"), saved.get("days"));
        assertEquals(false, saved.get("activated"));
        assertEquals(2L, saved.get("applianceCount"));
        assertEquals(2L, saved.get("remoteCount"));
        // The command list is compared exactly, in order, with its three entries.
        assertEquals(Arrays.asList("E0112a30F1_", "I0012_I0005001F", "I0012_I0005000F"), value("mqttSchedularCommand/" + UID + "/1"));
        // The new schedule adds one entry to each shared list, "1:false" for state and the
        // time-days-id string for times.
        assertEquals(Arrays.asList("1:false"), value("schedularTime/" + UID + "/state"));
        assertEquals(Arrays.asList("22:05,Monday,Friday:1"), value("schedularTime/" + UID + "/times"));
        // The list screen, still open underneath, now shows the saved schedule.
        assertEquals(1, count(list));

        row(list, R.id.recycler_view_user_appliance, 0).findViewById(R.id.dots_iv).performClick();
        // Popup item 0 starts the editor for this schedule, and the name field comes back
        // prefilled.
        popupItem(0);
        AddSceneActivity edit = start(AddSceneActivity.class, nextStarted(list));
        assertEquals("night", ((EditText) edit.findViewById(R.id.scene_name_et)).getText().toString());
        row(edit, R.id.room_rv, 0).performClick();
        selectionIntent = nextStarted(edit);
        selection = start(SceneAppliaceSelectionActivity.class, selectionIntent);
        // The appliance chosen before shows as checked when the selection screen is reopened.
        assertTrue(((CheckBox) row(selection, R.id.appliance_list, 1).findViewById(R.id.appliance_cb)).isChecked());
        // The sequence screen is opened and closed with back twice, and both times it lists two
        // keys, so leaving without saving neither loses nor repeats them.
        for (int open = 0; open < 2; open++) {
            row(selection, R.id.appliance_list, 6).findViewById(R.id.header_tv).performClick();
            sequenceIntent = nextStarted(selection);
            sequence = start(SequentiallyRemoteKeySelectionActivity.class, sequenceIntent);
            assertEquals(2, ((RecyclerView) sequence.findViewById(R.id.remote_key_rv)).getAdapter().getItemCount());
            back(sequence, selection, sequenceIntent);
        }
        back(selection, edit, selectionIntent);
        ((EditText) edit.findViewById(R.id.scene_name_et)).setText("late night");
        // Only the name changes; saving updates name and keeps the command list and times entry as
        // they were, and the list still has one row, so editing did not add a second schedule.
        edit.findViewById(R.id.save_tv).performClick();
        idle();
        assertEquals("late night", value(S + "/1/name"));
        assertEquals(Arrays.asList("E0112a30F1_", "I0012_I0005001F", "I0012_I0005000F"), value("mqttSchedularCommand/" + UID + "/1"));
        assertEquals(Arrays.asList("22:05,Monday,Friday:1"), value("schedularTime/" + UID + "/times"));
        assertEquals(1, count(list));
    }
}
