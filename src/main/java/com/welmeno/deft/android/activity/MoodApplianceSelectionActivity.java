/*
 * Lets the user pick which appliances, curtains and remotes of one room take part in a scene, and
 * hands the choice back to the caller. onCreate reads a SceneRoomDetails and a position from the
 * launching intent. It builds one flat list of header and row objects from the shared appliance,
 * curtain and remote lists in GlobalApplication, filtered by room id, re-applies the earlier
 * selection encoded in the room's comma-separated strings, and gives the list to
 * SceneApplianceWithHeaderRAdapter. The adapter holds the live checked state; onBackPressed, also
 * reached from the toolbar up arrow, re-encodes the checked appliance rows, copies the adapter's
 * curtain totals and returns the room details with RESULT_OK. A position of -1 switches both the
 * parsing and the encoding of remote-key entries between the normal and the sequential forms, and
 * onActivityResult folds remote-key choices returned by other screens into the same room details.
 */
package com.welmeno.deft.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DEFTMessageUtil;
import com.welmeno.deft.android.adapters.SceneApplianceWithHeaderRAdapter;
import com.welmeno.deft.android.model.CurtainDetails;
import com.welmeno.deft.android.model.SceneApplianceDetails;
import com.welmeno.deft.android.model.SceneCurtainDetails;
import com.welmeno.deft.android.model.SceneHeaderDetails;
import com.welmeno.deft.android.model.SceneRemoteDetails;
import com.welmeno.deft.android.model.SceneRoomDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoodApplianceSelectionActivity extends AppCompatActivity {

    /**
     * Flat list mixing SceneHeaderDetails, SceneApplianceDetails and SceneCurtainDetails in
     * display order: the appliance header and rows, then the curtain header and rows, then the
     * remote headers. It is the list handed to the adapter.
     */
    private ArrayList<Object> applianceDetails;
    /**
     * Room being edited; it is read from the "roomDetails" extra, updated in place by
     * onActivityResult and onBackPressed, and then put back into the result intent.
     */
    public SceneRoomDetails roomDetails;
    private SceneApplianceWithHeaderRAdapter mAdapter;
    /**
     * Request code checked in onActivityResult; a result under it replaces only the room's
     * sequentially selected remote keys.
     */
    public static int REQUEST_FOR_SEQUENTIAL_REMOTE_KEY_SELECTION = 502;
    /**
     * Request code whose result replaces the room's scene remote list, which is also kept in
     * sceneRemoteList.
     */
    public static int REQUEST_FOR_REMOTE_KEY_SELECTION = 501;
    private String roomId;
    /**
     * Value of the "position" extra, or -1 when it is absent. -1 selects the normal remote-key
     * format in both parsing and encoding, and any other value selects the sequential one; the
     * value is returned unchanged as "position".
     */
    private int pos = -1;
    /**
     * Stays null until a REQUEST_FOR_REMOTE_KEY_SELECTION result arrives; onBackPressed overwrites
     * the room's remote details only when it is non-null.
     */
    private ArrayList<SceneRemoteDetails> sceneRemoteList;
    /**
     * Used only to convert a Triac dimmer value to its percentage form when the selection is
     * encoded.
     */
    private  DEFTMessageUtil deftMessageUtil = new DEFTMessageUtil();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up arrow) item goes through onBackPressed, so the selection is encoded and
        // returned the same way as on a hardware back press. True is returned for every item, so
        // none falls through to the base handling.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();

        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the row list and the adapter. Any exception in the body is caught and shown as a
        // toast; if it is thrown before the adapter exists, mAdapter stays null and onBackPressed
        // then leaves without setting a result.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_appliace_selection);
        TextView error = (TextView) findViewById(R.id.msg_tv);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.appliance_list);
        Intent i = getIntent();
        if (i != null) {
            try {
                roomDetails = (SceneRoomDetails) i.getSerializableExtra("roomDetails");
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);//Navigation Options Toolbar
                TextView title = (TextView) findViewById(R.id.title_tv);
                title.setText(CommonMethods.convertToFirstCapital("Select Appliance "));
                View rl = findViewById(R.id.rl);
                rl.setBackground(null);
                View appBarView = findViewById(R.id.appbr);
                appBarView.setBackground(null);
                setSupportActionBar(toolbar);
                // The save action is hidden because the selection is saved when the user leaves
                // the screen through onBackPressed.
                findViewById(R.id.save_tv).setVisibility(View.GONE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
                    getSupportActionBar().setHomeAsUpIndicator(upArrow);

                }
                pos = i.getIntExtra("position",-1);

                if (roomDetails != null) {
                    roomId = roomDetails.getRoomId();
                    applianceDetails = new ArrayList<Object>();
                    String selectedAppliances = roomDetails.getApplianceSelected();
                    // Appliance rows are built only when the shared list has entries and the room
                    // id is non-empty; otherwise the appliance section is left out and the earlier
                    // selection string is not parsed.
                    if (GlobalApplication.applianceList != null && GlobalApplication.applianceList.size() != 0 && roomId != null && !roomId.equals("")) {
                        boolean isAppLoaded = false;
                        for (int k = 0; k < GlobalApplication.applianceList.size(); k++) {
                            if (GlobalApplication.applianceList.get(k) != null) {
                                if (GlobalApplication.applianceList.get(k).getRoomId() != null && GlobalApplication.applianceList.get(k).getRoomId().equals(roomId)) {
                                    // The header is added once, just before the first appliance
                                    // that matches the room, so a room with no appliances gets no
                                    // header.
                                    if (!isAppLoaded) {
                                        SceneHeaderDetails header = new SceneHeaderDetails();
                                        header.setTitle(" Appliances ");
                                        header.setImg(R.drawable.mn_app_16);
                                        applianceDetails.add(header);
                                        isAppLoaded = true;
                                    }
                                    // Every row starts unchecked in state 1 with dim value 0, and
                                    // the earlier selection below turns matching rows on. Minimum
                                    // dimming is copied only for dimmable appliances.
                                    SceneApplianceDetails sceneApplianceDetails = new SceneApplianceDetails();
                                    sceneApplianceDetails.setAppName(GlobalApplication.applianceList.get(k).getApplianceName());
                                    sceneApplianceDetails.setState(1);
                                    sceneApplianceDetails.setChecked(false);
                                    sceneApplianceDetails.setDimValue(0);
                                    sceneApplianceDetails.setDimType(GlobalApplication.applianceList.get(k).getDimType());
                                    if(GlobalApplication.applianceList.get(k).isDimmable() ){
                                        sceneApplianceDetails.setMinDimming(GlobalApplication.applianceList.get(k).getMinDimming());
                                    }
                                    sceneApplianceDetails.setDimmable(GlobalApplication.applianceList.get(k).isDimmable());
                                    sceneApplianceDetails.setSlaveID(GlobalApplication.applianceList.get(k).getSlaveId());
                                    sceneApplianceDetails.setAppId(GlobalApplication.applianceList.get(k).getId());
                                    sceneApplianceDetails.setRoomId(GlobalApplication.applianceList.get(k).getRoomId());
                                    sceneApplianceDetails.setRoomName(GlobalApplication.applianceList.get(k).getRoomName());
                                    sceneApplianceDetails.setHardwareId(GlobalApplication.applianceList.get(k).getHardwareId());
                                    applianceDetails.add(sceneApplianceDetails);
                                }
                            }
                        }

                        // Each comma-separated token of the earlier selection is tried against
                        // every appliance row. The inner loop stops at the first row that accepts
                        // a token, so one token marks at most one row.
                        if (selectedAppliances != null && !selectedAppliances.equals("")) {
                            List<String> selectedList = Arrays.asList(selectedAppliances.split(","));
                            for (int l = 0; l < selectedList.size(); l++) {
                                for (int m = 0; m < applianceDetails.size(); m++) {

                                    if (applianceDetails.get(m) instanceof SceneApplianceDetails) {
                                        SceneApplianceDetails sceneApplianceDetails = (SceneApplianceDetails) applianceDetails.get(m);
                                        // Key for tokens in the plain format: room id, slave id
                                        // and app id joined as strings. A token matches when it
                                        // contains this key anywhere, since indexOf is used rather
                                        // than a prefix test. With room "1", slave "2" and app
                                        // "34" the key is "1234", which the token "12342:40:RC"
                                        // contains.
                                        String appliance = sceneApplianceDetails.getRoomId() + sceneApplianceDetails.getSlaveID() + sceneApplianceDetails.getAppId();
                                        int matchIndex = selectedList.get(l).indexOf(appliance, 0);
                                        // With position -1, remote-key rows whose hardware id
                                        // starts with "C" but not "CL" use the "hardwareId/appId"
                                        // form written by onBackPressed. The token must start with
                                        // the hardware id and its part after the first slash must
                                        // equal the app id; such a row is checked in state 2, for
                                        // example token "C9/5" for hardware "C9" and app "5".
                                        if(pos == -1){
                                            if(sceneApplianceDetails.getHardwareId() !=null && sceneApplianceDetails.getHardwareId().startsWith("C") && !sceneApplianceDetails.getHardwareId().startsWith("CL")){
                                                if(selectedList.get(l).startsWith(sceneApplianceDetails.getHardwareId())) {
                                                    List<String> sequentialRemoteKeyList = Arrays.asList(selectedList.get(l).split("/"));
                                                    if(sequentialRemoteKeyList.size() >1){
                                                        String selectedApplianceKeyValue = sequentialRemoteKeyList.get(1);
                                                        if(sceneApplianceDetails.getAppId().equals(selectedApplianceKeyValue)){
                                                            sceneApplianceDetails.setState(2);
                                                            sceneApplianceDetails.setChecked(true);
                                                            applianceDetails.set(m, sceneApplianceDetails);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // A token that contains the key is parsed by its colon
                                        // fields. Tokens starting with "CL" map a second field of
                                        // "01" to state 2 and anything else to state 1, keeping
                                        // dim 0, which matches the "CL...:01:255:255:255:0F" form.
                                        // Other tokens take the dim value from the second field
                                        // and the state from character index 4, which is the digit
                                        // right after the key only when the key spans four
                                        // characters: "12342:40:RC" gives state 2 and dim 40. A
                                        // non-numeric second field throws and ends in the toast.
                                        if (matchIndex != -1) {
                                            String dimValue[] = selectedList.get(l).split(":");
                                            boolean isColourLight = selectedList.get(l).startsWith("CL");
                                            char stateChar = isColourLight ? (dimValue[1].equals("01") ? '2' : '1') : selectedList.get(l).charAt(4);
                                            sceneApplianceDetails.setChecked(true);
                                            sceneApplianceDetails.setDimValue(isColourLight ? 0 : Integer.parseInt(String.valueOf(dimValue[1])));
                                            if (stateChar == '2') {
                                                sceneApplianceDetails.setState(2);
                                            } else {
                                                sceneApplianceDetails.setState(1);
                                            }
                                            applianceDetails.set(m, sceneApplianceDetails);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (GlobalApplication.curtainList != null && GlobalApplication.curtainList.size() > 0) {
                    // Earlier curtain choices are tokens of the form "curtainId:level". The prefix
                    // test includes the colon, so curtain 1 does not match a token for curtain 12.
                    // A curtain with a token is checked at the saved level, so "7:60" gives level
                    // 60; the others stay unchecked at their stored level.
                    if (roomDetails.getCurtainSelected() != null && !roomDetails.getCurtainSelected().equals("")) {
                        List<String> selectedList = Arrays.asList(roomDetails.getCurtainSelected().split(","));
                        boolean isCurtainLoaded = false;
                        for (int k = 0; k < GlobalApplication.curtainList.size(); k++) {
                            if (GlobalApplication.curtainList.get(k).getRoomId().equals(roomId)) {

                                // Same header rule as for appliances: one curtain header before
                                // the first curtain of this room.
                                if (!isCurtainLoaded) {
                                    SceneHeaderDetails header = new SceneHeaderDetails();
                                    header.setTitle(" Curtain ");
                                    header.setImg(R.drawable.curtain_stage);
                                    applianceDetails.add(header);
                                    isCurtainLoaded = true;
                                }
                                boolean isAdded = false;
                                for (int l = 0; l < selectedList.size(); l++) {
                                    if (selectedList.get(l).startsWith(GlobalApplication.curtainList.get(k).getCurtainId() + ":")) {
                                        CurtainDetails curtainDetails = GlobalApplication.curtainList.get(k);
                                        // Everything after the first colon must be an integer,
                                        // otherwise parseInt throws into the outer catch.
                                        int curtainLevel = Integer.parseInt(selectedList.get(l).substring(selectedList.get(l).indexOf(':') + 1));
                                        SceneCurtainDetails sceneCurtainDetails = new SceneCurtainDetails();
                                        sceneCurtainDetails.setCurtainId(curtainDetails.getCurtainId());
                                        sceneCurtainDetails.setChecked(true);
                                        sceneCurtainDetails.setCurtainLevel(curtainLevel);
                                        sceneCurtainDetails.setCurtainName(curtainDetails.getCurtainName());
                                        sceneCurtainDetails.setCurtainType(curtainDetails.getCurtainType());
                                        sceneCurtainDetails.setRoomId(curtainDetails.getRoomId());
                                        sceneCurtainDetails.setRoomName(curtainDetails.getCurtainRoomName());
                                        applianceDetails.add(sceneCurtainDetails);
                                        isAdded = true;
                                        break;
                                    }
                                }
                                if (!isAdded) {
                                    SceneCurtainDetails sceneCurtainDetails = new SceneCurtainDetails();
                                    sceneCurtainDetails.setCurtainId(GlobalApplication.curtainList.get(k).getCurtainId());
                                    sceneCurtainDetails.setChecked(false);
                                    sceneCurtainDetails.setCurtainLevel(GlobalApplication.curtainList.get(k).getcurtainLevel());
                                    sceneCurtainDetails.setCurtainName(GlobalApplication.curtainList.get(k).getCurtainName());
                                    sceneCurtainDetails.setCurtainType(GlobalApplication.curtainList.get(k).getCurtainType());
                                    sceneCurtainDetails.setRoomId(GlobalApplication.curtainList.get(k).getRoomId());
                                    sceneCurtainDetails.setRoomName(GlobalApplication.curtainList.get(k).getCurtainRoomName());
                                    applianceDetails.add(sceneCurtainDetails);
                                }
                            }
                        }
                    } else {
                        // With no earlier curtain choice, every curtain of the room is listed
                        // unchecked at its stored level.
                        boolean isCurtainLoaded = false;
                        for (int k = 0; k < GlobalApplication.curtainList.size(); k++) {
                            if (GlobalApplication.curtainList.get(k).getRoomId().equals(roomId)) {

                                if (!isCurtainLoaded) {
                                    SceneHeaderDetails header = new SceneHeaderDetails();
                                    header.setTitle(" Curtain ");
                                    header.setImg(R.drawable.curtain_stage);
                                    applianceDetails.add(header);
                                    isCurtainLoaded = true;
                                }
                                SceneCurtainDetails sceneCurtainDetails = new SceneCurtainDetails();
                                sceneCurtainDetails.setCurtainId(GlobalApplication.curtainList.get(k).getCurtainId());
                                sceneCurtainDetails.setChecked(false);
                                sceneCurtainDetails.setCurtainLevel(GlobalApplication.curtainList.get(k).getcurtainLevel());
                                sceneCurtainDetails.setCurtainName(GlobalApplication.curtainList.get(k).getCurtainName());
                                sceneCurtainDetails.setCurtainType(GlobalApplication.curtainList.get(k).getCurtainType());
                                sceneCurtainDetails.setRoomId(GlobalApplication.curtainList.get(k).getRoomId());
                                sceneCurtainDetails.setRoomName(GlobalApplication.curtainList.get(k).getCurtainRoomName());
                                applianceDetails.add(sceneCurtainDetails);
                            }
                        }
                    }
                }

                // At most one remote section is added, because the loop stops at the first remote
                // in this room. Only headers are added, no per-remote rows; the sequential header
                // appears only when a position was passed, while the normal one always appears.
                if (GlobalApplication.remoteList != null && GlobalApplication.remoteList.size() > 0) {
                    int remoteCount = GlobalApplication.remoteList.size();
                    for (int k = 0; k < remoteCount; k++) {
                        if (GlobalApplication.remoteList.get(k).getRoomId() != null && GlobalApplication.remoteList.get(k).getRoomId().equals(roomId)) {
                            SceneHeaderDetails header = new SceneHeaderDetails();
                            header.setTitle(" Remotes ");
                            header.setImg(R.drawable.mn_remote_control_32);
                            applianceDetails.add(header);
                            if(pos != -1){
                                SceneHeaderDetails header1 = new SceneHeaderDetails();
                                header1.setTitle("Squentially Remote key selection  ");
                                applianceDetails.add(header1);
                            }
                            SceneHeaderDetails header2 = new SceneHeaderDetails();
                            header2.setTitle("Normal Remote key selection  ");
                            applianceDetails.add(header2);

                            break;
                        }
                    }
                }
                // The adapter receives the row list, the room's counts and raw selection strings,
                // and the position. onBackPressed later reads the adapter's mData, appCount and
                // curtain fields.
                mAdapter = new SceneApplianceWithHeaderRAdapter(MoodApplianceSelectionActivity.this, applianceDetails,roomDetails.getLightCount(),roomDetails.getApplianceSelected(),roomDetails.getCurtainCount(),roomDetails.getCurtainSelected(),pos);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MoodApplianceSelectionActivity.this, LinearLayoutManager.VERTICAL, false);
                recyclerView.addItemDecoration(new SceneDividerItemDecoration(MoodApplianceSelectionActivity.this));
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);

                // An empty list swaps the list view for the message view.
                if (applianceDetails != null && applianceDetails.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    error.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    error.setVisibility(View.GONE);
                }
            } catch (Exception t) {
                // Any failure while building, including a bad number in a saved token, is reported
                // with its message and the screen stays open.
                Toast.makeText(this, "Exception : " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Override
    public void onBackPressed() {
        // Without an adapter, back proceeds with no result set. Otherwise the appliance part of
        // the selection is rebuilt from scratch in the adapter's applianceSelection and appCount,
        // so rows unchecked since the screen opened drop out.
        if (mAdapter == null) {
            super.onBackPressed();
            return;
        }
        mAdapter.applianceSelection = new StringBuilder();
        mAdapter.appCount = 0;
        for (int i = 0; i < mAdapter.mData.size(); i++) {
            String applianceDetails = "";
            // Only checked appliance rows add to the count and the string. Headers and curtain
            // rows are skipped here because the curtain totals come ready from the adapter.
            if (mAdapter.mData.get(i) instanceof SceneApplianceDetails) {
                SceneApplianceDetails sceneApplianceDetails = (SceneApplianceDetails) mAdapter.mData.get(i);
                if (sceneApplianceDetails.isChecked()) {
                    mAdapter.appCount++;
                    // Rows without a hardware id are written as key, state, ":dim:dimType,". RC or
                    // untyped dimmers store the raw dim value, Triac dimmers store it converted by
                    // getPercentageDimValue, and all others store 0; a null dim type is
                    // concatenated as the text "null". Room "1", slave "2", app "34", state 2, dim
                    // 40 and type RC give "12342:40:RC,".
                    if (sceneApplianceDetails.getHardwareId() == null) {
                        if (sceneApplianceDetails.isDimmable() && (sceneApplianceDetails.getDimType() == null || sceneApplianceDetails.getDimType().equals("RC"))) {
                            applianceDetails = sceneApplianceDetails.getRoomId() + sceneApplianceDetails.getSlaveID() + sceneApplianceDetails.getAppId() + sceneApplianceDetails.getState() + ":" + (sceneApplianceDetails.getDimValue()) + ":" + sceneApplianceDetails.getDimType() + ",";
                        } else if(sceneApplianceDetails.isDimmable() && sceneApplianceDetails.getDimType() != null && sceneApplianceDetails.getDimType().equals("Triac")){
                            applianceDetails = sceneApplianceDetails.getRoomId() + sceneApplianceDetails.getSlaveID() + sceneApplianceDetails.getAppId() + sceneApplianceDetails.getState() + ":" + (deftMessageUtil.getPercentageDimValue(sceneApplianceDetails.getDimValue(), sceneApplianceDetails)) + ":" + sceneApplianceDetails.getDimType() + ",";
                        } else {
                            applianceDetails = sceneApplianceDetails.getRoomId() + sceneApplianceDetails.getSlaveID() + sceneApplianceDetails.getAppId() + sceneApplianceDetails.getState() + ":" + 0 + ":" + sceneApplianceDetails.getDimType() + ",";
                        }
                    }
                    else {
                        /**
                         * For Sequential Remote Key Selection
                         * */
                        String state = "02";
                        // Remote-key rows encode state 2 as "01" and any other state as "02".
                        if(sceneApplianceDetails.getState() == 2){
                            state = "01";
                        }
                        // Without a slave id the id is "023" plus the app id; with one, it is the
                        // same room, slave and app key used for plain rows.
                        String appId = "023" + sceneApplianceDetails.getAppId();
                        if(sceneApplianceDetails.getSlaveID() !=null){
                            appId = sceneApplianceDetails.getRoomId() + sceneApplianceDetails.getSlaveID() + sceneApplianceDetails.getAppId();
                        }

                        // Colour-light rows use a fixed tail after the state. onCreate reads this
                        // form back through the "CL" prefix and the second colon field.
                        if(sceneApplianceDetails.getHardwareId() !=null && sceneApplianceDetails.getHardwareId().startsWith("CL")){

                            applianceDetails = sceneApplianceDetails.getHardwareId() + "/#l" + appId + ":" + state + ":255:255:255:0F" + ",";
                        } else if(pos !=-1) {
                            // For "CT" hardware, dimType must be non-null because equalsIgnoreCase
                            // is called on it. Triac values below 10, zero included, are written
                            // with the fixed "99" part, larger Triac values as "15" plus the
                            // value, and non-Triac values as "1", the value and "99". App "5",
                            // state 1 and Triac dim 60 give "C023511560F".
                            if(sceneApplianceDetails.getHardwareId().startsWith("CT")){
                                String dimValStr = "C023" + sceneApplianceDetails.getAppId() +sceneApplianceDetails.getState()+"15"+sceneApplianceDetails.getDimValue()+"F";
                                if(sceneApplianceDetails.getDimType().equalsIgnoreCase("Triac")){
                                    if (sceneApplianceDetails.getDimValue() < 10 || sceneApplianceDetails.getDimValue() == 0) {
                                        dimValStr = "C023" + sceneApplianceDetails.getAppId() + sceneApplianceDetails.getState() + "1599F";
                                    }
                                }else{
                                    dimValStr = "C023" + sceneApplianceDetails.getAppId() + sceneApplianceDetails.getState() + "1" + sceneApplianceDetails.getDimValue() + "99F";
                                }
                                applianceDetails = sceneApplianceDetails.getHardwareId() + "/" + dimValStr +","  ;
                            }else{
                                // Other hardware writes a flag digit before the dim value, "1"
                                // when dimmable and "0" otherwise. App "5", state 2, dimmable, dim
                                // 60 gives "C02352160F".
                                String dimValStr = "C023" + sceneApplianceDetails.getAppId() +sceneApplianceDetails.getState()+"0"+sceneApplianceDetails.getDimValue()+"F";
                                if(sceneApplianceDetails.isDimmable()){
                                    dimValStr = "C023" + sceneApplianceDetails.getAppId() +sceneApplianceDetails.getState()+"1"+sceneApplianceDetails.getDimValue()+"F";
                                }
                                applianceDetails = sceneApplianceDetails.getHardwareId() + "/" + dimValStr +","  ;
                            }
                        }
                        else{
                            if(sceneApplianceDetails.isChecked()){
                                // With position -1, only "hardwareId/appId" is written, the form
                                // that onCreate matches by hardware-id prefix and the part after
                                // the slash.
                                applianceDetails = sceneApplianceDetails.getHardwareId() + "/" + sceneApplianceDetails.getAppId()  +","  ;
                            }
                        }
                    }
                }
                // Unchecked rows leave the entry empty, so nothing is appended for them.
                if (!applianceDetails.equals("")) {
                    mAdapter.applianceSelection.append(applianceDetails);
                }
            }
        }
        // The launching intent itself is reused as the result, so its other extras go back too.
        // "roomDetails" and "position" are overwritten with the updated room and the unchanged
        // position.
        Intent result = getIntent();
        roomDetails.setLightCount(mAdapter.appCount);
        roomDetails.setApplianceSelected(mAdapter.applianceSelection.toString());
        // Curtain count and selection are taken from the adapter as they stand; this method does
        // not rebuild them from the rows.
        roomDetails.setCurtainCount(mAdapter.curtainCount);
        roomDetails.setCurtainSelected(mAdapter.curtainSelection.toString());
        // Remote details are replaced only when a remote-key result came in; otherwise those
        // already set on the room stay.
        if (sceneRemoteList != null) {
            roomDetails.setSceneRemoteDetails(sceneRemoteList);
        }
        result.putExtra("roomDetails", roomDetails);
        result.putExtra("position", pos);
        setResult(Activity.RESULT_OK, result);
        // super runs last, after setResult, so the result is in place before the activity
        // finishes.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results count only with RESULT_OK and non-null data. The returned room object serves
        // only as a source: one field of it is copied into this activity's roomDetails, which
        // onBackPressed later returns.
        super.onActivityResult(requestCode, resultCode, data);


        if(requestCode == MoodApplianceSelectionActivity.REQUEST_FOR_SEQUENTIAL_REMOTE_KEY_SELECTION){
            if(resultCode == Activity.RESULT_OK && data !=null){
                SceneRoomDetails roomDetails  = (SceneRoomDetails) data.getSerializableExtra("roomDetails");
                // Only the sequentially selected remote keys are taken over; the selection strings
                // built on this screen are left untouched.
                this.roomDetails.setSequentiallySelectedRemoteKeys(roomDetails.getSequentiallySelectedRemoteKeys());
            }
        }
        else if(requestCode == MoodApplianceSelectionActivity.REQUEST_FOR_REMOTE_KEY_SELECTION){
            if(resultCode == Activity.RESULT_OK && data !=null){
                SceneRoomDetails roomDetails  = (SceneRoomDetails) data.getSerializableExtra("roomDetails");
                // The list is kept in sceneRemoteList as well, so onBackPressed sets it on the
                // room again before returning.
                sceneRemoteList = roomDetails.getSceneRemoteDetails();
                this.roomDetails.setSceneRemoteDetails(sceneRemoteList);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the adapter, row list, helper, room and remote references once the activity is
        // destroyed.
        super.onDestroy();
        if (mAdapter != null)
            mAdapter = null;
        if (applianceDetails != null)
            applianceDetails = null;

        if (deftMessageUtil != null)
            deftMessageUtil = null;

        if (roomDetails != null)
            roomDetails = null;

        if (sceneRemoteList != null)
            sceneRemoteList = null;

    }
}
