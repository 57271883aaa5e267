/*
 * Lets the user build an ordered list of remote keys for one room and hands that list back to the
 * caller. onCreate reads the room from the intent and restores or seeds the sequence. It then
 * lists the room's server-recorded remotes whose IR id starts with "I". Picking a remote
 * subscribes a Firebase listener on one of two key layouts, and that listener fills the key
 * spinner; pressing add copies the chosen key into the sequence shown by the RecyclerView adapter.
 * Leaving through save, back or the toolbar arrow puts the room, carrying the sequence, into the
 * result intent. Only one Firebase listener is held at a time, and it is removed on a new pick or
 * on destroy.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.adapters.SequentialKeySelectedAdapter;
import com.welmeno.deft.android.model.RemoteKeyDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails30;
import com.welmeno.deft.android.model.SceneRemoteDetails;
import com.welmeno.deft.android.model.SceneRemoteKey;
import com.welmeno.deft.android.model.SceneRemotes;
import com.welmeno.deft.android.model.SceneRoomDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Serves as the click listener for the toolbar save view, the add and close icons and the remote
 * title and name views, and as the spinner's selection listener.
 */
public class SequentiallyRemoteKeySelectionActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private TextView remoteTitleTV;
    private TextView remoteNameTV;
    private ImageView addKeyIV,closeKeyAddWindowIV;
    private MaterialSpinner remoteKeySpinner;
    private TextView addRemoteKeyBtn;
    private RecyclerView keyRecyclerView;
    private SequentialKeySelectedAdapter mRemoteKeyAdapter;
    private Context context;
    /**
     * Remotes offered in the picker, kept index-aligned with remoteNameList and remoteNameArray so
     * that a dialog position picks the matching entry.
     */
    private ArrayList<SceneRemoteDetails> sceneRemoteList;
    private ArrayList<String> remoteNameList;
    /**
     * Spinner labels, index-aligned with remoteKeyList so that a spinner position can be turned
     * back into a key object.
     */
    private ArrayList<String> remoteKeyNameList;
    private String remoteName;
    private String remoteID,irId;
    /**
     * Array copy of remoteNameList for AlertDialog.setItems; it is built only when the global
     * remote list is non-empty.
     */
    String[] remoteNameArray;
    /**
     * Listener and query of the current key subscription, stored as a pair so that the old
     * subscription can be dropped before a new remote is picked and in onDestroy; otherwise stale
     * callbacks would keep overwriting the key lists.
     */
    private ValueEventListener valueEventListener;
    private Query remoteKeyQuery;
    public TextView keySelectionTitleTV;
    /**
     * Keys of the remote currently picked; each listener callback rebuilds this list.
     */
    private ArrayList<SceneRemoteKey> remoteKeyList;
    private SceneRemoteDetails selectedRemoteDetails;
    SimpleArcDialog mDialog;
    /**
     * The sequence being built. The same list object is stored in the room details and handed to
     * the adapter, so additions show in the list and go out on save without a copy.
     */
    private ArrayList<SceneRemoteKey> selectedKeyList;
    /**
     * Set once a key is added; it decides whether leaving asks about saving or saves at once.
     */
    public boolean isNeedToSave = false;
    private SceneRoomDetails selectedRoomDetails;
    private String roomId;

    /**
     * Both loader helpers check the dialog's state first, so repeated calls from the picker and
     * from listener callbacks are harmless.
     */
    private void showDialog() {
        if (mDialog != null
                && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissDailog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sequentially_remote_key_selection);
        // The room arrives as a Serializable extra; without it roomId stays null and the views
        // below are never bound.
        if (getIntent() != null) {
            if (getIntent().hasExtra("roomDetails")) {
                selectedRoomDetails = (SceneRoomDetails) getIntent().getSerializableExtra("roomDetails");
                roomId=selectedRoomDetails.getRoomId();
            }
        }
        context = this;
        // The loader can be cancelled by back or by touching outside, so it never blocks the
        // screen if no data arrives.
        mDialog=new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        mDialog.setConfiguration(configuration);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        initToolbar();

        // Reuse the room's saved sequence if it has one, otherwise start with an empty list.
        if (selectedRoomDetails != null && selectedRoomDetails.getSequentiallySelectedRemoteKeys() == null) {
            selectedKeyList = new ArrayList<>();
        } else {
            selectedKeyList = selectedRoomDetails.getSequentiallySelectedRemoteKeys();
        }

        // The room's own field is still null here only when it had no saved sequence, so only then
        // is the list seeded from the scheduler's sequential remotes that belong to this room.
        // Each seeded key is pre-checked and takes the hardware id when it is non-empty, else the
        // IR id. For example, an empty hardware id and a non-empty IR id give the IR id.
        if (selectedRoomDetails.getSequentiallySelectedRemoteKeys() == null && selectedRoomDetails.getSchedulerUI() != null && selectedRoomDetails.getSchedulerUI().getWifinityRemoteSequential() != null) {
            int selectedRemote = selectedRoomDetails.getSchedulerUI().getWifinityRemoteSequential().size();
            for (int j = 0; j < selectedRemote; j++) {
                SceneRemotes remote = selectedRoomDetails.getSchedulerUI().getWifinityRemoteSequential().get(j);
                if (remote.getRoomId().equals(selectedRoomDetails.getRoomId())) {
                    SceneRemoteKey key = new SceneRemoteKey();
                    key.setChecked(true);
                    key.setCommand(remote.getCommand());
                    if (remote.getHardwareId() != null && !remote.getHardwareId().equals("")) {
                        key.setIrID(remote.getHardwareId());
                    } else if (remote.getIrId() != null && !remote.getIrId().equals("")) {
                        key.setIrID(remote.getIrId());
                    }

                    key.setKeyName(remote.getKeyName());
                    key.setKeyTag(remote.getKeyId());
                    key.setRemoteId(remote.getRemoteId());
                    key.setRemoteName(remote.getRemoteName());
                    selectedKeyList.add(key);
                }
            }
        }
        // Store the list back so that the room and the adapter share one object from here on.
        selectedRoomDetails.setSequentiallySelectedRemoteKeys(selectedKeyList);

        // initView must run before setAdapterData, which needs keyRecyclerView to be bound.
        if (roomId != null) {
            initData();
            initView();
            setAdapterData();
        }
    }

    /**
     * Creates the adapter once over selectedKeyList, then attaches a vertical layout, dividers and
     * default animations to the list view.
     */
    private void setAdapterData() {
        if (mRemoteKeyAdapter == null) {
            mRemoteKeyAdapter = new SequentialKeySelectedAdapter(this, selectedKeyList);
        }
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        SceneDividerItemDecoration sceneDividerItemDecoration = new SceneDividerItemDecoration(this);
        keyRecyclerView.addItemDecoration(sceneDividerItemDecoration);
        keyRecyclerView.setLayoutManager(mLayoutManager);
        keyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        keyRecyclerView.setAdapter(mRemoteKeyAdapter);
    }

    private void initView() {
        remoteTitleTV=findViewById(R.id.remote_selection_title);
        remoteNameTV=findViewById(R.id.remote_name_tv);
        addKeyIV=findViewById(R.id.add_remote_key_iv);
        remoteKeySpinner=findViewById(R.id.remote_key_spinner);
        addRemoteKeyBtn=findViewById(R.id.add_key_tv);
        keyRecyclerView=findViewById(R.id.remote_key_rv);
        closeKeyAddWindowIV = findViewById(R.id.close_iv);
        keySelectionTitleTV=findViewById(R.id.key_selection_title_tv);
        remoteKeySpinner.setOnItemSelectedListener(this);
        addKeyIV.setOnClickListener(this);
        addRemoteKeyBtn.setOnClickListener(this);
        closeKeyAddWindowIV.setOnClickListener(this);
        remoteTitleTV.setOnClickListener(this);
        remoteNameTV.setOnClickListener(this);
    }

    /**
     * Sets the title and the back arrow and makes the toolbar's save view visible, routing its
     * clicks to onClick.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        final TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(CommonMethods.convertToFirstCapital("Select RemoteKeys"));
        setSupportActionBar(toolbar);

        findViewById(R.id.save_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.save_tv).setEnabled(true);
        findViewById(R.id.save_tv).setOnClickListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    private void initData() {
        remoteListInitialization();
    }

    /**
     * Rebuilds the picker data from GlobalApplication.remoteList. A remote is kept only when its
     * room id equals roomId, its record type is exactly "Server Recorded" and its IR id starts
     * with "I". A null record type or IR id counts as false, so such remotes are dropped. The name
     * and the details are added in the same step, which keeps both lists index-aligned.
     */
    private void remoteListInitialization() {
        if (sceneRemoteList == null) {
            sceneRemoteList = new ArrayList<>();
        } else {
            sceneRemoteList.clear();
        }
        remoteNameList = new ArrayList<>();
        if (GlobalApplication.remoteList != null && GlobalApplication.remoteList.size() > 0) {
            int totalRemoteCount = GlobalApplication.remoteList.size();
            for (int remoteCounter = 0; remoteCounter < totalRemoteCount; remoteCounter++) {
                boolean isServerRecordedRemote = false;
                boolean isNewIR = false;
                if (GlobalApplication.remoteList.get(remoteCounter).getRecordType() != null) {
                    isServerRecordedRemote = GlobalApplication.remoteList.get(remoteCounter).getRecordType().equals("Server Recorded");
                }
                if(GlobalApplication.remoteList.get(remoteCounter).getIRId() != null){
                    isNewIR = GlobalApplication.remoteList.get(remoteCounter).getIRId().startsWith("I");
                }
                if (GlobalApplication.remoteList.get(remoteCounter).getRoomId() != null && GlobalApplication.remoteList.get(remoteCounter).getRoomId().equals(roomId)) {
                    if (isServerRecordedRemote){
                        if(isNewIR) {
                            remoteNameList.add(GlobalApplication.remoteList.get(remoteCounter).getRemoteName());
                            SceneRemoteDetails sceneRemoteDetails = new SceneRemoteDetails();
                            sceneRemoteDetails.setRemoteId(GlobalApplication.remoteList.get(remoteCounter).getRemoteId());
                            sceneRemoteDetails.setIrid(GlobalApplication.remoteList.get(remoteCounter).getIRId());
                            sceneRemoteDetails.setRemoteNAme(GlobalApplication.remoteList.get(remoteCounter).getRemoteName());
                            sceneRemoteDetails.setRemoteType(GlobalApplication.remoteList.get(remoteCounter).getRemoteType());
                            sceneRemoteDetails.setNewIR(GlobalApplication.remoteList.get(remoteCounter).isNewIR());
                            sceneRemoteDetails.setNewUI(GlobalApplication.remoteList.get(remoteCounter).isNewUI());
                            sceneRemoteList.add(sceneRemoteDetails);
                        }
                    }
                }
            }
            // When the global list is null or empty this copy is skipped and remoteNameList stays
            // empty, which the picker checks before using the array.
            remoteNameArray = new String[remoteNameList.size()];
            for (int count = 0; count < remoteNameList.size(); count++) {
                remoteNameArray[count] = remoteNameList.get(count);
            }
        }
    }

    /**
     * Number of scene remotes stored on the room, or 0 when that list is null.
     */
    private int getSceneRemoteCount() {
        int remoteCount = 0;
        if (selectedRoomDetails.getSceneRemoteDetails() != null) {
            remoteCount = selectedRoomDetails.getSceneRemoteDetails().size();
        }
        return remoteCount;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same back handling; every menu item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // With unsaved additions the user chooses what to do; otherwise the current state is
        // returned straight away.
        if (isNeedToSave) {
            final Dialog dialogAlert = getAlertDialog();
            dialogAlert.show();
        } else {
            saveOperation();
        }
    }

    /**
     * Discard finishes without setting a result, so the caller gets the default cancelled result;
     * Save goes through saveOperation.
     */
    public Dialog getAlertDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Save Remote keys");
        dialogBuilder.setMessage("Would you like to save remotes selected keys sequence ??");
        dialogBuilder.setNegativeButton("discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveOperation();
            }
        });

        return dialogBuilder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_tv:
                saveOperation();
                break;
            case R.id.add_remote_key_iv:
                addIconAction();
                break;
            case R.id.add_key_tv:
                addKeyToList();
                break;
            case R.id.close_iv:
                // Closing resets the spinner to its first position and hides the close icon that
                // addIconAction showed.
                remoteKeySpinner.setSelection(0);
                closeKeyAddWindowIV.setVisibility(View.GONE);
                break;
            // Both the title and the name view open the remote picker.
            case R.id.remote_selection_title:
            case R.id.remote_name_tv:
                selectRemoteNameDialog();
                break;
        }
    }

    /**
     * Puts the room, with its sequence, back into the launching intent as the OK result. It calls
     * super.onBackPressed rather than this class's override, which would ask again or call back
     * into this method.
     */
    private void saveOperation() {
        if (selectedKeyList != null) {
            selectedRoomDetails.setSequentiallySelectedRemoteKeys(selectedKeyList);
        }
        Intent intent = getIntent();
        intent.putExtra("roomDetails", selectedRoomDetails);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void saveRemoteKeys() {
        if (selectedKeyList != null) {
            selectedKeyList.size();
        }
    }

    /**
     * Offers the filtered remote names; when there are none, it only shows a toast.
     */
    private void selectRemoteNameDialog() {
        if (remoteNameList == null || remoteNameList.size() == 0) {
            Toast.makeText(context, "Server recorded remote not available !!", Toast.LENGTH_SHORT).show();
            return;
        }
        androidx.appcompat.app.AlertDialog.Builder selectWCDialog = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.DialogSlideAnim);
        selectWCDialog.setTitle("Select Remote")
                .setItems(remoteNameArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == -1) {
                            selectedRoomDetails = null;
                            remoteID = null;
                            remoteName = null;
                            if (valueEventListener != null && remoteKeyQuery != null) {
                                remoteKeyQuery.removeEventListener(valueEventListener);
                            }
                        } else if (sceneRemoteList == null || sceneRemoteList.size() == 0) {
                            Toast.makeText(context, "remote not available !!", Toast.LENGTH_SHORT).show();
                        } else if (which != -1 && sceneRemoteList != null && sceneRemoteList.size() > which && sceneRemoteList.get(which) != null) {
                            if (valueEventListener != null && remoteKeyQuery != null) {
                                remoteKeyQuery.removeEventListener(valueEventListener);
                            }
                            // The same index serves both lists because remoteListInitialization
                            // fills them together.
                            remoteName = remoteNameList.get(which);
                            remoteID = sceneRemoteList.get(which).getRemoteId();
                            irId = sceneRemoteList.get(which).getIrid();
                            remoteNameTV.setText(remoteName);
                            selectedRemoteDetails = sceneRemoteList.get(which);
                            if (remoteKeyList == null) {
                                remoteKeyList = new ArrayList<>();
                            } else {
                                remoteKeyList.clear();
                            }
                            if (remoteKeyNameList == null) {
                                remoteKeyNameList = new ArrayList<>();
                            } else {
                                remoteKeyNameList.clear();
                            }

                            // Refreshes the sequence list view; the sequence itself is kept across
                            // remote changes.
                            if (mRemoteKeyAdapter != null) {
                                mRemoteKeyAdapter.notifyDataSetChanged();
                            }
                            setRemoteKey();
                            showDialog();
                        }
                    }
                });
        androidx.appcompat.app.AlertDialog dialog = selectWCDialog.create();
        dialog.show();
    }

    /**
     * Any remote with the new-UI flag reads the remoteKey1 layout, whatever its new-IR flag. Other
     * remotes query remoteKey for the current user, ordered and filtered by remote id. Exceptions,
     * such as one raised when no user is signed in, are shown as a toast.
     */
    private void setRemoteKey() {
        try {
            if (selectedRemoteDetails.isNewUI() && selectedRemoteDetails.isNewIR()) {
                setNewRemoteKeys();
            } else if (selectedRemoteDetails.isNewUI() && !selectedRemoteDetails.isNewIR()) {
                setNewRemoteKeys();
            } else {
                remoteKeyQuery = GlobalApplication.firebaseRef.child("remoteKey").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("remoteId").equalTo(selectedRemoteDetails.getRemoteId());
                setOldREmoteKeys();
            }

        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Listens on remoteKey1, then the user id, the IR id and the remote id; each child of that
     * node holds one key.
     */
    private void setNewRemoteKeys() {
        remoteKeyQuery = GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + selectedRemoteDetails.getIrid()).child("" + selectedRemoteDetails.getRemoteId());
        valueEventListener = remoteKeyQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each callback, including later live updates, rebuilds both key lists from
                // scratch.
                if (mDialog != null
                        && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                remoteKeyList = new ArrayList<>();
                remoteKeyNameList = new ArrayList<>();
                if (snapshot.exists()) {
                    for (DataSnapshot remoteKeySnap : snapshot.getChildren()) {
                        RemoteKeyDetails30 remoteKeyDetails = remoteKeySnap.getValue(RemoteKeyDetails30.class);
                        if (remoteKeyDetails != null) {
                            SceneRemoteKey key = new SceneRemoteKey();
                            // A non-empty new key name wins over the key tag as the label, while
                            // the tag field stores the numeric key id as text.
                            if (remoteKeyDetails.getNewKeyName() != null && !remoteKeyDetails.getNewKeyName().equals("")) {
                                key.setKeyName(remoteKeyDetails.getNewKeyName());
                            } else {
                                key.setKeyName(remoteKeyDetails.getKeyTag());
                            }
                            key.setKeyTag("" + remoteKeyDetails.getKeyid());
                            key.setCommand(remoteKeyDetails.getCommand());
                            key.setRemoteId(remoteKeyDetails.getRemoteId());
                            key.setIrID(remoteKeyDetails.getIrid());
                            // A remote with no name is labelled by its type.
                            if (selectedRemoteDetails != null && selectedRemoteDetails.getRemoteNAme() == null) {
                                key.setRemoteName(selectedRemoteDetails.getRemoteType());
                            } else {
                                key.setRemoteName(selectedRemoteDetails.getRemoteNAme());
                            }

                            remoteKeyNameList.add(key.getKeyName());
                            remoteKeyList.add(key);
                        }
                    }
                    // The spinner is refilled only when the node exists.
                    setSpinnerData();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Reads all keys of the remote from the old layout and keeps only renamed ones: those with a
     * non-empty old tag whose IR id equals the selected remote's. The filtered list, possibly
     * empty, always goes to setKeyName, which builds the default keys anyway.
     */
    private void setOldREmoteKeys() {

        try {
            valueEventListener = remoteKeyQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    dismissDailog();
                    ArrayList<RemoteKeyDetails> oldModifiedKeyList = new ArrayList<>();
                    if (snapshot.exists()) {
                        for (DataSnapshot remoteKeySnapShot : snapshot.getChildren()) {
                            RemoteKeyDetails remoteKeyDetails = remoteKeySnapShot.getValue(RemoteKeyDetails.class);
                            if (remoteKeyDetails != null) {
                                if (remoteKeyDetails.getOldTag() != null && !remoteKeyDetails.getOldTag().equals("")) {

                                    if (remoteKeyDetails.getIrId().equals(selectedRemoteDetails.getIrid())) {
                                        oldModifiedKeyList.add(remoteKeyDetails);
                                    }
                                }
                            }
                        }
                    }
                    setKeyName(oldModifiedKeyList);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds fifteen default keys, tags 00 to 14, from MOOD_KEYS, AC_KEYS or REMOTE_KEYS depending
     * on the remote type, then applies the renamed keys. Tag 13 is left out for new-IR remotes, so
     * such a list has 14 entries and tag 14 sits one index lower. Each chosen name array needs at
     * least 15 entries.
     */
    private void setKeyName(ArrayList<RemoteKeyDetails> oldModifiedKeyList) {
        remoteKeyList = new ArrayList<>();
        remoteKeyNameList = new ArrayList<>();
        if (selectedRemoteDetails != null) {
            if (selectedRemoteDetails.getRemoteType().equals("MOOD LIGHT")) {
                for (int keyTag = 0; keyTag < 15; keyTag++) {
                    // Pads the number to two digits: 5 becomes "05" and 14 stays "14".
                    DecimalFormat formatter = new DecimalFormat("00");
                    String tag = formatter.format(keyTag);

                    SceneRemoteKey key = new SceneRemoteKey();
                    if (keyTag == 13) {
                        if (!selectedRemoteDetails.isNewIR()) {
                            key.setKeyName(GlobalApplication.MOOD_KEYS[keyTag]);
                            key.setKeyTag("" + tag);
                            key.setRemoteId(selectedRemoteDetails.getRemoteId());
                            key.setIrID(selectedRemoteDetails.getIrid());
                            if (selectedRemoteDetails != null && selectedRemoteDetails.getRemoteNAme() == null) {
                                key.setRemoteName(selectedRemoteDetails.getRemoteType());
                            } else {
                                key.setRemoteName(selectedRemoteDetails.getRemoteNAme());
                            }

                            remoteKeyList.add(key);
                            remoteKeyNameList.add(key.getKeyName());
                        }
                    } else {
                        key.setKeyName(GlobalApplication.MOOD_KEYS[keyTag]);
                        key.setKeyTag("" + tag);
                        key.setRemoteId(selectedRemoteDetails.getRemoteId());
                        key.setIrID(selectedRemoteDetails.getIrid());
                        if (selectedRemoteDetails != null && selectedRemoteDetails.getRemoteNAme() == null) {
                            key.setRemoteName(selectedRemoteDetails.getRemoteType());
                        } else {
                            key.setRemoteName(selectedRemoteDetails.getRemoteNAme());
                        }

                        remoteKeyNameList.add(key.getKeyName());
                        remoteKeyList.add(key);
                    }
                }
            } else if (selectedRemoteDetails.getRemoteType().equals("AC")) {
                for (int keyTag = 0; keyTag < 15; keyTag++) {
                    DecimalFormat keyFormatter = new DecimalFormat("00");
                    String tag = keyFormatter.format(keyTag);
                    SceneRemoteKey key = new SceneRemoteKey();
                    if (keyTag == 13) {
                        if (!selectedRemoteDetails.isNewIR()) {
                            key.setKeyName(GlobalApplication.AC_KEYS[keyTag]);
                            key.setKeyTag("" + new DecimalFormat("00").format(keyTag));
                            key.setRemoteId(selectedRemoteDetails.getRemoteId());
                            key.setIrID(selectedRemoteDetails.getIrid());
                            if (selectedRemoteDetails != null && selectedRemoteDetails.getRemoteNAme() == null) {
                                key.setRemoteName(selectedRemoteDetails.getRemoteType());
                            } else {
                                key.setRemoteName(selectedRemoteDetails.getRemoteNAme());
                            }

                            remoteKeyList.add(key);
                            remoteKeyNameList.add(key.getKeyName());
                        }
                    } else {
                        key.setKeyName(GlobalApplication.AC_KEYS[keyTag]);
                        key.setKeyTag("" + new DecimalFormat("00").format(keyTag));
                        key.setRemoteId(selectedRemoteDetails.getRemoteId());
                        key.setIrID(selectedRemoteDetails.getIrid());
                        if (selectedRemoteDetails != null && selectedRemoteDetails.getRemoteNAme() == null) {
                            key.setRemoteName(selectedRemoteDetails.getRemoteType());
                        } else {
                            key.setRemoteName(selectedRemoteDetails.getRemoteNAme());
                        }
                        remoteKeyNameList.add(key.getKeyName());
                        remoteKeyList.add(key);
                    }

                }
            } else {
                for (int keyTag = 0; keyTag < 15; keyTag++) {
                    DecimalFormat keyFormatter = new DecimalFormat("00");
                    String tag = keyFormatter.format(keyTag);

                    SceneRemoteKey key = new SceneRemoteKey();
                    if (keyTag == 13) {
                        if (!selectedRemoteDetails.isNewIR()) {
                            key.setKeyName(GlobalApplication.REMOTE_KEYS[keyTag]);
                            key.setKeyTag("" + new DecimalFormat("00").format(keyTag));
                            key.setRemoteId(selectedRemoteDetails.getRemoteId());
                            key.setIrID(selectedRemoteDetails.getIrid());
                            if (selectedRemoteDetails != null && selectedRemoteDetails.getRemoteNAme() == null) {
                                key.setRemoteName(selectedRemoteDetails.getRemoteType());
                            } else {
                                key.setRemoteName(selectedRemoteDetails.getRemoteNAme());
                            }
                            remoteKeyNameList.add(key.getKeyName());
                            remoteKeyList.add(key);
                        }
                    } else {
                        key.setKeyName(GlobalApplication.REMOTE_KEYS[keyTag]);
                        key.setKeyTag("" + new DecimalFormat("00").format(keyTag));
                        key.setRemoteId(selectedRemoteDetails.getRemoteId());
                        key.setIrID(selectedRemoteDetails.getIrid());
                        if (selectedRemoteDetails != null && selectedRemoteDetails.getRemoteNAme() == null) {
                            key.setRemoteName(selectedRemoteDetails.getRemoteType());
                        } else {
                            key.setRemoteName(selectedRemoteDetails.getRemoteNAme());
                        }
                        remoteKeyNameList.add(key.getKeyName());
                        remoteKeyList.add(key);
                    }
                }
            }
            // Old tags must parse as decimal integers. A tag above 14 adds an extra key after the
            // defaults. A tag of 14 or below renames a default key only for new-IR remotes and is
            // otherwise ignored.
            int modifiedKeyDetailCount = oldModifiedKeyList.size();
            for (int iter = 0; iter < modifiedKeyDetailCount; iter++) {
                SceneRemoteKey modifiedKey = new SceneRemoteKey();
                int newKeyPosition = Integer.parseInt(oldModifiedKeyList.get(iter).getOldTag());
                if (newKeyPosition > 14) {
                    modifiedKey.setKeyName(oldModifiedKeyList.get(iter).getNewKey());
                    modifiedKey.setKeyTag(oldModifiedKeyList.get(iter).getOldTag());
                    modifiedKey.setRemoteId(selectedRemoteDetails.getRemoteId());
                    modifiedKey.setIrID(selectedRemoteDetails.getIrid());
                    if (selectedRemoteDetails != null && selectedRemoteDetails.getRemoteNAme() == null) {
                        modifiedKey.setRemoteName(selectedRemoteDetails.getRemoteType());
                    } else {
                        modifiedKey.setRemoteName(selectedRemoteDetails.getRemoteNAme());
                    }

                    remoteKeyNameList.add(modifiedKey.getKeyName());
                    remoteKeyList.add(modifiedKey);

                } else {
                    if (selectedRemoteDetails.isNewIR()) {
                        if (newKeyPosition != 13) {
                            modifiedKey.setKeyName(oldModifiedKeyList.get(iter).getNewKey());
                            modifiedKey.setKeyTag(oldModifiedKeyList.get(iter).getOldTag());
                            modifiedKey.setRemoteId(selectedRemoteDetails.getRemoteId());
                            modifiedKey.setIrID(selectedRemoteDetails.getIrid());
                            if (selectedRemoteDetails != null && selectedRemoteDetails.getRemoteNAme() == null) {
                                modifiedKey.setRemoteName(selectedRemoteDetails.getRemoteType());
                            } else {
                                modifiedKey.setRemoteName(selectedRemoteDetails.getRemoteNAme());
                            }

                            // Maps the tag to its index in the shortened list: tag 12 stays at
                            // index 12, while tag 14 moves to index 13 because tag 13 is absent.
                            int keyIndex = newKeyPosition > 13 ? newKeyPosition - 1 : newKeyPosition;
                            // Renames in place in both lists so that the spinner label and the key
                            // stay matched; the new key object built above is used only for its
                            // name.
                            remoteKeyNameList.set(keyIndex, modifiedKey.getKeyName());
                            remoteKeyList.get(keyIndex).setKeyName(oldModifiedKeyList.get(iter).getNewKey());
                        }
                    }
                }
            }


            // Refill the spinner before dismissing the loader so the keys are ready when it
            // closes.
            setSpinnerData();
            dismissDailog();
        }
    }

    /**
     * Replaces the spinner adapter with one over remoteKeyNameList as it stands at this call;
     * later rebuilds assign new lists and need another call.
     */
    private void setSpinnerData() {
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, remoteKeyNameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remoteKeySpinner.setAdapter(adapter);
    }

    /**
     * Shows the close icon only once a remote has been picked.
     */
    private void addIconAction() {
        if (remoteID == null) {
            Toast.makeText(context, "select remote first", Toast.LENGTH_SHORT).show();
        } else {
            closeKeyAddWindowIV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the key chosen in the spinner to the sequence.
     */
    private void addKeyToList() {
        try {
            if (remoteID == null) {
                Toast.makeText(context, "select remote first", Toast.LENGTH_SHORT).show();
                return;
            } else if (remoteKeySpinner.getSelectedItemPosition() != -1) {
                // The sequence is marked as needing a save even if the name check below fails.
                isNeedToSave = true;
                // Spinner position p maps to remoteKeyList index p - 1, so position 3 takes index
                // 2. The key is added only when its name equals the item shown, so a position that
                // no longer lines up with the list adds nothing. The same key object may be added
                // more than once.
                if (remoteKeySpinner.getSelectedItem() != null && remoteKeySpinner.getSelectedItem().equals(remoteKeyList.get(remoteKeySpinner.getSelectedItemPosition() - 1).getKeyName())) {
                    selectedKeyList.add(remoteKeyList.get(remoteKeySpinner.getSelectedItemPosition() - 1));
                }

                if (mRemoteKeyAdapter != null) {
                    mRemoteKeyAdapter.notifyDataSetChanged();
                }
                // Resets the picker and hides the close icon after each add.
                remoteKeySpinner.setSelection(0);
                closeKeyAddWindowIV.setVisibility(View.GONE);
            } else {
                remoteKeySpinner.setError("Select key");
            }
        } catch (Exception e) {
            // Any exception while reading the spinner or the list is shown as a toast.
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(remoteKeyQuery != null && valueEventListener != null){
            remoteKeyQuery.removeEventListener(valueEventListener);
        }
    }

    /**
     * Selection changes are not acted on; addKeyToList reads the spinner when add is pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
