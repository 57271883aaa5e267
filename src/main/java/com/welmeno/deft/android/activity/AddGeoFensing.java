/*
 * Lets the user build a geofencing rule and writes it to the Firebase realtime database. A rule
 * has a name, a map location, one list of appliance and curtain actions for entering the area and
 * one for leaving it. onCreate reads the rule id and update flag, and initView wires the views and
 * two ApplinaceListAdapter lists. Clicks open CoreRoomActivity or SearchAddressActivity, and
 * results come back through onNewIntent, which merges items into the adapters' mList via addToList
 * and enables Save only when a list is non-empty and both coordinates are set. saveOperation runs
 * thenOperation and exitOperation to turn the checked items into command strings and a summary,
 * then stores them under the signed-in user's uid.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.SearchAddressActivity;
import com.welmeno.deft.android.Util.DEFTMessageUtil;
import com.welmeno.deft.android.adapters.ApplinaceListAdapter;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.IfSensorDetails;
import com.welmeno.deft.android.model.SceneApplianceDetails;
import com.welmeno.deft.android.model.SceneCurtainDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Geofencing rule creation screen
 */

public class AddGeoFensing extends AppCompatActivity implements View.OnClickListener, ApplinaceListAdapter.ListUpdateListener, CheckTabConnection.TabConnectionListener, CheckInternetConnections.InternetConnectionListener {

    /**
     * Two lists appear on screen: mActionRV holds actions for entering the area and exit_actionRV
     * holds actions for leaving it. Each has its own adapter, and this activity edits that
     * adapter's mList directly.
     */
    private RecyclerView mActionRV, exit_actionRV;
    private ImageView mAddActionIV, exitActionIV;
    private ApplinaceListAdapter mActionAdapter;
    private TextView saveTV, titleTV;
    private ImageView deleteIV;
    private Toolbar toolbar;
    private ApplinaceListAdapter mExitAdapter;
    private TextInputLayout geoNameTIL;
    private TextView select_location_tv;
    private LinearLayout linearLayout;
    /**
     * Readable summary of the enter actions, rebuilt in thenOperation and saved as the rule's
     * statement.
     */
    String thenMessage = "";
    /**
     * thenDeviceid, thenState and thenDeviceType are filled side by side in thenOperation, one
     * entry per checked appliance or curtain; saveOperation does not write them to the database.
     */
    private ArrayList<String> thenDeviceid = new ArrayList<>();
    private ArrayList<String> thenState = new ArrayList<>();
    private ArrayList<String> thenDeviceType = new ArrayList<>();
    /**
     * Command strings for the enter and exit actions, sent as enterCommand and exitCommand; both
     * are rebuilt from scratch on every save.
     */
    private ArrayList<String> operationCmd = new ArrayList<>();
    private ArrayList<String> exitCommand = new ArrayList<>();
    /**
     * Stay null until a location result arrives in onNewIntent; the Save button check requires
     * both to be non-null.
     */
    private Double latitide, longitude;
    private CheckBox enter_off_cb;
    /**
     * Child key of this rule under the user's geoFensing node; onCreate overwrites the default
     * with the launching intent's extra.
     */
    private String geoFansingID = "000";
    private DEFTMessageUtil deftMessageUtil = new DEFTMessageUtil();
    private SimpleArcDialog dialog;
    private boolean isUpdate;
    private Snackbar tabOfflineSnackBar, offlineModeSnackBar;

    /**
     * Initiate onCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_geo_fensing);

        //getting Geo ID
        final Intent intent = getIntent();
        if (intent != null) {
            geoFansingID = intent.getStringExtra(Constant.GEOFENSING_ID);
            isUpdate = intent.getBooleanExtra(Constant.GEOFENSING_UPDATE_FLAG, false);
        }
        initView();
    }

    /**
     * View initialiser
     */
    private void initView() {
        try {
            // Loading dialog configured so it cannot be dismissed by an outside touch or the back
            // key.
            dialog = new SimpleArcDialog(AddGeoFensing.this);
            ArcConfiguration configuration = new ArcConfiguration(AddGeoFensing.this);
            configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
            configuration.setText("Please wait...");
            configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
            dialog.setConfiguration(configuration);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            mActionRV = findViewById(R.id.actionRV);
            mAddActionIV = findViewById(R.id.addActionIV);
            mAddActionIV.setOnClickListener(this);
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            saveTV = findViewById(R.id.save_tv);
            saveTV.setOnClickListener(this);
            // enabled once an action and a location are chosen
            saveTV.setTextColor(getResources().getColor(R.color.home_card_gray));
            saveTV.setEnabled(false);
            findViewById(R.id.rl).setBackground(null);
            findViewById(R.id.appbr).setBackground(null);
            titleTV = findViewById(R.id.title_tv);
            String dynamicTitle = "ADD GEOFENCING";
            titleTV.setText(CommonMethods.convertToFirstCapital(dynamicTitle));
            deleteIV = findViewById(R.id.delete_iv);
            exitActionIV = findViewById(R.id.exitActionIV);
            exit_actionRV = findViewById(R.id.exit_actionRV);
            enter_off_cb = findViewById(R.id.enter_off_cb);
            exitActionIV.setOnClickListener(this);
            enter_off_cb.setOnClickListener(this);
            select_location_tv = findViewById(R.id.location_selection_tv);
            select_location_tv.setOnClickListener(this);
            linearLayout = findViewById(R.id.linearLayout);
            linearLayout.setOnClickListener(this);
            deleteIV.setOnClickListener(this);
            deleteIV.setVisibility(View.VISIBLE);
            // Indefinite snackbars anchored to the ll layout, kept for the connection listener
            // callbacks.
            this.tabOfflineSnackBar = Snackbar.make(findViewById(R.id.ll), " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);
            this.offlineModeSnackBar = Snackbar.make(findViewById(R.id.ll), "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

            // The second argument tells the adapter which list it holds: "action" for enter items
            // and "ExitOperation" for exit items; both are told they belong to AddGeoFensing.
            mActionAdapter = new ApplinaceListAdapter(this, "action", "AddGeoFensing", "");
            LinearLayoutManager layoutManager = new LinearLayoutManager(AddGeoFensing.this, LinearLayoutManager.VERTICAL, false);
            SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(AddGeoFensing.this);
            // Each RecyclerView gets its own decoration and layout manager, since a LayoutManager
            // can be attached to only one RecyclerView.
            mActionRV.addItemDecoration(dividerItemDecoration);
            mActionRV.setLayoutManager(layoutManager);
            mActionRV.setAdapter(mActionAdapter);

            mExitAdapter = new ApplinaceListAdapter(this, "ExitOperation", "AddGeoFensing", "");
            LinearLayoutManager exitLayoutManager = new LinearLayoutManager(AddGeoFensing.this, LinearLayoutManager.VERTICAL, false);
            SceneDividerItemDecoration exitDividerItemDecoration = new SceneDividerItemDecoration(AddGeoFensing.this);
            exit_actionRV.addItemDecoration(exitDividerItemDecoration);
            exit_actionRV.setLayoutManager(exitLayoutManager);
            exit_actionRV.setAdapter(mExitAdapter);

            geoNameTIL = findViewById(R.id.rule_name);
            // Shows an inline error whenever the name field becomes empty and clears it once a
            // character is typed; the name is not checked before saving.
            geoNameTIL.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        geoNameTIL.setError(null);
                    } else {
                        geoNameTIL.setError("enter rule name");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception e) {
            // Any failure during setup is shown as a toast, and views after the failing step are
            // left unwired.
            Toast.makeText(this, "initView() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Click event listener method
     */
    @Override
    public void onClick(View view) {
        // Only four ids are handled here; other views registered with this listener fall through
        // with no action.
        switch (view.getId()) {
            case R.id.addActionIV:
                // Both add buttons open the same room picker and differ only in the selectionType
                // label sent with it.
                addActionOperation("action");
                break;
            case R.id.exitActionIV:
                addActionOperation("ExitAction");
                break;
            case R.id.location_selection_tv:
                //  Search address
                startActivity(new Intent(this, SearchAddressActivity.class));
                break;
            case R.id.save_tv:
                saveOperation();
                break;
        }
    }

    /**
     * Back key press event
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Back button event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item; the toolbar's up arrow is routed to onBackPressed.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * ADD operation flow start
     */
    private void addActionOperation(String selectionType) {
        // startedBy tells CoreRoomActivity which flow launched it; this activity reads selections
        // back in onNewIntent rather than through a result callback.
        Intent intent = new Intent(this, CoreRoomActivity.class);
        intent.putExtra("selectionType", "" + selectionType);
        intent.putExtra("startedBy", "GeoFensing");
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Three kinds of result share this entry point, tried in order: a batch of items under
        // "bundle", a map location, or otherwise a single parcelable "object" with its type.
        if (intent != null && intent.getBundleExtra("bundle") != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            ArrayList<?> arrayList = bundle.getParcelableArrayList("appliance_list");
            String type = bundle.getString("type");
            // Each item is merged by unique key before one updateList call on the adapter chosen
            // by type; type is compared ignoring case here but exactly in addToList.
            for (int i = 0; i < arrayList.size(); i++) {
                addToList(arrayList.get(i), type);
            }
            if (type.equalsIgnoreCase("action")) {
                mActionAdapter.updateList();
            } else {
                mExitAdapter.updateList();
            }
        } else if (intent != null && intent.getBundleExtra(Constant.MAP_ADDRESS_SELECTION) != null) {
            Bundle bundle = intent.getBundleExtra(Constant.MAP_ADDRESS_SELECTION);
            // getDouble returns 0.0 for a missing key, so a location bundle always leaves both
            // coordinates non-null.
            latitide = bundle.getDouble(Constant.MAP_SET_LATITUDE);
            longitude = bundle.getDouble(Constant.MAP_SET_LONGITUDE);
            select_location_tv.setText("" + bundle.getString(Constant.MAP_SET_ADDRESS));
        } else if (intent != null) {
            // In this fallback branch, a type equal to "action" ignoring case refreshes the action
            // adapter, and any other value refreshes the exit adapter.
            String type = intent.getStringExtra("type");
            Object object = intent.getParcelableExtra("object");
            addToList(object, type);
            if (type.equalsIgnoreCase("action")) {
                mActionAdapter.updateList();
            } else {
                mExitAdapter.updateList();
            }
        }
        // Save is re-evaluated after every result. For example, two action items with no location
        // keep it grey and disabled, and a later location result enables it in black.
        if ((mActionAdapter.mList.size() > 0 || mExitAdapter.mList.size() > 0) && latitide != null && longitude != null) {
            saveTV.setTextColor(getResources().getColor(R.color.black17));
            saveTV.setEnabled(true);
        } else {
            saveTV.setTextColor(getResources().getColor(R.color.home_card_gray));
            saveTV.setEnabled(false);
        }
    }

    /**
     * Adding the model to adapter list, replacing an entry with the same unique key
     */
    private void addToList(Object object, String type) {
        // Items are compared only with entries of the same class. A match on getUniqueKey replaces
        // the entry in place and keeps its position, and every matching entry is replaced. For
        // example, an appliance with key K already at index 1 is swapped for the new one, while a
        // curtain with key K is appended. Objects of any other class are ignored.
        if (object instanceof SceneApplianceDetails) {
            // Only the exact string "action" selects the enter list; every other type, such as
            // "ExitAction", goes to the exit list.
            if (type.equals("action")) {
                boolean replaced = false;
                for (int i = 0; i < mActionAdapter.mList.size(); i++) {
                    if (mActionAdapter.mList.get(i) instanceof SceneApplianceDetails) {
                        SceneApplianceDetails sceneAppDetails = (SceneApplianceDetails) mActionAdapter.mList.get(i);
                        if (sceneAppDetails.getUniqueKey().equals(((SceneApplianceDetails) object).getUniqueKey())) {
                            replaced = true;
                            mActionAdapter.mList.set(i, object);
                        }
                    }
                }
                if (!replaced) {
                    mActionAdapter.mList.add(object);
                }
            } else {
                boolean replaced = false;
                for (int i = 0; i < mExitAdapter.mList.size(); i++) {
                    if (mExitAdapter.mList.get(i) instanceof SceneApplianceDetails) {
                        SceneApplianceDetails sceneAppDetails = (SceneApplianceDetails) mExitAdapter.mList.get(i);
                        if (sceneAppDetails.getUniqueKey().equals(((SceneApplianceDetails) object).getUniqueKey())) {
                            replaced = true;
                            mExitAdapter.mList.set(i, object);
                        }
                    }
                }
                if (!replaced) {
                    mExitAdapter.mList.add(object);
                }
            }
        } else if (object instanceof SceneCurtainDetails) {
            if (type.equals("action")) {
                boolean replaced = false;
                for (int i = 0; i < mActionAdapter.mList.size(); i++) {
                    if (mActionAdapter.mList.get(i) instanceof SceneCurtainDetails) {
                        SceneCurtainDetails sceneCurDetails = (SceneCurtainDetails) mActionAdapter.mList.get(i);
                        if (sceneCurDetails.getUniqueKey().equals(((SceneCurtainDetails) object).getUniqueKey())) {
                            replaced = true;
                            mActionAdapter.mList.set(i, object);
                        }
                    }
                }
                if (!replaced) {
                    mActionAdapter.mList.add(object);
                }
            } else {
                boolean replaced = false;
                for (int i = 0; i < mExitAdapter.mList.size(); i++) {
                    if (mExitAdapter.mList.get(i) instanceof SceneCurtainDetails) {
                        SceneCurtainDetails sceneCurDetails = (SceneCurtainDetails) mExitAdapter.mList.get(i);
                        if (sceneCurDetails.getUniqueKey().equals(((SceneCurtainDetails) object).getUniqueKey())) {
                            replaced = true;
                            mExitAdapter.mList.set(i, object);
                        }
                    }
                }
                if (!replaced) {
                    mExitAdapter.mList.add(object);
                }
            }
        } else if (object instanceof IfSensorDetails) {
            if (type.equals("action")) {
                boolean replaced = false;
                for (int i = 0; i < mActionAdapter.mList.size(); i++) {
                    if (mActionAdapter.mList.get(i) instanceof IfSensorDetails) {
                        IfSensorDetails sensorDetails = (IfSensorDetails) mActionAdapter.mList.get(i);
                        if (sensorDetails.getUniqueKey().equals(((IfSensorDetails) object).getUniqueKey())) {
                            replaced = true;
                            mActionAdapter.mList.set(i, object);
                        }
                    }
                }
                if (!replaced) {
                    mActionAdapter.mList.add(object);
                }
            } else {
                boolean replaced = false;
                for (int i = 0; i < mExitAdapter.mList.size(); i++) {
                    if (mExitAdapter.mList.get(i) instanceof IfSensorDetails) {
                        IfSensorDetails sensorDetails = (IfSensorDetails) mExitAdapter.mList.get(i);
                        if (sensorDetails.getUniqueKey().equals(((IfSensorDetails) object).getUniqueKey())) {
                            replaced = true;
                            mExitAdapter.mList.set(i, object);
                        }
                    }
                }
                if (!replaced) {
                    mExitAdapter.mList.add(object);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the coordinates, the device lists and the message helper when the activity is
        // destroyed.
        latitide = null;
        longitude = null;
        thenDeviceid = null;
        thenDeviceType = null;
        if (deftMessageUtil != null) {
            deftMessageUtil = null;
        }
        thenState = null;
    }

    /**
     * Listener method for device list
     */
    @Override
    public void listUpdate(String type) {
    }

    /**
     * Adding the operation list
     */
    private void thenOperation() {
        try {
            // Every output list is reset, including exitCommand, so repeated saves never pile up
            // entries from an earlier press.
            thenDeviceid = new ArrayList<>();
            thenState = new ArrayList<>();
            thenDeviceType = new ArrayList<>();
            operationCmd = new ArrayList<>();
            exitCommand = new ArrayList<>();

            // The counters make the "Appliances" and "Curtains" headings appear once each, and
            // only when at least one checked item of that kind exists.
            int appCount = 0;
            int curtCount = 0;
            // Only items marked checked produce output; unchecked entries in mList are skipped.
            if (mActionAdapter.mList != null && mActionAdapter.mList.size() > 0) {
                for (int i = 0; i < mActionAdapter.mList.size(); i++) {
                    if (mActionAdapter.mList.get(i) != null) {
                        if (mActionAdapter.mList.get(i) instanceof SceneApplianceDetails) {
                            SceneApplianceDetails sceneAppDetails = (SceneApplianceDetails) mActionAdapter.mList.get(i);
                            if (sceneAppDetails != null) {
                                if (sceneAppDetails.isChecked()) {
                                    if (appCount == 0) {
                                        // The first checked appliance reassigns thenMessage rather
                                        // than appending to it, so the summary restarts with this
                                        // heading.
                                        thenMessage = "Appliances" + " \n\n";
                                        appCount++;
                                    }
                                    String state;
                                    // A getState value of 2 means ON and any other value means
                                    // OFF. For example, state 1 gives OFF, thenState "false" and a
                                    // command built with argument 1.
                                    state = sceneAppDetails.getState() == 2 ? "ON" : "OFF";

                                    thenDeviceType.add("appliance");
                                    //device id
                                    thenDeviceid.add(sceneAppDetails.getRoomId() + sceneAppDetails.getSlaveID() + sceneAppDetails.getAppId());
                                    if (state.equals("OFF")) {
                                        thenState.add("false");
                                        String cmd;
                                        if (sceneAppDetails.isDimmable()) {
                                            cmd = deftMessageUtil.getSceneApplianceCommand(sceneAppDetails, 1);
                                            // A null command is dropped, so operationCmd can hold
                                            // fewer entries than thenDeviceid.
                                            if (cmd != null) {
                                                operationCmd.add(cmd);
                                            }
                                            thenMessage = thenMessage + sceneAppDetails.getAppName().toUpperCase() + "  of  " + sceneAppDetails.getRoomName() + "  room  " + state;
                                        } else {
                                            cmd = deftMessageUtil.getSceneApplianceCommand(sceneAppDetails, 1);
                                            if (cmd != null) {
                                                operationCmd.add(cmd);
                                            }
                                            thenMessage = thenMessage + sceneAppDetails.getAppName().toUpperCase() + "  of  " + sceneAppDetails.getRoomName() + "  room  " + state;
                                        }
                                    } else {
                                        // A dimmable ON appliance records its level unless that
                                        // level is -1 or 0. For example, dim value 60 gives
                                        // thenState "true:60" and summary text ending "at 60";
                                        // otherwise thenState is plain "true".
                                        if (sceneAppDetails.isDimmable() && sceneAppDetails.getDimValue() != -1 && sceneAppDetails.getDimValue() != 0) {
                                            thenState.add("true" + ":" + sceneAppDetails.getDimValue());
                                            String cmd = deftMessageUtil.getSceneApplianceCommand(sceneAppDetails, 2);
                                            if (cmd != null) {
                                                operationCmd.add(cmd);
                                            }
                                            thenMessage = thenMessage + sceneAppDetails.getAppName().toUpperCase() + "  of  " + sceneAppDetails.getRoomName() + "  room  " + state + "  at  " + sceneAppDetails.getDimValue() + "  " + "\n";
                                        } else {
                                            thenState.add("true");
                                            String cmd = deftMessageUtil.getSceneApplianceCommand(sceneAppDetails, 2);
                                            if (cmd != null) {
                                                operationCmd.add(cmd);
                                            }
                                            thenMessage = thenMessage + sceneAppDetails.getAppName().toUpperCase() + "  of  " + sceneAppDetails.getRoomName() + "  room  " + state + " \n";
                                        }
                                    }
                                }
                            }
                        } else if (mActionAdapter.mList.get(i) instanceof SceneCurtainDetails) {
                            final SceneCurtainDetails sceneCurDetails = (SceneCurtainDetails) mActionAdapter.mList.get(i);
                            if (sceneCurDetails != null) {
                                if (sceneCurDetails.isChecked()) {
                                    if (curtCount == 0) {
                                        thenMessage = thenMessage + "\n" + "Curtains" + " \n\n";
                                        curtCount++;
                                    }
                                    String state;
                                    // AC curtains map level 2 to OPEN, 1 to CLOSE and any other
                                    // level to an empty word; other curtain types report the raw
                                    // level in the summary.
                                    if (sceneCurDetails.getCurtainType().equals("AC")) {
                                        if (sceneCurDetails.getCurtainLevel() == 2) {
                                            state = "OPEN";
                                        } else if (sceneCurDetails.getCurtainLevel() == 1) {
                                            state = "CLOSE";
                                        } else {
                                            state = "";
                                        }
                                        thenMessage = thenMessage + sceneCurDetails.getCurtainName().toUpperCase() + "  of " + sceneCurDetails.getRoomName() + " room" + "  " + state + "  " + "\n";
                                    } else {
                                        state = sceneCurDetails.getCurtainLevel() + "";
                                        thenMessage = thenMessage + sceneCurDetails.getCurtainName().toUpperCase() + "  of " + sceneCurDetails.getRoomName() + " room open at level" + "  " + state + "  " + "\n";
                                    }
                                    // thenState stores the numeric level for every curtain type,
                                    // whatever word the summary used.
                                    thenState.add(sceneCurDetails.getCurtainLevel() + "");
                                    thenDeviceType.add("curtain");
                                    thenDeviceid.add(sceneCurDetails.getCurtainId() + "");
                                    // The command joins a fixed prefix, the curtain id, the level
                                    // and a fixed suffix as strings: id 3 and level 2 give
                                    // "M012320F".
                                    String messageString = "M012" + sceneCurDetails.getCurtainId() + sceneCurDetails.getCurtainLevel() + "0F";
                                    operationCmd.add(messageString);
                                }
                            }
                        } else if (mActionAdapter.mList.get(i) instanceof IfSensorDetails) {
                            // Sensor items are cast but add nothing to any list.
                            final IfSensorDetails sensorDetails = (IfSensorDetails) mActionAdapter.mList.get(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "thenOperation() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exit operation adding operation list
     */
    private void exitOperation() {
        try {
            // Follows the same pass as thenOperation for the exit list but builds only command
            // strings, with no summary or device lists.
            exitCommand = new ArrayList<>();
            if (mExitAdapter.mList != null && mExitAdapter.mList.size() > 0) {
                for (int i = 0; i < mExitAdapter.mList.size(); i++) {
                    if (mExitAdapter.mList.get(i) != null) {
                        if (mExitAdapter.mList.get(i) instanceof SceneApplianceDetails) {
                            SceneApplianceDetails sceneAppDetails = (SceneApplianceDetails) mExitAdapter.mList.get(i);
                            if (sceneAppDetails != null) {
                                if (sceneAppDetails.isChecked()) {
                                    String state;
                                    // Uses the same state rule as the enter pass: 2 builds a
                                    // command with argument 2, and any other value uses argument
                                    // 1. Dim levels are not inspected here.
                                    state = sceneAppDetails.getState() == 2 ? "ON" : "OFF";

                                    if (state.equals("OFF")) {
                                        String cmd;
                                        cmd = deftMessageUtil.getSceneApplianceCommand(sceneAppDetails, 1);
                                        if (cmd != null) {
                                            exitCommand.add(cmd);
                                        }
                                    } else {
                                        String cmd = deftMessageUtil.getSceneApplianceCommand(sceneAppDetails, 2);
                                        if (cmd != null) {
                                            exitCommand.add(cmd);
                                        }
                                    }
                                }
                            }
                        } else if (mExitAdapter.mList.get(i) instanceof SceneCurtainDetails) {
                            final SceneCurtainDetails sceneCurDetails = (SceneCurtainDetails) mExitAdapter.mList.get(i);
                            if (sceneCurDetails != null) {
                                if (sceneCurDetails.isChecked()) {
                                    // Same curtain command format as the enter pass, added to
                                    // exitCommand.
                                    String messageString = "M012" + sceneCurDetails.getCurtainId() + sceneCurDetails.getCurtainLevel() + "0F";
                                    exitCommand.add(messageString);
                                }
                            }
                        } else if (mExitAdapter.mList.get(i) instanceof IfSensorDetails) {
                            final IfSensorDetails sensorDetails = (IfSensorDetails) mExitAdapter.mList.get(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "thenOperation() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saving triggers to FireBase DB - Real time
     */
    private void saveOperation() {
        try {
            // Both passes run first because they rebuild operationCmd, exitCommand and thenMessage
            // from the current adapter contents.
            thenOperation();
            exitOperation();

            try {
                // The keys are the field names stored in the database, so renaming any of them
                // changes the saved record.
                Map<String, Object> geoPost = new HashMap<>();
                geoPost.put("geoFensingId", geoFansingID);
                geoPost.put("latitide", latitide);
                geoPost.put("longitude", longitude);
                geoPost.put("address", select_location_tv.getText().toString());
                geoPost.put("name", "" + geoNameTIL.getEditText().getText().toString());
                // Every saved rule starts with state false.
                geoPost.put("state", false);
                geoPost.put("enterCommand", operationCmd);
                geoPost.put("exitCommand", exitCommand);
                geoPost.put("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                geoPost.put("statement", "" + thenMessage);
                // setValue replaces the whole node at geoFensing/uid/geoFansingID, so saving with
                // an existing id overwrites that rule; the screen closes only after the write
                // reports success.
                GlobalApplication.firebaseRef.child("geoFensing").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(geoFansingID).setValue(geoPost).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            finish();
                        } else {
                            Toast.makeText(AddGeoFensing.this, "Unable to save geofencing, please try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                Toast.makeText(this, "Unable to save geofencing, please try again", Toast.LENGTH_SHORT).show();
                // Logs the exception message under notification/error/uid, keyed by the current
                // time in milliseconds.
                if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                    GlobalApplication.firebaseRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
                }
            }
        } catch (Exception e) {
            // The outer handler catches failures from the two passes and from the inner handler
            // itself.
            Toast.makeText(this, "saveOperation() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Connection callbacks from CheckTabConnection and CheckInternetConnections; both bodies are
     * empty, so the snackbars built in initView are not shown from here.
     */
    @Override
    public void tabConnectionStatus(boolean isConnectedToTab) {

    }

    @Override
    public void internetConnectionStatus(boolean isConnectedToInternet) {

    }
}
