/*
 * Lets the user create or edit a mood by picking a room, choosing lights, curtains and remote keys
 * in that room on a selection screen, naming the mood, and saving it under the signed-in user
 * through firebaseRef. onCreate wires the views and, in update mode, fills them from a ModeDetails
 * passed in the intent. applianceSelectionAction launches the selection screen, and
 * onActivityResult stores the SceneRoomDetails it returns in a field. The SAVE action reads that
 * field and turns its selection strings into appliance ids, slave ids, curtain and remote command
 * lists and a readable summary, then writes them as one map. The text "Not Select" on the room and
 * appliance labels marks a choice not yet made.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.AllCommonOperation;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.model.ModeDetails;
import com.welmeno.deft.android.model.SceneRemoteDetails;
import com.welmeno.deft.android.model.SceneRoomDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import static com.welmeno.deft.android.GlobalApplication.MOOD_UPDATE_DATA;
import static com.welmeno.deft.android.GlobalApplication.SCHEDULAR_ID;
import static com.welmeno.deft.android.GlobalApplication.SCHEDULAR_UPDATE_FLAG;
import static com.welmeno.deft.android.GlobalApplication.applianceList;
import static com.welmeno.deft.android.GlobalApplication.curtainList;
import static com.welmeno.deft.android.GlobalApplication.firebaseRef;
import static com.welmeno.deft.android.GlobalApplication.roomList;

/**
 * Receives network state callbacks from CheckInternetConnections while resumed, passes the state
 * to OffLineModeSnackbarListener.disableEnableView and shows or hides a snackbar.
 */
public class AddMoodActivity extends AppCompatActivity implements CheckInternetConnections.InternetConnectionListener {
    private String TAG = AddMoodActivity.class.getSimpleName();
    private TextInputLayout nameTIL;
    private EditText nameEt;
    private TextView roomNameTV, roomAppDetailTV, lCountTV, rCountTV, cCountTV;
    /**
     * Set to this activity in onCreate and used as the Context for toasts, adapters and intents
     * created inside listeners.
     */
    private Context context;
    private LinearLayout applianceSElectionLL, rl;
    /**
     * Mood id from the intent extra, or -1 when the extra is absent. Save refuses to run while it
     * is -1, and the value is formatted to two digits to form the database key.
     */
    private int nModeID;
    /**
     * Saved mood passed in for editing, or null when creating. It is cleared when the user
     * discards the room choice, so it no longer seeds the selection screen.
     */
    private ModeDetails details;
    /**
     * Selection returned by the appliance selection screen. It stays null until a result with at
     * least one light, curtain or remote arrives, and save requires it.
     */
    private SceneRoomDetails actvityResultedSceneRoomDetails = null;
    private Snackbar offlineModeSnackBar;
    private SimpleArcDialog dialog;
    /**
     * Output lists rebuilt on each save: ids and slave ids of the selected appliances, curtain
     * commands, static on-commands and "CL" commands. They are written into moodData and released
     * in onDestroy.
     */
    private ArrayList<String> slavesId, offAppliances, applianceIds, moodOnStaticCommandList, curtainCommands;
    /**
     * Remote list taken from the latest accepted selection result; its commands and key names feed
     * the save.
     */
    private ArrayList<SceneRemoteDetails> remoteDetails;
    /**
     * Map written as the mood record; it is reused and cleared between save attempts.
     */
    private Map<String, Object> moodData;
    /**
     * Grouped "C" entries, one string per distinct first "/" segment, rebuilt as a new list on
     * each save.
     */
    private List<String> wifinitySlaveData;
    private List<String> wifinityCmd;
    private AllCommonOperation commonOperationObject;
    private boolean isMoodUpdate;
    /**
     * Request code that ties the startActivityForResult calls to the check in onActivityResult.
     */
    private int MODE_AAP_SELECTION_REQUEST_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mood);
        context = this;
        // Loader shown during the database write. It can't be cancelled by touch or back, so only
        // the write's completion listener or the save's catch dismisses it.
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        rl = (LinearLayout) findViewById(R.id.rl);
        // Indefinite snackbar anchored on rl; internetConnectionStatus shows and dismisses it.
        offlineModeSnackBar = Snackbar.make(rl, "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);
        Intent intent = getIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText(CommonMethods.convertToFirstCapital("Add New Mood  "));
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        // The layout's own save view is hidden because SAVE is supplied as a menu action view in
        // onCreateOptionsMenu.
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        nameTIL = (TextInputLayout) findViewById(R.id.mood_hint_til);
        nameEt = (EditText) findViewById(R.id.mood_name_et);
        TextView roomTitleTV = (TextView) findViewById(R.id.room_title_tv);
        roomNameTV = (TextView) findViewById(R.id.room_name_tv);
        TextView appSelectionTV = (TextView) findViewById(R.id.app_selection_tv);
        roomAppDetailTV = (TextView) findViewById(R.id.app_name_tv);
        lCountTV = (TextView) findViewById(R.id.light_count_tv);
        cCountTV = (TextView) findViewById(R.id.curtain_count_tv);
        rCountTV = (TextView) findViewById(R.id.remote_count_tv);
        applianceSElectionLL = (LinearLayout) findViewById(R.id.appliance_selection_ll);
        LinearLayout moodNameLL = (LinearLayout) findViewById(R.id.mood_name_ll);
        // The appliance row starts disabled and is enabled once a room is picked in the room
        // dialog.
        applianceSElectionLL.setEnabled(false);
        moodNameLL.setEnabled(true);
        nameTIL.setHint("Mood Name");
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows an error under the field whenever it becomes empty, and clears the error
                // as soon as text is typed.
                if (s.length() != 0)
                    nameTIL.setErrorEnabled(false);
                else {
                    nameTIL.setErrorEnabled(true);
                    nameTIL.setError("enter Mood name ");
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        nameEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus in touch mode is re-enabled on each touch; returning false lets the
                // EditText still handle the touch normally.
                nameEt.setFocusableInTouchMode(true);
                return false;
            }
        });
        nameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done the field loses focus and hides its cursor; returning false leaves the
                // default Done handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nameEt.clearFocus();
                    nameEt.setCursorVisible(false);
                }
                return false;
            }
        });
        // The label and the detail text both open the selection screen through the same method.
        appSelectionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applianceSelectionAction();
            }
        });
        roomAppDetailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applianceSelectionAction();
            }
        });
        roomNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no room chosen yet, this opens the room picker built from roomList.
                    // With a room already chosen, it first asks to discard the current appliance
                    // selection, since a selection belongs to one room.
                    if (roomNameTV.getText().toString().equals("Not Select")) {
                        String roomNames[] = getNameRoomList();
                        if (roomNames != null && roomNames.length > 0)
                            getRoomSelectionListDialog(roomNames).show();
                        else
                            Toast.makeText(context, "No room available", Toast.LENGTH_SHORT).show();
                    } else if (!roomNameTV.getText().toString().equals("Not Select"))
                        getDiscardApplianceAlertDialog().show();
                } catch (Exception e) {
                    // Failures while building or showing the dialogs are only logged.
                    Log.d(TAG, "Exception : " + e.getMessage());
                }
            }
        });
        // Behaves the same as the room name label, so either view starts room selection.
        roomTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (roomNameTV.getText().toString().equals("Not Select")) {
                        String roomNames[] = getNameRoomList();
                        if (roomNames != null && roomNames.length > 0)
                            getRoomSelectionListDialog(roomNames).show();
                        else
                            Toast.makeText(context, "No room available", Toast.LENGTH_SHORT).show();
                    } else if (!roomNameTV.getText().toString().equals("Not Select"))
                        getDiscardApplianceAlertDialog().show();
                } catch (Exception e) {
                    Log.d(TAG, "Exception : " + e.getMessage());
                }
            }
        });
        if (intent != null) {
            // The default of -1 keeps save disabled unless the caller supplies an id or the update
            // data below replaces it.
            nModeID = intent.getIntExtra(SCHEDULAR_ID, -1);
            details = (ModeDetails) intent.getSerializableExtra(MOOD_UPDATE_DATA);
            isMoodUpdate = intent.getBooleanExtra(SCHEDULAR_UPDATE_FLAG, false);
        }
        // Update mode fills the counts, room and name from the saved mood and takes its id from
        // details.getModeId(), which must parse as an int. actvityResultedSceneRoomDetails stays
        // null, so save still needs a new result from the selection screen.
        if (isMoodUpdate && details != null) {
            updateMoodData(details.getLightCount(), details.getCurtainCount(), details.getRemoteCount());
            roomNameTV.setText(details.getRoomName());
            nameEt.setText("" + details.getMoodName());
            nModeID = Integer.parseInt(details.getModeId());
        }
    }
    /**
     * Handles three cases. If a room is chosen and nothing has been returned yet, a fresh
     * SceneRoomDetails for that room is sent. If a result exists and the label reads "Selected ",
     * that result is sent back for editing. Otherwise only a toast appears.
     */
    private void applianceSelectionAction() {
        if (!roomNameTV.getText().toString().equals("Not Select") && actvityResultedSceneRoomDetails == null) {
            // Null when the displayed name matches no room in roomList, in which case nothing is
            // launched.
            SceneRoomDetails roomDetails = getRoomDetails();
            if (roomDetails != null) {
                Intent intent = new Intent(context, SceneAppliaceSelectionActivity.class);
                // When editing, the saved mood's room, counts, selections and remotes seed the
                // screen so that earlier choices show as selected.
                if (isMoodUpdate && details != null) {
                    roomDetails.setRoomId(details.getRoomId());
                    roomDetails.setRoomName(details.getRoomName());
                    roomDetails.setLightCount(details.getLightCount());
                    roomDetails.setCurtainCount(details.getCurtainCount());
                    roomDetails.setRemoteCount(details.getRemoteCount());
                    roomDetails.setApplianceSelected(details.getApplianceSelected());
                    // The curtain string is passed on ending in a comma, so "1:2" becomes "1:2,"
                    // and "1:2," is kept as it is. Values of length 0 or 1 are not copied.
                    if (details.getCurtainSelected() != null && details.getCurtainSelected().length() > 1
                            && details.getCurtainSelected().charAt(details.getCurtainSelected().length() - 1) == ',')
                        roomDetails.setCurtainSelected(details.getCurtainSelected());
                    else if (details.getCurtainSelected() != null && details.getCurtainSelected().length() > 1)
                        roomDetails.setCurtainSelected(details.getCurtainSelected() + ",");
                    roomDetails.setSceneRemoteDetails(details.getSceneRemoteDetails());
                }
                intent.putExtra("roomDetails", roomDetails);
                startActivityForResult(intent, MODE_AAP_SELECTION_REQUEST_CODE);
            }
        } else if (actvityResultedSceneRoomDetails != null && roomAppDetailTV.getText().toString().equals("Selected ")) {
            // Reopens the screen with the previous result so the user can adjust it rather than
            // start over.
            Intent intent = new Intent(context, SceneAppliaceSelectionActivity.class);
            intent.putExtra("roomDetails", actvityResultedSceneRoomDetails);
            startActivityForResult(intent, MODE_AAP_SELECTION_REQUEST_CODE);
        } else
            Toast.makeText(context, "no room Selected details Available", Toast.LENGTH_SHORT).show();
    }
    /**
     * Builds a SceneRoomDetails holding only the name and id of the room whose name equals the
     * label. The loop doesn't break, so with duplicate names the last match wins.
     */
    private SceneRoomDetails getRoomDetails() {
        SceneRoomDetails roomDetails = null;
        if (roomList != null && roomList.size() != 0) {
            int roomSize = roomList.size();
            for (int j = 0; j < roomSize; j++) {
                if (roomList.get(j).getRoomName() != null && !roomList.get(j).getRoomName().equals("")
                        && roomList.get(j).getRoomName().equals("" + roomNameTV.getText().toString())) {
                    roomDetails = new SceneRoomDetails();
                    roomDetails.setRoomName(roomList.get(j).getRoomName());
                    roomDetails.setRoomId(roomList.get(j).getRoomId());
                }
            }
        }
        return roomDetails;
    }
    /**
     * The parameter shadows the static roomList; the tapped index is looked up in this array of
     * names.
     */
    private Dialog getRoomSelectionListDialog(final String[] roomList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        try {
            builder.setTitle("Pick a room");
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context,
                    android.R.layout.select_dialog_item, roomList);
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The name is only set while the label still reads "Not Select"; switching
                    // rooms goes through the discard dialog instead.
                    if (roomNameTV.getText().toString().equals("Not Select")) {
                        roomNameTV.setText("" + roomList[which]);
                        applianceSElectionLL.setEnabled(true);
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }
        // The dialog is still created and returned if configuring the builder threw, because
        // create runs after the catch.
        return builder.create();
    }
    /**
     * The array has one slot per room in roomList, index for index, and a room with a null or
     * empty name leaves its slot null. Returns null when roomList is null or empty.
     */
    private String[] getNameRoomList() {
        String[] roomname = null;
        if (roomList != null && roomList.size() != 0) {
            roomname = new String[roomList.size()];
            int roomSize = roomList.size();
            for (int j = 0; j < roomSize; j++) {
                if (roomList.get(j).getRoomName() != null && !roomList.get(j).getRoomName().equals(""))
                    roomname[j] = roomList.get(j).getRoomName();
            }
        }
        return roomname;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A TextView is used as the action view, so taps go to its click listener below rather
        // than to onOptionsItemSelected.
        TextView menuItem = new TextView(this);
        menuItem.setText(" SAVE ");
        menuItem.setTextColor(getResources().getColor(R.color.black17));
        menuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // All five conditions must hold: a non-empty name, a chosen room, a changed
                    // appliance label, a selection result and a mood id other than -1.
                    if (nameEt.getText() != null && !nameEt.getText().toString().equals("")
                            && !roomNameTV.getText().toString().equals("Not Select")
                            && !roomAppDetailTV.getText().toString().equals("Not Select")
                            && actvityResultedSceneRoomDetails != null
                            && nModeID != -1) {
                        // applianceId / slaveId: selected appliances and their slaves,
                        // moodONIRCommand: commands for the selected curtain states.
                        if (dialog != null && !dialog.isShowing())
                            dialog.show();
                        // Zero padding to two digits gives the record key, so nModeID 7 gives "07"
                        // while 123 stays "123".
                        String modeId = "" + String.format(Locale.US, "%02d", nModeID);
                        // The selection string is comma separated, and each entry is sorted below
                        // by its prefix.
                        List<String> modeATRList = Arrays.asList(actvityResultedSceneRoomDetails.getApplianceSelected().split(","));
                        if (commonOperationObject == null)
                            commonOperationObject = new AllCommonOperation();
                        // The lists returned by the helper are the ones filled below and stored in
                        // moodData.
                        wifinityCmd = commonOperationObject.arrayMemoryAllocation(wifinityCmd);
                        applianceIds = commonOperationObject.arrayMemoryAllocation(applianceIds);
                        slavesId = commonOperationObject.arrayMemoryAllocation(slavesId);
                        offAppliances = commonOperationObject.arrayMemoryAllocation(offAppliances);
                        moodOnStaticCommandList = commonOperationObject.arrayMemoryAllocation(moodOnStaticCommandList);
                        curtainCommands = commonOperationObject.arrayMemoryAllocation(curtainCommands);
                        wifinitySlaveData = new ArrayList<>();
                        if (moodData == null)
                            moodData = new HashMap<>();
                        else
                            moodData.clear();
                        // Entries of length 0 or 1 are skipped, such as the empty piece after a
                        // trailing comma.
                        for (int i = 0; i < modeATRList.size(); i++) {
                            if (modeATRList.get(i).length() > 1 && modeATRList.get(i).startsWith("C")) {
                                // A "C" entry that does not start with "CL" must contain "/".
                                // Entries with the same first segment are merged, so "C1/ab"
                                // followed by "C1/cd" becomes "C1/ab/cd". Matching uses startsWith
                                // on the stored string.
                                if (!modeATRList.get(i).startsWith("CL")) {
                                    String cmdstr = modeATRList.get(i);
                                    List slaveCmdList = Arrays.asList(cmdstr.split("/"));
                                    boolean iswifinitySlaveCmdStored = false;
                                    for (int j = 0; j < wifinitySlaveData.size(); j++) {
                                        if (slaveCmdList.get(0) != null && wifinitySlaveData.get(j).startsWith((String) slaveCmdList.get(0))) {
                                            wifinitySlaveData.set(j, wifinitySlaveData.get(j) + "/" + (String) slaveCmdList.get(1));
                                            iswifinitySlaveCmdStored = true;
                                            break;
                                        }
                                    }
                                    if (!iswifinitySlaveCmdStored) {
                                        wifinitySlaveData.add(cmdstr);
                                    }
                                } else
                                    wifinityCmd.add(modeATRList.get(i));
                            } else if (modeATRList.get(i).length() > 1) {
                                // Other entries need at least four characters. The characters at
                                // index 2 and 3 form the appliance id, and the one at index 2 is
                                // its slave, so "xx3A" adds "3A" and slave "3". Each slave is
                                // added once, and a shorter entry throws into the catch at the
                                // end.
                                applianceIds.add(modeATRList.get(i).substring(2, 4));
                                if (!slavesId.contains(modeATRList.get(i).substring(2, 3)))
                                    slavesId.add(modeATRList.get(i).substring(2, 3));
                            }
                        }
                        // Curtain entries take the form "id:level", so "2:5" yields the command
                        // "M25F".
                        List curtainStateList = Arrays.asList(actvityResultedSceneRoomDetails.getCurtainSelected().split(","));
                        StringBuilder curtainSelectionCmd = new StringBuilder();
                        for (int i = 0; i < curtainStateList.size(); i++) {
                            if (((String) curtainStateList.get(i)).length() > 1) {
                                String[] curtainIdLevel = ((String) curtainStateList.get(i)).split(":");
                                String curtainIRCommand = "M" + curtainIdLevel[0] + curtainIdLevel[1] + "F";
                                curtainCommands.add("" + curtainIRCommand);
                                if (curtainList != null) {
                                    for (int j = 0; j < curtainList.size(); j++) {
                                        // Finds the curtain with the same room id and curtain id.
                                        // The first match writes one summary phrase, separated
                                        // from the previous phrase by a comma.
                                        if (curtainList.get(j).getRoomId() != null && !curtainList.get(j).getRoomId().equals("")
                                                && actvityResultedSceneRoomDetails.getRoomId().equals(curtainList.get(j).getRoomId())
                                                && curtainList.get(j).getCurtainId().equals(curtainIdLevel[0])) {
                                            if (!curtainSelectionCmd.toString().equals(""))
                                                curtainSelectionCmd.append(",");
                                            // Rolling curtains show their numeric level. Any other
                                            // type shows OPEN for level "2" and CLOSE for every
                                            // other level.
                                            if (curtainList.get(j).getCurtainType().equals("Rolling")) {
                                                curtainSelectionCmd.append(curtainList.get(j).getCurtainName());
                                                curtainSelectionCmd.append(" Curtain at level ");
                                                curtainSelectionCmd.append(curtainIdLevel[1]);
                                            } else {
                                                if (curtainIdLevel[1].equals("2")) {
                                                    curtainSelectionCmd.append(curtainList.get(j).getCurtainName());
                                                    curtainSelectionCmd.append(" Curtain at OPEN state ");
                                                } else {
                                                    curtainSelectionCmd.append(curtainList.get(j).getCurtainName());
                                                    curtainSelectionCmd.append(" Curtain at CLOSE state ");
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Collects the names of the room's appliances whose slaveId plus id equals
                        // a collected appliance id, so slave "3" with id "A" matches "3A".
                        StringBuilder applianceSelectionCmd = new StringBuilder();
                        if (applianceList != null) {
                            for (int i = 0; i < applianceList.size(); i++) {
                                if (applianceList.get(i).getRoomId() != null && !applianceList.get(i).getRoomId().equals("")
                                        && actvityResultedSceneRoomDetails.getRoomId().equals(applianceList.get(i).getRoomId())
                                        && applianceIds.contains(applianceList.get(i)
                                        .getSlaveId() + applianceList.get(i).getId())) {
                                    if (!applianceSelectionCmd.toString().equals(""))
                                        applianceSelectionCmd.append(",");
                                    applianceSelectionCmd.append(applianceList.get(i).getApplianceName());
                                }
                            }
                        }
                        // Curtain phrases follow the appliance names after a comma, or stand alone
                        // when no appliance matched.
                        if (!applianceSelectionCmd.toString().equals("")) {
                            applianceSelectionCmd.append(",");
                            applianceSelectionCmd.append(curtainSelectionCmd);
                        } else {
                            applianceSelectionCmd = curtainSelectionCmd;
                        }

                        // These are the record fields; state false and toggle 0 are written on
                        // every save.
                        moodData.put("modeId", "" + modeId);
                        moodData.put("moodName", "" + nameEt.getText().toString());
                        moodData.put("state", false);
                        moodData.put("toggle", 0);
                        moodData.put("roomName", "" + roomNameTV.getText().toString());
                        moodData.put("lightCount", actvityResultedSceneRoomDetails.getLightCount());
                        moodData.put("curtainCount", actvityResultedSceneRoomDetails.getCurtainCount());
                        moodData.put("remoteCount", actvityResultedSceneRoomDetails.getRemoteCount());
                        moodData.put("applianceSelected", actvityResultedSceneRoomDetails.getApplianceSelected());
                        moodData.put("sceneRemoteDetails", actvityResultedSceneRoomDetails.getSceneRemoteDetails());
                        // A null or empty curtain selection is stored as an empty string.
                        if (actvityResultedSceneRoomDetails.getCurtainSelected() != null && !actvityResultedSceneRoomDetails.getCurtainSelected().equals(""))
                            moodData.put("curtainSelected", actvityResultedSceneRoomDetails.getCurtainSelected());
                        else
                            moodData.put("curtainSelected", "");
                        moodData.put("remoteSelected", actvityResultedSceneRoomDetails.getRemoteSelected());
                        moodData.put("roomId", actvityResultedSceneRoomDetails.getRoomId());
                        moodData.put("applianceId", applianceIds);
                        moodData.put("slaveId", slavesId);
                        moodData.put("moodONIRCommand", curtainCommands);
                        moodData.put("offAppliances", offAppliances);
                        // Both off-command lists are always stored empty here.
                        moodData.put("moodOFFIRCommand", new ArrayList<>());
                        String remoteNamelist = "";
                        // Remote commands are built only when both the stored remote list and the
                        // result's remote list are non-null.
                        if (remoteDetails != null && actvityResultedSceneRoomDetails.getSceneRemoteDetails() != null) {
                            // mode for on command of static operation
                            moodOnStaticCommandList.clear();
                            int remotesize = remoteDetails.size();
                            for (int j = 0; j < remotesize; j++) {
                                // Remotes without selected key tags are skipped and add no summary
                                // line.
                                if (remoteDetails.get(j) != null && remoteDetails.get(j).getSelectedKeyTagList() != null) {
                                    StringBuilder remoteNamelistbuilder = new StringBuilder();
                                    // The summary line starts with the remote's name, or with its
                                    // type when it has no name.
                                    if (remoteDetails.get(j).getRemoteNAme() != null) {
                                        remoteNamelistbuilder.append(remoteDetails.get(j).getRemoteNAme());
                                        remoteNamelistbuilder.append(" Keys :  ");
                                    } else {
                                        remoteNamelistbuilder.append(remoteDetails.get(j).getRemoteType());
                                        remoteNamelistbuilder.append(" Keys :  ");
                                    }
                                    // Key tags, commands and key names are indexed together by k,
                                    // so each list must be at least as long as the tag list.
                                    int cmdsize = remoteDetails.get(j).getSelectedKeyTagList().size();
                                    for (int k = 0; k < cmdsize; k++) {
                                        // When there is no stored command for key k, one is
                                        // assembled from the ir id, remote id and key tag. For
                                        // example, ir id "X", remote id "R" and tag "T" give
                                        // "I012X1RT00F".
                                        if (remoteDetails.get(j).getCommandList() == null || remoteDetails.get(j).getCommandList().get(k) == null
                                                || remoteDetails.get(j).getCommandList().get(k).equals("")) {
                                            String str = "I012" + remoteDetails.get(j).getIrid()
                                                    + "1"
                                                    + remoteDetails.get(j).getRemoteId()
                                                    + remoteDetails.get(j).getSelectedKeyTagList().get(k)
                                                    + "00F";
                                            if (remoteDetails.get(j).getIrid().startsWith("I"))// ir ids starting with "I" are prefixed to each command
                                                moodOnStaticCommandList.add(remoteDetails.get(j).getIrid() + "_" + str);
                                            else
                                                moodOnStaticCommandList.add(str);
                                        } else {
                                            if (remoteDetails.get(j).getIrid().startsWith("I"))// ir ids starting with "I" are prefixed to each command
                                                moodOnStaticCommandList.add(remoteDetails.get(j).getIrid()
                                                        + "_" + remoteDetails.get(j).getCommandList().get(k));
                                            else
                                                moodOnStaticCommandList.add(remoteDetails.get(j).getCommandList().get(k));
                                        }
                                        // Key names are joined with commas, giving a line such as
                                        // "TV Keys :  Power,Mute" that ends with a newline.
                                        if (k == 0)
                                            remoteNamelistbuilder.append("" + remoteDetails.get(j).getSelectedKeyNameList().get(k));
                                        else
                                            remoteNamelistbuilder.append("," + remoteDetails.get(j).getSelectedKeyNameList().get(k));
                                    }
                                    remoteNamelistbuilder.append("\n");
                                    // Each remote adds its own line, so two remotes give two
                                    // lines.
                                    remoteNamelist = remoteNamelist + remoteNamelistbuilder.toString();
                                }
                            }
                        }
                        // "CL" entries from the selection string are sent unchanged after any
                        // remote commands.
                        moodOnStaticCommandList.addAll(wifinityCmd);
                        // Remote lines come after ",\n" when earlier summary text exists.
                        if (!applianceSelectionCmd.toString().equals("")) {
                            applianceSelectionCmd.append(",\n");
                            applianceSelectionCmd.append(remoteNamelist);
                        } else {
                            applianceSelectionCmd.append(remoteNamelist);
                        }

                        moodData.put("wifinitySlaveData", wifinitySlaveData);
                        moodData.put("moodOnStaticCommand", moodOnStaticCommandList);
                        moodData.put("moodOffStaticCommand", new ArrayList<>());

                        moodData.put("applianceDetails", applianceSelectionCmd.toString());
                        // The map replaces the record at mode/<uid>/modeDetails/<modeId>, so
                        // saving with an existing id overwrites that mood. requireNonNull throws
                        // when no user is signed in, and the catch below reports it.
                        firebaseRef.child("mode").child(Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid())
                                .child("modeDetails").child("" + modeId)
                                .setValue(moodData).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // On success the activity drops its working data and closes. On
                                // failure it stays open with its state so SAVE can be tapped
                                // again. The loader is dismissed in both cases.
                                moodOnStaticCommandList.clear();
                                if (task.isSuccessful()) {
                                    remoteDetails = null;
                                    wifinityCmd = null;
                                    applianceIds = null;
                                    slavesId = null;
                                    offAppliances = null;
                                    moodData = null;
                                    moodOnStaticCommandList = null;
                                    curtainCommands = null;
                                    finish();
                                } else {
                                    Toast.makeText(context, "Exception : " + Objects.requireNonNull(task.getException()).getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                            }
                        });
                    } else {
                        // Builds a message naming each missing input; no name and no room give "
                        // Mood Name ,Room Please Select ". When only nModeID is -1, nothing is
                        // added and the message is just "Please Select ".
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        StringBuilder builder = new StringBuilder();
                        if (nameEt.getText() == null || nameEt.getText().toString().equals("")) {
                            builder.append(" Mood Name ");
                            nameTIL.setErrorEnabled(true);
                            nameTIL.setError("enter Mood name");
                        }
                        if (roomNameTV.getText().toString().equals("Not Select")) {
                            if (builder.length() > 0)
                                builder.append(",Room ");
                            else
                                builder.append(" Room");
                        }
                        if (roomAppDetailTV.getText().toString().equals("Not Select")) {
                            if (builder.length() > 0)
                                builder.append(",Appliance , Curtains or Remotes ");
                            else
                                builder.append(" Appliance , Curtains or Remotes ");
                        }
                        builder.append("Please Select ");
                        getAlertDialog(builder.toString()).show();
                    }
                } catch (Exception e) {
                    // Any exception during save dismisses the loader and shows its message in a
                    // toast.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(context, "save : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        menuItem.setPadding(5, 0, 30, 0);
        menuItem.setTextSize(16F);
        // Item id 11, shown always, keeps SAVE in the toolbar, and the TextView replaces the
        // default item view.
        MenuItem roomactionbaritem = menu.add(0, 11, 1, "SAVE");
        roomactionbaritem.setActionView(menuItem);
        roomactionbaritem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Shows the three counts as text; callers pass either the saved mood's counts or those of a
     * selection result.
     */
    private void updateMoodData(int lightSize, int curtainSize, int remoteSize) {
        lCountTV.setText("" + lightSize);
        cCountTV.setText("" + curtainSize);
        rCountTV.setText("" + remoteSize);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data from the selection screen counts; any other result
        // leaves the current selection untouched.
        if (requestCode == MODE_AAP_SELECTION_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Only results with position -1 are applied, and -1 is also the value used when the
            // extra is absent.
            int position = data.getIntExtra("position", -1);
            SceneRoomDetails activityResultedSceneRoomDetails = (SceneRoomDetails) data.getSerializableExtra("roomDetails");
            // remoteDetails is taken before the position check, so any successful result replaces
            // it.
            remoteDetails = activityResultedSceneRoomDetails.getSceneRemoteDetails();

            if (position == -1) {
                updateMoodData(activityResultedSceneRoomDetails.getLightCount(), activityResultedSceneRoomDetails.getCurtainCount(), activityResultedSceneRoomDetails.getRemoteCount());
                // The remote count is the total of selected key names over all remotes. mainCount
                // starts at 1 and 1 is subtracted, so remotes with 3 and 2 keys give 6 and a count
                // of 5.
                int mainCount = 1;
                if (remoteDetails != null) {
                    int remotesize = remoteDetails.size();
                    for (int j = 0; j < remotesize; j++) {
                        if (remoteDetails.get(j).getSelectedKeyNameList() != null)
                            mainCount += remoteDetails.get(j).getSelectedKeyNameList().size();
                    }
                    if (mainCount != 0) {
                        rCountTV.setText((mainCount - 1) + "");
                        activityResultedSceneRoomDetails.setRemoteCount(mainCount - 1);
                        activityResultedSceneRoomDetails.setSceneRemoteDetails(remoteDetails);
                    }
                }
                // The result is kept and the label set to "Selected " only when something was
                // chosen. An all-zero result leaves any earlier selection in place.
                if (activityResultedSceneRoomDetails.getLightCount() > 0
                        || activityResultedSceneRoomDetails.getCurtainCount() > 0
                        || activityResultedSceneRoomDetails.getRemoteCount() > 0) {
                    roomAppDetailTV.setText("Selected ");
                    actvityResultedSceneRoomDetails = activityResultedSceneRoomDetails;
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back, and returning true marks every item as handled.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }
    @Override
    public void onBackPressed() {
        // Because && binds tighter than ||, a typed name, a chosen room or a chosen selection each
        // triggers the discard prompt; otherwise the screen closes at once.
        if (nameEt.getText() != null && !nameEt.getText().toString().equals("")
                || !roomNameTV.getText().toString().equals("Not Select") || !roomAppDetailTV.getText().toString().equals("Not Select"))
            getDialog().show();
        else
            finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The listener is registered only between onResume and onPause, so callbacks stop while
        // the screen is in the background.
        GlobalApplication.checkInternetConnections.removeListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.checkInternetConnections.addListener(this);
    }
    @Override
    public void internetConnectionStatus(final boolean isMobileConnected) {
        // The callback may arrive off the main thread, so the view work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the state to the layout before the snackbar is shown or dismissed.
                OffLineModeSnackbarListener.disableEnableView(isMobileConnected, rl);
                if (isMobileConnected) {
                    // dismiss message
                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown())
                        offlineModeSnackBar.dismiss();
                } else {
                    // show message
                    if (offlineModeSnackBar != null && !offlineModeSnackBar.isShown())
                        offlineModeSnackBar.show();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The lists are released through the helper when a save created it; otherwise the fields
        // are just set to null.
        if (commonOperationObject != null) {
            commonOperationObject.arrayMemoryDeAllocation(wifinityCmd);
            commonOperationObject.arrayMemoryDeAllocation(applianceIds);
            commonOperationObject.arrayMemoryDeAllocation(slavesId);
            commonOperationObject.arrayMemoryDeAllocation(offAppliances);
            commonOperationObject.arrayMemoryDeAllocation(moodOnStaticCommandList);
            commonOperationObject.arrayMemoryDeAllocation(curtainCommands);
            commonOperationObject.arrayMemoryDeAllocation(remoteDetails);
        } else {
            wifinityCmd = null;
            applianceIds = null;
            slavesId = null;
            offAppliances = null;
            moodOnStaticCommandList = null;
            curtainCommands = null;
            remoteDetails = null;
        }
        if (details != null)
            details = null;
        if (moodData != null)
            moodData.clear();
        moodData = null;
        if (commonOperationObject != null)
            commonOperationObject = null;

    }
    /**
     * Confirmation shown by onBackPressed: Discard closes the screen, and No only closes the
     * dialog.
     */
    public Dialog getDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Discard Changes ");
        builder.setMessage("Would you like to diacard changes ?");
        builder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }
    /**
     * Shows the validation message built in the save listener; its single button only closes the
     * dialog.
     */
    public Dialog getAlertDialog(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Missing Parameters ");
        builder.setMessage(message);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }
    /**
     * Reached from the room labels when a room is already chosen. Discarding clears the selection
     * result, the saved mood data, both labels and the counts, then reopens the room picker so the
     * user can choose again.
     */
    private Dialog getDiscardApplianceAlertDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Discard Appliances ");
        builder.setMessage("If you want to select another Room your selected appliances will be discard, would you like to discard it ?");
        builder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                actvityResultedSceneRoomDetails = null;
                details = null;
                roomAppDetailTV.setText("Not Select");
                roomNameTV.setText("Not Select");
                lCountTV.setText("0");
                cCountTV.setText("0");
                rCountTV.setText("0");
                String roomNames[] = getNameRoomList();
                if (roomNames != null && roomNames.length > 0)
                    getRoomSelectionListDialog(roomNames).show();
                else
                    Toast.makeText(context, "No room available", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }
}
