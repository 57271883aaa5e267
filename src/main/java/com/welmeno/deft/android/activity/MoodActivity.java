/*
 * Lists the signed-in user's moods for one room from the Firebase realtime database and switches a
 * mood on or off by writing command strings back to the database. onCreate sets up the toolbar,
 * starts a listener that prunes empty mood entries, wires the add button, and then calls
 * setNewUpModeUI. That adapter binds each mood row to a switch and a popup menu. A switch tap runs
 * modeOnAction, which saves what must be restored later, groups appliance digits per slave through
 * getSlaveWiseAppliances, sends one combined message through sendMessage, and passes
 * hardware-backed appliances to wifinitySlaveOperation. The fields modeId, i, switchOffAppliances
 * and the two slave-wise lists are shared across these callbacks, and several of them show or
 * dismiss the loader dialog.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.ModeDetails;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered with both connection checkers from onResume until onPause; only
 * internetConnectionStatus changes the screen.
 */
public class MoodActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener , CheckInternetConnections.InternetConnectionListener {

    /**
     * Started at the end of setNewUpModeUI and again in onStart, stopped in onStop; it stays null
     * if setup threw before it was built.
     */
    private FirebaseRecyclerAdapter cAdapter;
    private Context context;
    private ImageView addIV;
    private RecyclerView rvAppliance;
    /**
     * Kept together with moodRef so onDestroy can detach the prune listener from the same path.
     */
    private ValueEventListener moodListener;
    private DatabaseReference moodRef;
    private TextView msgTV, toolbarTitle;
    /**
     * One intent shared by the add button and the edit menu item; the add path fills in the id
     * inside an asynchronous callback before starting it.
     */
    private Intent i;
    private String selectedRoomId, uid;
    /**
     * Written by onDataChanged (the row count) and by the add button's callback (the last numeric
     * key); if no key parses, the add path reuses whatever value was left.
     */
    private int modeId;
    /**
     * Comma-separated slave-plus-appliance pairs, such as "23,", reused across calls and cleared
     * at the start of either branch of modeOnAction.
     */
    private StringBuffer switchOffAppliances = new StringBuffer();
    private Boolean isFirst = false;

    /**
     * Loader shown in onCreate and on a switch tap; dismissed on first bind, on an empty list, two
     * seconds after a mood action, on a connection change and in onDestroy.
     */
    private SimpleArcDialog dialog;
    /**
     * Points at the same reference as GlobalApplication.firebaseRef when the activity is created.
     */
    private DatabaseReference localRef;
    private RelativeLayout roomRootLayout;
    private Snackbar offlineModeSnackBar, tabOfflineSnackBar;
    private  DialogUtil dialogUtil = new DialogUtil();
    private Toolbar toolbar;
    /**
     * Nine buckets indexed by slave number minus one, each holding single appliance digits as
     * strings; rebuilt on every call to getSlaveWiseAppliances.
     */
    private ArrayList<ArrayList<String>> slaveWiseOnApplianceList;
    private ArrayList<ArrayList<String>> slaveWiseOffApplianceList;
    private String TAG = MoodActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood);

        context = this;
        localRef = GlobalApplication.firebaseRef;

        try {
            // With no signed-in user this throws, the catch below shows a toast, and the rest of
            // the setup, adapter included, is skipped.
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            dialog = dialogUtil.getSimpleArcDialog(context);
            dialog.show();
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        toolbarTitle.setText(CommonMethods.convertToFirstCapital("MOODS "));
        setSupportActionBar(toolbar);
        addIV = findViewById(R.id.delete_iv);
        addIV.setVisibility(View.VISIBLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

            Intent intent = getIntent();
            if (intent != null) {
                selectedRoomId = intent.getStringExtra(GlobalApplication.SELECTED_ROOM_ID);
            }

            rvAppliance = (RecyclerView) findViewById(R.id.recycler_view_user_appliance);
            msgTV = findViewById(R.id.txt_curtain);

            roomRootLayout = findViewById(R.id.room_background_layout);
            // Both snackbars are built once and only shown or dismissed later in
            // internetConnectionStatus.
            offlineModeSnackBar = Snackbar.make(roomRootLayout, "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);
            tabOfflineSnackBar = Snackbar.make(roomRootLayout, " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);

            // Must run after uid is set, because the watched path is built from it.
            removeIncompleteMoods();

            addIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    i = new Intent(context, AddMoodActivity.class);
                    i.putExtra(GlobalApplication.SCHEDULAR_UPDATE_FLAG, false);
                    // Reads every mood once to choose the id of the new one.
                    GlobalApplication.firebaseRef.child("mode")
                            .child(GlobalApplication.mAuth.getCurrentUser().getUid())
                            .child("modeDetails")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        // Children are walked in the snapshot's order and each
                                        // numeric key overwrites modeId, so the last one wins; for
                                        // keys "0", "1", "2" modeId ends as 2.
                                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                            String key = ds.getKey();

                                            if (ds.exists() && key != null && !key.equals("")) {
                                                modeId = Integer.parseInt(key);
                                            }
                                        }
                                        // Continuing the example, the new mood gets id 3.
                                        i.putExtra(GlobalApplication.SCHEDULAR_ID, modeId + 1);
                                    } else
                                        i.putExtra(GlobalApplication.SCHEDULAR_ID, 0);

                                    // Starts the editor whether or not any key parsed.
                                    startActivity(i);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    // On a read failure only a toast appears and the editor is not
                                    // opened.
                                    Toast.makeText(context, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            });

            // Runs last because the adapter needs rvAppliance, msgTV and the loader found above.
            setNewUpModeUI();
        }catch (Exception e){
            Toast.makeText(context,"Exception : "+e.getMessage(),Toast.LENGTH_SHORT).show();
        }

    }

    //listens to the mood list and removes entries without name, id and room
    public void removeIncompleteMoods() {
        try {
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                // This listener stays attached until onDestroy, so every change under modeDetails
                // re-runs the check; a removal fires another change that then finds nothing to
                // remove.
                moodRef = GlobalApplication.firebaseRef.child("mode").child(uid).child("modeDetails");

                this.moodListener = moodRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                if (ds.exists()) {
                                    // A child is removed only when it has none of the three keys;
                                    // a child with any one of them is kept.
                                    if (!ds.hasChild("moodName")
                                            && !ds.hasChild("modeId")
                                            && !ds.hasChild("roomId")
                                    )
                                        ds.getRef().removeValue();
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * mode.isState() is the mood's current state, so false means the tap turns it on and true
     * means it turns it off. One message string is built from slave segments, IR commands and
     * static commands, then written between "x" and "y" markers.
     */
    private void modeOnAction(ModeDetails mode) {

        try {

            StringBuffer modeMsg = new StringBuffer();

            // While this global flag is false, nothing is sent and only an empty log line is
            // written.
            if (GlobalApplication.isModeClickable) {

                // Turning on: first snapshot what is on now so it can be restored when the mood is
                // turned off.
                if (!mode.isState()) {

                    switchOffAppliances.setLength(0);
                    List<String> applianceIDList = new ArrayList<>();

                    if (GlobalApplication.applianceList != null) {
                        int lSize = GlobalApplication.applianceList.size();
                        for (int m = 0; m < lSize; m++) {
                            // Only switched-on appliances of this room with no hardware id
                            // qualify; for example, slave "2" with id "3" adds "23," to the buffer
                            // and "23" to the saved list. Hardware-backed appliances go through
                            // wifinitySlaveOperation instead.
                            if (GlobalApplication.applianceList.get(m).getRoomId() != null &&
                                    GlobalApplication.applianceList.get(m).getRoomId().equals(mode.getRoomId())
                                    && GlobalApplication.applianceList.get(m).isState()
                                    && GlobalApplication.applianceList.get(m).getHardwareId() == null
                            ) {
                                switchOffAppliances.append(GlobalApplication.applianceList.get(m).getSlaveId()).append(GlobalApplication.applianceList.get(m).getId());
                                switchOffAppliances.append(",");
                                applianceIDList.add(GlobalApplication.applianceList.get(m).getSlaveId() + GlobalApplication.applianceList.get(m).getId());
                            }
                        }
                    }

                    if (GlobalApplication.curtainList != null) {

                        // Each ON IR command starting with "M" carries a one-character curtain id
                        // at index 1. The curtain's current level is captured into a matching "M"
                        // + id + level + "F" command, and the break stops at the first curtain
                        // whose id matches.
                        if (mode.getMoodONIRCommand() != null) {
                            int downListSize = mode.getMoodONIRCommand().size();
                            int curtainListSize = GlobalApplication.curtainList.size();
                            List<String> offCmd = new ArrayList<>();
                            for (int i = 0; i < downListSize; i++) {
                                for (int j = 0; j < curtainListSize; j++) {
                                    if (mode.getMoodONIRCommand().get(i).startsWith("M")) {
                                        if (GlobalApplication.curtainList.get(j).getCurtainId() != null &&
                                                GlobalApplication.curtainList.get(j).getCurtainId().equals(mode.getMoodONIRCommand().get(i).substring(1, 2))) {
                                            offCmd.add("M" + GlobalApplication.curtainList.get(j).getCurtainId() + GlobalApplication.curtainList.get(j).getcurtainLevel() + "F");
                                            break;
                                        }
                                    }
                                }
                            }

                            // Saved so that turning the mood off later replays these commands and
                            // returns the curtains to their captured levels.
                            localRef.child("mode").child(uid).child("modeDetails")
                                    .child(mode.getModeId()).child("moodOFFIRCommand").setValue(offCmd);
                        }
                    }

                    // Written even when the list is empty, which replaces any earlier saved list.
                    localRef.child("mode").child(uid).child("modeDetails").child(mode.getModeId())
                            .child("offAppliances").setValue(applianceIDList);
                } else {

                    // Turning off: the buffer is rebuilt from the list saved when the mood was
                    // turned on.
                    if (switchOffAppliances != null) {
                        switchOffAppliances.setLength(0);
                    }

                    if (mode.getOffAppliances() != null && mode.getOffAppliances().size() != 0) {
                        int offAppCount = mode.getOffAppliances().size();
                        for (int i = 0; i < offAppCount; i++) {
                            switchOffAppliances.append(mode.getOffAppliances().get(i));
                            switchOffAppliances.append(",");
                        }
                    }
                }

                // The loader closes after two seconds whatever happens to the writes below.
                int millisecond = 2000;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, millisecond);

                StringBuilder moodApplianceIds;
                moodApplianceIds = new StringBuilder();
                // The mood's appliance ids are joined with a trailing comma; for example, ["12",
                // "21"] gives "12,21,".
                if (mode.getApplianceId() != null && mode.getApplianceId().size() != 0) {

                    int appSize = mode.getApplianceId().size();
                    for (int i = 0; i < appSize; i++) {
                        moodApplianceIds.append(mode.getApplianceId().get(i));
                        moodApplianceIds.append(",");
                    }
                }

                // The mood's own appliances go in as the first list and switchOffAppliances as the
                // second; both come back bucketed per slave in the two fields.
                getSlaveWiseAppliances(moodApplianceIds.toString(), switchOffAppliances.toString());

                StringBuilder strOnAppliance = new StringBuilder();
                StringBuilder strOffAppliance = new StringBuilder();
                String schid;

                // Both lists always hold nine buckets, so this runs nine times and j + 1 is the
                // slave number.
                for (int j = 0; j < slaveWiseOnApplianceList.size() || j < slaveWiseOffApplianceList.size(); j++) {

                    // For example, roomId "1" and j = 0 give "E11".
                    schid = "E" + mode.getRoomId() + (j + 1);
                    strOnAppliance.setLength(0);
                    strOffAppliance.setLength(0);

                    String wsr = "";
                    // The marker between the two digit groups is "b" when the mood is currently on
                    // and "a" when it is off.
                    if (mode.isState())
                        wsr = "b";
                    else
                        wsr = "a";

                    int offApplianceCount = slaveWiseOffApplianceList.get(j).size();
                    int onApplianceCount = slaveWiseOnApplianceList.get(j).size();

                    for (int i = 0; i < onApplianceCount; i++) {
                        strOnAppliance.append(slaveWiseOnApplianceList.get(j).get(i));
                    }

                    for (int i = 0; i < offApplianceCount; i++) {
                        strOffAppliance.append(slaveWiseOffApplianceList.get(j).get(i));
                    }

                    char strOnChar[], strOffChar[];

                    strOnChar = strOnAppliance.toString().toCharArray();
                    strOffChar = strOffAppliance.toString().toCharArray();

                    boolean b;

                    // drop appliances that appear in both the on and the off list
                    for (char anAr : strOnChar) {
                        b = false;
                        for (char anOffAr : strOffChar) {
                            if (String.valueOf(anAr).equals(String.valueOf(anOffAr))) {

                                b = true;
                                break;
                            }
                        }

                        if (b) {
                            // replaceAll removes every occurrence of the shared digit from both
                            // strings; on "23" with off "3" leaves on "2" and off "". The loop
                            // walks the original char array, so a digit already removed is simply
                            // matched again with no effect.
                            final String str = strOnAppliance.toString().replaceAll(String.valueOf(anAr), "");
                            strOnAppliance.setLength(0);
                            strOnAppliance.append(str);

                            final String str1 = strOffAppliance.toString().replaceAll(String.valueOf(anAr), "");
                            strOffAppliance.setLength(0);
                            strOffAppliance.append(str1);
                        }
                    }

                    // A slave is skipped when both groups end up empty.
                    if(strOnAppliance.length() > 0 || strOffAppliance.length() >0  ) {
                        if(!strOffAppliance.toString().equals(strOnAppliance.toString())) {
                            // Continuing the example with mode id "5", the segment appended is
                            // "E112a0F5_".
                            modeMsg.append(schid + strOnAppliance + wsr + strOffAppliance + "0F" + mode.getModeId() + "_");
                        }
                    }
                }

                List<String> offCommands;
                if (!mode.isState()) {
                    offCommands = mode.getMoodONIRCommand();
                } else {
                    offCommands = mode.getMoodOFFIRCommand();
                }
                // Copied so that the clear below empties the copy and not the model's list.
                if (offCommands != null)
                    offCommands = new ArrayList<>(offCommands);
                // When no slave produced a segment, a fixed segment that carries the state marker
                // and mode id keeps the message non-empty.
                if (modeMsg.length() == 0) {
                    if(!mode.isState()) {
                        modeMsg.append("E011a0F"+ mode.getModeId() + "_");
                    } else {
                        modeMsg.append("E011b0F"+ mode.getModeId() + "_");
                    }
                }
                // IR commands are appended with no separator of their own.
                if (offCommands != null && offCommands.size() != 0) {
                    int size = offCommands.size();

                    for (int i = 0; i < size; i++) {
                        modeMsg.append(offCommands.get(i));
                    }
                    offCommands.clear();
                }

                List<String> otherCmds;
                if (!mode.isState()) {
                    otherCmds = mode.getMoodOnStaticCommand();
                } else {
                    otherCmds = mode.getMoodOffStaticCommand();
                }
                if (otherCmds != null)
                    otherCmds = new ArrayList<>(otherCmds);
                // Routing for each static command: one containing "/" is split into hardware id
                // and command and sent to that device, one without "/" or "_" is appended to the
                // message, and one with "_" is split and sent like the "/" case. Entries that
                // split into anything other than two parts are dropped, and empty or null ones are
                // ignored.
                if (otherCmds != null) {
                    int size = otherCmds.size();
                    for (int i = 0; i < size; i++) {
                        if (otherCmds.get(i) != null && otherCmds.get(i).contains("/")) {
                            String[] sp = otherCmds.get(i).split("/");
                            if (sp.length == 2) {
                                sendMsgToWifinityDevices(sp[0], sp[1]);
                            }
                        } else if(otherCmds.get(i) != null && !otherCmds.get(i).equals("") && !otherCmds.get(i).contains("_") ) {
                            modeMsg.append(otherCmds.get(i));
                        } else if (otherCmds.get(i) != null && otherCmds.get(i).contains("_")) {
                            String[] sp = otherCmds.get(i).split("_");
                            if (sp.length == 2) {
                                sendMsgToWifinityDevices(sp[0], sp[1]);
                            }
                        }
                    }
                    otherCmds.clear();
                }
                // All three writes go to the same node in this order, so the node ends holding
                // "y".
                sendMessage("x");
                sendMessage(modeMsg.toString());
                sendMessage("y");

                // Hardware-backed appliances are handled after the main message, using the same
                // on/off state.
                wifinitySlaveOperation(mode);
            }else{
                Log.d(TAG, "");
            }

        } catch (Exception e) {
            // Any exception here, including those thrown by wifinitySlaveOperation, ends the
            // action with a toast; writes already made stay in place.
            Toast.makeText(context, "modeOnAction : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins every "/"-separated part after the first; "A04/1/3" gives "13", while "A04/" or null
     * gives an empty result.
     */
    private StringBuilder getStrApplianceToON(final String temp) {
        StringBuilder str = new StringBuilder();
        if (temp != null) {
            final List<String> s = Arrays.asList(temp.split("/"));
            int size  = s.size();
            for (int j = 1; j < size; j++) {
                str.append(s.get(j));
            }
        }
        return str;
    }

    /**
     * Returns each number from 0 to count - 1 that does not occur in str as a substring; str "13"
     * with count 4 gives "02".
     */
    private StringBuilder getStrApplianceToOFF(final StringBuilder str,final int count) {
        final StringBuilder str1= new StringBuilder();
        for (int j = 0; j <count; j++) {
            if (str.indexOf("" + j) == -1)
                str1.append(j);
        }
        return str1;
    }

    /**
     * Entries in the slave data have the form hardware id, "/", then appliance digits. Turning on
     * sends each hardware device an "a" command and saves which of its appliances were on; turning
     * off sends a "b" command built from that saved list.
     */
    private void wifinitySlaveOperation(ModeDetails mr) {

        // New entries are added to this list below, when it is not null.
        List<String> temp = mr.getWifinitySlaveData();
        StringBuilder str = new StringBuilder();
        StringBuilder str1 = new StringBuilder();

        List<String> wifinityOnAppliances = new ArrayList<>();

        int applianceSize = 0;
        if (GlobalApplication.applianceList != null) {
            applianceSize = GlobalApplication.applianceList.size();
        }

        RoomAppliance applianceData;
        StringBuilder harwareId = new StringBuilder();
        boolean flag;
        // add every hardware of this room that is not in the slave data yet
        for (int k = 0; k < applianceSize; k++) {
            applianceData = GlobalApplication.applianceList.get(k);

            if(harwareId.length() > 0)
                harwareId.delete(0,harwareId.length());

            if (applianceData.getHardwareId() != null && mr.getRoomId() != null &&
                    applianceData.getRoomId() != null && mr.getRoomId().equals(applianceData.getRoomId())) {
                int tempSize = 0;
                if(temp != null)
                    tempSize = temp.size();
                flag = false;
                harwareId.append(applianceData.getHardwareId());
                for (int i = 0; i < tempSize; i++) {
                    // Matched by prefix, so an existing entry for this hardware id stops it from
                    // being added again, including one added earlier in this loop.
                    if (temp.get(i).startsWith(harwareId.toString())) {
                        flag = true;

                        break;
                    }
                }

                // Hardware ids starting with "CL" are never added; an added entry has no digits,
                // so all of its appliances end up in the complement.
                if ((!flag) && !harwareId.toString().startsWith("CL")) {
                    if(temp == null)
                        temp = new ArrayList<>();
                    temp.add(harwareId + "/");
                }
            }
        }

        int tempSize = 0;

        if (temp != null)
            tempSize = temp.size();

        // Turning on.
        if (!mr.isState()) {
            for (int i = 0; i < tempSize; i++) {
                str.delete(0, str.length());
                str1.delete(0, str1.length());

                str = getStrApplianceToON(temp.get(i));
                String manageSwitch;
                // The hardware id is everything before the first "/"; an entry with no "/" makes
                // substring throw, and modeOnAction's catch reports it.
                manageSwitch = temp.get(i).substring(0, temp.get(i).indexOf("/"));

                // The characters at positions 1–2 of the entry give how many appliances the
                // hardware has; "A04/1/3" gives 4, so the off digits are "02".
                str1 = getStrApplianceToOFF(str, Integer.parseInt(temp.get(i).substring(1, 3)));
                StringBuilder saveToFirebase = new StringBuilder();
                saveToFirebase.append(manageSwitch);

                RoomAppliance appData;

                // Records the currently switched-on appliance ids on this hardware; for example,
                // ids 2 and 5 on "A04" are saved as "A04/2/5".
                for (int j = 0; j <applianceSize ; j++) {
                    appData = GlobalApplication.applianceList.get(j);
                    if(appData.isState() && appData.getHardwareId() != null && appData.getHardwareId().equals(manageSwitch)){
                        saveToFirebase.append("/");
                        saveToFirebase.append(appData.getId());
                    }
                }
                wifinityOnAppliances.add(saveToFirebase.toString());
                StringBuilder mqttMsg = new StringBuilder();
                // For "A04/1/3" and mode id "5", this builds "E012023" + "13" + "a" + "02" +
                // "0F5_".
                mqttMsg.append("E012").append("02").append(3).append(str).append("a").append(str1).append("0F").append(mr.getModeId()).append("_");
                sendMsgToWifinityDevices(manageSwitch, mqttMsg.toString());
            }

            // Saved only when at least one entry exists, so the turn-off path can read it back.
            if(wifinityOnAppliances.size() > 0 ) {
                GlobalApplication.firebaseRef.child("mode")
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("modeDetails")
                        .child(mr.getModeId()).child("wifinitySlaveOffAppliances").setValue(wifinityOnAppliances);
            }

        } else {
            StringBuilder strng = new StringBuilder();
            StringBuilder strAppOnIds = new StringBuilder();
            StringBuilder strAppOffIds = new StringBuilder();
            int onappSize = 0 , offAppSize = 0;
            List<String> wifinityOffAppliances;

            List<String> wifinityAppliances = temp;
            if(wifinityAppliances != null)
                onappSize = wifinityAppliances.size();

            if(mr.getWifinitySlaveOffAppliances() != null)
                offAppSize = mr.getWifinitySlaveOffAppliances().size();

            List<String> lst;
            for (int i = 0; i < onappSize; i++) {

                strAppOnIds.setLength(0);
                strAppOffIds.setLength(0);
                wifinityOffAppliances = mr.getWifinitySlaveOffAppliances();

                lst = Arrays.asList(wifinityAppliances.get(i).split("/"));
                strng.delete(0, strng.length());

                // Takes the first saved entry whose prefix matches this hardware id; if none
                // matches, strng stays empty and every digit falls into the off group.
                for (int k = 0; k <offAppSize  ; k++) {
                    if (wifinityOffAppliances.get(k).startsWith(lst.get(0))) {
                        strng.append(wifinityOffAppliances.get(k));
                        break;
                    }
                }

                // Strips the hardware id, leaving only the saved appliance digits.
                strng = getStrApplianceToON(strng.toString());

                strAppOnIds.append("");
                strAppOffIds.append("");

                strAppOnIds.append(strng);
                strAppOffIds.append(getStrApplianceToOFF(strng, Integer.parseInt(wifinityAppliances.get(i).substring(1, 3))));

                StringBuilder  mqttMsg = new StringBuilder();
                // Here the complement comes before "b" and the saved ids after it; saved "A04/1/3"
                // gives "E012023" + "02" + "b" + "13" + "0F5_".
                mqttMsg.append("E012").append("02").append(3).append(strAppOffIds.toString()).append("b").append(strAppOnIds.toString()).append("0F").append(mr.getModeId()).append("_");
                sendMsgToWifinityDevices(wifinityAppliances.get(i).substring(0, wifinityAppliances.get(i).indexOf("/")), mqttMsg.toString());
            }
        }
    }

    /**
     * Null ids, null commands and empty commands are ignored.
     */
    public void sendMsgToWifinityDevices(final String harwareId, final String cmd) {
        Log.i("MoodActivity", "--- : harwareId"+harwareId+"....cmd : "+cmd);
        if (harwareId != null && cmd != null && !cmd.equals("")) {
            GlobalApplication.firebaseRef.child("wifinityMessage").child(uid+"_"+harwareId).child("message").setValue(cmd);
            // Written right after the command to the same node, so the node ends holding "aa".
            GlobalApplication.firebaseRef.child("wifinityMessage").child(uid+"_"+harwareId).child("message").setValue("aa");
        }
    }

    /**
     * Takes comma-separated pairs of a slave digit and an appliance digit and buckets the
     * appliance digits by slave.
     */
    public void getSlaveWiseAppliances(final String strOnAppliance, final String strOffAppliance) {

        try {

            slaveWiseOnApplianceList = new ArrayList<>(9);
            slaveWiseOffApplianceList = new ArrayList<>(9);

            for (int i = 0; i < 9; i++) {
                ArrayList<String> tempOnList = new ArrayList<>(5);
                ArrayList<String> tempOffList = new ArrayList<>(5);

                slaveWiseOnApplianceList.add(tempOnList);
                slaveWiseOffApplianceList.add(tempOffList);
            }

            // split drops trailing empty strings, so "12,21," gives two entries and "" gives one
            // empty entry, which the length check ignores.
            String[] strOnApp = strOnAppliance.split(",");
            String[] strOffApp = strOffAppliance.split(",");

            // each entry is a slave digit followed by an appliance digit
            for (String s : strOffApp) {
                if (s.length() == 2) {
                    // A slave digit of 0, or a character that is not 1–9, gives an index outside
                    // the nine buckets; that throws, the catch shows a toast, and the entries
                    // after it are not bucketed. For example, "23" adds "3" to bucket 1.
                    slaveWiseOffApplianceList.get(Character.getNumericValue(s.charAt(0)) - 1).add("" + s.charAt(1));
                }
            }

            for (String s : strOnApp) {
                if (s.length() == 2) {
                    slaveWiseOnApplianceList.get(Character.getNumericValue(s.charAt(0)) - 1).add("" + s.charAt(1));
                }
            }

        } catch (Exception e) {
            Toast.makeText(context, "getSlaveWiseAppliances : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Binds a live list of the user's moods whose roomId equals selectedRoomId; a null room id is
     * searched as the text "null".
     */
    private void setNewUpModeUI() {

        try {
            Query lastQuery = localRef.child("mode")
                    .child(GlobalApplication.mAuth.getCurrentUser().getUid())
                    .child("modeDetails").orderByChild("roomId").equalTo(selectedRoomId + "");

            FirebaseRecyclerOptions<ModeDetails> options = new FirebaseRecyclerOptions.Builder<ModeDetails>()
                    .setQuery(lastQuery, ModeDetails.class)
                    .build();

            cAdapter = new FirebaseRecyclerAdapter<ModeDetails, SceneHolder>(options) {

                @Override
                @NonNull
                public SceneHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_list_item1, parent, false);
                    return new SceneHolder(view);
                }

                @Override
                protected void onBindViewHolder(@NonNull SceneHolder holder, int position, @NonNull ModeDetails model) {
                    try {
                        // The first bound row closes the loader started in onCreate.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if(holder != null && model != null) {
                            holder.sceneNameTV.setText(CommonMethods.convertToFirstCapital(model.getMoodName()));
                            holder.timeTV.setVisibility(View.GONE);
                            // Mood rows reuse the scene layout, so the time and weekday views are
                            // hidden.
                            holder.scene_days_LL.setVisibility(View.GONE);

                            try {
                                holder.lCountTV.setText(model.getLightCount() + "");
                                holder.cCountTV.setText(model.getCurtainCount() + "");
                                holder.rCountTV.setText(model.getRemoteCount() + "");
                            } catch (Exception e) {
                                Log.d(TAG, "Eception L : " + e.getMessage());
                            }


                            if (model.isState()) {
                                holder.sceneStatusIV.setImageResource(R.drawable.mn_mood_on);
                                holder.sceneOperationIV.setImageResource(R.drawable.mn_switch_on);
                            } else {
                                holder.sceneStatusIV.setImageResource(R.drawable.mn_mood_off);
                                holder.sceneOperationIV.setImageResource(R.drawable.mn_switch_off);
                            }

                            holder.sceneOperationIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Acts only for a signed-in user whose uid differs from one
                                    // fixed id.
                                    if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

                                        if (dialog != null && !dialog.isShowing()) {
                                            dialog.show();
                                        }

                                        // Uses the model captured at bind time, which is also the
                                        // value the switch icon showed.
                                        modeOnAction(model);
                                    }
                                }
                            });

                            holder.dots_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PopupMenu popup = new PopupMenu(context, view);

                                    MenuInflater inflater = popup.getMenuInflater();
                                    inflater.inflate(R.menu.mood_menu, popup.getMenu());

                                    popup.show();

                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {

                                            switch (item.getItemId()) {
                                                case R.id.edit:
                                                    i = new Intent(context, AddMoodActivity.class);
                                                    i.putExtra(GlobalApplication.SCHEDULAR_UPDATE_FLAG, true);
                                                    // The whole mood is passed as an extra with the
                                                    // update flag true, so the editor opens it for
                                                    // change and not as a new mood.
                                                    i.putExtra(GlobalApplication.MOOD_UPDATE_DATA, model);

                                                    startActivity(i);

                                                    return true;

                                                case R.id.delete:
                                                    getDialog(model.getModeId(), model.getMoodName()).show();
                                                    return true;

                                                case R.id.view:
                                                    // Opens the details dialog only when there is
                                                    // non-empty detail text.
                                                    if (model.getApplianceDetails() != null && !model.getApplianceDetails().equals("")) {
                                                        getDialog1(model.getApplianceDetails()).show();
                                                    }

                                                    return true;
                                                default:
                                                    return false;
                                            }
                                        }
                                    });

                                }
                            });
                        }
                    }catch (Exception e){
                    }

                }

                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                    try {
                        if (!isFirst)
                            isFirst = true;

                        // Gives the add button's callback a fallback id equal to the current row
                        // count.
                        modeId = getItemCount();
                        if (getItemCount() == 0) {
                            // The empty-list message appears, and the loader closes, because no
                            // bind will happen.
                            msgTV.setVisibility(View.VISIBLE);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            msgTV.setVisibility(View.GONE);

                        }
                    } catch (Exception e) {
                        Log.d(TAG, "" + e.getMessage());
                    }
                }
            };

            LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(context);
            rvAppliance.addItemDecoration(dividerItemDecoration);
            rvAppliance.setLayoutManager(llm);
            rvAppliance.setItemAnimator(new DefaultItemAnimator());
            rvAppliance.setAdapter(cAdapter);

            // Also started in onStart, which runs after onCreate.
            cAdapter.startListening();
        }catch (Exception e){
        }
    }
    /**
     * Holds the views of one mood row; the weekday views are looked up but stay hidden by
     * onBindViewHolder.
     */
    public static class SceneHolder extends RecyclerView.ViewHolder {
        public TextView sceneNameTV, timeTV;
        public TextView sunTV, monTV, tueTv, wedTV, thusTV, friTV, satTV;
        public ImageView sceneStatusIV, sceneOperationIV, dots_iv;
        public LinearLayout scene_days_LL;
        public TextView lCountTV, rCountTV, cCountTV;

        public SceneHolder(View view) {
            super(view);

            if (view != null) {

                sceneNameTV = view.findViewById(R.id.app_name);

                lCountTV = view.findViewById(R.id.light_count_tv);
                cCountTV = view.findViewById(R.id.curtain_count_tv);
                rCountTV = view.findViewById(R.id.remote_count_tv);

                dots_iv = view.findViewById(R.id.dots_iv);
                scene_days_LL = view.findViewById(R.id.scene_days);
                timeTV = view.findViewById(R.id.scene_time);
                //days text view
                sunTV = view.findViewById(R.id.sun_tv);
                monTV = view.findViewById(R.id.mon_tv);
                tueTv = view.findViewById(R.id.tue_tv);
                wedTV = view.findViewById(R.id.wed_tv);
                thusTV = view.findViewById(R.id.thu_tv);
                friTV = view.findViewById(R.id.fri_tv);
                satTV = view.findViewById(R.id.sat_tv);

                sceneStatusIV = view.findViewById(R.id.app_image);
                sceneOperationIV = view.findViewById(R.id.switch2_IV);

            }
        }
    }

    /**
     * Shows the mood's detail text; OK only closes the dialog.
     */
    public Dialog getDialog1(final String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("View Mood");
        builder.setMessage("" + msg);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });

        return builder.create();
    }

    /**
     * Confirms deletion and then removes mode/uid/modeDetails/moodId; the live query removes the
     * row once the delete lands.
     */
    public Dialog getDialog(final String moodId, final String moodName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Mood  ");
        builder.setMessage("Would you like to Delete Mood " + moodName + " ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {

                    if (moodId != null) {
                        GlobalApplication.firebaseRef.child("mode").child(uid).child("modeDetails").child("" + moodId).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Completion is reported as a toast either way, with the exception
                                // text on failure.
                                if (task.isSuccessful()) {
                                    Toast.makeText(context, "Done", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Exception : " + task.getException(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                } catch (Exception e) {
                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    //write the message to the mqtt node in firebase
    public void sendMessage(String msg) {
        try {
            // Exceptions are swallowed; only a successful write is logged.
            localRef.child("mqtt").child(uid).child("applianceData").child("message").setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i("mood", "message = true");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // cAdapter is still null when setup threw in onCreate.
        if (cAdapter != null)
            cAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (cAdapter != null)
            cAdapter.stopListening();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, not only for the home button.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (dialogUtil != null) {
            dialogUtil = null;
        }

        // Detaches the prune listener attached in removeIncompleteMoods, which would otherwise
        // keep running after the screen is gone.
        if (moodRef != null && moodListener != null) {
            moodRef.removeEventListener(moodListener);
        }

        if (slaveWiseOffApplianceList != null) {
            slaveWiseOffApplianceList = null;
        }

        if (slaveWiseOnApplianceList != null) {
            slaveWiseOnApplianceList = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the removals in onPause, so callbacks arrive only while the screen is in the
        // foreground.
        GlobalApplication.checkTabConnection.addListener(this);
        GlobalApplication.checkInternetConnections.addListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalApplication.checkTabConnection.removeListener(this);
        GlobalApplication.checkInternetConnections.removeListener(this);
    }

    @Override
    public void internetConnectionStatus(final boolean isMobileConnected) {
        // Connection callbacks may come off the main thread, so all view changes are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Enables or disables the room layout to match connectivity.
                OffLineModeSnackbarListener.disableEnableView(isMobileConnected, roomRootLayout);

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (isMobileConnected) {
                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                } else {

                    // When offline, the master snackbar is hidden first so only the no-internet
                    // snackbar is shown.
                    if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()) {
                        tabOfflineSnackBar.dismiss();
                    }

                    if (offlineModeSnackBar != null && !offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.show();
                    }
                }
            }
        });
    }

    @Override
    public void tabConnectionStatus(boolean isConnected) {
    }


}
