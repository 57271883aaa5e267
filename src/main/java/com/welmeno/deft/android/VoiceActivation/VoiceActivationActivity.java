/*
 * Runs a speech-command screen that turns recognized phrases into home-automation actions:
 * switching appliances, setting dim levels, reading energy use, toggling moods and moving
 * curtains. onCreate attaches Firebase listeners that fill the room, appliance, mood and curtain
 * lists and rebuild the keyword lists from them. It then adds fixed state and level keywords and
 * opens the speech recognizer. onActivityResult passes every recognized alternative to
 * VoiceActions, which matches words against the keyword lists and sends commands through
 * DEFTMessageUtil, sendMessage or modeOnAction, answering aloud through speakOut. The keyword and
 * model lists are shared between the asynchronous listeners and the recognizer handler, so a
 * command spoken before data arrives finds no matches.
 */
package com.welmeno.deft.android.VoiceActivation;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DEFTMessageUtil;
import com.welmeno.deft.android.helperClasses.DisjointIgnoreCase;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.CurtainDetails;
import com.welmeno.deft.android.model.ModeDetails;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.model.RoomDetails;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements both connection listener interfaces so the shared checkers in GlobalApplication can
 * report master-tab and internet status to this screen; it is registered with them only between
 * onResume and onPause.
 */
public class VoiceActivationActivity extends Activity implements CheckTabConnection.TabConnectionListener,
        CheckInternetConnections.InternetConnectionListener {


    /**
     * Request code for the speech recognizer; onActivityResult handles only results tagged with
     * this value, and any other code goes straight to the superclass.
     */
    private static final int REQUEST_CODE = 1234;
    private static final int REQUEST_CODE_FINAL = 9876;
    //Uid of the account that works on the app-wide appliance list
    private static final String GLOBAL_CUSTOMER_UID = "0U4V3BjAttXSsM8Vu5HIPlhzKJu1";

    /**
     * Replaced by a fresh engine on every speakOut call, so only the most recent instance is kept
     * here.
     */
    TextToSpeech textToSpeech;
    int position = 0;
    /**
     * Holds the latest recognizer alternatives in the order the recognizer returned them.
     */
    ArrayList<String> text;
    /**
     * Empty until the single read in GetCustomerName completes, so prompts and replies made before
     * then start with an empty name.
     */
    String customerName = "";
    /**
     * Keyword vocabularies matched against spoken words. Room names are stored lowercase.
     * Appliance, curtain and mood names keep their stored case and are lowercased at match time
     * through DisjointIgnoreCase.lowercased. The fixed state and level lists are used with
     * retainAll as they are, so they must hold lowercase strings.
     */
    Collection<String> keywordRoomList = new ArrayList<>(), keywordStateList = new ArrayList<>(), keywordLevelList = new ArrayList<>(), keywordApplianceList = new ArrayList<>(), keywordCurtainList = new ArrayList<>(), keywordMoodList = new ArrayList<>();
    /**
     * Utterance parameters for the silence queued after each spoken reply; rebuilt on every
     * speakOut call.
     */
    private HashMap<String, String> myHashMap;
    /**
     * Both are built once in onCreate with indefinite length; only the connection callbacks show
     * or hide them.
     */
    private Snackbar tabOfflineSnackBar, offlineModeSnackBar;
    private RelativeLayout relativeLayout;
    /**
     * Each reference is kept so onDestroy can detach the persistent listener from the same node it
     * was added to.
     */
    private DatabaseReference roomsRef,applianceRef,curtainRef,moodRef;
    private ValueEventListener roomsValueEventListener,applianceValueEventListener,curtainEventListener,moodEventListener;
    /**
     * Local copies of the Firebase data. Each listener clears and refills its list on a change,
     * and onDestroy sets the list to null.
     */
    private List<RoomDetails> roomList;
    private List<RoomAppliance> appliances;
    private List<CurtainDetails> curtains;
    private List<ModeDetails> moods;
    private String TAG = VoiceActivationActivity.class.getSimpleName();

    //Fields for generating data
    private DEFTMessageUtil applianceUtil = new DEFTMessageUtil();
    /**
     * Four inner lists, one per slave number 1 to 4 at index slave minus 1. Each holds
     * one-character appliance ids, and getSlaveWiseAppliances rebuilds both lists for every mood
     * command.
     */
    private ArrayList<ArrayList<String>> slaveWiseOnApplianceList;
    private ArrayList<ArrayList<String>> slaveWiseOffApplianceList;
    /**
     * Root database reference copied from GlobalApplication.firebaseRef in onCreate; the mood,
     * curtain and room paths and the message writes hang off it.
     */
    public DatabaseReference localRef;
    /**
     * Set in onCreate only when a user is signed in; sendMessage and sendMsgToWifinityDevices read
     * it only behind a signed-in check.
     */
    String uid;

    /**
     * The tap-to-talk button; each tap spins it and launches the recognizer again.
     */
    ImageButton Start ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed, so a failure part way through leaves
        // the later steps, such as the click listener, unset.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.voice_activation);
            // Loaded before the click listener is created so the anonymous class can capture it
            // and replay it on each tap.
            Animation anim_rotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
            //Get database reference
            localRef = GlobalApplication.firebaseRef;
            Start = (ImageButton) findViewById(R.id.start_reg);
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            }

            relativeLayout = (RelativeLayout) findViewById(R.id.root_layout);
            // Both snackbars are created once against the root layout and reused;
            // tabConnectionStatus and internetConnectionStatus decide which one is visible.
            tabOfflineSnackBar = Snackbar.make(relativeLayout, " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);
            offlineModeSnackBar = Snackbar.make(relativeLayout, "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);

            //Call all events for add into list
            GetCustomerName();
            // These only attach listeners; the lists and keywords fill in later, when Firebase
            // delivers each snapshot.
            GetRoomList();
            GetApplianceList();
            GetMoodList();

            GetCurtainList();
            // SetStateKeywords also fills the level keywords and ends by calling CallVoiceIntent.
            // The recognizer therefore opens as soon as the screen is created, usually before the
            // listeners above have delivered rooms or appliances.
            SetStateKeywords();

            Start.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    v.startAnimation(anim_rotate);
                    // Same launch as CallVoiceIntent: the recognizer is started only with an
                    // active network; without one a Toast is shown instead.
                    if(isConnected())
                    {
                        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
                        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi " + customerName + " What can I do for you ? ");
                        // The result comes back to onActivityResult tagged with REQUEST_CODE.
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Please Connect to Internet",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            Log.i(TAG, "" + e.getStackTrace());
        }
    }

    /**
     * Reads the user's userdetials node once. Every child whose reference string contains 'name'
     * overwrites customerName, so with several such children the last one in iteration order wins.
     * The nested checks make the method do nothing when no user is signed in, and read errors are
     * ignored.
     */
    private void GetCustomerName() {

        try {
            if (GlobalApplication.mAuth != null) {
                if (GlobalApplication.mAuth.getCurrentUser() != null) {
                    if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {

                        // A single-value read, so a change to the name while the screen is open is
                        // not picked up.
                        GlobalApplication.firebaseRef.child("userdetials").child(GlobalApplication.mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    // toString on a reference gives its full location, not just
                                    // the child key, so the 'name' test runs on the whole path.
                                    final String disName = ds.getRef().toString();
                                    if (disName.contains("name")) {
                                        customerName = ds.getValue(String.class);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Launches the free-form recognizer with the default locale and a greeting prompt; it is
     * reached at startup through SetLevelKeywords. Without an active network it only shows a
     * Toast.
     */
    private void CallVoiceIntent() {
        try {
            if(isConnected())
            {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi " + customerName + " What can I do for you ? ");
                startActivityForResult(intent, REQUEST_CODE);
            }
            else
            {
                Toast.makeText(getApplicationContext(), "Please Connect to Internet",
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Attaches a persistent listener to the user's modeDetails node. Every change rebuilds moods
     * from the children and then refreshes the mood keywords. When the node does not exist, moods
     * is left empty and so are the keywords. The listener is kept in moodEventListener so
     * onDestroy can detach it.
     */
    private void GetMoodList() {
        try {
            if (GlobalApplication.mAuth.getCurrentUser() != null) {
                //Get mood Data from the firebase
                moodRef = localRef.child("mode").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("modeDetails");

                moodEventListener = moodRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (moods == null) {
                            moods = new ArrayList<>();
                        } else {
                            moods.clear();
                        }

                        if (dataSnapshot.exists()) {
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                if (ds.exists()) {
                                    ModeDetails modeDetail = ds.getValue(ModeDetails.class);
                                    moods.add(modeDetail);
                                }
                            }
                        }
                        SetMoodKeywords();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getStackTrace());
        }
    }

    /**
     * Chooses where appliances come from. With no signed-in user, or for the GLOBAL_CUSTOMER_UID
     * account, it uses GlobalApplication.applianceList directly. Otherwise it listens to the
     * user's ApplianceDetails node and rebuilds the list on each change. Either way
     * SetApplianceKeywords runs once the list is set.
     */
    private void GetApplianceList() {
        try {
            // The null check comes first, so uid.equals is reached only when a user is signed in
            // and onCreate has set uid.
            if (FirebaseAuth.getInstance().getCurrentUser() == null || uid.equals(GLOBAL_CUSTOMER_UID)) {

                if (appliances == null) {
                    appliances = new ArrayList<RoomAppliance>();
                } else {
                    appliances.clear();
                }
                // From here on appliances and GlobalApplication.applianceList are the same list
                // object, so a change to one shows in the other.
                appliances = GlobalApplication.applianceList;
                SetApplianceKeywords();

            } else {
                if (GlobalApplication.mAuth.getCurrentUser() != null) {
                    applianceRef = GlobalApplication.firebaseRef.child("ApplianceDetails").child(GlobalApplication.mAuth.getCurrentUser().getUid());

                    applianceValueEventListener = applianceRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (appliances == null) {
                                appliances = new ArrayList<>();
                            } else {
                                appliances.clear();
                            }

                            // An absent node leaves appliances empty, and the keywords are still
                            // refreshed below.
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                    if (ds.exists()) {
                                        RoomAppliance applianceDetail = ds.getValue(RoomAppliance.class);
                                        appliances.add(applianceDetail);
                                    }
                                }
                            }
                            SetApplianceKeywords();
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.i(TAG, "" + databaseError.getMessage());
                        }
                    });


                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getStackTrace());
        }
    }

    /**
     * Listens to the user's curtainDetails node. Only when the node exists is curtains cleared,
     * refilled with its non-null entries and turned into curtain keywords, so a node that
     * disappears leaves the earlier curtains and keywords in place.
     */
    private void GetCurtainList() {
        try {

            if (GlobalApplication.mAuth.getCurrentUser() != null) {
                //Get curtain Data from the firebase
                curtainRef = localRef.child("MqttCurtain").child(uid).child("curtainDetails");

                curtainEventListener = curtainRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {

                            if (curtains == null) {
                                curtains = new ArrayList<>();
                            } else {
                                curtains.clear();
                            }
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {

                                if (ds.exists()) {
                                    CurtainDetails curtainDetails = ds.getValue(CurtainDetails.class);
                                    if (curtainDetails != null) {
                                        curtains.add(curtainDetails);
                                    }
                                }
                            }

                            setCurtainKeyword();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getMessage());
        }

    }

    /**
     * Rebuilds keywordCurtainList from the curtain names, skipping null names. Names keep their
     * case; VoiceActions lowercases them before matching.
     */
    private void setCurtainKeyword() {


        if (keywordCurtainList == null) {
            keywordCurtainList = new ArrayList<>();
        } else
            keywordCurtainList.clear();

        if (curtains != null && curtains.size() != 0) {

            for (int i = 0; i < curtains.size(); i++) {

                if (curtains.get(i).getCurtainName() != null) {
                    keywordCurtainList.add(curtains.get(i).getCurtainName());
                }

            }
        }
    }

    /**
     * Listens to the user's roomdetails node and rebuilds roomList on each change. It reads
     * roomType, roomName and roomId from every child except those whose path contains 'globalOff',
     * then refreshes the room keywords. A missing node yields an empty roomList and an empty room
     * keyword list.
     */
    private void GetRoomList() {
        try {
            if (GlobalApplication.mAuth.getCurrentUser() != null) {
                roomsRef = localRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails");

                roomsValueEventListener = roomsRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (roomList == null) {
                            roomList = new ArrayList<RoomDetails>();
                        }
                        roomList.clear();

                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            // The test runs on the full reference path, so any child whose
                            // location contains 'globalOff' is skipped.
                            if (!ds.getRef().toString().contains("globalOff")) {
                                if (GlobalApplication.mAuth != null) {
                                    if (GlobalApplication.mAuth.getCurrentUser() != null) {
                                        if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                                            String rType = ds.child("roomType").getValue(String.class);
                                            String rName = ds.child("roomName").getValue(String.class);
                                            String rId = ds.child("roomId").getValue(String.class);
                                            // The constructor takes name, type, id, which differs
                                            // from the order the fields are read in.
                                            RoomDetails rdetail = new RoomDetails(rName, rType, rId);
                                            roomList.add(rdetail);
                                        }
                                    }
                                }
                            }

                        }

                        SetRoomKeywords();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        System.out.println("The read failed: " + databaseError.getMessage());
                    }


                });
            }
        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getStackTrace());
        }
    }

    /**
     * Rebuilds keywordMoodList from the mood names, as stored; VoiceActions lowercases the list
     * before matching. Only the mood listener calls this, on every change.
     */
    private void SetMoodKeywords() {

        try {
            keywordMoodList.clear();
            for (int mood = 0; mood < moods.size(); mood++) {
                keywordMoodList.add(moods.get(mood).getMoodName());
            }

        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getStackTrace());
        }
    }

    /**
     * Replaces keywordRoomList with a new list of lowercased room names so VoiceActions can
     * compare its lowercased spoken words directly. Null names are skipped.
     */
    private void SetRoomKeywords() {

        try {

            keywordRoomList = new ArrayList<>();

            if (roomList != null && roomList.size() != 0) {
                for (int room = 0; room < roomList.size(); room++) {

                    if (roomList.get(room).getRoomName() != null) {
                        keywordRoomList.add(roomList.get(room).getRoomName().toLowerCase());
                    }
                }
            }

        } catch (Exception e) {
            Log.i(TAG, "" + e.getStackTrace());
        }
    }

    /**
     * Builds a new appliance keyword list only when appliances has entries; with a null or empty
     * list the earlier keywords stay. Names keep their case, and matching lowercases them.
     */
    private void SetApplianceKeywords() {

        try {
            if (appliances != null && appliances.size() != 0) {
                keywordApplianceList = new ArrayList<>();
                for (int appliance = 0; appliance < appliances.size(); appliance++) {
                    if (appliances != null && appliances.get(appliance) != null && appliances.get(appliance).getApplianceName() != null) {
                        keywordApplianceList.add(appliances.get(appliance).getApplianceName());
                    }
                }
            }

        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getStackTrace());
        }
    }

    /**
     * Adds the fixed switching words, including 'of', which VoiceActions treats like 'off', then
     * chains to SetLevelKeywords. onCreate calls it once; a second call would add each word again.
     */
    private void SetStateKeywords() {

        try {

            if (keywordStateList == null) {
                keywordStateList = new ArrayList<>();
            }

            keywordStateList.add("on");
            keywordStateList.add("off");
            keywordStateList.add("of");
            keywordStateList.add("open");
            keywordStateList.add("close");
            SetLevelKeywords();

        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getStackTrace());
        }
    }

    /**
     * Adds the spoken levels '1' to '5' used by the 'level' command, then opens the recognizer
     * through CallVoiceIntent, which is why the first prompt appears without a tap.
     */
    private void SetLevelKeywords() {

        if (keywordLevelList == null) {
            keywordLevelList = new ArrayList<>();
        }

        keywordLevelList.add("1");
        keywordLevelList.add("2");
        keywordLevelList.add("3");
        keywordLevelList.add("4");
        keywordLevelList.add("5");
        CallVoiceIntent();
    }

    /**
     * True only when an active network exists, is available and is connected. If looking up the
     * connectivity service throws, info stays null and the method reports no connection.
     */
    public boolean isConnected() {
        NetworkInfo info = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getStackTrace());
        }
        return (info != null && info.isAvailable() && info.isConnected());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results for REQUEST_CODE are handled; every other result goes straight
        // to the superclass below.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK)

            {
                try {
                    // The recognizer returns several alternatives for one utterance, best guess
                    // first; all of them are kept.
                    text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // Records in position the first alternative that holds a room word, a state
                    // word and an appliance word. VoiceActions still receives the whole list and
                    // does its own search.
                    for (int i = 0; i < text.size(); i++) {

                        String[] splited2 = text.get(i).split(" ");
                        List<String> list = new ArrayList<String>(Arrays.asList(splited2));
                        if (!DisjointIgnoreCase.disjointIgnoreCase(list, keywordRoomList) && !DisjointIgnoreCase.disjointIgnoreCase(list, keywordStateList) && !DisjointIgnoreCase.disjointIgnoreCase(list, keywordApplianceList)) {
                            position = i;
                            break;
                        }
                    }

                    VoiceActions(text);

                } catch (Exception ex) {
                    Log.i(TAG, "" + ex.getStackTrace());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes a device message to the user's mqtt applianceData message node and then writes 'aa'
     * to the same node. Nothing is sent when no user is signed in or the account is
     * GLOBAL_CUSTOMER_UID. modeOnAction uses it to send 'x', the mood message and 'y' in that
     * order.
     */
    private void sendMessage(String message) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !uid.equals(GLOBAL_CUSTOMER_UID)) {
            Log.d("Message ", "mmsg : " + message);
            localRef.child("mqtt").child(uid).child("applianceData").child("message").setValue(message).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task != null) {
                        if (task.isSuccessful()) {

                        }
                    }
                }
            });
            localRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").child("message").setValue("aa");
        }
    }

    /**
     * Applies an on/off request to one appliance; VoiceActions passes 2 for 'on' and 1 for 'off'.
     * With no user or the GLOBAL_CUSTOMER_UID account, 2 sets the state flag to true and the model
     * is written back through updateGlobalAppApplianceData. For other accounts, 2 sets the flag to
     * false and 1 sets it to true, and only when the appliance has a hardware id.
     * DEFTMessageUtil.getAppliaceCommand then builds the command from it, and a null command sends
     * nothing.
     */
    private void UpdateFirebase(RoomAppliance roomAppliance, int state) {
        try {
            String applianceCommand;
            // Created again here because onDestroy sets applianceUtil to null.
            if (applianceUtil == null) {
                applianceUtil = new DEFTMessageUtil();
            }

            if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid().equals(GLOBAL_CUSTOMER_UID)) {
                if (state == 2) {
                    roomAppliance.setState(true);
                } else {
                    roomAppliance.setState(false);
                }
                applianceUtil.updateGlobalAppApplianceData(roomAppliance);
            } else {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    if (roomAppliance.getHardwareId() != null) {
                        if (state == 2) {
                            roomAppliance.setState(false);
                        } else {
                            roomAppliance.setState(true);
                        }
                    }
                    applianceCommand = applianceUtil.getAppliaceCommand(roomAppliance);
                    if (applianceCommand != null) {
                        applianceUtil.sendMessage(null, applianceCommand, roomAppliance);
                    }
                }
            }
        } catch (Exception e) {

            Log.i("", "" + e.getStackTrace());
        }
    }

    /**
     * Sets a spoken level on a dimmable appliance. With no user or the GLOBAL_CUSTOMER_UID account
     * it stores the parsed level on the model and writes it back; a non-numeric level throws and
     * is logged. For other accounts a command is built and sent only when the appliance is on.
     */
    private void UpdateFirebaseDimmable(RoomDetails roomDetails, RoomAppliance roomAppliance, String level) {

        try {
            String applianceCommand;

            if (applianceUtil == null) {
                applianceUtil = new DEFTMessageUtil();
            }
            if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid().equals(GLOBAL_CUSTOMER_UID)) {

                roomAppliance.setDimableValue(Integer.parseInt(level));
                applianceUtil.updateGlobalAppApplianceData(roomAppliance);
            } else {
                if (roomAppliance.isState()) {
                    if (roomAppliance.isDimmable()) {
                        // Command layout: fixed prefix, room id, slave id, appliance id, a
                        // two-character marker chosen by isDimmable, the level, then a fixed
                        // suffix. Example: room '1', slave '2', id '3', level '4' gives
                        // 'C01212321400000F'.
                        applianceCommand = "C012" + roomAppliance.getRoomId() + roomAppliance.getSlaveId()
                                + roomAppliance.getId() + "21" + level + "00000F";
                    } else {
                        applianceCommand = "C012" + roomAppliance.getRoomId() + roomAppliance.getSlaveId()
                                + roomAppliance.getId() + "20" + level + "00000F";
                    }

                    applianceUtil.sendMessage(null, applianceCommand, roomAppliance);
                }
            }
        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getStackTrace());
        }
    }

    /**
     * Creates a new TextToSpeech engine for every message and speaks once that engine reports
     * ready. stop clears anything queued on it, the message is queued, and then one second of
     * silence is queued under the 'Done' utterance id.
     */
    public void speakOut(final String message) {
        try {

            myHashMap = new HashMap<String, String>();
            myHashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");

            final TextToSpeech[] engine = new TextToSpeech[1];
            engine[0] = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    engine[0].stop();
                    engine[0].speak(message, TextToSpeech.QUEUE_ADD, null);
                    engine[0].playSilence(1000, TextToSpeech.QUEUE_ADD, myHashMap);
                }
            });
            engine[0].setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    if ("Done".equals(utteranceId)) {
                        engine[0].shutdown();
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    engine[0].shutdown();
                }
            });
            textToSpeech = engine[0];

        } catch (Exception ex) {
            Log.i(TAG, "" + ex.getStackTrace());
        }
    }

    /**
     * Walks the recognizer alternatives in order and acts on the first one that fits a command.
     * Each phrase is split on spaces and lowercased before matching. The branch is chosen by
     * keyword: 'increase', 'decrease' or 'level' first, then 'energy', 'mood' and 'curtain', and
     * last a plain switch command that needs a room, a state and an appliance word. Any exception,
     * such as reading index 0 of an empty match list, ends the method with a Toast.
     */
    private void VoiceActions(ArrayList<String> text) {
        //Set once a recognized result has been handled, otherwise the user is asked to repeat
        boolean isVoiceActivated = false;
        try {
            for (int i = 0; i < text.size(); i++) {
                String s = text.get(i);
                // Empty alternatives are skipped; splitting one would give a single empty word.
                if (s.equals("")) {
                    continue;
                }

                String[] voiceSplit = s.split(" ");
                List<String> wordList = new ArrayList<String>(Arrays.asList(voiceSplit));
                //convert ArrayList into lowerCase
                for (int j = 0, n = wordList.size(); j < n; j++) {
                    if (wordList.get(j) != null) {
                        wordList.set(j, wordList.get(j).toLowerCase());
                    }
                }

                //code for dim level change
                if (wordList.contains("increase") || wordList.contains("decrease") || wordList.contains("level")) {
                    // Dim commands need both a room word and an appliance word; if either is
                    // missing this alternative is dropped and the next one is tried.
                    if (DisjointIgnoreCase.disjointIgnoreCase(wordList, keywordRoomList) || DisjointIgnoreCase.disjointIgnoreCase(wordList, keywordApplianceList)) {
                        continue;
                    }

                    // Each retainAll runs on a copy of the spoken words and keeps only the words
                    // in the given vocabulary, in spoken order, so get(0) is the first room, level
                    // or appliance word that was said.
                    List<String> roomWordList = new ArrayList<String>(wordList);
                    List<String> newRoomList = DisjointIgnoreCase.lowercased(keywordRoomList);
                    roomWordList.retainAll(newRoomList);
                    List<String> levelWordList = new ArrayList<String>(wordList);
                    // keywordLevelList holds only '1' to '5', so a level recognized as a word such
                    // as 'three' does not match.
                    levelWordList.retainAll(keywordLevelList);
                    List<String> applianceWordList = new ArrayList<String>(wordList);
                    List<String> newKeyAppliance = DisjointIgnoreCase.lowercased(keywordApplianceList);
                    applianceWordList.retainAll(newKeyAppliance);
                    RoomDetails selectedRoom = new RoomDetails();

                    //find room for the room name we found.
                    for (int roomPosition = 0; roomPosition < roomList.size(); roomPosition++) {
                        if (roomList.get(roomPosition).getRoomName() != null
                                && roomList.get(roomPosition).getRoomName().toLowerCase().equals(roomWordList.get(0))) {
                            selectedRoom = roomList.get(roomPosition);
                        }
                    }
                    // Returns null when no appliance in this room has the spoken name; nothing
                    // below runs and the next alternative is tried.
                    RoomAppliance selectedAppliance = selectRoomApplianceFromData(selectedRoom, applianceWordList);

                    if (selectedAppliance != null) {
                        //dimmable feature
                        int recentProgress = 0;
                        if(selectedAppliance.isDimmable()){
                            recentProgress = selectedAppliance.getDimableValue();
                        }


                        // Only dimmable appliances of type 'Fan' or 'Light' take part; others
                        // leave this branch without speaking and the next alternative is tried.
                        if (selectedAppliance.isDimmable() && selectedAppliance.getApplianceType().equals("Fan")
                                || selectedAppliance.isDimmable() && selectedAppliance.getApplianceType().equals("Light")) {
                            if (wordList.contains("level")) {
                                if (selectedAppliance.isState() && selectedAppliance.isDimmable()) {
                                    if (levelWordList.size() > 0) {
                                        // The level passed is the first digit word spoken, and
                                        // UpdateFirebaseDimmable uses it as given.
                                        UpdateFirebaseDimmable(selectedRoom, selectedAppliance, levelWordList.get(0));
                                        speakOut(customerName + " The" + selectedAppliance.getApplianceName() + " has been turned to level " + levelWordList.get(0));
                                    } else {
                                        speakOut(customerName + " you didn't specify the level correctly. Please try again.");
                                    }
                                } else if (!selectedAppliance.isDimmable()) {
                                    speakOut(customerName + " the" + selectedAppliance.getApplianceName() + " is Not Dimmable. Please switch it on first.");
                                } else {
                                    speakOut(customerName + " the" + selectedAppliance.getApplianceName() + " is switched off. Please switch it on first.");
                                }
                                isVoiceActivated = true;
                                break;
                            } else if (wordList.contains("increase")) {
                                if (selectedAppliance.isState() && selectedAppliance.isDimmable()) {
                                    // 5 is the ceiling checked before either dim type is
                                    // considered.
                                    if (recentProgress != 5) {
                                        int newLevel = recentProgress + 1;
                                        //if dim type is RC or not set.
                                        if (selectedAppliance.getDimType() == null || selectedAppliance.getDimType().equals("RC") && recentProgress < 5) {
                                            selectedAppliance.setDimableValue(newLevel);
                                            UpdateFirebaseDimmable(selectedRoom, selectedAppliance, String.valueOf(newLevel));
                                        } else if(selectedAppliance.getDimType() != null && selectedAppliance.getDimType().equalsIgnoreCase("Triac") && recentProgress < 89){
                                            //if dim type is Triac.
                                            newLevel = recentProgress + 10;
                                            // Triac values move in steps of 10 while below 89, so
                                            // 40 becomes 50.
                                            selectedAppliance.setDimableValue(newLevel);
                                            UpdateFirebaseDimmable(selectedRoom, selectedAppliance, String.valueOf(newLevel));
                                        }

                                        speakOut(customerName + " The" + selectedAppliance.getApplianceName() + " has been turned to level " + newLevel);
                                    } else {
                                        speakOut(customerName + "The" + selectedAppliance.getApplianceName() + " has been turned to the highest level. It can't be increased more.");
                                        isVoiceActivated = true;
                                        // The search ends after this reply.
                                        break;
                                    }
                                } else if (!selectedAppliance.isDimmable()) {
                                    speakOut(customerName + " the" + selectedAppliance.getApplianceName() + " is Not Dimmable. Please switch it on first.");
                                } else {
                                    speakOut(customerName + " the" + selectedAppliance.getApplianceName() + " is switched off. Please switch it on first.");
                                }
                                isVoiceActivated = true;
                                break;
                            } else if (wordList.contains("decrease") && recentProgress != 1) {
                                if (selectedAppliance.isState() && selectedAppliance.isDimmable()) {
                                    //if dim type is RC or not set.
                                    if (selectedAppliance.getDimType() == null || selectedAppliance.getDimType().equals("RC") && recentProgress > 1) {
                                        int newLevel = recentProgress - 1;
                                        if(newLevel < selectedAppliance.getMinDimming()){
                                            speakOut(customerName + " The" + selectedAppliance.getApplianceName() + " is already on at minimum dim level");
                                            isVoiceActivated = true;
                                            break;
                                        }else {
                                            selectedAppliance.setDimableValue(newLevel);
                                            UpdateFirebaseDimmable(selectedRoom, selectedAppliance, String.valueOf(newLevel));
                                        }
                                        // recentProgress takes the applied value, and that is
                                        // the level the announcement below speaks.
                                        recentProgress = newLevel;
                                    }else if(selectedAppliance.getDimType() != null && selectedAppliance.getDimType().equalsIgnoreCase("Triac") && recentProgress > 20){
                                        //if dim type is Triac.
                                        int newLevel = recentProgress - 10;
                                        if(newLevel < selectedAppliance.getMinDimming()){
                                            speakOut(customerName + " The" + selectedAppliance.getApplianceName() + " is already on at minimum dim level");
                                            isVoiceActivated = true;
                                            break;
                                        }else {
                                            selectedAppliance.setDimableValue(newLevel);
                                            UpdateFirebaseDimmable(selectedRoom, selectedAppliance, String.valueOf(newLevel));
                                        }

                                        recentProgress = newLevel;
                                    } else {
                                        // No step was applied, so the announcement below reports
                                        // level 0.
                                        recentProgress = 0;
                                    }
                                    speakOut(customerName + " The" + selectedAppliance.getApplianceName() + " has been turned to level " + recentProgress);
                                } else if (!selectedAppliance.isDimmable()) {
                                    speakOut(customerName + " the" + selectedAppliance.getApplianceName() + " is Not Dimmable. Please switch it on first.");
                                } else {
                                    speakOut(customerName + " the" + selectedAppliance.getApplianceName() + " is switched off. Please switch it on first.");
                                }
                                isVoiceActivated = true;
                                break;
                            }
                        }
                    }
                }else if (wordList.contains("energy")) {
                    //code for energy reading
                    List<String> roomWordList = new ArrayList<String>(wordList);
                    List<String> newRoomList = DisjointIgnoreCase.lowercased(keywordRoomList);
                    roomWordList.retainAll(newRoomList);
                    List<String> newWordList = new ArrayList<String>(wordList);
                    newWordList.retainAll(keywordLevelList);
                    List<String> applianceWordList = new ArrayList<String>(wordList);
                    List<String> newKeyAppliance = DisjointIgnoreCase.lowercased(keywordApplianceList);
                    applianceWordList.retainAll(newKeyAppliance);
                    RoomDetails selectedRoom = new RoomDetails();
                    RoomAppliance selectedAppliance = new RoomAppliance();
                    // Room and appliance lookups here keep the last match, and the appliance
                    // search reads appliances directly instead of going through
                    // selectRoomApplianceFromData.
                    for (int roomPosition = 0; roomPosition < roomList.size(); roomPosition++) {
                        if (roomList.get(roomPosition).getRoomName() != null && roomList.get(roomPosition).getRoomName().toLowerCase().equals(roomWordList.get(0))) {
                            selectedRoom = roomList.get(roomPosition);
                        }
                    }
                    //find appliance for the appliance name we found.
                    for (int appnsPosition = 0; appnsPosition < appliances.size(); appnsPosition++) {
                        if (appliances.get(appnsPosition).getApplianceName() != null && appliances.get(appnsPosition).getApplianceName().toLowerCase().equals(applianceWordList.get(0)) &&
                                selectedRoom.getRoomId().equals(appliances.get(appnsPosition).getRoomId())) {
                            selectedAppliance = appliances.get(appnsPosition);
                        }
                    }
                    // With no appliance found, selectedAppliance is the fresh RoomAppliance
                    // created above, and its state decides which message is spoken.
                    if(selectedAppliance.isState()){
                        String str = selectedAppliance.getEnergy();
                        // Energy is stored as text. It is divided by 5 with integer division and
                        // then multiplied by the dim value. Example: '100' at dim value 3 gives
                        // 100 / 5 = 20, times 3 = 60 watts; '12' gives 2 per step. A non-numeric
                        // value throws and ends in the Toast.
                        int totalEnergy = Integer.parseInt(str);
                        totalEnergy /= 5;
                        int dimmerEnergy = totalEnergy * selectedAppliance.getDimableValue();
                        str = String.valueOf(dimmerEnergy);
                        speakOut(customerName+" the energy consumption of "+ selectedAppliance.getApplianceName() +" is"+ str +"Watts.");
                    } else {
                        speakOut("The appliance is switched off " + customerName);
                    }
                    isVoiceActivated = true;
                    break;
                }else if (wordList.contains("mood")) {
                    //code for Moods Activation
                    List<String> moodWordList = new ArrayList<String>(wordList);
                    // Mood names are matched lowercased; the first mood word spoken picks the
                    // name, and the last mood in moods with that name wins.
                    List<String> newMoodInList = DisjointIgnoreCase.lowercased(keywordMoodList);
                    moodWordList.retainAll(newMoodInList);
                    List<String> stateWordList = new ArrayList<String>(wordList);
                    stateWordList.retainAll(keywordStateList);
                    ModeDetails selectedMood = null;

                    //find mood for the mood name we found.
                    for (int moodPosition = 0; moodPosition < moods.size(); moodPosition++) {
                        if (moods.get(moodPosition).getMoodName() != null && moods.get(moodPosition).getMoodName().toLowerCase().equals(moodWordList.get(0))) {
                            selectedMood = moods.get(moodPosition);
                        }
                    }
                    if(selectedMood != null) {
                        // Only the first state word counts; 'open' or 'close' here sends the loop
                        // to the next alternative.
                        if (stateWordList.get(0).equals("on")) {
                            if(!selectedMood.isState())
                            {
                                // modeOnAction branches on the mood's current state itself, so the
                                // same call switches it on here and off in the 'off' case below.
                                modeOnAction(selectedMood);
                                speakOut("here you go!!!");
                            }else{
                                speakOut("The Mood is already ON");
                            }
                        } else if (stateWordList.get(0).equals("off") || stateWordList.get(0).equals("of")) {
                            if(selectedMood.isState()){
                                modeOnAction(selectedMood);
                                speakOut("here you go!!!");
                            }else {
                                speakOut("The Mood is already OFF");
                            }
                        } else {
                            continue;
                        }
                    }
                    else {
                        speakOut("I did't understand the mood name. Can you please say it again?");
                    }
                    isVoiceActivated = true;
                    break;
                }
                else if (wordList.contains("curtain")) {
                    //code for curtain Activation
                    // Without a room or curtain word this alternative is dropped and the next one
                    // is tried; the apology at the end is spoken once if none is handled.
                    if (DisjointIgnoreCase.disjointIgnoreCase(wordList, keywordRoomList) || DisjointIgnoreCase.disjointIgnoreCase(wordList, keywordCurtainList)) {
                        continue;
                    } else {
                        List<String> curtainWordList = new ArrayList<String>(wordList);
                        List<String> newcurtainList = DisjointIgnoreCase.lowercased(keywordCurtainList);
                        curtainWordList.retainAll(newcurtainList);
                        List<String> roomWordList = new ArrayList<String>(wordList);
                        List<String> newRoomList = DisjointIgnoreCase.lowercased(keywordRoomList);
                        roomWordList.retainAll(newRoomList);
                        List<String> newWordList = new ArrayList<String>(wordList);
                        newWordList.retainAll(keywordLevelList);
                        newWordList = new ArrayList<String>(wordList);
                        newWordList.retainAll(keywordStateList);
                        CurtainDetails selectedCurtain = new CurtainDetails();
                        RoomDetails selectedRoom = new RoomDetails();
                        //find room for the room name we found.
                        for (int roomPosition = 0; roomPosition < roomList.size(); roomPosition++) {
                            if (roomList.get(roomPosition).getRoomName() != null && roomList.get(roomPosition).getRoomName().toLowerCase().equals(roomWordList.get(0))) {
                                selectedRoom = roomList.get(roomPosition);
                            }
                        }
                        //find curtain for the curtain name and room id we found.
                        for (int curtainPosition = 0; curtainPosition < curtains.size(); curtainPosition++) {
                            if (curtains.get(curtainPosition).getCurtainName() != null &&
                                    curtainWordList.size() != 0 &&
                                    curtainWordList.get(0).equalsIgnoreCase(curtains.get(curtainPosition).getCurtainName()) &&
                                    selectedRoom.getRoomId().equals(curtains.get(curtainPosition).getRoomId())) {
                                selectedCurtain = curtains.get(curtainPosition);
                            }
                        }
                        // 'close' is checked before 'open', so a phrase holding both closes.
                        if (wordList.contains("close")) {
                            String command = "";
                            if (selectedCurtain.getCurtainType().equals("AC")) {
                                // Built by concatenation. Example: curtain id '3' of type 'AC'
                                // closing gives 'M012310F', and a curtain of any other type gives
                                // 'M012350F'.
                                command = "M" + "0" + "12" + selectedCurtain.getCurtainId() + "1" + "0F";
                            } else {
                                command = "M" + "0" + "12" + selectedCurtain.getCurtainId() + "5" + "0F";
                            }
                            speakOut(customerName + " The" + selectedCurtain.getCurtainName() + " has been closing ");
                            sendMessage(command);
                            isVoiceActivated = true;
                            break;
                        } else if (wordList.contains("open")) {
                            String command = "";
                            if (selectedCurtain.getCurtainType().equals("AC")) {
                                // Opening puts 2 for 'AC' and 0 otherwise in the same position, so
                                // curtain '3' of type 'AC' gives 'M012320F'.
                                command = "M" + "0" + "12" + selectedCurtain.getCurtainId() + "2" + "0F";
                            } else {
                                command = "M" + "0" + "12" + selectedCurtain.getCurtainId() + "0" + "0F";
                            }
                            speakOut(customerName + " The" + selectedCurtain.getCurtainName() + " has been opening ");
                            sendMessage(command);
                            isVoiceActivated = true;
                            break;
                        } else
                            speakOut("So Sorry" + customerName + "please tell me again correctly");
                    }
                } else {
                    //check here for if even one appliance and one room is available for perform voice action
                    if (!DisjointIgnoreCase.disjointIgnoreCase(wordList, keywordRoomList) && !DisjointIgnoreCase.disjointIgnoreCase(wordList, keywordStateList) && !DisjointIgnoreCase.disjointIgnoreCase(wordList, keywordApplianceList)) {
                        List<String> roomWordList = new ArrayList<String>(wordList);
                        List<String> newRoomList = DisjointIgnoreCase.lowercased(keywordRoomList);
                        roomWordList.retainAll(newRoomList);
                        List<String> stateWordList = new ArrayList<String>(wordList);
                        stateWordList.retainAll(keywordStateList);
                        List<String> applianceWordList = new ArrayList<String>(wordList);
                        List<String> newKeyAppliance = DisjointIgnoreCase.lowercased(keywordApplianceList);
                        applianceWordList.retainAll(newKeyAppliance);
                        RoomDetails selectedRoom = new RoomDetails();

                        // Lookups match the dim branch: the last room with the spoken name, then
                        // the first appliance in that room with the spoken appliance name.
                        for (int roomPosition = 0; roomPosition < roomList.size(); roomPosition++) {
                            if (roomList.get(roomPosition).getRoomName() != null && roomList.get(roomPosition).getRoomName().toLowerCase().equals(roomWordList.get(0))) {
                                selectedRoom = roomList.get(roomPosition);
                            }
                        }
                        RoomAppliance selectedAppliance = selectRoomApplianceFromData(selectedRoom, applianceWordList);

                        // When no appliance matches, nothing is spoken here, but the break below
                        // still ends the search, so the final apology is what the user hears.
                        if (selectedAppliance != null) {
                            // Only 'on', 'off' and 'of' change anything, and the first state word
                            // decides. A request that matches the current state, or 'open' or
                            // 'close', gets the 'already' reply. Example: 'turn on kitchen light'
                            // with that light off calls UpdateFirebase with 2.
                            if (stateWordList.get(0).equals("on") && selectedAppliance.isState() == false) {
                                UpdateFirebase(selectedAppliance, 2);
                                speakOut(customerName + " The " + selectedAppliance.getApplianceName() + " has been turned " + stateWordList.get(0));
                            } else if (stateWordList.get(0).equals("off") && selectedAppliance.isState() == true || stateWordList.get(0).equals("of") && selectedAppliance.isState() == true) {
                                UpdateFirebase(selectedAppliance, 1);
                                speakOut(customerName + " The " + selectedAppliance.getApplianceName() + " has been turned " + stateWordList.get(0));
                            } else {
                                speakOut(customerName + " The " + selectedAppliance.getApplianceName() + " is already " + stateWordList.get(0));
                            }
                            isVoiceActivated = true;
                        }
                        // Stops the search once any alternative has room, state and appliance
                        // words, even when no appliance matched.
                        break;
                    }
                }
            }
            // Reached when no alternative was handled, including when the keyword lists were still
            // empty.
            if (!isVoiceActivated) {
                speakOut("So Sorry" + customerName + "please tell me again correctly");
            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Voice Activity Exception",
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Finds the first appliance whose lowercased name equals the first spoken appliance word and
     * whose room id equals the selected room's, or returns null. The GLOBAL_CUSTOMER_UID account
     * searches GlobalApplication.applianceList; every other case searches appliances. keyAppliance
     * must not be empty and selectedRoom must have a room id, or the call throws into the catch in
     * VoiceActions.
     */
    private RoomAppliance selectRoomApplianceFromData(RoomDetails selectedRoom, List<String> keyAppliance){

        RoomAppliance selectedAppliance = null;
        if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid().equals(GLOBAL_CUSTOMER_UID)) {
            int mApplianceSize = GlobalApplication.applianceList.size();
            for (int appnsPosition = 0; appnsPosition < mApplianceSize; appnsPosition++) {
                if (GlobalApplication.applianceList.get(appnsPosition).getApplianceName() != null &&
                        GlobalApplication.applianceList.get(appnsPosition).getApplianceName().toLowerCase().equals(keyAppliance.get(0)) &&
                        selectedRoom.getRoomId().equals(GlobalApplication.applianceList.get(appnsPosition).getRoomId())) {
                    selectedAppliance = GlobalApplication.applianceList.get(appnsPosition);
                    break;
                }
            }
        }else {
            int appSize = appliances.size();
            //find appliance for the appliance name we found.
            for (int appnsPosition = 0; appnsPosition < appSize; appnsPosition++) {
                if (appliances.get(appnsPosition).getApplianceName() != null &&
                        appliances.get(appnsPosition).getApplianceName().toLowerCase().equals(keyAppliance.get(0)) &&
                        selectedRoom.getRoomId().equals(appliances.get(appnsPosition).getRoomId())) {
                    selectedAppliance = appliances.get(appnsPosition);
                    break;
                }
            }
        }
        return selectedAppliance;
    }

    //Groups the appliance ids by slave number.
    public void getSlaveWiseAppliances(String onAppliance, String offAppliance) {
        // Both outer lists always get four entries, even when a slave receives no ids, so
        // modeOnAction can index slaves 1 to 4 without checks.
        slaveWiseOnApplianceList = new ArrayList<>(4);
        slaveWiseOffApplianceList = new ArrayList<>(4);
        for (int outerListByValue = 0; outerListByValue < 4; outerListByValue++) {
            ArrayList<String> innerListOnValue = new ArrayList<>(5);
            ArrayList<String> innerListOffValue = new ArrayList<>(5);
            slaveWiseOnApplianceList.add(innerListOnValue);
            slaveWiseOffApplianceList.add(innerListOffValue);
        }

        // Each comma list holds two-character tokens: a slave digit and a one-character appliance
        // id. Example: on '21,35,' gives slave 2 ['1'] and slave 3 ['5']. split drops the trailing
        // empty token, and tokens of any other length are ignored.
        String[] onAppliancesSlaveWise = onAppliance.split(",");
        String[] offAppliancesSlaveWise = offAppliance.split(",");

        int a;
        for (a = 0; a < offAppliancesSlaveWise.length; a++) {
            String str = offAppliancesSlaveWise[a];
            if (str.length() == 2) {
                // A slave digit outside 1 to 4 gives an index outside the four lists and throws;
                // modeOnAction catches it.
                int slaveItemIndex = Character.getNumericValue(str.charAt(0));
                slaveWiseOffApplianceList.get(slaveItemIndex - 1).add("" + str.charAt(1));
            }
        }
        for (a = 0; a < onAppliancesSlaveWise.length; a++) {
            String str = onAppliancesSlaveWise[a];
            if (str.length() == 2) {
                int slaveItemIndex = Character.getNumericValue(str.charAt(0));
                slaveWiseOnApplianceList.get(slaveItemIndex - 1).add("" + str.charAt(1));
            }
        }
    }

    /**
     * Toggles a mood according to its stored state, and only when
     * GlobalApplication.isModeClickable is set. When switching on, it first saves under the mood
     * which appliances in its room are on now, plus curtain restore commands. It then builds one
     * 'E' segment per slave from the on and off appliance ids, appends IR and static commands, and
     * sends the result between 'x' and 'y' through sendMessage.
     */
    private void modeOnAction(ModeDetails modeDetails) {
        if (GlobalApplication.isModeClickable) {

            try {
                String offAppliance = "";
                //Real values from firebase are check here for generating on and Off IR and Static command
                if (!modeDetails.isState()) {
                    // The mood is currently off, so this call switches it on.
                    ArrayList<String> offApplianceString = new ArrayList<>();
                    //Remember the appliances of the room that are on now
                    for (int i = 0; GlobalApplication.applianceList != null && i < GlobalApplication.applianceList.size(); i++) {
                        if (GlobalApplication.applianceList.get(i).getRoomId() != null && GlobalApplication.applianceList.get(i).getRoomId().equals(modeDetails.getRoomId())) {
                            if (GlobalApplication.applianceList.get(i).isState()) {
                                // Each token is slave id followed by appliance id plus a comma,
                                // the format getSlaveWiseAppliances expects. Example: slave '2',
                                // id '3' adds '23,'.
                                offAppliance = offAppliance + GlobalApplication.applianceList.get(i).getSlaveId() + GlobalApplication.applianceList.get(i).getId() + ",";
                                offApplianceString.add(GlobalApplication.applianceList.get(i).getSlaveId() + GlobalApplication.applianceList.get(i).getId());
                            }
                        }
                    }

                    if (offAppliance == null || offAppliance.isEmpty()) {
                        offAppliance = "";
                    }

                    if (GlobalApplication.curtainList != null) {
                        //Logic to Generate off IR command
                        ArrayList<String> moodOffIRCommand = new ArrayList<>();
                        ArrayList<String> onIRCommand = modeDetails.getMoodONIRCommand();
                        ArrayList<String> moodFinalOffIRCommand = new ArrayList<>();
                        if (onIRCommand != null) {
                            for (int p = 0; p < onIRCommand.size(); p++) {
                                for (int y = 0; y < GlobalApplication.curtainList.size(); y++) {
                                    // For each on-IR command starting with 'M', the character at
                                    // index 1 is taken as a curtain id. The first curtain with
                                    // that id adds 'M' + id + its current level + 'F', so the
                                    // saved command carries the level the curtain has when the
                                    // mood is switched on. Example: 'M3...' with curtain 3 at
                                    // level '5' gives 'M35F'.
                                    if (onIRCommand.get(p).toString().startsWith("M") && GlobalApplication.curtainList.get(y).getCurtainId() != null) {
                                        if (GlobalApplication.curtainList.get(y).getCurtainId().equals(onIRCommand.get(p).toString().substring(1, 2))) {
                                            moodFinalOffIRCommand.add("M" + GlobalApplication.curtainList.get(y).getCurtainId() + GlobalApplication.curtainList.get(y).getcurtainLevel() + "F");
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // storing the Off IR Commands into Firebase
                        localRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("modeDetails").child(modeDetails.getModeId()).child("moodOFFIRCommand").setValue(moodFinalOffIRCommand);
                    }
                    // storing the Off Appliances into Firebase
                    localRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("modeDetails").child(modeDetails.getModeId()).child("offAppliances").setValue(offApplianceString);
                } else {
                    //Appliances stored when the mood was turned on
                    ArrayList<String> onAppliance = modeDetails.getOffAppliances();
                    // When the mood is on, the list saved at switch-on is joined into offAppliance
                    // in the same comma format.
                    if (onAppliance != null && onAppliance.size() != 0) {
                        for (int i = 0; i < onAppliance.size(); i++) {
                            offAppliance += onAppliance.get(i) + ",";
                        }
                    } else {
                        offAppliance = "";
                    }
                }
                if (GlobalApplication.mAuth != null) {

                    if (GlobalApplication.mAuth.getCurrentUser() != null) {
                        if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                            // The mood's own appliance ids are joined in the same comma format and
                            // split per slave together with offAppliance.
                            ArrayList<String> onAppliance = modeDetails.getApplianceId();
                            String string = "";
                            if (onAppliance != null && onAppliance.size() != 0) {
                                for (int i = 0; i < onAppliance.size(); i++) {
                                    string += onAppliance.get(i) + ",";
                                }
                            } else {
                                string = "";
                            }
                            getSlaveWiseAppliances(string, offAppliance);

                            //TCP message is generate here
                            String localMessage = "";
                            // Both lists always have four entries, so this runs for slaves 1 to 4;
                            // each segment names the mood's room and the slave number i + 1.
                            for (int i = 0; i < slaveWiseOnApplianceList.size() || i < slaveWiseOffApplianceList.size(); i++) {
                                String messageToSend = "E" + modeDetails.getRoomId() + (i + 1);
                                // 'b' when the mood is currently on, 'a' when it is off; it sits
                                // between the on ids and the off ids in the segment.
                                String autoRemover = modeDetails.isState() ? "b" : "a";
                                char[] ch1 = null;
                                String off1 = "";
                                String on1 = "";

                                for (int y = 0; y < slaveWiseOnApplianceList.get(i).size(); y++) {
                                    on1 += slaveWiseOnApplianceList.get(i).get(y);
                                }
                                for (int y = 0; y < slaveWiseOffApplianceList.get(i).size(); y++) {
                                    off1 += slaveWiseOffApplianceList.get(i).get(y);
                                }

                                Log.i("mood", "Modified onAppliance = " + on1 + ",  Modified offAppliance = " + off1);

                                ch1 = on1.toCharArray();
                                char[] ch2 = off1.toCharArray();

                                int len1 = ch1.length;
                                int len2 = ch2.length;

                                // Removes every id found in both strings from both. Example: on
                                // '123' and off '34' share '3', leaving on '12' and off '4'.
                                // replaceAll takes the id as a regular expression, and a single
                                // letter or digit matches only itself.
                                for (int j = 0; j < len1; j++) {
                                    boolean found = false;
                                    for (int k = 0; k < len2; k++) {
                                        if (String.valueOf(ch1[j]).equals(String.valueOf(ch2[k]))) { // if matching nos found set found equal to true
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (found) {
                                        on1 = on1.replaceAll(String.valueOf(ch1[j]), ""); // Removing common appliance from both arrays.
                                        off1 = off1.replaceAll(String.valueOf(ch1[j]), "");
                                    }
                                }

                                Log.i("mood", "Modified onAppliance = " + on1 + ",  Modified offAppliance = " + off1);
                                // After the removal, equal strings can only both be empty, so a
                                // slave with nothing left to change adds no segment.
                                if ((on1.equals("") && off1.equals("")) || off1.equals(on1)) {
                                    continue;
                                }

                                // Segment layout: 'E', room id, slave number, on ids, the 'a' or
                                // 'b' marker, off ids, '0F', mood id and '_'. Example: room '1',
                                // slave 2, on '12', off '4', marker 'a', mood 'm1' gives
                                // 'E1212a40Fm1_'.
                                localMessage += messageToSend + on1 + autoRemover + off1 + "0F"+modeDetails.getModeId()+"_";
                            }


                            ArrayList<String> offIRCommand ;

                            // Turning off sends the IR commands stored at switch-on, while turning
                            // on sends the mood's own on IR commands.
                            if (modeDetails.isState()) {
                                offIRCommand = modeDetails.getMoodOFFIRCommand();
                            } else {
                                offIRCommand = modeDetails.getMoodONIRCommand();
                            }

                            // When no slave produced a segment, a fixed segment with the same a/b
                            // marker and the mood id is sent instead, so the message is never
                            // empty.
                            if(localMessage == null || localMessage.equals("")){
                                if (!modeDetails.isState()) {
                                    localMessage = "E011a0F"+modeDetails.getModeId()+"_";
                                } else {
                                    localMessage = "E011b0F"+modeDetails.getModeId()+"_";
                                }
                            }

                            if (offIRCommand != null && offIRCommand.size() != 0) {
                                for (int k = 0; k < offIRCommand.size(); k++) {
                                    localMessage += offIRCommand.get(k);
                                }
                            }

                            ArrayList<String> onStaticCommand;

                            // Static commands containing '_' are split into a device id and a
                            // message for sendMsgToWifinityDevices; those without are appended to
                            // the message. A command with more than one '_' matches neither path
                            // and is not sent.
                            if (!modeDetails.isState()) {
                                onStaticCommand = modeDetails.getMoodOnStaticCommand();
                            } else {
                                onStaticCommand = modeDetails.getMoodOffStaticCommand();
                            }

                            if (onStaticCommand != null) {
                                int cmdSize = onStaticCommand.size();
                                for (int k = 0; k < cmdSize; k++) {
                                    if (onStaticCommand.get(k) != null && onStaticCommand.get(k).contains("_")) {
                                        String[] cmdSplit = onStaticCommand.get(k).split("_");
                                        if (cmdSplit != null && cmdSplit.length == 2) {
                                            sendMsgToWifinityDevices(cmdSplit[0], cmdSplit[1]);
                                        }
                                    } else if (onStaticCommand.get(k) != null && !onStaticCommand.get(k).equals("") && !onStaticCommand.get(k).contains("_")) {
                                        localMessage += onStaticCommand.get(k);
                                    }
                                }
                            }
                            // 'x' is written first and 'y' last around the combined message, and
                            // each of the three calls also writes 'aa' afterwards.
                            sendMessage("x");
                            sendMessage(localMessage);
                            sendMessage("y");
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure ends the mood action and dismisses the shared wait dialog if it is
                // showing.
                if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing()) {
                    GlobalApplication.waitDialog.dismiss();
                }
            }
        }
    }

    //Send a static mood command to a Wifinity device
    public void sendMsgToWifinityDevices(String deviceId, String localMessage) {

        // Writes under wifinityMessage with a key of uid, underscore and device id, so each device
        // has its own message node per user.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            GlobalApplication.firebaseRef.child("wifinityMessage").child(uid + "_" + deviceId).child("message").setValue(localMessage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is in the foreground; onPause removes both listeners
        // again.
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
    public void internetConnectionStatus(boolean isConnected) {
        // Every status change enables or disables the layout's views through
        // OffLineModeSnackbarListener.
        OffLineModeSnackbarListener.disableEnableView(isConnected, relativeLayout);
        if (isConnected) {
            if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                offlineModeSnackBar.dismiss();
            }
        } else {
            // Going offline hides the master snackbar first so only the internet snackbar is
            // visible.
            if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()) {
                tabOfflineSnackBar.dismiss();
            }
            if (offlineModeSnackBar != null && !offlineModeSnackBar.isShown()) {

                offlineModeSnackBar.show();
            }
        }
    }

    @Override
    public void tabConnectionStatus(boolean isConnected) {
        if (isConnected) {
            if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()) {
                tabOfflineSnackBar.dismiss();
            }
        } else {
            if (tabOfflineSnackBar != null && !tabOfflineSnackBar.isShown()) {
                // The master-disconnected snackbar is shown only when the internet snackbar is not
                // already up, so the internet message takes priority.
                if (offlineModeSnackBar != null && !offlineModeSnackBar.isShown()) {
                    tabOfflineSnackBar.show();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (slaveWiseOnApplianceList != null) {
            slaveWiseOnApplianceList = null;
        }

        if (slaveWiseOffApplianceList != null) {
            slaveWiseOffApplianceList = null;
        }

        if (myHashMap != null) {
            myHashMap = null;
        }

        if (roomList != null) {
            roomList = null;
        }

        if (appliances != null) {
            appliances = null;
        }

        if (curtains != null) {
            curtains = null;
        }
        if (moods != null) {
            moods = null;
        }

        // The persistent listeners are detached here; Firebase keeps calling a listener until it
        // is removed, so without this the callbacks would go on refilling the lists after the
        // screen is gone.
        if (roomsRef != null && roomsValueEventListener != null) {
            roomsRef.removeEventListener(roomsValueEventListener);
        }
        if (applianceRef != null && applianceValueEventListener != null) {
            applianceRef.removeEventListener(applianceValueEventListener);
        }
        if (curtainRef != null && curtainEventListener != null) {
            curtainRef.removeEventListener(curtainEventListener);
        }
        if (moodRef != null && moodEventListener != null) {
            moodRef.removeEventListener(moodEventListener);
        }
        // UpdateFirebase and UpdateFirebaseDimmable create a new util if they run after this.
        applianceUtil = null;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }
}
