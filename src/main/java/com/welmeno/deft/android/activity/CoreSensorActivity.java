/*
 * Lets the user pick sensors in one room and set their trigger conditions, then hands the chosen
 * ones to AddRoutine. onCreate reads the room id and selection type from the intent, builds the
 * views and starts two one-shot Firebase reads: one under sensorDetails filtered by roomId, and
 * one under wifinityDevices filtered by a composed key. Each read turns its results into
 * IfSensorDetails entries with all conditions cleared, appends them to the shared
 * sensorDetailsArrayList, and refreshes the RecyclerView through showSensorList. Each row is bound
 * by sensorOperation, whose switches, spinners and text watchers write straight back into that
 * row's list entry and adjust sensorCount, which turns the save action on or off. Tapping save
 * runs saveOperation, which checks the chosen entries and passes them on in a Bundle.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.IfSensorDetails;
import com.welmeno.deft.android.model.SensorDetails;
import com.welmeno.deft.android.model.WifinitySensor;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CoreSensorActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView saveTV;
    private TextView titleTV;
    private Toolbar toolbar;
    private TextView msgTV;
    private RecyclerView recyclerView;
    private SensorAdapter mAdapter;
    private Context context;
    /**
     * Running total of condition switches turned on by user clicks; saveButtonVisibility enables
     * save only while it is above zero.
     */
    private int sensorCount = 0;
    /**
     * Shared by both Firebase callbacks, the adapter (which reads its size and entries directly)
     * and saveOperation; row widgets edit its entries in place.
     */
    private ArrayList<IfSensorDetails> sensorDetailsArrayList = new ArrayList<>();
    private SimpleArcDialog dialog;
    /**
     * Set to true by the sensorDetails read, whether it succeeds or is cancelled.
     */
    private boolean isDeftSensor = false;
    private boolean isWifinitySensor = false;
    /**
     * Passed through unchanged to AddRoutine under the "type" key.
     */
    private String  selectionType;
    /**
     * Filter value for both Firebase queries.
     */
    private String  roomId;

    /**
     * Created while the activity is built on the UI thread, so r later runs on that thread and may
     * touch the dialog and show toasts.
     */
    private Handler handler = new Handler();
    // Dismisses the loader if loading takes too long
    private Runnable r = new Runnable() {
        @Override
        public void run() {
            // Acts only while the dialog is still showing, so a loader that has already closed
            // produces no toast.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                Toast.makeText(CoreSensorActivity.this, "taking too time to load !!", Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core_sensor);
        selectionType=getIntent().getStringExtra("selectionType");
        roomId=getIntent().getStringExtra("roomId");
        context = CoreSensorActivity.this;
        // The loader cannot be closed by the user, because both cancel paths are turned off below;
        // only r or other code dismisses it.
        dialog = new SimpleArcDialog(CoreSensorActivity.this);
        ArcConfiguration configuration = new ArcConfiguration(CoreSensorActivity.this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Must run before the reads start, because their callbacks call showSensorList, which uses
        // recyclerView, msgTV and mAdapter.
        initView();
        // The 3000 ms timeout starts before the queries; onDestroy removes it so it cannot fire on
        // a finished activity.
        handler.postDelayed(r, 3000);
        setSensorData();
    }

    private void setSensorData() {
        try {
            // Selects children of sensorDetails/<uid> whose roomId equals roomId. If no user is
            // signed in, getUid throws, the catch at the end shows the message as a toast, and
            // neither read starts.
            Query query = GlobalApplication.firebaseRef.child("sensorDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("roomId").equalTo(roomId);

            // A single-value listener fires once with the whole filtered result and is then
            // removed.
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        // Rebuilds the list if it is null, so the add calls below always have a
                        // target.
                        if (sensorDetailsArrayList == null) {
                            sensorDetailsArrayList = new ArrayList<>();
                        }
                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                            // Skips null, missing or keyless children before mapping them into a
                            // row model.
                            if (d != null&&d.exists()&&d.getKey()!=null) {

                                SensorDetails sensorDetails1 = d.getValue(SensorDetails.class);
                                IfSensorDetails sensorDetails=new IfSensorDetails();
                                sensorDetails.setId(sensorDetails1.getId());
                                sensorDetails.setRoomId(sensorDetails1.getRoomId());
                                sensorDetails.setRoomName(sensorDetails1.getRoomName());
                                sensorDetails.setSensorName(sensorDetails1.getSensorName());
                                // Prefixes the id with S, so an id of "12" becomes "S12"; device
                                // entries further down use their id unchanged as the key.
                                sensorDetails.setUniqueKey("S"+sensorDetails1.getId());
                                // A single space means no operator has been chosen yet;
                                // sensorOperation tests charAt(0) for ' ' and saveOperation
                                // compares against " ".
                                sensorDetails.setTempOperator(" ");
                                sensorDetails.setLightOperator(" ");
                                sensorDetails.setTempChecked(false);
                                sensorDetails.setLightChecked(false);
                                sensorDetails.setMotionChecked(false);
                                // An intensity of 0 is shown as an empty field by sensorOperation,
                                // and saveOperation rejects it when its condition is checked.
                                sensorDetails.setLightIntensity(0);
                                sensorDetails.setTempIntensity(0);
                                sensorDetails.setLightCurrentState(false);
                                sensorDetails.setMotionCurrentState(false);
                                sensorDetails.setTempCurrentState(false);
                                sensorDetailsArrayList.add(sensorDetails);
                            }
                        }
                    }
                    isDeftSensor = true;
                    // Runs even when nothing matched, so the empty-room message appears once this
                    // read finishes.
                    showSensorList();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Read failed, log a message
                    System.out.println("The read failed: " + databaseError.getMessage());
                    // This path does not refresh the list; the view is then updated only by the
                    // second read's callbacks.
                    isDeftSensor = true;

                }
            });


            // Composes the filter key; for example, uid "u1" and roomId "r7" give
            // "u1_r7_smartsensor".
            String uniqueKey = FirebaseAuth.getInstance().getCurrentUser().getUid() + "_" + roomId + "_" + "smartsensor";
            // Selects children of wifinityDevices/<uid> whose filter field equals that key.
            Query query1 = GlobalApplication.firebaseRef.child("wifinityDevices").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("filter").equalTo(uniqueKey);

            query1.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Both callbacks append to the same list, so the order of rows depends on
                    // which read answers first.
                    if (sensorDetailsArrayList == null) {
                        sensorDetailsArrayList = new ArrayList<>();
                    }
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot d : dataSnapshot.getChildren()) {
                            if (d.exists()) {
                                WifinitySensor wifinitySensor = d.getValue(WifinitySensor.class);

                                IfSensorDetails sensorDetails=new IfSensorDetails();
                                sensorDetails.setId(wifinitySensor.getId());
                                sensorDetails.setRoomId(wifinitySensor.getRoomId());
                                sensorDetails.setSensorName(wifinitySensor.getName());
                                // The raw device id serves as the unique key, unlike the
                                // "S"-prefixed keys of the first read.
                                sensorDetails.setUniqueKey(wifinitySensor.getId());
                                sensorDetails.setRoomName(wifinitySensor.getRoomName());
                                sensorDetails.setTempOperator(" ");
                                sensorDetails.setLightOperator(" ");
                                sensorDetails.setTempChecked(false);
                                sensorDetails.setLightChecked(false);
                                sensorDetails.setMotionChecked(false);
                                sensorDetails.setLightIntensity(0);
                                sensorDetails.setTempIntensity(0);
                                sensorDetails.setLightCurrentState(false);
                                sensorDetails.setMotionCurrentState(false);
                                sensorDetails.setTempCurrentState(false);
                                sensorDetailsArrayList.add(sensorDetails);
                            }
                        }
                    }
                    // The list is refreshed after each read finishes, so the rows from whichever
                    // read finishes first appear, and the list grows when the other one finishes.
                    showSensorList();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Toast.makeText(CoreSensorActivity.this, "The read failed: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    // Still refreshes the list, so any rows already loaded by the other read, or
                    // the empty message, are shown.
                    showSensorList();
                }
            });
        } catch (Exception e) {
            // Shows the exception message as a toast, so a failure while building a query is
            // visible rather than silent.
            Toast.makeText(CoreSensorActivity.this, "setSensorData() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showSensorList() {
        // One entry is enough to show the list; otherwise the message replaces it.
        if (sensorDetailsArrayList != null && sensorDetailsArrayList.size() >= 1) {
            recyclerView.setVisibility(View.VISIBLE);
            msgTV.setVisibility(View.GONE);
            // Rebinds every row, which calls sensorOperation again for each visible position.
            mAdapter.notifyDataSetChanged();
        } else {
            msgTV.setText("sensor not available in this room !!");
            msgTV.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        saveTV = findViewById(R.id.save_tv);
        titleTV = findViewById(R.id.title_tv);
        toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        // Save stays disabled until a switch click raises sensorCount above zero.
        saveTV.setEnabled(false);
        saveTV.setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // The text passes through convertToFirstCapital before display.
        titleTV.setText(CommonMethods.convertToFirstCapital("SELECT SENSORS"));
        msgTV = findViewById(R.id.msgTV);
        recyclerView = findViewById(R.id.appliance_rv);
        // The adapter reads sensorDetailsArrayList directly, so later data changes only need
        // notifyDataSetChanged.
        mAdapter = new SensorAdapter();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(this);
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (r != null && handler != null) {
            // Cancels a pending timeout so r cannot touch the dialog after the activity is gone.
            handler.removeCallbacks(r);
        }
    }

    @Override
    public void onClick(View view) {
        // saveTV is the only view that registers this activity as its click listener, so every
        // click here means save.
        saveOperation();
    }

    private void saveOperation() {
        // Collects the entries that pass the checks; only this list is sent on, not the full list.
        ArrayList<IfSensorDetails> sensorDetailsList = new ArrayList<>();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < sensorDetailsArrayList.size(); i++) {
            // Entries with no condition switched on are skipped entirely and never sent.
            if (sensorDetailsArrayList.get(i).isMotionChecked() || sensorDetailsArrayList.get(i).isLightChecked() || sensorDetailsArrayList.get(i).isTempChecked()) {
                // Temperature must be between 1 and 100, so 0 or 101 is rejected. Only the first
                // failing rule of each entry adds a message.
                if (sensorDetailsArrayList.get(i).isTempChecked() && (sensorDetailsArrayList.get(i).getTempIntensity() > 100 || sensorDetailsArrayList.get(i).getTempIntensity() <=0)) {
                    stringBuffer.append("please check Intensity");
                } else if (sensorDetailsArrayList.get(i).isLightChecked() && (sensorDetailsArrayList.get(i).getLightIntensity() > 434 || sensorDetailsArrayList.get(i).getLightIntensity() <= 0)&&sensorDetailsArrayList.get(i).getId().length()>4) {
                    // Light is checked, the id is longer than 4 characters, and the value is
                    // outside 1 to 434. For example, id "AB12CD" with 500 fails here, while id
                    // "12" with 500 passes.
                    stringBuffer.append("please check Intensity");
                }
                else if (sensorDetailsArrayList.get(i).isLightChecked() && (sensorDetailsArrayList.get(i).getLightIntensity() > 1000 || sensorDetailsArrayList.get(i).getLightIntensity() <= 0)) {
                    // For the remaining light entries the range is 1 to 1000, so 1200 or 0 fails.
                    stringBuffer.append("please check Intensity");
                }
                else if (sensorDetailsArrayList.get(i).isTempChecked() && sensorDetailsArrayList.get(i).getTempOperator().equals(" ")) {
                    // Operators are checked only after the intensity tests pass; " " means none
                    // was chosen.
                    stringBuffer.append("please check operator");
                } else if (sensorDetailsArrayList.get(i).isLightChecked() && sensorDetailsArrayList.get(i).getLightOperator().equals(" ")) {
                    stringBuffer.append("please check operator");
                }

                // Once any message exists, no later entry is added, but in that case the whole
                // save stops anyway.
                if (stringBuffer.length() == 0) {
                    sensorDetailsList.add(sensorDetailsArrayList.get(i));
                }
            }
        }

        // Messages from several entries are joined with no separator; two failures give "please
        // check Intensityplease check operator".
        if (stringBuffer.length() > 0) {
            Toast.makeText(context, stringBuffer.toString(), Toast.LENGTH_SHORT).show();
        } else if (sensorDetailsList.size() > 0) {
            // Reached only when no entry failed and at least one entry has a condition switched
            // on.
            Intent intent = new Intent(CoreSensorActivity.this, AddRoutine.class);
            Bundle bundle = new Bundle();
            // The key is appliance_list, and the Bundle itself travels as the intent extra named
            // "bundle".
            bundle.putParcelableArrayList("appliance_list", sensorDetailsList);
            // Concatenation turns a missing selectionType extra into the text "null" rather than a
            // null value.
            bundle.putString("type", ""+selectionType);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        } else {
            // Reached when no row has any condition switched on.
            Toast.makeText(context, "Please enter Intensity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on every bind. It first loads each widget from the model entry at position, then
     * attaches new listeners that capture this position. Stale listeners are detached (the
     * watchers) or replaced (the spinner and switch listeners), so a recycled holder never edits
     * another row's entry.
     */
    private void sensorOperation(SensorHolder sensorHolder, int position) {
        try {
            if (sensorDetailsArrayList.get(position) != null) {
                // Spinner index 0, 1 and 2 map to the stored operators '<', '>' and '='.
                String[] listOperator = new String[]{" Less than ", " Greater than ", " Equal to "};

                sensorHolder.tempTIL.setHint("Enter Temperature ");
                sensorHolder.lightTIL.setHint("Enter Light intensity ");
                sensorHolder.sensorName.setText("" + CommonMethods.convertToFirstCapital(sensorDetailsArrayList.get(position).getSensorName()));

                ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listOperator);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sensorHolder.tempOperatorSpinner.setAdapter(arrayAdapter);

                // A leading space means no operator is stored, so the spinner is left where the
                // adapter placed it.
                if(sensorDetailsArrayList.get(position).getTempOperator().charAt(0)!=' ') {
                    if (sensorDetailsArrayList.get(position).getTempOperator().charAt(0) == '<') {
                        sensorHolder.tempOperatorSpinner.setSelection(0);
                    } else if (sensorDetailsArrayList.get(position).getTempOperator().charAt(0) == '>') {
                        sensorHolder.tempOperatorSpinner.setSelection(1);
                    } else if (sensorDetailsArrayList.get(position).getTempOperator().charAt(0) == '=') {
                        sensorHolder.tempOperatorSpinner.setSelection(2);
                    }
                }

                // The old watcher must be removed before setText below; otherwise filling in the
                // text would call it and write this row's value into the entry the holder was
                // previously bound to.
                if (sensorHolder.tempWatcher != null) {
                    sensorHolder.tempTIL.getEditText().removeTextChangedListener(sensorHolder.tempWatcher);
                }
                // A stored 0 is shown as an empty field with no error, rather than as "0".
                if (sensorDetailsArrayList.get(position).getTempIntensity() != 0) {
                    sensorHolder.tempTIL.getEditText().setText("" + sensorDetailsArrayList.get(position).getTempIntensity());
                } else {
                    sensorHolder.tempTIL.getEditText().setText("");
                    sensorHolder.tempTIL.setError(null);
                }

                // setChecked does not trigger the click listener attached below, so restoring the
                // switch state here leaves sensorCount unchanged.
                if (sensorDetailsArrayList.get(position).isTempChecked()) {
                    sensorHolder.tempSwitch.setChecked(true);
                    sensorHolder.tempOperatorSpinner.setVisibility(View.VISIBLE);
                    sensorHolder.tempTIL.setVisibility(View.VISIBLE);
                } else {
                    sensorHolder.tempSwitch.setChecked(false);
                    sensorHolder.tempOperatorSpinner.setVisibility(View.GONE);
                    sensorHolder.tempTIL.setVisibility(View.GONE);
                }

                sensorHolder.tempOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Writes only while the holder is still bound to this position, so
                        // selection events on a rebound holder cannot alter the wrong entry.
                        if (pos == 0 && sensorHolder.getAdapterPosition() == position) {
                            sensorDetailsArrayList.get(position).setTempOperator("<");
                        } else if (pos == 1 && sensorHolder.getAdapterPosition() == position) {
                            sensorDetailsArrayList.get(position).setTempOperator(">");
                        } else if (pos == 2 && sensorHolder.getAdapterPosition() == position) {
                            sensorDetailsArrayList.get(position).setTempOperator("=");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                sensorHolder.tempWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Empty text sets the value to 0 and shows an error. Non-empty text is
                        // parsed by parseIntensity, where anything unparseable becomes
                        // Integer.MAX_VALUE.
                        if (charSequence != null && charSequence.length() > 0) {
                            sensorHolder.tempTIL.setError(null);
                            sensorDetailsArrayList.get(position).setTempIntensity(parseIntensity(charSequence));
                            // One or two characters are parsed again with Integer.parseInt and
                            // never show an error; for example, "42" stores 42.
                            if (charSequence.length() <= 2 && charSequence.length() > 0) {
                                sensorHolder.tempTIL.setError(null);
                                sensorDetailsArrayList.get(position).setTempIntensity(Integer.parseInt(charSequence.toString()));
                            }
                            else if(sensorDetailsArrayList.get(position).getTempIntensity()>100)
                            {
                                // Three or more characters above 100 show an error; "150" stores
                                // 150 with this message, while "099" stores 99 and shows none.
                                sensorHolder.tempTIL.setError("temp  in 2 digit oC ");
                            }
                        } else {
                            sensorDetailsArrayList.get(position).setTempIntensity(0);
                            sensorHolder.tempTIL.setError("enter temperature ");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                };
                // Attached only after the text has been set, so only later edits by the user reach
                // the watcher.
                sensorHolder.tempTIL.getEditText().addTextChangedListener(sensorHolder.tempWatcher);

                // A click listener rather than a checked-change listener, so it reacts only to
                // user taps and not to the setChecked calls above.
                sensorHolder.tempSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sensorHolder.tempSwitch.isChecked()) {
                            sensorHolder.tempOperatorSpinner.setVisibility(View.VISIBLE);
                            sensorHolder.tempTIL.setVisibility(View.VISIBLE);
                            String mFormatter = "00";
                            DecimalFormat mFormat = new DecimalFormat(mFormatter);
                            // Formatting with "00" and parsing back leaves the number unchanged; 7
                            // becomes "07" and then 7 again.
                            String c = mFormat.format(sensorDetailsArrayList.get(position).getTempIntensity());
                            sensorDetailsArrayList.get(position).setTempIntensity(Integer.parseInt(c));
                            // No spinner label is a lone space, so the count goes up when there is
                            // no error and a selection exists, or when an error is shown; it stays
                            // the same only with no error and no selection.
                            if (sensorHolder.tempTIL.getError() == null && sensorHolder.tempOperatorSpinner.getSelectedItem() != null && !sensorHolder.tempOperatorSpinner.getSelectedItem().equals(" ")) {
                                sensorCount++;
                            } else if (sensorHolder.tempTIL.getError() != null) {
                                sensorCount++;
                            }
                            sensorDetailsArrayList.get(position).setTempChecked(true);
                        } else {
                            // Unchecking always lowers the count, whichever path the earlier check
                            // took.
                            sensorCount--;
                            sensorDetailsArrayList.get(position).setTempChecked(false);
                            sensorHolder.tempTIL.setVisibility(View.GONE);
                            sensorHolder.tempOperatorSpinner.setVisibility(View.GONE);
                        }
                        // Recomputes the enabled state and colour of save after every switch tap.
                        saveButtonVisibility();
                    }
                });


                // The light spinner gets its own adapter instance built from the same labels, so
                // index mapping matches the temperature spinner.
                ArrayAdapter arrayAdapter1 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listOperator);
                arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sensorHolder.lightOperatorSpinner.setAdapter(arrayAdapter1);

                // Same restore rule as for temperature: a leading space keeps the spinner's
                // default item.
                if(sensorDetailsArrayList.get(position).getLightOperator().charAt(0)!=' ') {
                    if (sensorDetailsArrayList.get(position).getLightOperator().charAt(0) == '<') {
                        sensorHolder.lightOperatorSpinner.setSelection(0);
                    } else if (sensorDetailsArrayList.get(position).getLightOperator().charAt(0) == '>') {
                        sensorHolder.lightOperatorSpinner.setSelection(1);
                    } else if (sensorDetailsArrayList.get(position).getLightOperator().charAt(0) == '=') {
                        sensorHolder.lightOperatorSpinner.setSelection(2);
                    }
                }

                // Detached before setText for the same reason as tempWatcher.
                if (sensorHolder.lightWatcher != null) {
                    sensorHolder.lightTIL.getEditText().removeTextChangedListener(sensorHolder.lightWatcher);
                }
                if (sensorDetailsArrayList.get(position).getLightIntensity() != 0) {
                    sensorHolder.lightTIL.getEditText().setText("" + sensorDetailsArrayList.get(position).getLightIntensity());
                } else {
                    sensorHolder.lightTIL.getEditText().setText("");
                    sensorHolder.lightTIL.setError(null);
                }

                if (sensorDetailsArrayList.get(position).isLightChecked()) {
                    sensorHolder.lightSwitch.setChecked(true);
                    sensorHolder.lightOperatorSpinner.setVisibility(View.VISIBLE);
                    sensorHolder.lightTIL.setVisibility(View.VISIBLE);
                } else {
                    sensorHolder.lightSwitch.setChecked(false);
                    sensorHolder.lightOperatorSpinner.setVisibility(View.GONE);
                    sensorHolder.lightTIL.setVisibility(View.GONE);
                }

                sensorHolder.lightOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // The same position guard as the temperature spinner keeps a rebound
                        // holder from writing the operator into another entry.
                        if (pos == 0 && sensorHolder.getAdapterPosition() == position) {
                            sensorDetailsArrayList.get(position).setLightOperator("<");
                        } else if (pos == 1 && sensorHolder.getAdapterPosition() == position) {
                            sensorDetailsArrayList.get(position).setLightOperator(">");
                        } else if (pos == 2 && sensorHolder.getAdapterPosition() == position) {
                            sensorDetailsArrayList.get(position).setLightOperator("=");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                sensorHolder.lightWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Empty text stores 0 with an error; otherwise parseIntensity stores the
                        // value, or Integer.MAX_VALUE if it cannot be parsed.
                        if (charSequence != null && charSequence.length() > 0) {
                            sensorHolder.lightTIL.setError(null);
                            sensorDetailsArrayList.get(position).setLightIntensity(parseIntensity(charSequence));
                            if (charSequence.length() <= 3 && charSequence.length() > 0) {
                                // For ids longer than 4 characters, values up to three digits must
                                // not exceed 434; "500" on id "AB12CD" shows the error but is
                                // still stored.
                                if(sensorDetailsArrayList.get(position).getId()!=null&&sensorDetailsArrayList.get(position).getId().length()>4&&Integer.parseInt(charSequence.toString())>434) {
                                    sensorHolder.lightTIL.setError("lux intensity must be less than 434 ");
                                }
                                else {
                                    sensorHolder.lightTIL.setError(null);
                                }
                                // The parsed value is stored whether or not the 434 error is
                                // shown; saveOperation rejects it later.
                                sensorDetailsArrayList.get(position).setLightIntensity(Integer.parseInt(charSequence.toString()));
                            }
                            else if(sensorDetailsArrayList.get(position).getLightIntensity()>1000)
                            {
                                // Four or more characters above 1000 show an error; "1200" does,
                                // while "0800" stores 800 silently.
                                sensorHolder.lightTIL.setError("Light intensity  in 3 digit Lux ");
                            }
                        } else {
                            sensorDetailsArrayList.get(position).setLightIntensity(0);
                            sensorHolder.lightTIL.setError("enter light intensity ");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                };
                // Attached after the text is restored, so the programmatic setText above does not
                // reach it.
                sensorHolder.lightTIL.getEditText().addTextChangedListener(sensorHolder.lightWatcher);

                sensorHolder.lightSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sensorHolder.lightSwitch.isChecked()) {
                            sensorHolder.lightOperatorSpinner.setVisibility(View.VISIBLE);
                            sensorHolder.lightTIL.setVisibility(View.VISIBLE);
                            // With "000", 42 becomes "042" and parses back to 42, so the stored
                            // value is the same.
                            String mFormatter = "000";
                            DecimalFormat mFormat = new DecimalFormat(mFormatter);
                            String m = mFormat.format(sensorDetailsArrayList.get(position).getLightIntensity());
                            sensorDetailsArrayList.get(position).setLightIntensity(Integer.parseInt(m));
                            // Same counting rule as for temperature: the count rises unless there
                            // is no error and no spinner selection.
                            if (sensorHolder.lightTIL.getError() == null && sensorHolder.lightOperatorSpinner.getSelectedItem() != null && !sensorHolder.lightOperatorSpinner.getSelectedItem().equals(" ")) {
                                sensorCount++;
                            } else if (sensorHolder.lightTIL.getError() != null) {
                                sensorCount++;
                            }
                            sensorDetailsArrayList.get(position).setLightChecked(true);
                        } else {
                            sensorCount--;
                            sensorDetailsArrayList.get(position).setLightChecked(false);
                            sensorHolder.lightTIL.setVisibility(View.GONE);
                            sensorHolder.lightOperatorSpinner.setVisibility(View.GONE);
                        }
                        saveButtonVisibility();
                    }
                });


                // Motion has no operator or value; its switch state alone decides whether it
                // counts.
                if (sensorDetailsArrayList.get(position).isMotionChecked()) {
                    sensorHolder.motionSwitch.setChecked(true);
                } else {
                    sensorHolder.motionSwitch.setChecked(false);
                }

                // Each motion tap moves the count by exactly one in the tapped direction.
                sensorHolder.motionSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (sensorHolder.motionSwitch.isChecked()) {
                            sensorCount++;
                            sensorDetailsArrayList.get(position).setMotionChecked(true);
                        } else {
                            sensorCount--;
                            sensorDetailsArrayList.get(position).setMotionChecked(false);
                        }
                        saveButtonVisibility();
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions thrown while binding are shown as a toast, and the row stays partly
            // bound.
            Toast.makeText(context, "sensorOperation : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any text that is not an int, such as "12a" or "99999999999", becomes Integer.MAX_VALUE,
     * which is above every limit, so the watchers show an error for it when it is longer than the
     * short-input length and saveOperation always rejects it.
     */
    private static int parseIntensity(CharSequence s) {
        try {
            return Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private void saveButtonVisibility() {
        // The counter only gates the button; saveOperation still checks each entry on its own.
        if (sensorCount > 0) {
            saveTV.setEnabled(true);
            saveTV.setTextColor(getResources().getColor(R.color.black17));
        } else {
            saveTV.setEnabled(false);
            saveTV.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * Holds no data of its own; it reads the activity's list and passes each bind on to
     * sensorOperation.
     */
    private class SensorAdapter extends RecyclerView.Adapter<SensorHolder> {

        @NonNull
        @Override
        public SensorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sensor_layout, parent, false);
            return new SensorHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SensorHolder holder, int position) {
            try {
                sensorOperation(holder, position);
            } catch (Exception e) {
                Toast.makeText(CoreSensorActivity.this, "Exception() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public int getItemCount() {
            // Reads the live list, so rows appended by either read appear after the next notify.
            return sensorDetailsArrayList.size();
        }
    }


    /**
     * Static, so it holds only views; the watcher fields keep the last attached watchers so the
     * next bind can remove them before changing the text.
     */
    private static class SensorHolder extends RecyclerView.ViewHolder {
        private TextView sensorName;
        private AppCompatSpinner tempOperatorSpinner;
        private AppCompatSpinner lightOperatorSpinner;
        private TextInputLayout tempTIL;
        private TextInputLayout lightTIL;
        private Switch tempSwitch;
        private Switch lightSwitch;
        private Switch motionSwitch;
        private TextWatcher tempWatcher;
        private TextWatcher lightWatcher;

        public SensorHolder(@NonNull View itemView) {
            super(itemView);
            // Lookups are skipped for a null view, which leaves every widget field null.
            if (itemView != null) {
                sensorName = (TextView) itemView.findViewById(R.id.sensor_name_tv);
                tempOperatorSpinner = (AppCompatSpinner) itemView.findViewById(R.id.temp_operator_spinner);
                lightOperatorSpinner = (AppCompatSpinner) itemView.findViewById(R.id.light_operator_spinner);
                tempTIL = (TextInputLayout) itemView.findViewById(R.id.temp_til);
                lightTIL = (TextInputLayout) itemView.findViewById(R.id.light_til);
                tempSwitch = (Switch) itemView.findViewById(R.id.temp_switch);
                lightSwitch = (Switch) itemView.findViewById(R.id.light_switch);
                motionSwitch = (Switch) itemView.findViewById(R.id.motion_switch);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes the activity after the default back handling.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled, including ones other than home.
        return true;
    }

}
