/*
 * Builds a scene-editing list for one room and sends the room's updated appliance selection back
 * to the caller. The room arrives as the "roomDetails" extra, with an optional "position".
 * onCreate filters the global appliance, curtain and remote lists by the room id into one mixed
 * list of header and detail rows, pre-ticking appliances and curtains from the room's saved
 * comma-separated selection strings. The adapter owns the displayed rows and the curtain selection
 * state. onBackPressed turns the checked appliance rows back into an encoded string, stores it and
 * the adapter's counts in the room, and returns the room with RESULT_OK. onActivityResult merges
 * remote-key choices from the two remote-key request codes into the same room before that happens.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

public class SceneAppliaceSelectionActivity extends AppCompatActivity {

    /**
     * Holds the displayed rows (mData) and the selection state (appCount, applianceSelection,
     * curtainCount, curtainSelection) that onBackPressed reads back. It stays null if onCreate
     * throws before it is built.
     */
    private SceneApplianceWithHeaderRAdapter mAdapter;
    /**
     * Only global rows whose room id equals this value are listed.
     */
    private String roomId;
    /**
     * Mixed rows in fixed order: an appliances header and its appliances, then a curtain header
     * and its curtains, then remote header rows. Each header is added only when at least one
     * matching item follows it.
     */
    private ArrayList<Object> applianceDetails;
    /**
     * The room being edited. It is read from the intent, updated by onActivityResult and
     * onBackPressed, and then returned to the caller.
     */
    public SceneRoomDetails roomDetails;
    /**
     * Request codes compared in onActivityResult to tell normal remote-key results from sequential
     * ones.
     */
    public static int REQUEST_FOR_REMOTE_KEY_SELECTION = 501;
    public static int REQUEST_FOR_SEQUENTIAL_REMOTE_KEY_SELECTION = 502;
    /**
     * -1 when the intent has no "position". Any other value switches appliance encoding to the
     * command format, skips the hardware-id matching on load, adds the sequential remote header,
     * and is echoed back in the result.
     */
    private int pos = -1;
    /**
     * Used only to convert Triac dim values to a percentage when saving.
     */
    private DEFTMessageUtil deftMessageUtil = new DEFTMessageUtil();
    /**
     * The room's remote selection is carried through unchanged unless a
     * REQUEST_FOR_REMOTE_KEY_SELECTION result replaces it.
     */
    private ArrayList<SceneRemoteDetails> sceneRemoteList;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case android.R.id.home:
                onBackPressed();

                break;


            default:
                break;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scene_appliace_selection);
        final TextView message_tv = (TextView) findViewById(R.id.msg_tv);
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.appliance_list);

        Intent intent = getIntent();
        if (intent != null) {
            // Any exception in setup, such as a failed integer parse of a saved entry, is shown as
            // a toast. If it happens before the adapter is created, onBackPressed finishes without
            // setting a result.
            try {
                String sAppSelectedList;
                roomDetails = (SceneRoomDetails) intent.getSerializableExtra("roomDetails");


                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                TextView titleTv = (TextView) findViewById(R.id.title_tv);
                titleTv.setText(CommonMethods.convertToFirstCapital("Select Appliance " ));
                findViewById(R.id.rl).setBackground(null);
                findViewById(R.id.appbr).setBackground(null);
                setSupportActionBar(toolbar);
                // The save action is hidden because saving happens on back navigation.
                findViewById(R.id.save_tv).setVisibility(View.GONE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
                    getSupportActionBar().setHomeAsUpIndicator(drawable);
                }
                // Read before the list is built because it changes both the load matching and the
                // remote headers.
                pos = intent.getIntExtra("position", -1);
                if (roomDetails != null) {

                    roomId = roomDetails.getRoomId();
                    sceneRemoteList = roomDetails.getSceneRemoteDetails();
                    applianceDetails = new ArrayList<Object>();
                    // Ensures the appliances header is inserted once, just before the first
                    // matching appliance.
                    boolean isAppListAdded = false;
                    sAppSelectedList = roomDetails.getApplianceSelected();
                    // Appliances are listed only when the global list is non-empty and the room id
                    // is non-empty. Otherwise the saved selection is not applied either.
                    if (GlobalApplication.applianceList != null && GlobalApplication.applianceList.size() != 0 && roomId != null && !roomId.equals("")) {
                        for (int i = 0; i < GlobalApplication.applianceList.size(); i++) {
                            if (GlobalApplication.applianceList.get(i) != null && GlobalApplication.applianceList.get(i).getRoomId() != null && GlobalApplication.applianceList.get(i).getRoomId().equals(roomId)) {

                                if (!isAppListAdded) {

                                    isAppListAdded = true;
                                    SceneHeaderDetails headerDetails = new SceneHeaderDetails();
                                    headerDetails.setTitle(" Appliances ");
                                    headerDetails.setImg(R.drawable.mn_app_16);
                                    applianceDetails.add(headerDetails);
                                }
                                SceneApplianceDetails applianceDetail = new SceneApplianceDetails();
                                applianceDetail.setAppName(GlobalApplication.applianceList.get(i).getApplianceName());
                                // Defaults for each row: state 1, unchecked, dim 0. The saved
                                // selection below overwrites these for matched rows.
                                applianceDetail.setState(1);
                                applianceDetail.setChecked(false);
                                applianceDetail.setDimValue(0);
                                applianceDetail.setDimType(GlobalApplication.applianceList.get(i).getDimType());
                                // Minimum dimming is copied only for dimmable appliances and is
                                // left at the model's default otherwise.
                                if (GlobalApplication.applianceList.get(i).isDimmable())
                                    applianceDetail.setMinDimming(GlobalApplication.applianceList.get(i).getMinDimming());
                                applianceDetail.setDimmable(GlobalApplication.applianceList.get(i).isDimmable());
                                applianceDetail.setSlaveID(GlobalApplication.applianceList.get(i).getSlaveId());
                                applianceDetail.setAppId(GlobalApplication.applianceList.get(i).getId());
                                applianceDetail.setRoomId(GlobalApplication.applianceList.get(i).getRoomId());
                                applianceDetail.setRoomName(GlobalApplication.applianceList.get(i).getRoomName());
                                applianceDetail.setHardwareId(GlobalApplication.applianceList.get(i).getHardwareId());
                                applianceDetails.add(applianceDetail);
                            }

                        }
                        // Each saved entry is compared with every appliance row. A match breaks
                        // the inner loop, so one entry marks at most one row, though several
                        // entries can hit the same row.
                        if (sAppSelectedList != null && !sAppSelectedList.equals("")) {
                            List<String> al = Arrays.asList(sAppSelectedList.split(","));
                            for (int i = 0; i < al.size(); i++) {
                                for (int j = 0; j < applianceDetails.size(); j++) {
                                    if (applianceDetails.get(j) instanceof SceneApplianceDetails) {
                                        SceneApplianceDetails applianceDetails2 = (SceneApplianceDetails) applianceDetails.get(j);
                                        // The row key is room id + slave id + app id joined as
                                        // text. An entry matches when the key appears anywhere in
                                        // it (indexOf), not only at its start.
                                        String appId = applianceDetails2.getRoomId() + applianceDetails2.getSlaveID() + applianceDetails2.getAppId();
                                        int ind = al.get(i).indexOf(appId);
                                        // Reads back the pos == -1 format written by onBackPressed
                                        // for hardware ids starting with "C" but not "CL". For
                                        // example, hardware "CT5" and app id "2" match the entry
                                        // "CT5/2": split on "/" gives ["CT5","2"], the second part
                                        // equals the app id, and the row becomes checked with
                                        // state 2.
                                        if (pos == -1 && applianceDetails2.getHardwareId() != null && applianceDetails2.getHardwareId().startsWith("C") && !applianceDetails2.getHardwareId().startsWith("CL") && al.get(i).startsWith(applianceDetails2.getHardwareId())) {
                                            List<String> clApp = Arrays.asList(al.get(i).split("/"));
                                            if (clApp.size() > 1 && applianceDetails2.getAppId().equals(clApp.get(1))) {
                                                applianceDetails2.setState(2);
                                                applianceDetails2.setChecked(true);
                                                applianceDetails.set(j, applianceDetails2);
                                                break;
                                            }
                                        }
                                        if (ind != -1) {
                                            // Entries are colon-separated, and the second field
                                            // holds the dim value or colour-light state. For
                                            // example, "R1S232:40:RC" splits to
                                            // ["R1S232","40","RC"], giving dim 40.
                                            String[] dimVal = al.get(i).split(":");
                                            boolean isColourLight = al.get(i).startsWith("CL");
                                            // For "CL" entries, "01" maps to state 2 and anything
                                            // else to 1, mirroring the save mapping. For other
                                            // entries, the state digit is read at index 4, which
                                            // matches the saved format only when the joined key is
                                            // four characters long.
                                            char state = isColourLight ? (dimVal[1].equals("01") ? '2' : '1') : al.get(i).charAt(4);
                                            applianceDetails2.setChecked(true);
                                            applianceDetails2.setDimValue(isColourLight ? 0 : Integer.parseInt(String.valueOf(dimVal[1])));
                                            // Only the character '2' yields state 2; every other
                                            // value gives state 1.
                                            if (state == '2')
                                                applianceDetails2.setState(2);
                                            else
                                                applianceDetails2.setState(1);
                                            applianceDetails.set(j, applianceDetails2);
                                            break;
                                        }

                                    }
                                }
                            }
                        }
                    }

                }
                // Curtain rows follow the appliance rows. With a saved curtain selection, each
                // curtain in the room is checked or unchecked from it; without one, all are listed
                // unchecked at their current level.
                if (GlobalApplication.curtainList != null && GlobalApplication.curtainList.size() > 0) {
                    boolean isHeaderCurtainAdded = false;
                    if (roomDetails.getCurtainSelected() != null && !roomDetails.getCurtainSelected().equals("")) {
                        List<String> sellectCurtainList = Arrays.asList(roomDetails.getCurtainSelected().split(","));

                        for (int i = 0; i < GlobalApplication.curtainList.size(); i++) {
                            if (GlobalApplication.curtainList.get(i).getRoomId().equals(roomId)) {

                                if (!isHeaderCurtainAdded) {
                                    isHeaderCurtainAdded = true;
                                    SceneHeaderDetails headerDetails2 = new SceneHeaderDetails();
                                    headerDetails2.setTitle(" Curtain ");
                                    headerDetails2.setImg(R.drawable.curtain_stage);
                                    applianceDetails.add(headerDetails2);
                                }
                                boolean isSeleced = false;
                                for (int j = 0; j < sellectCurtainList.size(); j++) {
                                    // The ":" appended to the id keeps id "1" from matching an
                                    // entry such as "12:50".
                                    if (sellectCurtainList.get(j).startsWith(GlobalApplication.curtainList.get(i).getCurtainId() + ":")) {
                                        isSeleced = true;
                                        CurtainDetails curtainDetails = GlobalApplication.curtainList.get(i);
                                        SceneCurtainDetails sceneCurtainDetails = new SceneCurtainDetails();
                                        sceneCurtainDetails.setCurtainId(curtainDetails.getCurtainId());
                                        sceneCurtainDetails.setChecked(true);
                                        // The level is the text after the first colon, so "3:75"
                                        // gives 75.
                                        sceneCurtainDetails.setCurtainLevel(Integer.parseInt(sellectCurtainList.get(j).split(":")[1]));
                                        sceneCurtainDetails.setCurtainName(curtainDetails.getCurtainName());
                                        sceneCurtainDetails.setCurtainType(curtainDetails.getCurtainType());
                                        sceneCurtainDetails.setRoomId(curtainDetails.getRoomId());
                                        sceneCurtainDetails.setRoomName(curtainDetails.getCurtainRoomName());

                                        applianceDetails.add(sceneCurtainDetails);
                                        break;
                                    }
                                }
                                // Unselected curtains show the curtain's current level from the
                                // global list, not a saved scene level.
                                if (!isSeleced) {
                                    SceneCurtainDetails sceneCurtainDetails = new SceneCurtainDetails();
                                    sceneCurtainDetails.setCurtainId(GlobalApplication.curtainList.get(i).getCurtainId());
                                    sceneCurtainDetails.setChecked(false);
                                    sceneCurtainDetails.setCurtainLevel(GlobalApplication.curtainList.get(i).getcurtainLevel());
                                    sceneCurtainDetails.setCurtainName(GlobalApplication.curtainList.get(i).getCurtainName());
                                    sceneCurtainDetails.setCurtainType(GlobalApplication.curtainList.get(i).getCurtainType());
                                    sceneCurtainDetails.setRoomId(GlobalApplication.curtainList.get(i).getRoomId());
                                    sceneCurtainDetails.setRoomName(GlobalApplication.curtainList.get(i).getCurtainRoomName());
                                    applianceDetails.add(sceneCurtainDetails);
                                }
                            }

                        }
                    } else {
                        for (int i = 0; i < GlobalApplication.curtainList.size(); i++) {
                            if (GlobalApplication.curtainList.get(i).getRoomId().equals(roomId)) {
                                if (!isHeaderCurtainAdded) {
                                    isHeaderCurtainAdded = true;
                                    SceneHeaderDetails headerDetails2 = new SceneHeaderDetails();
                                    headerDetails2.setTitle(" Curtain ");
                                    headerDetails2.setImg(R.drawable.curtain_stage);
                                    applianceDetails.add(headerDetails2);
                                }
                                SceneCurtainDetails sceneCurtainDetails = new SceneCurtainDetails();
                                sceneCurtainDetails.setCurtainId(GlobalApplication.curtainList.get(i).getCurtainId());
                                sceneCurtainDetails.setChecked(false);
                                sceneCurtainDetails.setCurtainLevel(GlobalApplication.curtainList.get(i).getcurtainLevel());
                                sceneCurtainDetails.setCurtainName(GlobalApplication.curtainList.get(i).getCurtainName());
                                sceneCurtainDetails.setCurtainType(GlobalApplication.curtainList.get(i).getCurtainType());
                                sceneCurtainDetails.setRoomId(GlobalApplication.curtainList.get(i).getRoomId());
                                sceneCurtainDetails.setRoomName(GlobalApplication.curtainList.get(i).getCurtainRoomName());
                                applianceDetails.add(sceneCurtainDetails);

                            }
                        }
                    }
                }
                // Only header rows are added for remotes, and only when some remote belongs to the
                // room. The sequential header appears only when pos is not -1, and the normal
                // header always follows.
                if (GlobalApplication.remoteList != null && GlobalApplication.remoteList.size() > 0) {
                    boolean isHeaderRemoteAdded = false;
                    for (int i = 0, size = GlobalApplication.remoteList.size(); i < size; i++) {
                        if (GlobalApplication.remoteList.get(i).getRoomId() != null && GlobalApplication.remoteList.get(i).getRoomId().equals(roomId)) {
                            if (!isHeaderRemoteAdded) {
                                isHeaderRemoteAdded = true;
                                SceneHeaderDetails headerDetails1 = new SceneHeaderDetails();
                                headerDetails1.setTitle(" Remotes ");
                                headerDetails1.setImg(R.drawable.mn_remote_control_32);
                                applianceDetails.add(headerDetails1);
                                if(pos!=-1) {
                                    headerDetails1 = new SceneHeaderDetails();
                                    headerDetails1.setTitle("Squentially Remote key selection  ");
                                    applianceDetails.add(headerDetails1);
                                }
                                headerDetails1 = new SceneHeaderDetails();
                                headerDetails1.setTitle("Normal Remote key selection  ");
                                applianceDetails.add(headerDetails1);
                            }
                        }

                    }
                }


                // Passes the saved counts, the selection strings and pos so the adapter can keep
                // its own curtain selection state.
                mAdapter = new SceneApplianceWithHeaderRAdapter(this, applianceDetails, roomDetails.getLightCount(), roomDetails.getApplianceSelected(), roomDetails.getCurtainCount(), roomDetails.getCurtainSelected(),pos);
                final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

                mRecyclerView.addItemDecoration(new SceneDividerItemDecoration(this));
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                mRecyclerView.setAdapter(mAdapter);

                // An empty row list hides the RecyclerView and shows the message text instead.
                if (applianceDetails != null && applianceDetails.size() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    message_tv.setVisibility(View.VISIBLE);

                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    message_tv.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Toast.makeText(this, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * The appliance selection is rebuilt from the adapter's rows on every back press, while the
     * curtain count and selection are taken from the adapter as they stand.
     */
    @Override
    public void onBackPressed() {
        if (mAdapter == null) {
            super.onBackPressed();
            return;
        }
        // Resets the builder and the count so repeated back presses recompute from the checked
        // rows instead of appending to earlier output.
        mAdapter.applianceSelection = new StringBuilder();
        SceneApplianceDetails applianceDetails2;
        mAdapter.appCount = 0;
        String appDetails = "";

        for (int i = 0, size = mAdapter.mData.size(); i < size; i++) {

            // Only appliance rows are encoded; header and curtain rows are skipped.
            if (mAdapter.mData.get(i) instanceof SceneApplianceDetails) {
                applianceDetails2 = (SceneApplianceDetails) mAdapter.mData.get(i);
                appDetails = "";
                if (applianceDetails2.isChecked()) {

                    mAdapter.appCount++;
                    // Rows without a hardware id use the format key + state + ":" + dim + ":" +
                    // dimType + ",". A null dim type is written as the text "null".
                    if (applianceDetails2.getHardwareId() == null) {


                        // Dimmable with no dim type or "RC": the raw dim value is stored. For
                        // example, key "R1S23", state 2, dim 40 gives "R1S232:40:RC,".
                        if (applianceDetails2.isDimmable() && (applianceDetails2.getDimType() == null || applianceDetails2.getDimType().equals("RC"))) {
                            appDetails = applianceDetails2.getRoomId() + applianceDetails2.getSlaveID() + applianceDetails2.getAppId() + applianceDetails2.getState() + ":" + applianceDetails2.getDimValue() + ":" + applianceDetails2.getDimType() + ",";
                        } else if (applianceDetails2.isDimmable() && applianceDetails2.getDimType() != null && applianceDetails2.getDimType().equals("Triac")) {
                            // Triac dimmers store the value converted by getPercentageDimValue
                            // instead of the raw dim value.
                            appDetails = applianceDetails2.getRoomId() + applianceDetails2.getSlaveID() + applianceDetails2.getAppId() + applianceDetails2.getState() + ":" + deftMessageUtil.getPercentageDimValue(applianceDetails2.getDimValue(), applianceDetails2) + ":" + applianceDetails2.getDimType() + ",";
                        } else {
                            // Non-dimmable rows, and dim types other than RC or Triac, always
                            // store 0 in the dim field.
                            appDetails = applianceDetails2.getRoomId() + applianceDetails2.getSlaveID() + applianceDetails2.getAppId() + applianceDetails2.getState() + ":0:" + applianceDetails2.getDimType() + ",";
                        }
                    } else {
                        // State 2 is written as "01" and any other state as "02", which the load
                        // code maps back through its "01" check.
                        String state = applianceDetails2.getState() == 2 ? "01" : "02";
                        // Without a slave id, the product id is "023" followed by the app id;
                        // otherwise it is the same joined key used on load.
                        String productId = (applianceDetails2.getSlaveID() == null) ? "023" + applianceDetails2.getAppId() : applianceDetails2.getRoomId() + applianceDetails2.getSlaveID() + applianceDetails2.getAppId();

                        if (applianceDetails2.getHardwareId() != null && applianceDetails2.getHardwareId().startsWith("CL")) {
                            // Colour-light rows use this format whether or not pos is -1, and on
                            // load they are recognised by the leading "CL".
                            appDetails = applianceDetails2.getHardwareId() + "/" + "#l" + productId + ":" + state + ":" + 255 + ":" + 255 + ":" + 255 + ":0F,";
                        } else {
                            // With a position, a command string is built after the "/". Without
                            // one, only hardwareId + "/" + appId is stored, which is the form the
                            // load code parses.
                            if (pos != -1) {
                                if (applianceDetails2.getHardwareId().startsWith("CT")) {
                                    String value;
                                    // For "CT" Triac rows, a dim of 10 or more is appended after
                                    // "15". For example, app id "4", state 1, dim 55 gives
                                    // "C023411555F". Lower dim values use the fixed "1599"
                                    // instead.
                                    if (applianceDetails2.getDimType().equalsIgnoreCase("Triac")) {
                                        if (applianceDetails2.getDimValue() >= 10 && applianceDetails2.getDimValue() != 0) {
                                            value = "C023" + applianceDetails2.getAppId() + applianceDetails2.getState() + "15" + applianceDetails2.getDimValue() + "F";
                                        } else
                                            value = "C023" + applianceDetails2.getAppId() + applianceDetails2.getState() + "1599F";
                                    } else {
                                        // Non-Triac "CT" rows put the dim value between "1" and
                                        // "99F".
                                        value = "C023" + applianceDetails2.getAppId() + applianceDetails2.getState() + "1" + applianceDetails2.getDimValue() + "99F";
                                    }
                                    appDetails = applianceDetails2.getHardwareId() + "/" + value + ",";
                                } else {
                                    // Other hardware rows mark the dim value with "0", switched to
                                    // "1" when the appliance is dimmable.
                                    String  value  = "C023" + applianceDetails2.getAppId() + applianceDetails2.getState() + "0" + applianceDetails2.getDimValue() + "F";
                                    if (applianceDetails2.isDimmable()) {
                                        value = "C023" + applianceDetails2.getAppId() + applianceDetails2.getState() + "1" + applianceDetails2.getDimValue() + "F";
                                    }
                                    appDetails = applianceDetails2.getHardwareId() + "/" + value + ",";
                                }
                            }
                            else {
                                if (applianceDetails2.isChecked()) {
                                    appDetails = applianceDetails2.getHardwareId() + "/" + applianceDetails2.getAppId() + ",";
                                }
                            }
                        }
                    }
                }

                // Each entry ends with a comma, so the stored string has a trailing comma. Java's
                // split(",") drops the trailing empty piece when the string is read back.
                if (!appDetails.equals("")) {
                    mAdapter.applianceSelection.append(appDetails);
                }
            }
        }
        // The launching intent is reused as the result, so its original extras go back together
        // with the overwritten "roomDetails" and "position".
        Intent intent = getIntent();
        // The light count becomes the number of checked appliance rows counted above.
        roomDetails.setLightCount(mAdapter.appCount);
        roomDetails.setApplianceSelected(mAdapter.applianceSelection.toString());
        roomDetails.setCurtainCount(mAdapter.curtainCount);
        roomDetails.setCurtainSelected(mAdapter.curtainSelection.toString());
        // Returns whichever remote list is current, either the original one or the one from the
        // last remote-key result.
        roomDetails.setSceneRemoteDetails(sceneRemoteList);

        intent.putExtra("roomDetails", roomDetails);
        intent.putExtra("position", pos);

        // The result is always RESULT_OK once the adapter exists, even when nothing was changed.
        setResult(RESULT_OK, intent);
        super.onBackPressed();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The local roomDetails shadows the field. Only the sequentially selected keys are copied
        // into this activity's room; the rest of the returned room is ignored.
        if (requestCode == REQUEST_FOR_SEQUENTIAL_REMOTE_KEY_SELECTION) {
            if (resultCode == RESULT_OK && data != null) {
                SceneRoomDetails roomDetails = (SceneRoomDetails) data.getSerializableExtra("roomDetails");

                this.roomDetails.setSequentiallySelectedRemoteKeys(roomDetails.getSequentiallySelectedRemoteKeys());

            }
        }
        else if(requestCode==REQUEST_FOR_REMOTE_KEY_SELECTION){
            if (resultCode == RESULT_OK && data != null) {
                SceneRoomDetails roomDetails1 = (SceneRoomDetails) data.getSerializableExtra("roomDetails");

                // Replaces both the field and the room's remote list so that onBackPressed sends
                // the new list back.
                sceneRemoteList = roomDetails1.getSceneRemoteDetails();
                roomDetails.setSceneRemoteDetails(sceneRemoteList);
            }
        }

    }
    /**
     * Clears the references to the adapter, rows, helper, room and remote list after the
     * superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mAdapter!=null)
            mAdapter=null;
        if(applianceDetails!=null)
            applianceDetails=null;
        if(deftMessageUtil!=null)
            deftMessageUtil=null;
        if(roomDetails!=null)
            roomDetails=null;
        if(sceneRemoteList!=null)
            sceneRemoteList=null;
    }
}
