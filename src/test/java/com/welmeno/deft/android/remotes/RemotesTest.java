/*
 * Drives the remote screens end to end on Robolectric. Each test seeds database paths with put,
 * opens a screen from a home tile, a started activity or a hosted fragment, acts on views and
 * dialogs, then checks stored records with value and the intent each screen starts next. Every
 * record from remote() points at room R1, which is seeded before each test, so list screens
 * filtered by room show those remotes. Chains of screens pass through follow and nextStarted, so
 * each step acts on the activity the previous one launched. Checks on sent messages call record
 * before the action whose sends they collect.
 */
package com.welmeno.deft.android.remotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.*;
import com.welmeno.deft.android.fragment.IRFragment;
import com.welmeno.deft.android.model.RemoteDetails;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Remote list, opening by type, rename/delete, adding (manual, catalogue), editing, channels. */
public class RemotesTest extends RemoteSupport {

    /**
     * Base path of the signed-in user's remote records; tests append the Ids key, such as "01", to
     * address one remote.
     */
    private static final String REMOTES = "remote/" + UID + "/";

    @Before
    public void room() {
        put("roomDetails/" + UID + "/R1", map("roomId", "R1", "roomName", "Hall", "roomType", "Hall"));
    }

    /**
     * Builds one remote record in room R1 whose remoteName is type plus ids, so remote("01", ...,
     * "TV", ...) is named "TV 01", which the edit test reads back. The newUI and newIR flags, with
     * IRId, choose the screen a tap opens, as the table in the tapping test shows.
     */
    private static Map<String, Object> remote(String ids, String irId, String remoteId, String type, boolean newUI, boolean newIR) {
        return map("Ids", ids, "IRId", irId, "remoteId", remoteId, "remoteName", type + " " + ids, "remoteType", type,
                "roomId", "R1", "newUI", newUI, "newIR", newIR);
    }

    /** Long-presses a row and picks an entry of the context menu it builds. */
    private static void contextItem(View rowView, int index) {
        // The long click builds the context menu as an alert dialog, and the idle lets it show
        // before the newest alert dialog is read.
        rowView.performLongClick();
        idle();
        // Tests use index 0 for rename and index 1 for delete.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Lets the database writes started by the chosen action finish before the caller asserts
        // on them.
        idle();
    }

    private RemoteActivity openList() {
        // The home screen's tile at index 2 leads to the remote list.
        return tile(openHome(), 2, RemoteActivity.class);
    }

    @Test
    public void roomRemotesAreListedWithTypeIcons() {
        put(REMOTES + "01", remote("01", "03", "01", "TV", true, false));
        put(REMOTES + "02", remote("02", "I00AB", "000", "AC", true, true));
        put(REMOTES + "03", remote("03", "03", "02", "MOOD LIGHT", false, false));
        Map<String, Object> other = remote("04", "03", "03", "DVD", true, false);
        // Moving this one remote to room R2 means the R1 list must hold only the other three.
        other.put("roomId", "R2");
        put(REMOTES + "04", other);

        RecyclerView rv = openList().findViewById(R.id.appliance_RV);

        assertEquals(3, rv.getAdapter().getItemCount());
        int[] icons = {R.drawable.remote_tv_80, R.drawable.remote_ac_80, R.drawable.remote_moodlight_80};
        String[] types = {"TV", "AC", "MOOD LIGHT"};
        // Rows are expected in the order the records were put, so index i lines up with types[i]
        // and icons[i].
        for (int i = 0; i < 3; i++) {
            View v = row(rv, i);
            assertEquals(types[i], ((TextView) v.findViewById(R.id.remote_type_tv)).getText().toString());
            ImageView icon = v.findViewById(R.id.remote_icon_iv);
            // The drawable's source resource id shows which type icon the row chose.
            assertEquals(icons[i], Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tappingARemoteOpensTheScreenForItsTypeAndKeys() {
        // Columns are remoteType, newUI, newIR, IRId and the expected screen. For example, AC with
        // newUI true and newIR false still opens ACRemoteActivity, while TV with the same flags
        // opens TV15KeyRemoteActivity.
        Object[][] table = {
                {"TV", false, false, "03", TVRemotesActivity.class},
                {"TV", true, false, "03", TV15KeyRemoteActivity.class},
                {"TV", true, true, "03", TV30KeyRemoteActivity.class},
                {"SETTOP BOX", true, true, "I00AB", TV30KeyRemoteActivity.class},
                {"DVD", false, false, "03", TVRemotesActivity.class},
                {"DVD", true, false, "03", DVD15KeyActivity.class},
                {"Music System", true, true, "I00AB", DVD30KeyActivity.class},
                {"MOOD LIGHT", false, false, "03", MoodRemoteActivity.class},
                {"MOOD LIGHT", true, false, "03", MoodLight15KeyRemoteActivity.class},
                {"MOOD LIGHT", true, true, "03", MoodLight30KeyRemoteActivity.class},
                {"AC", false, false, "03", ACRemoteActivity.class},
                {"AC", true, false, "03", ACRemoteActivity.class},
                {"AC", true, true, "I00AB", ACRemote30KeyActivity.class},
                {"PROJECTOR", true, true, "I00AB", ProjectorActivity.class},
                {"LED Strip", true, false, "03", LEDStripRemote.class},
                {"FAN", true, true, "03", FanRemoteActivity.class},
        };
        for (int i = 0; i < table.length; i++) {
            // Ids run "10" to "25" for the sixteen rows. Row 3, for example, gets Ids "13" and
            // remoteId "3", and the assertion below expects "13" back in the started intent.
            String ids = String.format("%02d", i + 10);
            put(REMOTES + ids, remote(ids, (String) table[i][3], "" + i, (String) table[i][0], (boolean) table[i][1], (boolean) table[i][2]));
        }
        RemoteActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.appliance_RV);

        for (int i = 0; i < table.length; i++) {
            // Relies on the list keeping table order, so row i is the remote built from table[i].
            row(rv, i).performClick();
            Intent next = nextStarted(list);
            assertEquals("row " + i, ((Class<?>) table[i][4]).getName(), next.getComponent().getClassName());
            // The tapped remote travels to its screen as a serializable RemoteDetails extra.
            assertEquals(String.format("%02d", i + 10), ((RemoteDetails) next.getSerializableExtra("remoteDetails")).getIds());
        }
    }

    @Test
    public void wifinityRemoteIsRenamedThenDeletedWithItsKeysAndLinks() {
        // Remote 001 is the second entry of the controller's lists below, with its key node under
        // remoteKey1.
        put(REMOTES + "01", remote("01", "I00AB", "001", "TV", true, true));
        put("remoteKey1/" + UID + "/I00AB/001/000", map("keyid", "000", "command", "aa"));
        // remoteId, remoteName and remoteType are parallel lists. Deleting remote 001 must drop
        // index 1 from all three and leave the Fan entry at index 0.
        put("wifinityDevices/" + UID + "/I00AB", map("roomId", "R1",
                "remoteId", Arrays.asList("000", "001"), "remoteName", Arrays.asList("Fan", "TV 01"), "remoteType", Arrays.asList("FAN", "TV")));
        // Both appliance records point at the remote through remoteIndex "01", the remote's Ids.
        put("ApplianceDetails/" + UID + "/R1S11", map("remoteIndex", "01", "remoteOperatedAppliance", true, "roomId", "R1", "slaveId", "S1", "id", "1"));
        put("rooms/" + UID + "/roomdetails/R1/S1/appliance/1", map("remoteIndex", "01", "remoteOperatedAppliance", true, "applianceName", "Lamp"));
        RecyclerView rv = openList().findViewById(R.id.appliance_RV);

        // Menu entry 0 renames. The new name is written to the record's remoteName.
        contextItem(row(rv, 0), 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.nameEt)).setText("Hall TV");
        rename.findViewById(R.id.save_btn).performClick();
        idle();
        assertEquals("Hall TV", value(REMOTES + "01/remoteName"));

        // Menu entry 1 deletes, and the positive dialog button confirms it.
        contextItem(row(rv, 0), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(value(REMOTES + "01"));
        assertNull(value("remoteKey1/" + UID + "/I00AB/001"));
        assertEquals(Arrays.asList("000"), value("wifinityDevices/" + UID + "/I00AB/remoteId"));
        assertEquals(Arrays.asList("Fan"), value("wifinityDevices/" + UID + "/I00AB/remoteName"));
        assertEquals(Arrays.asList("FAN"), value("wifinityDevices/" + UID + "/I00AB/remoteType"));
        // Only the link fields are cleared. The appliance record itself stays, as the kept
        // applianceName shows.
        assertNull(value("ApplianceDetails/" + UID + "/R1S11/remoteIndex"));
        assertNull(value("rooms/" + UID + "/roomdetails/R1/S1/appliance/1/remoteOperatedAppliance"));
        assertEquals("Lamp", value("rooms/" + UID + "/roomdetails/R1/S1/appliance/1/applianceName"));
    }

    @Test
    public void hardwareRecordedRemoteIsNotDeleted() {
        // A remote whose IRId is "03" is refused by delete: no confirmation is shown, only a
        // toast, and the record stays.
        put(REMOTES + "01", remote("01", "03", "01", "TV", true, false));
        RecyclerView rv = openList().findViewById(R.id.appliance_RV);

        contextItem(row(rv, 0), 1);

        assertEquals("you are not allow to  delete hardware recorded remote !!", ShadowToast.getTextOfLatestToast());
        assertNotNull(value(REMOTES + "01"));
    }

    @Test
    public void remoteAddedByHandAppearsOnItsControllerWithKeys() {
        // The controller already lists remote 000, so the remote added by hand is expected to get
        // remoteId "001" and to be appended to each list.
        put("wifinityDevices/" + UID + "/I00AB", map("roomId", "R1", "remoteId", Arrays.asList("000"),
                "remoteName", Arrays.asList("Fan"), "remoteType", Arrays.asList("FAN")));
        put(REMOTES + "01", remote("01", "I00AB", "000", "FAN", true, true));
        RemoteActivity list = openList();
        Shadows.shadowOf(list).clickMenuItem(R.id.add_remote);
        AddStandAloneRemote controllers = follow(list, AddStandAloneRemote.class);
        // The room title opens a choice dialog. Picking its first entry fills the controller's
        // list with the one remote seeded above.
        controllers.findViewById(R.id.room_title_tv).performClick();
        idle();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        Shadows.shadowOf(choices).performItemClick(0);
        idle();
        RecyclerView remotes = controllers.findViewById(R.id.list);
        assertEquals(1, remotes.getAdapter().getItemCount());

        controllers.findViewById(R.id.add_appliance).performClick();
        SelectStandAloneRemoteActivity kinds = follow(controllers, SelectStandAloneRemoteActivity.class);
        // Tile 0 of the kind picker opens the manual form.
        tap(kinds.findViewById(R.id.remote_rv), 0);
        ManualRemoteAddActivity manual = follow(kinds, ManualRemoteAddActivity.class);
        ((EditText) manual.findViewById(R.id.remote_name_et)).setText("Bed TV");
        ((Spinner) manual.findViewById(R.id.remote_type_spinner)).setSelection(5);
        idle();
        ((EditText) manual.findViewById(R.id.extra_et)).setText("Sony");
        manual.findViewById(R.id.btnAdd).performClick();
        idle();

        // The new record is stored under Ids "02", the next after the existing "01".
        Map<?, ?> saved = (Map<?, ?>) value(REMOTES + "02");
        assertEquals("Bed TV", saved.get("remoteName"));
        assertEquals("TV", saved.get("remoteType"));
        assertEquals("I00AB", saved.get("IRId"));
        assertEquals("001", saved.get("remoteId"));
        assertEquals("Sony", saved.get("brand"));
        assertEquals(true, saved.get("newUI"));
        // Adding a remote creates forty key records under its controller and remoteId.
        assertEquals(40, ((Map<?, ?>) value("remoteKey1/" + UID + "/I00AB/001")).size());
        assertEquals(Arrays.asList("000", "001"), value("wifinityDevices/" + UID + "/I00AB/remoteId"));
        assertEquals(Arrays.asList("Fan", "Bed TV"), value("wifinityDevices/" + UID + "/I00AB/remoteName"));
        assertEquals(AddStandAloneRemote.class.getName(), nextStarted(manual).getComponent().getClassName());
        // The adapter read before adding now reports two rows, so the controller list refreshes in
        // place after the save.
        assertEquals(2, remotes.getAdapter().getItemCount());
    }

    @Test
    public void catalogueRemoteIsTestedAndSavedWithItsKeys() {
        // The controller has no remote lists yet. The saved remote therefore takes remoteId "000",
        // passed in the extras below, and becomes the only entry of remoteName.
        put("wifinityDevices/" + UID + "/I00AB", map("roomId", "R1"));
        // Brand "Sony" maps to the "sony" catalogue node, which holds two code sets: set 0 with
        // one key and set 1 with two.
        put("remoteBrands/tv/Sony", map("string", "sony"));
        put("remoteDatabaseSTM/tv/sony/0/000", map("command", "A-ON", "keyName", "On", "keyid", "000", "keyTag", "ON"));
        put("remoteDatabaseSTM/tv/sony/1/000", map("command", "B-ON", "keyName", "On", "keyid", "000", "keyTag", "ON"));
        put("remoteDatabaseSTM/tv/sony/1/001", map("command", "B-OFF", "keyName", "Off", "keyid", "001", "keyTag", "OFF"));
        SelectStandAloneRemoteActivity kinds = start(SelectStandAloneRemoteActivity.class, new Intent()
                .putExtra("hardwareId", "I00AB").putExtra("roomId", "R1").putExtra("remoteId", "000"));

        // Tile 5 of the kind picker leads to the brand list for the tv catalogue seeded above.
        tap(kinds.findViewById(R.id.remote_rv), 5);
        SelectStandAloneRemoteTypeActivity brands = follow(kinds, SelectStandAloneRemoteTypeActivity.class);
        RecyclerView brandRv = brands.findViewById(R.id.brand_rv);
        assertEquals("Sony", ((TextView) row(brandRv, 0).findViewById(R.id._remote_brand_name_tv)).getText().toString());
        tap(brandRv, 0);
        StandAloneRemoteRecordedTestingActivity trial = follow(brands, StandAloneRemoteRecordedTestingActivity.class);
        // "1/2" shows the first of the two code sets is on trial.
        assertEquals("1/2", ((TextView) trial.findViewById(R.id.remote_number_tv)).getText().toString());
        // "No" moves to set 1. Recording starts after it, so only the trial press below is
        // captured: B-ON, then "aa".
        trial.findViewById(R.id.no_btn).performClick();
        List<Object> sent = record("wifinityMessage/" + UID + "_I00AB/message");
        trial.findViewById(R.id.round_card).performClick();
        idle();
        assertEquals(Arrays.asList("B-ON", "aa"), sent);

        // "Yes" keeps set 1, whose keys are copied when the remote is saved.
        trial.findViewById(R.id.yes_btn).performClick();
        SaveRecordedRemoteActivity save = follow(trial, SaveRecordedRemoteActivity.class);
        ((EditText) save.findViewById(R.id.device_name_et)).setText("Hall TV");
        save.findViewById(R.id.save_btn).performClick();
        idle();

        Map<?, ?> saved = (Map<?, ?>) value(REMOTES + "01");
        assertEquals("Hall TV", saved.get("remoteName"));
        assertEquals("Server Recorded", saved.get("recordType"));
        assertEquals("sony", saved.get("brand"));
        assertEquals("STM", saved.get("hardwareType"));
        // Set 1's key 001 is copied to remoteKey1 under remote 000, and its keyName is stored as
        // newKeyName.
        assertEquals("B-OFF", value("remoteKey1/" + UID + "/I00AB/000/001/command"));
        assertEquals("Off", value("remoteKey1/" + UID + "/I00AB/000/001/newKeyName"));
        assertEquals(Arrays.asList("Hall TV"), value("wifinityDevices/" + UID + "/I00AB/remoteName"));
        assertEquals(AddStandAloneRemote.class.getName(), nextStarted(save).getComponent().getClassName());
    }

    @Test
    public void deftRemoteIsEditedFromTheRoomSettingsAndGetsNewKeys() {
        // A remote with IRId "03" and remoteId "02" whose one key lives under
        // remoteKey1/.../03/02. roomName is added so the edit can be checked to keep it.
        Map<String, Object> tv = remote("01", "03", "02", "TV", true, false);
        tv.put("roomName", "Hall");
        put(REMOTES + "01", tv);
        put("remoteKey1/" + UID + "/03/02/00", map("keyid", "00"));
        // IRFragment is hosted in a bare AppCompatActivity, since the room settings list lives in
        // that fragment.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, IRFragment.newInstance("R1", "Hall")).commitNow();
        idle();
        RecyclerView rv = host.findViewById(R.id.list);
        // Tapping a row shows a popup window. Its first item opens the edit screen.
        row(rv, 0).performClick();
        idle();
        ListView menu = findList(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        Shadows.shadowOf(menu).performItemClick(0);
        idle();

        EditREmote edit = follow(host, EditREmote.class);
        assertEquals("TV 01", ((EditText) edit.findViewById(R.id.txtItem)).getText().toString());
        ((Spinner) edit.findViewById(R.id.remote_type_spinner)).setSelection(6);
        ((Spinner) edit.findViewById(R.id.remote_id_spinner)).setSelection(6);
        idle();
        edit.findViewById(R.id.btnAdd).performClick();
        idle();

        Map<?, ?> saved = (Map<?, ?>) value(REMOTES + "01");
        assertEquals("DVD", saved.get("remoteType"));
        assertEquals("05", saved.get("remoteId"));
        assertEquals("Hall", saved.get("roomName"));
        // Changing the id moves the keys: the old 03/02 node is removed and fifteen keys are
        // written under 03/05.
        assertNull(value("remoteKey1/" + UID + "/03/02"));
        assertEquals(15, ((Map<?, ?>) value("remoteKey1/" + UID + "/03/05")).size());
        assertEquals("I0120310504" + "00F", value("remoteKey1/" + UID + "/03/05/04/command"));
        assertEquals("PLAY", value("remoteKey1/" + UID + "/03/05/04/keyTag"));
        // The edit screen finishes itself after saving.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void setTopBoxChannelOfAGenreSendsItsDigitKeys() {
        Map<String, Object> box = remote("01", "I00AB", "001", "SETTOP BOX", true, true);
        // The brand selects the channel catalogue node, channelList/tatasky.
        box.put("brand", "tatasky");
        put(REMOTES + "01", box);
        // keyTag maps a digit to its key command: "1" sends K1 and "2" sends K2.
        put("remoteKey1/" + UID + "/I00AB/001/016", map("keyid", "016", "keyTag", "1", "command", "K1"));
        put("remoteKey1/" + UID + "/I00AB/001/017", map("keyid", "017", "keyTag", "2", "command", "K2"));
        put("channelList/tatasky/c1", map("channelName", "Star Sports", "channelNumber", "12", "channelGenre", "Sport"));
        put("channelList/tatasky/c2", map("channelName", "Toons", "channelNumber", "5", "channelGenre", "Kids"));
        // details() reads the record as a RemoteDetails, the same form the list passes to this
        // screen.
        TV30KeyRemoteActivity screen = start(TV30KeyRemoteActivity.class, new Intent().putExtra("remoteDetails", details(REMOTES + "01")));
        screen.findViewById(R.id.genre_ib).performClick();
        GenreActivity genres = follow(screen, GenreActivity.class);

        // The genre screen starts the channel list with the genre as an extra, so the test starts
        // that screen from the captured intent.
        genres.findViewById(R.id.sport_cv).performClick();
        Intent next = nextStarted(genres);
        assertEquals("Sport", next.getStringExtra("genreType"));
        ChannelListActivity channels = start(ChannelListActivity.class, next);
        RecyclerView rv = channels.findViewById(R.id.channel_rv);
        // Of the two channels, only "Star Sports" has genre Sport.
        assertEquals(1, rv.getAdapter().getItemCount());
        View channel = row(rv, 0);
        assertEquals("Star Sports", ((TextView) channel.findViewById(R.id._remote_brand_name_tv)).getText().toString());

        List<Object> sent = record("wifinityMessage/" + UID + "_I00AB/message");
        channel.performClick();
        // Advancing the clock two seconds lets the delayed sends run. Channel number "12" becomes
        // K1 then K2, each followed by "aa".
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("K1", "aa", "K2", "aa"), sent);
    }

    @Test
    public void remoteAddedToAControllerWithALongListGetsAFreeId() {
        put("wifinityDevices/" + UID + "/I00AB", map("roomId", "R1"));
        // Twenty remotes on one controller: Ids "01" to "20" and remoteIds "000" to "019".
        for (int i = 0; i < 20; i++) {
            String ids = String.format("%02d", i + 1);
            put(REMOTES + ids, remote(ids, "I00AB", String.format("%03d", i), "TV", true, true));
        }
        RemoteActivity list = openList();
        Shadows.shadowOf(list).clickMenuItem(R.id.add_remote);
        AddStandAloneRemote controllers = follow(list, AddStandAloneRemote.class);
        controllers.findViewById(R.id.room_title_tv).performClick();
        idle();
        Shadows.shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();

        controllers.findViewById(R.id.add_appliance).performClick();
        // The add intent carries "020", the first remoteId after the twenty in use.
        assertEquals("020", nextStarted(controllers).getStringExtra("remoteId"));
    }
}
