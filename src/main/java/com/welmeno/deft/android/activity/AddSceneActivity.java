/*
 * Builds one scheduler from the screen and writes it to Firebase. onCreate creates one empty
 * SceneRoomDetails per GlobalApplication room and, when editing, fills the name, time and days
 * from the SCHEDULAR_DETAILS extra; loadRoomDetails then swaps in the saved rooms by room id.
 * Tapping a room opens the selection screen with its position, and onActivityResult puts the
 * returned room back at that position with a recounted remote total. saveScheduler checks the
 * inputs, turns each selected room into command strings, and writes the commands, room details,
 * state and times lists and a summary node. The screen closes once the summary write succeeds.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.adapters.SceneRoomListAdapter;
import com.welmeno.deft.android.model.RoomDetails;
import com.welmeno.deft.android.model.SceneRemoteDetails;
import com.welmeno.deft.android.model.SceneRemoteKey;
import com.welmeno.deft.android.model.SceneRemotes;
import com.welmeno.deft.android.model.SceneRoomDetails;
import com.welmeno.deft.android.model.SchedularDetails;
import com.welmeno.deft.android.model.SchedulerUI;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adds or edits a scheduler: name, time, days and, per room, the appliances, curtains and remote keys
 * chosen in SceneAppliaceSelectionActivity. Writes the nodes SchedularActivity lists, toggles and deletes.
 */
public class AddSceneActivity extends AppCompatActivity {

    private String TAG = AddSceneActivity.class.getSimpleName();
    /**
     * Request code matched in onActivityResult for rooms returned from
     * SceneAppliaceSelectionActivity.
     */
    private static final int SCENE_APP_SELECTION_REQUEST_CODE = 103;
    /**
     * Parallel to DAY_VIEWS: DAYS[i] is the day name stored for the view DAY_VIEWS[i], Sunday
     * first.
     */
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final int[] DAY_VIEWS = {R.id.sun_tv, R.id.mon_tv, R.id.tue_tv, R.id.wed_tv, R.id.thu_tv, R.id.fri_tv, R.id.sat_tv};
    private Context context;
    private TextInputLayout nameTIL;
    private EditText nameEt;
    private TimePicker timePicker;
    /**
     * Selected day names in tap order; a tap removes the day if it is present, otherwise adds it.
     */
    private ArrayList<String> days = new ArrayList<>();
    /**
     * One entry per room of GlobalApplication.roomList, in that order. Entries are only replaced
     * in place, so adapter positions always index this list.
     */
    private ArrayList<SceneRoomDetails> roomDetailsList = new ArrayList<>();
    private SceneRoomListAdapter mAdapter;
    /**
     * -1 means there is no id, and saveScheduler refuses to save. A new scheduler gets its id only
     * from the SCHEDULAR_ID extra; an edited one gets it from the details.
     */
    private int schedularId;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);
        // With no signed-in user only the layout is set: no listeners are attached and uid stays
        // null.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        findViewById(R.id.save_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScheduler();
            }
        });
        nameTIL = (TextInputLayout) findViewById(R.id.scene_name_til);
        nameEt = (EditText) findViewById(R.id.scene_name_et);
        nameTIL.setHint("Scheduler Name");
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        timePicker.setIs24HourView(true);
        for (RoomDetails room : GlobalApplication.roomList) {
            SceneRoomDetails roomDetails = new SceneRoomDetails();
            roomDetails.setRoomId(room.getRoomId());
            roomDetails.setRoomName(room.getRoomName());
            roomDetailsList.add(roomDetails);
        }

        Intent intent = getIntent();
        // Overwritten below when editing, so this extra matters only for a new scheduler.
        schedularId = intent.getIntExtra(Constant.SCHEDULAR_ID, -1);
        SchedularDetails details = (SchedularDetails) intent.getSerializableExtra(Constant.SCHEDULAR_DETAILS);
        // The update flag counts only if details are present; a flag without details opens the add
        // screen.
        boolean isUpdate = intent.getBooleanExtra(Constant.SCHEDULAR_UPDATE_FLAG, false) && details != null;
        titleTV.setText(CommonMethods.convertToFirstCapital(isUpdate ? "Edit Scheduler " : "Add New Scheduler "));
        if (isUpdate) {
            // The stored id is a string and must be numeric, or Integer.parseInt throws
            // NumberFormatException.
            schedularId = Integer.parseInt(details.getId());
            nameEt.setText(details.getName());
            if (details.getTime() != null) {
                // The time is expected as "HH:mm"; for example "07:05" sets hour 7 and minute 5.
                String[] time = details.getTime().split(":");
                timePicker.setCurrentHour(Integer.parseInt(time[0]));
                timePicker.setCurrentMinute(Integer.parseInt(time[1]));
            }
            if (details.getDays() != null) {
                days.addAll(details.getDays());
            }
        }
        // Runs after days is filled from the edited scheduler, so each day view starts with the
        // right background.
        for (int i = 0; i < DAYS.length; i++) {
            final TextView dayTV = (TextView) findViewById(DAY_VIEWS[i]);
            final String day = DAYS[i];
            setDayState(dayTV, day);
            dayTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!days.remove(day)) {
                        days.add(day);
                    }
                    setDayState(dayTV, day);
                }
            });
        }

        RecyclerView roomRV = (RecyclerView) findViewById(R.id.room_rv);
        // The anonymous subclass adds a room click on every bind. The captured position stays
        // valid because rooms are never inserted or removed after onCreate.
        mAdapter = new SceneRoomListAdapter(roomDetailsList, context) {
            @Override
            public void onBindViewHolder(@NonNull RoomHolder holder, final int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent selectionIntent = new Intent(context, SceneAppliaceSelectionActivity.class);
                        // The room and its position go out together; onActivityResult uses the
                        // returned position to put the edited room back.
                        selectionIntent.putExtra("roomDetails", roomDetailsList.get(position));
                        selectionIntent.putExtra("position", position);
                        startActivityForResult(selectionIntent, SCENE_APP_SELECTION_REQUEST_CODE);
                    }
                });
            }
        };
        roomRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        roomRV.addItemDecoration(new SceneDividerItemDecoration(context));
        roomRV.setAdapter(mAdapter);
        // Called after mAdapter exists, because the load callback calls notifyDataSetChanged on
        // it.
        if (isUpdate) {
            loadRoomDetails();
        }
    }

    private void setDayState(TextView dayTV, String day) {
        if (days.contains(day))
            dayTV.setBackground(getResources().getDrawable(R.drawable.circular_day_selection));
        else
            dayTV.setBackground(getResources().getDrawable(R.drawable.circular_white_btn));
    }

    // the rooms saved with the scheduler replace the empty ones
    private void loadRoomDetails() {
        // Each saved room replaces the first list entry with an equal roomId. A saved room whose
        // id is no longer in roomList is dropped, and rooms with nothing saved stay empty.
        GlobalApplication.firebaseRef.child("mqttSchedularRoomDetails").child(uid).child("" + schedularId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot roomSnapshot : dataSnapshot.getChildren()) {
                            SceneRoomDetails saved = roomSnapshot.getValue(SceneRoomDetails.class);
                            for (int i = 0; saved != null && i < roomDetailsList.size(); i++) {
                                if (roomDetailsList.get(i).getRoomId() != null && roomDetailsList.get(i).getRoomId().equals(saved.getRoomId())) {
                                    roomDetailsList.set(i, saved);
                                    break;
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Toast.makeText(context, "Exception : " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        // A failed read closes the screen, so no edit goes ahead on the empty
                        // rooms.
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns, and returns without data, leave the room unchanged.
        if (requestCode == SCENE_APP_SELECTION_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            SceneRoomDetails roomDetails = (SceneRoomDetails) data.getSerializableExtra("roomDetails");
            // A missing room or an out-of-range position is ignored.
            if (roomDetails != null && position >= 0 && position < roomDetailsList.size()) {
                // The remote count is recomputed from the returned keys and replaces whatever
                // count the room carried.
                roomDetails.setRemoteCount(getRemoteKeyCount(roomDetails));
                roomDetailsList.set(position, roomDetails);
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Total is the number of sequential keys plus every selected key name of each remote; for
     * example, 2 sequential keys and remotes with 3 and 1 keys give 6.
     */
    private int getRemoteKeyCount(SceneRoomDetails roomDetails) {
        int count = getSequentialRemotes(roomDetails).size();
        if (roomDetails.getSceneRemoteDetails() != null) {
            for (SceneRemoteDetails remote : roomDetails.getSceneRemoteDetails()) {
                if (remote.getSelectedKeyNameList() != null)
                    count += remote.getSelectedKeyNameList().size();
            }
        }
        return count;
    }

    // sequential keys chosen now, else the ones saved before
    private ArrayList<SceneRemotes> getSequentialRemotes(SceneRoomDetails roomDetails) {
        // Each current key becomes a SceneRemotes carrying the room id, command, IR id, key name,
        // key tag as keyId, remote id and remote name. A current list that is empty but not null
        // still wins over the saved keys and yields no remotes.
        ArrayList<SceneRemotes> remotes = new ArrayList<>();
        if (roomDetails.getSequentiallySelectedRemoteKeys() != null) {
            for (SceneRemoteKey key : roomDetails.getSequentiallySelectedRemoteKeys()) {
                SceneRemotes remote = new SceneRemotes();
                remote.setRoomId(roomDetails.getRoomId());
                remote.setCommand(key.getCommand());
                remote.setIrId(key.getIrID());
                remote.setKeyName(key.getKeyName());
                remote.setKeyId(key.getKeyTag());
                remote.setRemoteId(key.getRemoteId());
                remote.setRemoteName(key.getRemoteName());
                remotes.add(remote);
            }
        } else if (roomDetails.getSchedulerUI() != null && roomDetails.getSchedulerUI().getWifinityRemoteSequential() != null) {
            // The saved SchedulerUI list is added as it is, with no conversion.
            remotes.addAll(roomDetails.getSchedulerUI().getWifinityRemoteSequential());
        }
        return remotes;
    }

    /**
     * Uses the stored command, or builds one from the parts when the command is null or empty. For
     * example, irId "I7", remoteId "3" and keyTag "12" give "I012I7131200F"; because that irId
     * starts with "I", the result is "I7_I012I7131200F".
     */
    private String getRemoteCommand(String irId, String remoteId, String keyTag, String command) {
        String str = command;
        if (command == null || command.equals("")) {
            str = "I012" + irId + "1" + remoteId + keyTag + "00F";
        }
        // This prefix is also added to stored commands, not only to built ones.
        if (irId != null && irId.startsWith("I"))
            return irId + "_" + str;
        return str;
    }

    // commands of one room: DEFT slave segments, Wifinity "hw/cmd", curtains, then remote keys
    private void addRoomCommands(SceneRoomDetails roomDetails, String id, List<String> commands) {
        // Keyed by slave character, so there is one command per slave, emitted in character order.
        // Index 0 collects appliance chars whose state char is '2', and index 1 collects all the
        // others.
        TreeMap<Character, StringBuilder[]> slaves = new TreeMap<>();
        if (roomDetails.getApplianceSelected() != null) {
            // An entry containing "/" is passed through whole. Any other entry longer than four
            // chars is read by position: char 2 is the slave, char 3 the appliance, char 4 the
            // state. Entries of four chars or fewer are skipped.
            for (String app : roomDetails.getApplianceSelected().split(",")) {
                if (app.contains("/")) {
                    commands.add(app);
                } else if (app.length() > 4) {
                    StringBuilder[] onOff = slaves.get(app.charAt(2));
                    if (onOff == null) {
                        onOff = new StringBuilder[]{new StringBuilder(), new StringBuilder()};
                        slaves.put(app.charAt(2), onOff);
                    }
                    // For example, "ab1x2" and "ab1y0" leave slave '1' with "x" at index 0 and "y"
                    // at index 1.
                    onOff[app.charAt(4) == '2' ? 0 : 1].append(app.charAt(3));
                }
            }
        }
        for (Map.Entry<Character, StringBuilder[]> slave : slaves.entrySet()) {
            // The command is "E", roomId, slave, the index-0 chars, "a", the index-1 chars, "0F",
            // id and "_"; with roomId "R" and id "5", the example above gives "ER1xay0F5_".
            commands.add("E" + roomDetails.getRoomId() + slave.getKey() + slave.getValue()[0] + "a" + slave.getValue()[1] + "0F" + id + "_");
        }
        if (roomDetails.getCurtainSelected() != null) {
            for (String curtain : roomDetails.getCurtainSelected().split(",")) {
                // Curtain entries are "id:level", and anything that doesn't split into exactly two
                // parts is skipped; for example "c2:50" gives "M012c2500F".
                String[] idLevel = curtain.split(":");
                if (idLevel.length == 2) {
                    commands.add("M012" + idLevel[0] + idLevel[1] + "0F");
                }
            }
        }
        if (roomDetails.getSceneRemoteDetails() != null) {
            for (SceneRemoteDetails remote : roomDetails.getSceneRemoteDetails()) {
                // Keys come from the selected key tag list. A missing or short command list gives
                // null for that key, so getRemoteCommand builds the command from the parts.
                int keyCount = remote.getSelectedKeyTagList() == null ? 0 : remote.getSelectedKeyTagList().size();
                for (int k = 0; k < keyCount; k++) {
                    String command = remote.getCommandList() == null || remote.getCommandList().size() <= k ? null : remote.getCommandList().get(k);
                    commands.add(getRemoteCommand(remote.getIrid(), remote.getRemoteId(), remote.getSelectedKeyTagList().get(k), command));
                }
            }
        }
        // Sequential keys come last, after every per-remote key.
        for (SceneRemotes remote : getSequentialRemotes(roomDetails)) {
            commands.add(getRemoteCommand(remote.getIrId(), remote.getRemoteId(), remote.getKeyId(), remote.getCommand()));
        }
    }

    private void saveScheduler() {
        String name = nameEt.getText() == null ? "" : nameEt.getText().toString().trim();
        int applianceCount = 0, curtainCount = 0, remoteCount = 0;
        ArrayList<SceneRoomDetails> selectedRooms = new ArrayList<>();
        for (SceneRoomDetails roomDetails : roomDetailsList) {
            // A room is selected when any of its three counts is positive; only selected rooms are
            // summed, turned into commands and saved.
            if (roomDetails.getLightCount() > 0 || roomDetails.getCurtainCount() > 0 || roomDetails.getRemoteCount() > 0) {
                selectedRooms.add(roomDetails);
                applianceCount += roomDetails.getLightCount();
                curtainCount += roomDetails.getCurtainCount();
                remoteCount += roomDetails.getRemoteCount();
            }
        }
        // Any missing input shows one dialog and returns, so nothing is written.
        if (name.equals("") || days.isEmpty() || selectedRooms.isEmpty() || schedularId == -1) {
            StringBuilder builder = new StringBuilder();
            if (name.equals("")) {
                builder.append(" Scheduler Name ");
                nameTIL.setError("enter Scheduler name");
            }
            if (days.isEmpty())
                builder.append(" Days ");
            if (selectedRooms.isEmpty())
                builder.append(" Appliance , Curtains or Remotes ");
            builder.append("Please Select ");
            new AlertDialog.Builder(context).setTitle("Missing Parameters ").setMessage(builder.toString())
                    .setNegativeButton("Ok", null).create().show();
            return;
        }
        final String id = "" + schedularId;
        // Zero-padded 24-hour "HH:mm", the same format onCreate splits; Locale.US keeps the digits
        // ASCII.
        String time = String.format(Locale.US, "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        ArrayList<String> commands = new ArrayList<>();
        // After a room's commands are built, its sequential keys move into a new SchedulerUI and
        // the live list is set to null. The saved room then holds them only there, and a later
        // edit reads them through the fallback in getSequentialRemotes.
        for (SceneRoomDetails roomDetails : selectedRooms) {
            addRoomCommands(roomDetails, id, commands);
            SchedulerUI schedulerUI = new SchedulerUI();
            schedulerUI.setWifinityRemoteSequential(getSequentialRemotes(roomDetails));
            roomDetails.setSchedulerUI(schedulerUI);
            roomDetails.setSequentiallySelectedRemoteKeys(null);
        }
        Map<String, Object> schedular = new HashMap<>();
        schedular.put("id", id);
        schedular.put("name", name);
        schedular.put("time", time);
        schedular.put("days", days);
        // A saved scheduler is always stored as not activated, on edit too; the state entry below
        // matches with ":false".
        schedular.put("activated", false);
        schedular.put("applianceCount", applianceCount);
        schedular.put("curtainCount", curtainCount);
        schedular.put("remoteCount", remoteCount);

        DatabaseReference ref = GlobalApplication.firebaseRef;
        // Each setValue replaces the whole node. These two writes are not awaited; only the
        // summary write below decides whether the screen closes.
        ref.child("mqttSchedularCommand").child(uid).child(id).setValue(commands);
        ref.child("mqttSchedularRoomDetails").child(uid).child(id).setValue(selectedRooms);
        StringBuilder timeEntry = new StringBuilder(time);
        for (String day : days) {
            timeEntry.append(",").append(day);
        }
        // Each call rereads its list and replaces this scheduler's entry, so saving an edit
        // doesn't leave two entries with the same id.
        updateTimeList("state", id, id + ":false");
        // For example, time "07:05" with days Monday and Friday and id 5 gives
        // "07:05,Monday,Friday:5".
        updateTimeList("times", id, timeEntry + ":" + id);
        ref.child("mqttSchedular").child(uid).child(id).setValue(schedular).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On failure the screen stays open and shows the task's exception message.
                if (task.isSuccessful()) {
                    finish();
                } else {
                    Toast.makeText(context, "Exception : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // state entries are "<id>:<true|false>", times entries "<HH:mm>,<day>,...:<id>"; one per scheduler
    private void updateTimeList(final String node, final String id, final String entry) {
        final DatabaseReference listRef = GlobalApplication.firebaseRef.child("schedularTime").child(uid).child(node);
        listRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Rebuilds the whole list: entries of other schedulers keep their order, any entry
                // with this id is dropped, and the new entry is appended at the end.
                ArrayList<String> list = new ArrayList<>();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    String value = item.getValue(String.class);
                    if (value == null)
                        continue;
                    // For times, the id is the last ":" part of the text after the last comma; for
                    // example "07:05,Monday:5" gives "Monday:5" and then "5". With no comma,
                    // lastIndexOf gives -1, so the whole "07:05:5" is split and its last part is
                    // still "5".
                    String[] parts = node.equals("state") ? value.split(":") : value.substring(value.lastIndexOf(",") + 1).split(":");
                    String entryId = node.equals("state") ? parts[0] : parts[parts.length - 1];
                    if (!entryId.equals(id))
                        list.add(value);
                }
                list.add(entry);
                // Writes the rebuilt list as a fresh array, replacing the stored one.
                listRef.setValue(list);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a failed read the list is left as it was; only a toast reports it.
                Toast.makeText(context, "Exception : " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no item is passed on to other handlers.
        return true;
    }
}
