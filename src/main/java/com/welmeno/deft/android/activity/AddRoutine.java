/*
 * Builds or edits an if-then automation rule and writes it to Firebase Realtime Database under the
 * signed-in user. Trigger and action items live in two ApplinaceListAdapter lists, filled through
 * onNewIntent or, when editing, from stored edit data. In sensor mode, threshold controls bound to
 * coreSensorObject take the place of the trigger list. On save, ifOperations and thenOperation
 * flatten both lists into parallel string lists and summaries; saveOperation then tags each
 * trigger device's core list and writes the rule to ifttt, iftttEditData and mqttIFTT. For new
 * rules, onStart derives the next rule id from mqttIFTT, and onStop detaches that listener.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DEFTMessageUtil;
import com.welmeno.deft.android.adapters.ApplinaceListAdapter;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.IFTTTEditDetails;
import com.welmeno.deft.android.model.IfSensorDetails;
import com.welmeno.deft.android.model.SceneApplianceDetails;
import com.welmeno.deft.android.model.SceneCurtainDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the adapter and connection listener interfaces so those objects can call back into
 * the screen; tabConnectionStatus has an empty body.
 */
public class AddRoutine extends AppCompatActivity implements View.OnClickListener, ApplinaceListAdapter.ListUpdateListener,
        CheckTabConnection.TabConnectionListener, CheckInternetConnections.InternetConnectionListener {

    private RelativeLayout whenRL;
    private LinearLayout sensorLL;
    private ApplinaceListAdapter mWhenAdapter, mActionAdapter;
    private RadioButton durationRB;
    private TextInputLayout hhTIL, mmTIL, ruleTIL, tempTIL, lightTIL;
    private Switch tempSwitch, lightSwitch, motionSwitch;
    private AppCompatSpinner tempOperatorSpinner, lightOperatorSpinner;
    private LinearLayout durationLL;
    private String uid;
    /**
     * Toggle counter for the duration radio button, moving between 0 and 1 on each click while
     * checked. saveOperation takes any value above 0 as a request for a duration even when both
     * time fields are blank, which stores 0 minutes with the text '00:00:'.
     */
    private int durationToggled = 0;
    private DatabaseReference ruleRef;
    private ValueEventListener ruleValueEventListener;
    /**
     * Rule key used in every database path. It is taken from the intent when editing; for new
     * rules getRuleID overwrites it with the next zero-padded number, e.g. '005'.
     */
    private String ruleId = "";
    private Context context;
    private TextView saveTV;
    /**
     * Joins the trigger conditions. It is set by the AND/OR radio buttons or from stored edit
     * data, and saved as 'operation' in the rule and as 'operator' in the summary.
     */
    private String operator = "AND";
    /**
     * Parallel trigger lists rebuilt by ifOperations. Each checked appliance or curtain and each
     * sensor in the when list adds one entry to ifDeviceid, ifCurrentState, ifOperator, ifState
     * and ifDeviceType at the same index, and saveOperation uses that index in device core
     * entries.
     */
    private ArrayList<String> ifDeviceid = new ArrayList<>();
    private ArrayList<String> ifCurrentState = new ArrayList<>();
    private ArrayList<String> ifOperator = new ArrayList<>();
    private ArrayList<String> ifState = new ArrayList<>();
    private ArrayList<String> ifDeviceType = new ArrayList<>();
    /**
     * Holds one 'id:temp:light:motion' flag string per sensor trigger, e.g. 'S2:true:false:true'.
     * When there are none, it is saved as a list with a single blank string.
     */
    private ArrayList<String> sensorDetails = new ArrayList<>();
    /**
     * Parallel action lists rebuilt by thenOperation, with operationCmd holding the raw command
     * strings. A sensor action adds one state and one command per enabled flag but only one type
     * and one id, so these lists need not share a length.
     */
    private ArrayList<String> thenDeviceid = new ArrayList<>();
    private ArrayList<String> thenState = new ArrayList<>();
    private ArrayList<String> thenDeviceType = new ArrayList<>();
    private ArrayList<String> operationCmd = new ArrayList<>();
    /**
     * Readable summaries of the action and trigger sides. Both are cleared and rebuilt on each
     * save, then written to mqttIFTT as thenStatement and ifStatement.
     */
    private StringBuilder thenMessage = new StringBuilder();
    private StringBuilder ifMessage = new StringBuilder();
    private DEFTMessageUtil deftMessageUtil = new DEFTMessageUtil();
    /**
     * Set only when the intent carries SENSOR_RULE_DATA, which switches the screen to sensor mode.
     * In that mode the threshold controls edit this object directly, and save appends it to the
     * when list as the trigger.
     */
    private IfSensorDetails coreSensorObject;
    /**
     * True when editing a stored rule. It loads iftttEditData in initView, skips id generation in
     * getRuleID, turns the delete icon into a real delete, and has save clear core entries of
     * triggers that were removed.
     */
    private boolean isUpdate;

    /**
     * Progress loader configured in onCreate; internetConnectionStatus only ever dismisses it.
     */
    private SimpleArcDialog dialog;
    /**
     * Indefinite snackbars created in initView and shown or hidden by internetConnectionStatus.
     */
    private Snackbar tabOfflineSnackBar, offlineModeSnackBar;


    /**
     * Sets up the loader, reads the user id and intent extras, binds the views, and chooses
     * between sensor mode and the device trigger list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_routine);


        context = AddRoutine.this;
        // The loader cannot be dismissed by an outside touch or by back.
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        Intent intent = getIntent();
        // Requires a signed-in user: getCurrentUser returns null when nobody is signed in, and
        // this line would then throw.
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        if (intent != null) {
            // For a new rule this extra may be absent, which leaves ruleId null until getRuleID
            // assigns one in onStart.
            ruleId = intent.getStringExtra(Constant.RULE_ID);
            isUpdate = intent.getBooleanExtra(Constant.RULE_UPDATE_FLAG, false);
            // Appending an empty string only turns the key constant into a String for hasExtra.
            if (intent.hasExtra(Constant.SENSOR_RULE_DATA + "")) {
                coreSensorObject = intent.getParcelableExtra(Constant.SENSOR_RULE_DATA);
            }
        }

        // initView must run before the panel switch below because it binds sensorLL and whenRL.
        // Sensor mode hides the device trigger list and shows the threshold panel instead.
        initView();
        if (coreSensorObject != null) {
            sensorLL.setVisibility(View.VISIBLE);
            whenRL.setVisibility(View.GONE);
            sensorCoreUI();
        } else {
            sensorLL.setVisibility(View.GONE);
            whenRL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point for sensor mode; all binding is done in sensorOperation.
     */
    private void sensorCoreUI() {
        sensorOperation();
    }

    /**
     * Binds the temperature, light and motion controls to coreSensorObject. Each group first shows
     * the stored values, then attaches listeners that write user changes straight back into the
     * object. The try covers this setup only, so exceptions thrown later inside the listeners are
     * not caught here.
     */
    private void sensorOperation() {

        try {

            TextView sensorNameTV = findViewById(R.id.sensor_name_tv);
            tempOperatorSpinner = findViewById(R.id.temp_operator_spinner);
            lightOperatorSpinner = findViewById(R.id.light_operator_spinner);
            tempTIL = findViewById(R.id.temp_til);
            lightTIL = findViewById(R.id.light_til);
            tempSwitch = findViewById(R.id.temp_switch);
            lightSwitch = findViewById(R.id.light_switch);
            motionSwitch = findViewById(R.id.motion_switch);

            // Spinner positions 0, 1 and 2 map to '<', '>' and '=' in both directions: stored
            // operator to selection here, and selection to operator in the listeners below.
            String[] items = new String[]{" Less than ", " Greater than ", " Equal to "};

            tempTIL.setHint("Enter Temperature ");
            lightTIL.setHint("Enter Light intensity ");

            sensorNameTV.setText("" + CommonMethods.convertToFirstCapital(coreSensorObject.getSensorName()));

            ArrayAdapter<String> tempAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
            tempAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tempOperatorSpinner.setAdapter(tempAdapter);
            // The stored operator must be non-empty, because charAt(0) on an empty string throws
            // and the catch below then skips the rest of the setup. A leading space or any
            // unmatched character leaves the spinner at its default position.
            if (coreSensorObject.getTempOperator().charAt(0) != ' ') {
                if (coreSensorObject.getTempOperator().charAt(0) == '<') {
                    tempOperatorSpinner.setSelection(0);
                } else if (coreSensorObject.getTempOperator().charAt(0) == '>') {
                    tempOperatorSpinner.setSelection(1);
                } else if (coreSensorObject.getTempOperator().charAt(0) == '=') {
                    tempOperatorSpinner.setSelection(2);
                }
            }
            // A threshold of zero is treated as unset, so a stored 0 shows an empty field.
            if (coreSensorObject.getTempIntensity() != 0) {
                tempTIL.getEditText().setText("" + coreSensorObject.getTempIntensity());
            }
            // The operator spinner and the value field are visible only while the temperature flag
            // is on.
            if (coreSensorObject.isTempChecked()) {
                tempSwitch.setChecked(true);
                tempOperatorSpinner.setVisibility(View.VISIBLE);
                tempTIL.setVisibility(View.VISIBLE);
            } else {
                tempSwitch.setChecked(false);
                tempOperatorSpinner.setVisibility(View.GONE);
                tempTIL.setVisibility(View.GONE);
            }

            // Writes the chosen operator straight into coreSensorObject; nothing copies it back at
            // save time.
            tempOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    if (i == 0) {
                        coreSensorObject.setTempOperator("<");
                    } else if (i == 1) {
                        coreSensorObject.setTempOperator(">");
                    } else if (i == 2) {
                        coreSensorObject.setTempOperator("=");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (tempTIL.getEditText() != null) {

                tempTIL.getEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        // Every non-empty input is parsed and stored before the range checks, so
                        // an out-of-range value stays in the object and only an error is shown.
                        // For example, '150' has length 3, is stored as 150 and is flagged because
                        // 150 > 100, while '99' passes the two-digit branch. Empty input shows the
                        // error and keeps the last stored value. Text too long for an int is
                        // stored as Integer.MAX_VALUE and flagged.
                        if (charSequence != null && charSequence.length() > 0) {

                            tempTIL.setError(null);
                            coreSensorObject.setTempIntensity(parseIntensity(charSequence));

                            if (charSequence.length() <= 2 && charSequence.length() > 0) {
                                tempTIL.setError(null);
                                coreSensorObject.setTempIntensity(Integer.parseInt(charSequence.toString()));
                            } else {
                                if (coreSensorObject.getTempIntensity() > 100 || charSequence.length() == 0) {
                                    tempTIL.setError("temp  in 2 digit oC ");
                                }
                            }
                        } else {
                            tempTIL.setError("temp  in 2 digit oC ");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }


            // Turning the flag on shows the controls, marks the object and flags an empty field.
            // Turning it off clears the error so it no longer blocks save. In both cases
            // setSaveEnable re-evaluates the save button.
            tempSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tempSwitch.isChecked()) {
                        tempOperatorSpinner.setVisibility(View.VISIBLE);
                        tempTIL.setVisibility(View.VISIBLE);

                        DecimalFormat formatterA = new DecimalFormat("00");
                        String outputA = formatterA.format(coreSensorObject.getTempIntensity());

                        coreSensorObject.setTempIntensity(Integer.parseInt(outputA));
                        coreSensorObject.setTempChecked(true);

                        if (tempTIL.getEditText().getText() == null || tempTIL.getEditText().getText().toString().equals("")) {

                            tempTIL.setError("temp in 2 digit oC");
                        }

                    } else {
                        tempTIL.setError(null);
                        coreSensorObject.setTempChecked(false);

                        tempTIL.setVisibility(View.GONE);
                        tempOperatorSpinner.setVisibility(View.GONE);

                    }
                    setSaveEnable();
                }
            });


            ArrayAdapter<String> lightAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
            lightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            lightOperatorSpinner.setAdapter(lightAdapter);

            // Uses the same position mapping and the same non-empty operator rule as temperature.
            if (coreSensorObject.getLightOperator().charAt(0) != ' ') {
                if (coreSensorObject.getLightOperator().charAt(0) == '<') {
                    lightOperatorSpinner.setSelection(0);
                } else if (coreSensorObject.getLightOperator().charAt(0) == '>') {
                    lightOperatorSpinner.setSelection(1);
                } else if (coreSensorObject.getLightOperator().charAt(0) == '=') {

                    lightOperatorSpinner.setSelection(2);
                }
            }
            // As with temperature, a stored light value of 0 leaves the field empty.
            if (coreSensorObject.getLightIntensity() != 0) {
                lightTIL.getEditText().setText("" + coreSensorObject.getLightIntensity());
            }

            if (coreSensorObject.isLightChecked()) {
                lightSwitch.setChecked(true);
                lightOperatorSpinner.setVisibility(View.VISIBLE);
                lightTIL.setVisibility(View.VISIBLE);
            } else {
                lightSwitch.setChecked(false);
                lightOperatorSpinner.setVisibility(View.GONE);
                lightTIL.setVisibility(View.GONE);
            }

            lightOperatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    if (i == 0) {
                        coreSensorObject.setLightOperator("<");
                    } else if (i == 1) {
                        coreSensorObject.setLightOperator(">");
                    } else if (i == 2) {
                        coreSensorObject.setLightOperator("=");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            if (lightTIL.getEditText() != null) {
                lightTIL.getEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


                        // Light values are also stored before they are checked. Up to three
                        // digits: sensor ids longer than four characters are capped at 434, so
                        // '500' is stored but flagged, while shorter ids accept 0 to 999. Four or
                        // more digits are flagged only above 1000, so '1000' passes. Unlike
                        // temperature, clearing the field sets no error.
                        if (charSequence != null && charSequence.length() > 0) {
                            lightTIL.setError(null);
                            coreSensorObject.setLightIntensity(parseIntensity(charSequence));
                            if (charSequence.length() <= 3 && charSequence.length() >= 0) {
                                if (coreSensorObject != null && coreSensorObject.getId().length() > 4) {
                                    if (Integer.parseInt(charSequence.toString()) > 434) {
                                        lightTIL.setError("Lux must be less than 434 ");
                                    } else {
                                        lightTIL.setError(null);
                                        coreSensorObject.setLightIntensity(Integer.parseInt(charSequence.toString()));
                                    }
                                } else {
                                    lightTIL.setError(null);
                                    coreSensorObject.setLightIntensity(Integer.parseInt(charSequence.toString()));
                                }

                            } else {
                                if (coreSensorObject.getLightIntensity() > 1000) {
                                    lightTIL.setError("Light intensity  in 3 digit Lux ");
                                }
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }

            // Mirrors the temperature switch for the light controls. The empty-field error blocks
            // the sensor-mode save check in onClick until a value is typed.
            lightSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (lightSwitch.isChecked()) {
                        lightOperatorSpinner.setVisibility(View.VISIBLE);
                        lightTIL.setVisibility(View.VISIBLE);

                        DecimalFormat formatterA = new DecimalFormat("000");
                        String outputA = formatterA.format(coreSensorObject.getLightIntensity());
                        coreSensorObject.setLightIntensity(Integer.parseInt(outputA));

                        coreSensorObject.setLightChecked(true);

                        if (lightTIL.getEditText().getText() == null || lightTIL.getEditText().getText().toString().equals("")) {

                            lightTIL.setError("temp in 3 digit oC");
                        }


                    } else {
                        coreSensorObject.setLightChecked(false);
                        lightTIL.setVisibility(View.GONE);
                        lightTIL.setError(null);
                        lightOperatorSpinner.setVisibility(View.GONE);
                    }
                    setSaveEnable();
                }
            });

            // Motion has only an on/off flag, with no threshold and no operator.
            if (coreSensorObject.isMotionChecked()) {
                motionSwitch.setChecked(true);
            } else {
                motionSwitch.setChecked(false);
            }
            motionSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (motionSwitch.isChecked()) {
                        coreSensorObject.setMotionChecked(true);
                    } else {
                        coreSensorObject.setMotionChecked(false);
                    }
                    setSaveEnable();
                }
            });

        } catch (Exception ex) {
            Toast.makeText(context, "sensorOperation : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Detaches the id listener so it stops rewriting ruleId while the screen is hidden; onStart
     * attaches a new one each time.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (ruleRef != null && ruleValueEventListener != null) {
            ruleRef.removeEventListener(ruleValueEventListener);
        }
    }

    /**
     * Runs after onCreate and again every time the screen returns to the foreground, so getRuleID
     * can register again after onStop removed its listener.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getRuleID();
    }

    /**
     * For a new rule (no id yet, or sensor mode without isUpdate), listens on mqttIFTT/uid and
     * derives the next id from the stored rules. An edit keeps the id from the intent. The
     * listener stays attached, so every change under that node recomputes ruleId until onStop
     * or saveOperation removes it.
     */
    private void getRuleID() {

        if (ruleId == null || ruleId.equals("") || (coreSensorObject != null && !isUpdate)) {
            if (ruleRef == null) {
                ruleRef = GlobalApplication.firebaseRef.child("mqttIFTT").child("" + uid);
            }
            ruleValueEventListener = ruleRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // The last child in snapshot order that carries a ruleId wins. For
                        // example, children with '001', '002' and '004' leave '004', and the line
                        // below turns that into '005'.
                        for (DataSnapshot ruleSnapshot : snapshot.getChildren()) {
                            if (ruleSnapshot.hasChild("ruleId")) {
                                ruleId = ruleSnapshot.child("ruleId").getValue(String.class);
                            }
                        }
                        // Increments and zero-pads to at least three digits: '009' becomes '010',
                        // and past 999 the number simply gets wider, e.g. '1000'. If no child had
                        // a ruleId, the value left over from before is parsed instead.
                        ruleId = String.format("%03d", Integer.parseInt(ruleId) + 1);
                    } else {
                        // With no stored rules at all, numbering starts at '001'.
                        ruleId = String.format("%03d", 1);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Binds the shared views, toolbar and both selection lists, wires the text and duration
     * listeners, and for edits starts loading the stored rule.
     */
    private void initView() {

        sensorLL = findViewById(R.id.sensor_LL);
        whenRL = findViewById(R.id.when_LL);
        RecyclerView whenRV = findViewById(R.id.whenRV);
        RecyclerView actionRV = findViewById(R.id.actionRV);
        ImageView addWhenIV = findViewById(R.id.addWhenIV);
        ImageView addActionIV = findViewById(R.id.addActionIV);
        // Both add icons, save and delete all route through onClick, which switches on the view
        // id.
        addWhenIV.setOnClickListener(this);
        addActionIV.setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        saveTV = findViewById(R.id.save_tv);
        saveTV.setOnClickListener(this);

        View bg = findViewById(R.id.rl);
        bg.setBackground(null);

        bg = findViewById(R.id.appbr);
        bg.setBackground(null);

        TextView title = findViewById(R.id.title_tv);
        title.setText(CommonMethods.convertToFirstCapital("NEW ROUTINE"));
        ImageView deleteIV = findViewById(R.id.delete_iv);
        deleteIV.setOnClickListener(this);
        // Delete is always visible. onClick asks for confirmation only when isUpdate; otherwise it
        // just closes the screen.
        deleteIV.setVisibility(View.VISIBLE);

        // Both bars are anchored to R.id.ll and created once here; internetConnectionStatus only
        // shows or hides them.
        tabOfflineSnackBar = Snackbar.make(findViewById(R.id.ll), " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);
        offlineModeSnackBar = Snackbar.make(findViewById(R.id.ll), "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(drawable);

        }

        // Both adapters get the ruleId known at this point. For a new rule that is still the
        // intent value, because getRuleID only runs later in onStart.
        mWhenAdapter = new ApplinaceListAdapter(this, "when", ruleId);
        RecyclerView.LayoutManager whenLM = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        whenRV.addItemDecoration(new SceneDividerItemDecoration(this));
        whenRV.setLayoutManager(whenLM);
        whenRV.setAdapter(mWhenAdapter);

        mActionAdapter = new ApplinaceListAdapter(this, "action", ruleId);
        RecyclerView.LayoutManager actionLM = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        actionRV.addItemDecoration(new SceneDividerItemDecoration(this));
        actionRV.setLayoutManager(actionLM);
        actionRV.setAdapter(mActionAdapter);

        // The load callback fills ruleTIL, durationRB, hhTIL and mmTIL, which are bound further
        // down this method. It therefore depends on the callback arriving after initView returns.
        if (isUpdate) {
            setDataToUpdate();
        }

        durationRB = findViewById(R.id.duration_rb);

        hhTIL = findViewById(R.id.hh_ip);
        mmTIL = findViewById(R.id.mm_ip);
        durationLL = findViewById(R.id.duration_ll);

        ruleTIL = findViewById(R.id.rule_name);

        if (hhTIL.getEditText() != null) {
            hhTIL.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Only non-empty text re-evaluates save; clearing the hour field does not.
                    if (charSequence.length() > 0) {
                        setSaveEnable();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        if (mmTIL.getEditText() != null) {
            mmTIL.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // Same rule for the minute field: only non-empty text re-evaluates save.
                    if (charSequence.length() > 0) {
                        setSaveEnable();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        if (ruleTIL.getEditText() != null) {
            ruleTIL.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    // An empty rule name shows an error; any text clears the error and
                    // re-evaluates save.
                    if (charSequence != null && charSequence.length() > 0) {
                        ruleTIL.setError(null);
                        setSaveEnable();
                    } else {
                        ruleTIL.setError("enter rule name");
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }

        // The duration fields start hidden and then follow the radio button's checked state
        // through this listener.
        durationLL.setVisibility(View.GONE);
        durationRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b) {
                    durationLL.setVisibility(View.VISIBLE);
                } else {
                    durationLL.setVisibility(View.GONE);
                }

            }
        });

        // A second click on the already checked radio button unchecks it
        durationRB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setSaveEnable runs before the toggle below, so its result does not depend on the
                // button's new state.
                setSaveEnable();
                if (durationRB.isChecked()) {
                    if (durationToggled == 0) {
                        durationToggled = durationToggled + 1;
                        durationRB.setChecked(true);
                    } else {
                        durationToggled = durationToggled - 1;
                        durationRB.setChecked(false);
                    }
                }

            }
        });
    }

    private static int parseIntensity(CharSequence s) {
        try {
            return Integer.parseInt(s.toString());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Save is enabled when both lists have items outside sensor mode, or when the action list has
     * items in sensor mode, where the when list starts empty. For example, sensor mode with one
     * action enables save even with no sensor flag on; onClick checks the flags later. Gray text
     * marks the disabled state.
     */
    private void setSaveEnable() {
        if (mWhenAdapter.mList.size() > 0 && mActionAdapter.mList.size() > 0 && coreSensorObject == null) {
            saveTV.setEnabled(true);
            saveTV.setTextColor(getResources().getColor(R.color.black17));
        } else if (coreSensorObject != null && mActionAdapter.mList.size() > 0) {
            saveTV.setEnabled(true);
            saveTV.setTextColor(getResources().getColor(R.color.black17));
        } else {
            saveTV.setEnabled(false);
            saveTV.setTextColor(getResources().getColor(R.color.home_card_gray));
        }
    }

    /**
     * Loads iftttEditData/uid/ruleId once and rebuilds the form from it: both lists, the rule
     * name, the duration fields and the AND/OR choice. Each stored list entry is turned back into
     * a model class chosen from its uniqueKey prefix.
     */
    private void setDataToUpdate() {
        try {
            GlobalApplication.firebaseRef.child("iftttEditData").child("" + uid).child("" + ruleId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        IFTTTEditDetails editDetails = snapshot.getValue(IFTTTEditDetails.class);
                        if (editDetails != null) {

                            DataSnapshot whenList = snapshot.child("whenSelectionList");
                            DataSnapshot actionList = snapshot.child("actionSelectionList");

                            for (DataSnapshot whenL : whenList.getChildren()) {

                                // Trigger entries whose key starts with 'S' become sensors. Keys
                                // starting with 'C', not 'CL', and shorter than four characters
                                // become curtains, e.g. 'C12'. Any other key, such as 'CL01',
                                // becomes an appliance. Entries without a uniqueKey are dropped.
                                if (whenL.child("uniqueKey").exists() && whenL.child("uniqueKey").getValue(String.class).startsWith("S")) {
                                    mWhenAdapter.mList.add(whenL.getValue(IfSensorDetails.class));
                                } else if (whenL.child("uniqueKey").exists() && whenL.child("uniqueKey").getValue(String.class).startsWith("C") && whenL.child("uniqueKey").getValue(String.class).length() < 4 && !whenL.child("uniqueKey").getValue(String.class).startsWith("CL")) {
                                    mWhenAdapter.mList.add(whenL.getValue(SceneCurtainDetails.class));
                                } else if (whenL.child("uniqueKey").exists()) {
                                    mWhenAdapter.mList.add(whenL.getValue(SceneApplianceDetails.class));
                                }
                            }

                            for (DataSnapshot actionL : actionList.getChildren()) {

                                // Action entries follow the same rule, except that curtain keys
                                // may be up to four characters long, so 'C123' is a curtain here
                                // but an appliance in the when list.
                                if (actionL.child("uniqueKey").exists() && actionL.child("uniqueKey").getValue(String.class).startsWith("S")) {
                                    mActionAdapter.mList.add(actionL.getValue(IfSensorDetails.class));
                                } else if (actionL.child("uniqueKey").exists() && actionL.child("uniqueKey").getValue(String.class).startsWith("C") && actionL.child("uniqueKey").getValue(String.class).length() < 5 && !actionL.child("uniqueKey").getValue(String.class).startsWith("CL")) {
                                    mActionAdapter.mList.add(actionL.getValue(SceneCurtainDetails.class));
                                } else if (actionL.child("uniqueKey").exists()) {
                                    mActionAdapter.mList.add(actionL.getValue(SceneApplianceDetails.class));
                                }
                            }
                            // Both adapters are refreshed only after both lists have been filled.
                            mWhenAdapter.updateList();
                            mActionAdapter.updateList();
                            ruleTIL.getEditText().setText("" + editDetails.getRuleName());
                            ruleTIL.clearFocus();
                            // The stored duration text written by saveOperation is either '0' or
                            // 'h:m:'. split drops the trailing empty part, so '1:30:' gives
                            // ['1','30'] and checks the duration button, while '0' gives a single
                            // part and unchecks it. Parts equal to '00' leave their field empty.
                            String[] durationParts = editDetails.getDuration().split(":");

                            if (durationParts.length > 1) {
                                durationRB.setChecked(true);
                                if (!durationParts[0].equals("00")) {
                                    hhTIL.getEditText().setText("" + durationParts[0]);
                                }
                                if (durationParts[1] != null) {
                                    if (!durationParts[1].equals("00"))
                                        mmTIL.getEditText().setText("" + durationParts[1]);
                                }
                                if (durationParts.length >= 3) {
                                    if (durationParts[2] != null) {
                                        if (!durationParts[2].equals("00"))
                                            hhTIL.getEditText().setText("" + durationParts[2]);
                                    }
                                }
                            } else {
                                durationRB.setChecked(false);
                            }

                            // Restores the join operator and its radio button. Any value other
                            // than 'OR' or 'AND' leaves both buttons unchanged.
                            operator = editDetails.getOperation();

                            if (operator.equals("OR")) {
                                ((RadioButton) findViewById(R.id.radio_or)).setChecked(true);
                            } else if (operator.equals("AND")) {
                                ((RadioButton) findViewById(R.id.radio_and)).setChecked(true);
                            }

                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        } catch (Exception ex) {
            // This catch covers only building and registering the query; errors inside the
            // asynchronous callback do not reach it.
            Toast.makeText(this, "setDataToUpdate() : " + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The toolbar up arrow behaves like back, and every menu item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Routes clicks by view id: the add icons open the picker for their list, save validates and
     * saves, and delete confirms or closes.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.addWhenIV:
                addActionOperation("when");
                break;

            case R.id.addActionIV:
                addActionOperation("action");
                break;

            case R.id.save_tv:

                // A rule name is required first. After that, save accepts either two non-empty
                // lists, or in sensor mode a non-empty action list with valid sensor input.
                if ((ruleTIL.getEditText() != null && ruleTIL.getEditText().getText() == null) || ruleTIL.getEditText().getText().toString().length() == 0) {
                    ruleTIL.setError("Enter rule name");
                } else if (ruleId == null || ruleId.equals("") || ruleId.equals("null")) {
                    Toast.makeText(AddRoutine.this, "Not Added", Toast.LENGTH_SHORT).show();
                } else {
                    if (mWhenAdapter.mList.size() > 0 && mActionAdapter.mList.size() > 0) {
                        saveOperation();
                    } else if (mActionAdapter.mList.size() > 0 && coreSensorObject != null) {

                        // Sensor input is valid when neither field shows an error and at least one
                        // of temperature, light or motion is on. coreSensorObject is then appended
                        // to the when list, so the normal save path treats it as a trigger.
                        if (tempTIL.getError() == null && lightTIL.getError() == null
                                && ((tempSwitch.isChecked() && tempTIL.getError() == null) || (lightSwitch.isChecked() && lightTIL.getError() == null) || motionSwitch.isChecked())) {
                            mWhenAdapter.mList.add(coreSensorObject);
                            saveOperation();
                        } else {
                            Toast.makeText(context, "please enter valid value", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddRoutine.this, "action and when both are compulsary field !!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.delete_iv:
                // Only a stored rule needs deleting; an unsaved one is discarded simply by closing
                // the screen.
                if (isUpdate) {
                    Dialog dialog = getDialog(ruleId);
                    dialog.show();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Strips this rule's entry from the core list of every trigger device, choosing the database
     * node by item class. It then closes the screen right away, without waiting for those
     * asynchronous updates.
     */
    private void removeCoreNodesOfRule() {

        for (int i = 0; i < mWhenAdapter.mList.size(); i++) {
            if (mWhenAdapter.mList.get(i) != null && mWhenAdapter.mList.get(i) instanceof SceneApplianceDetails) {
                removeCoreRuleFromeAppliance(((SceneApplianceDetails) mWhenAdapter.mList.get(i)).getUniqueKey());
            } else if (mWhenAdapter.mList.get(i) != null && mWhenAdapter.mList.get(i) instanceof IfSensorDetails) {

                removeSensorRuleFromSensor(((IfSensorDetails) mWhenAdapter.mList.get(i)).getId());

            } else if (mWhenAdapter.mList.get(i) != null && mWhenAdapter.mList.get(i) instanceof SceneCurtainDetails) {
                removeCoreRuleFromCurtain(((SceneCurtainDetails) mWhenAdapter.mList.get(i)).getCurtainId());
            }
        }
        finish();
    }

    /**
     * Read-modify-write of ApplianceDetails/uid/key/core: reads the list once, drops the first
     * entry that begins with ruleId, and writes the rest back. For example, ['003:0:a','004:1:b']
     * with ruleId '004' becomes ['003:0:a']. An absent or empty list is left untouched.
     */
    private void removeCoreRuleFromeAppliance(String uniqueKey) {

        Query ref = GlobalApplication.firebaseRef.child("ApplianceDetails").child("" + uid).child(uniqueKey).child("core");
        final ArrayList<String> coreValues = new ArrayList<>();
        final String currentRuleId = ruleId;
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    ArrayList<String> coreList = (ArrayList<String>) snapshot.getValue();
                    if (coreList != null) {
                        coreValues.addAll(coreList);
                    }
                }
                if (coreValues.size() > 0) {
                    for (int i = 0; i < coreValues.size(); i++) {
                        // Only the first matching entry is removed. The rule id is taken when
                        // the request is made.
                        if (coreValues.get(i).startsWith(currentRuleId)) {
                            coreValues.remove(i);
                            break;
                        }
                    }

                    GlobalApplication.firebaseRef.child("ApplianceDetails").child("" + uid).child(uniqueKey).child("core").setValue(coreValues);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Same read-modify-write as for appliances, applied to
     * MqttCurtain/uid/curtainDetails/key/core.
     */
    private void removeCoreRuleFromCurtain(String uniqueKey) {

        final ArrayList<String> coreValues = new ArrayList<>();
        final String currentRuleId = ruleId;
        GlobalApplication.firebaseRef.child("MqttCurtain").child(uid).child("curtainDetails").child(uniqueKey).child("core").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    ArrayList<String> coreList = (ArrayList<String>) snapshot.getValue();
                    if (coreList != null) {
                        coreValues.addAll(coreList);
                    }
                }
                if (coreValues.size() > 0) {
                    for (int i = 0; i < coreValues.size(); i++) {
                        if (coreValues.get(i).startsWith(currentRuleId)) {
                            coreValues.remove(i);
                            break;
                        }
                    }

                    GlobalApplication.firebaseRef.child("MqttCurtain").child(uid).child("curtainDetails").child(uniqueKey).child("core").setValue(coreValues);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


    }

    /**
     * Same read-modify-write for sensors. Ids longer than four characters live under a separate
     * device node, while shorter ids are under sensorDetails; this matches the split saveOperation
     * uses when it adds the entry.
     */
    private void removeSensorRuleFromSensor(String sensorId) {

        final ArrayList<String> coreValues = new ArrayList<>();

        DatabaseReference coreRef;
        if (sensorId != null && sensorId.length() > 4) {
            coreRef = GlobalApplication.firebaseRef.child("wifinityDevices").child("" + uid).child(sensorId).child("core");
        } else {
            coreRef = GlobalApplication.firebaseRef.child("sensorDetails").child("" + uid).child(sensorId).child("core");
        }
        final String currentRuleId = ruleId;
        coreRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    ArrayList<String> coreList = (ArrayList<String>) snapshot.getValue();
                    if (coreList != null) {
                        coreValues.addAll(coreList);
                    }
                }
                if (coreValues.size() > 0) {
                    // The size is read once, but the loop exits at the first removal, so the
                    // shrinking list is never indexed past its end. Null entries are skipped
                    // rather than matched.
                    for (int i = 0, size = coreValues.size(); i < size; i++) {
                        if (coreValues.get(i) != null && coreValues.get(i).startsWith(currentRuleId)) {
                            coreValues.remove(i);
                            break;
                        }
                    }
                    coreRef.setValue(coreValues);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Builds the delete confirmation without showing it. The message names the rule by its typed
     * name, or by ruleID when the name field is empty.
     */
    public Dialog getDialog(String ruleID) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Rule  ");

        String msg = "";
        if (ruleTIL.getEditText().getText() != null && !ruleTIL.getEditText().getText().toString().equals("")) {
            msg = ruleTIL.getEditText().getText().toString();
        } else {
            msg = ruleID;
        }
        builder.setMessage("Would you like to Delete Rule " + msg + " ?");

        builder.setPositiveButton("Delete", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The edit data and the rule are removed without waiting for completion.
                        // Only the result of the mqttIFTT removal triggers cleanup of device core
                        // entries and the success toast. On failure the screen stays open and the
                        // device core lists are left as they were.
                        DatabaseReference ref1 = GlobalApplication.firebaseRef.child("mqttIFTT").child("" + uid).child(ruleID);
                        DatabaseReference ref2 = GlobalApplication.firebaseRef.child("ifttt").child("" + uid).child(ruleID);
                        DatabaseReference ref3 = GlobalApplication.firebaseRef.child("iftttEditData").child("" + uid).child(ruleID);

                        ref3.removeValue();
                        ref2.removeValue();
                        ref1.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                if (task.isSuccessful()) {
                                    removeCoreNodesOfRule();
                                    Toast.makeText(AddRoutine.this, "Delete Successfully ", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (task.getException() != null) {
                                        Toast.makeText(AddRoutine.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                });
        builder.setNegativeButton("Cancel", new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

        return builder.create();
    }

    /**
     * Flattens the when list into the parallel if* lists and ifMessage. Checked appliances and
     * checked curtains add one entry per list, every sensor adds one, and unchecked or null items
     * add nothing. A section header is appended once per class, on its first item. Any exception
     * ends the pass with a toast and leaves the lists partly filled.
     */
    private void ifOperations() {

        try {

            String states = "";
            // New lists are created on each call so repeated saves do not accumulate entries;
            // ifMessage is reset the same way.
            ifDeviceid = new ArrayList<>();
            ifCurrentState = new ArrayList<>();
            ifOperator = new ArrayList<>();
            ifState = new ArrayList<>();
            ifDeviceType = new ArrayList<>();
            sensorDetails = new ArrayList<>();
            ifMessage.setLength(0);

            if (mWhenAdapter.mList != null && mWhenAdapter.mList.size() > 0) {
                boolean aplAdd = false;
                boolean curtainAdd = false;
                boolean sensorAdd = false;
                for (int i = 0, size = mWhenAdapter.mList.size(); i < size; i++) {

                    String ss = null;
                    if (mWhenAdapter.mList.get(i) != null) {
                        if (mWhenAdapter.mList.get(i) instanceof SceneApplianceDetails) {

                            SceneApplianceDetails sceneApplianceDetails = (SceneApplianceDetails) mWhenAdapter.mList.get(i);

                            if (sceneApplianceDetails != null && sceneApplianceDetails.isChecked()) {

                                if (!aplAdd) {
                                    ifMessage.append("Appliances \n\n");
                                    aplAdd = true;
                                }

                                String statusA = "";
                                // A state of 2 is treated as ON; every other value is OFF.
                                if (sceneApplianceDetails.getState() == 2) {
                                    statusA = "ON";
                                } else {
                                    statusA = "OFF";
                                }

                                ifOperator.add("=");
                                ifDeviceType.add("appliance");

                                // Device id: without a hardware id, the room, slave and app ids
                                // are joined directly; with one, it is hardwareId + '_' + appId,
                                // so 'CT4' and '02' give 'CT4_02'.
                                if (sceneApplianceDetails.getHardwareId() == null) {
                                    ifDeviceid.add(sceneApplianceDetails.getRoomId() + sceneApplianceDetails.getSlaveID() + sceneApplianceDetails.getAppId());
                                } else if (sceneApplianceDetails.getHardwareId() != null) {
                                    ifDeviceid.add(sceneApplianceDetails.getHardwareId() + "_" + sceneApplianceDetails.getAppId());
                                }

                                // Current state records the on/off flag. For dimmable items whose
                                // dim value is neither -1 nor 0, ':' and the current level are
                                // appended, e.g. 'true:45'.
                                if (sceneApplianceDetails.getCurrentState()) {
                                    if (sceneApplianceDetails.isDimmable() && sceneApplianceDetails.getDimValue() != -1 && sceneApplianceDetails.getDimValue() != 0) {
                                        ifCurrentState.add("true" + ":" + sceneApplianceDetails.getCurrentLevel());
                                    } else {
                                        ifCurrentState.add("true");
                                    }

                                } else {
                                    if (sceneApplianceDetails.isDimmable() && sceneApplianceDetails.getDimValue() != -1 && sceneApplianceDetails.getDimValue() != 0) {
                                        ifCurrentState.add("false" + ":" + sceneApplianceDetails.getCurrentLevel());
                                    } else {
                                        ifCurrentState.add("false");
                                    }

                                }

                                // Target state: OFF gives 'false'. ON gives 'true', or 'true:'
                                // plus a dim value for a dimmable item with a usable dim value.
                                // That value goes through getPercentageDimValue when dimType is
                                // set and not 'RC'; otherwise the raw value is used, e.g.
                                // 'true:60'. saveOperation later checks for ':' here to tag the
                                // device entry 'b' instead of 'a'.
                                if (statusA.equals("OFF")) {
                                    ifState.add("false");
                                    ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA + " \n";
                                } else {
                                    if (sceneApplianceDetails.isDimmable() && sceneApplianceDetails.getDimValue() != -1 && sceneApplianceDetails.getDimValue() != 0) {

                                        if (sceneApplianceDetails.getDimType() != null && !sceneApplianceDetails.getDimType().equals("RC")) {
                                            ifState.add("true" + ":" + deftMessageUtil.getPercentageDimValue(sceneApplianceDetails.getDimValue(), sceneApplianceDetails));
                                        } else {
                                            ifState.add("true" + ":" + sceneApplianceDetails.getDimValue());
                                        }

                                        ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA + "  at " + sceneApplianceDetails.getDimValue() + "  \n";
                                    } else {
                                        ifState.add("true");
                                        ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA + "  \n";
                                    }

                                }
                            }

                            // ss stays null for unchecked items, so they add no summary line.
                            if (ss != null) {
                                ifMessage.append(ss);
                            }
                        } else if (mWhenAdapter.mList.get(i) instanceof SceneCurtainDetails) {

                            SceneCurtainDetails sceneCurtainDetails = (SceneCurtainDetails) mWhenAdapter.mList.get(i);
                            if (sceneCurtainDetails != null && sceneCurtainDetails.isChecked()) {
                                if (!curtainAdd) {
                                    ifMessage.append("\nCurtains \n\n");
                                    curtainAdd = true;
                                }
                                // Curtain triggers always compare with '=' and use the curtain id
                                // as their device id.
                                ifOperator.add("=");
                                ifDeviceType.add("curtain");
                                ifDeviceid.add("" + sceneCurtainDetails.getCurtainId());
                                ifCurrentState.add("" + sceneCurtainDetails.getCurrentState());
                                // For AC curtains, level 2 maps to OPEN with target '2' and level
                                // 1 to CLOSE with target '1'; any other level adds no target
                                // state. Other curtain types store the level itself as the target.
                                if (sceneCurtainDetails.getCurtainType().equals("AC")) {
                                    String curtainState = "";
                                    if (sceneCurtainDetails.getCurtainLevel() == 2) {

                                        curtainState = "OPEN";
                                        ifState.add("2");

                                    } else if (sceneCurtainDetails.getCurtainLevel() == 1) {

                                        curtainState = "CLOSE";
                                        ifState.add("1");
                                    }
                                    ss = sceneCurtainDetails.getCurtainName().toUpperCase() + "  of " + sceneCurtainDetails.getRoomName() + " room  " + curtainState + "  \n";
                                } else {
                                    String ll = sceneCurtainDetails.getCurtainLevel() + "";
                                    ifState.add("" + sceneCurtainDetails.getCurtainLevel());
                                    ss = sceneCurtainDetails.getCurtainName().toUpperCase() + "  of " + sceneCurtainDetails.getRoomName() + " room open at level  " + ll + "  \n";
                                }
                            }

                            if (ss != null) {
                                ifMessage.append(ss);
                            }
                        } else if (mWhenAdapter.mList.get(i) instanceof IfSensorDetails) {

                            // This local variable shadows the field of the same name, so every
                            // sensor item in the list is read, not only the one passed in the
                            // intent.
                            IfSensorDetails coreSensorObject = (IfSensorDetails) mWhenAdapter.mList.get(i);
                            if (coreSensorObject != null) {
                                if (!sensorAdd) {
                                    ifMessage.append("\nSensor \n\n");
                                    sensorAdd = true;
                                }

                                states = "";
                                String oprt = "";

                                // States and operators are built as colon-joined parts in
                                // temperature, light, motion order. For example, temperature 25
                                // with '<' and light 300 with '>' give '25:300:' and '<:>:', which
                                // are trimmed below to '25:300' and '<:>'. Motion adds the current
                                // time in milliseconds and '*', with no trailing colon.
                                if (coreSensorObject.isTempChecked()) {
                                    states = states + coreSensorObject.getTempIntensity() + ":";
                                    oprt = oprt + coreSensorObject.getTempOperator() + ":";
                                }
                                if (coreSensorObject.isLightChecked()) {
                                    states = states + coreSensorObject.getLightIntensity() + ":";
                                    oprt = oprt + coreSensorObject.getLightOperator() + ":";
                                }
                                if (coreSensorObject.isMotionChecked()) {
                                    states = states + System.currentTimeMillis();
                                    oprt = oprt + "*";
                                }

                                // Flag summary stored in sensorDetails, e.g. 'S3:true:false:true'
                                // for a sensor with temperature and motion on.
                                String sen = coreSensorObject.getId() + ":" + coreSensorObject.isTempChecked() + ":"
                                        + coreSensorObject.isLightChecked() + ":" + coreSensorObject.isMotionChecked();
                                ifDeviceType.add("sensor");
                                ifDeviceid.add("" + coreSensorObject.getId());
                                // Every sensor trigger records the same fixed current-state
                                // string.
                                ifCurrentState.add("35:500:1234567");

                                // At least one flag must be set. With none, states is empty,
                                // charAt(-1) throws, and the catch ends the pass.
                                if (states.charAt(states.length() - 1) == ':') {
                                    ifState.add("" + states.substring(0, states.length() - 1));
                                } else {
                                    ifState.add("" + states);
                                }
                                // Operators get the same trailing-colon trim, e.g. '<:>:' becomes
                                // '<:>'; with motion on, the string already ends in '*'.
                                if (oprt.charAt(oprt.length() - 1) == ':') {
                                    ifOperator.add("" + oprt.substring(0, oprt.length() - 1));
                                } else {
                                    ifOperator.add("" + oprt);
                                }

                                sensorDetails.add(sen);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, "ifOperation() : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flattens the action list into thenDeviceType, thenDeviceid, thenState, operationCmd and
     * thenMessage. Appliance commands are shaped by the hardware id: a 'CL' prefix, a 'CT' prefix,
     * any other hardware id, or none, in which case getSceneApplianceCommand builds the command.
     * Curtains add one command each, and sensors add one per enabled flag. Errors end the pass
     * with a toast.
     */
    private void thenOperation() {

        try {
            thenDeviceid = new ArrayList<>();
            thenState = new ArrayList<>();
            thenDeviceType = new ArrayList<>();
            operationCmd = new ArrayList<>();

            thenMessage.setLength(0);

            if (mActionAdapter.mList != null && mActionAdapter.mList.size() > 0) {
                boolean aplAdd = false;
                boolean curtainAdd = false;
                boolean sensorAdd = false;
                for (int i = 0; i < mActionAdapter.mList.size(); i++) {
                    String ss = null;
                    if (mActionAdapter.mList.get(i) != null) {
                        if (mActionAdapter.mList.get(i) instanceof SceneApplianceDetails) {

                            SceneApplianceDetails sceneApplianceDetails = (SceneApplianceDetails) mActionAdapter.mList.get(i);

                            if (sceneApplianceDetails != null && sceneApplianceDetails.isChecked()) {

                                if (!aplAdd) {
                                    thenMessage.append("Appliances \n\n");
                                    aplAdd = true;
                                }

                                String statusA = "";
                                // As in ifOperations, a state of 2 means ON.
                                if (sceneApplianceDetails.getState() == 2) {
                                    statusA = "ON";
                                } else {
                                    statusA = "OFF";
                                }

                                thenDeviceType.add("appliance");
                                // The device id uses the same two forms as for triggers, but here
                                // the hardware-id case is tested first.
                                if (sceneApplianceDetails.getHardwareId() != null) {
                                    thenDeviceid.add(sceneApplianceDetails.getHardwareId() + "_" + sceneApplianceDetails.getAppId());
                                } else {
                                    thenDeviceid.add(sceneApplianceDetails.getRoomId() + sceneApplianceDetails.getSlaveID() + sceneApplianceDetails.getAppId());
                                }

                                if (statusA.equals("OFF")) {
                                    thenState.add("false");

                                    // 'CL' hardware: the command is hardwareId + '/#l' + a
                                    // connection id + a fixed tail. The connection id is '023' +
                                    // appId when there is no slave id, otherwise room + slave +
                                    // app ids. OFF and ON differ only in the field after the
                                    // connection id: ':02:' here, ':01:' in the ON branch.
                                    if (sceneApplianceDetails.getHardwareId() != null && sceneApplianceDetails.getHardwareId().startsWith("CL")) {

                                        String con = "";

                                        if (sceneApplianceDetails.getSlaveID() == null) {
                                            con = "023" + sceneApplianceDetails.getAppId();
                                        } else {
                                            con = sceneApplianceDetails.getRoomId() + sceneApplianceDetails.getSlaveID() + sceneApplianceDetails.getAppId();
                                        }
                                        String cmd = sceneApplianceDetails.getHardwareId() + "/#l" + con + ":02:255:255:255:0F";
                                        operationCmd.add(cmd);
                                        ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA;

                                    } else if (sceneApplianceDetails.getHardwareId() != null) {
                                        // 'CT' hardware, OFF: hardwareId + '/C023' + appId + '11',
                                        // then a dim part, then 'F'. Dimmable items with dimType
                                        // null or 'RC' send the raw dim value plus '99', other
                                        // dimmable items send '5' plus the percentage value, and
                                        // the rest send '5' plus '99'.
                                        if (sceneApplianceDetails.getHardwareId().startsWith("CT")) {
                                            if (sceneApplianceDetails.isDimmable() && (sceneApplianceDetails.getDimType() == null || sceneApplianceDetails.getDimType().equals("RC"))) {
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "11" + sceneApplianceDetails.getDimValue() + "99" + "F");
                                            } else if (sceneApplianceDetails.isDimmable()) {
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "11" + "5" + deftMessageUtil.getPercentageDimValue(sceneApplianceDetails.getDimValue(), sceneApplianceDetails) + "F");
                                            } else {
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "11" + "5" + "99" + "F");
                                            }
                                        } else {
                                            // Other hardware ids, OFF: code '11' for dimmable
                                            // items and '10' otherwise, followed directly by the
                                            // dim value and 'F'.
                                            if (sceneApplianceDetails.isDimmable()) {
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "11" + sceneApplianceDetails.getDimValue() + "F");
                                            } else {
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "10" + sceneApplianceDetails.getDimValue() + "F");
                                            }
                                        }

                                        ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA;
                                    } else {

                                        // No hardware id: the command comes from
                                        // getSceneApplianceCommand with 1 in this OFF branch and 2
                                        // in the ON branch, and is skipped when it returns null.
                                        if (sceneApplianceDetails.isDimmable()) {
                                            String statusCmd = deftMessageUtil.getSceneApplianceCommand(sceneApplianceDetails, 1);
                                            if (statusCmd != null) {
                                                operationCmd.add(statusCmd);
                                            }
                                        } else {
                                            String statusCmd = deftMessageUtil.getSceneApplianceCommand(sceneApplianceDetails, 1);
                                            if (statusCmd != null) {
                                                operationCmd.add(statusCmd);
                                            }
                                        }
                                        ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA;
                                    }
                                } else {
                                    // ON with 'CL' hardware adds 'true' and the ':01:' command,
                                    // and a summary line.
                                    if (sceneApplianceDetails.getHardwareId() != null && sceneApplianceDetails.getHardwareId().startsWith("CL")) {
                                        thenState.add("true");
                                        String con = "";
                                        if (sceneApplianceDetails.getSlaveID() == null) {
                                            con = "023" + sceneApplianceDetails.getAppId();
                                        } else {
                                            con = sceneApplianceDetails.getRoomId() + sceneApplianceDetails.getSlaveID() + sceneApplianceDetails.getAppId();
                                        }
                                        String cmd = sceneApplianceDetails.getHardwareId() + "/#l" + con + ":01:255:255:255:0F";
                                        operationCmd.add(cmd);
                                        ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA + " \n";
                                    } else if (sceneApplianceDetails.getHardwareId() != null) {
                                        // 'CT' hardware, ON: same layout as OFF but with code
                                        // '21', and the target state carries the raw or percentage
                                        // dim value. For example, hardware 'CT7', app '05' and RC
                                        // dim value 40 give 'CT7/C02305214099F' with state
                                        // 'true:40'.
                                        if (sceneApplianceDetails.getHardwareId().startsWith("CT")) {

                                            if (sceneApplianceDetails.isDimmable() && (sceneApplianceDetails.getDimType() == null || sceneApplianceDetails.getDimType().equals("RC"))) {
                                                thenState.add("true" + ":" + sceneApplianceDetails.getDimValue());
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "21" + sceneApplianceDetails.getDimValue() + "99" + "F");
                                            } else if (sceneApplianceDetails.isDimmable()) {
                                                thenState.add("true" + ":" + deftMessageUtil.getPercentageDimValue(sceneApplianceDetails.getDimValue(), sceneApplianceDetails));
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "21" + "5" + deftMessageUtil.getPercentageDimValue(sceneApplianceDetails.getDimValue(), sceneApplianceDetails) + "F");
                                            } else {
                                                thenState.add("true");
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "21" + "5" + "99" + "F");
                                            }
                                            ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA + " \n";

                                        } else {
                                            // Other hardware ids, ON: dimmable items with a dim
                                            // value other than -1 and 0 use code '21' and report
                                            // 'true:' plus the value; the rest use '20' and report
                                            // 'true'. Both forms still append the dim value to the
                                            // command.
                                            if (sceneApplianceDetails.isDimmable() && sceneApplianceDetails.getDimValue() != -1 && sceneApplianceDetails.getDimValue() != 0) {
                                                thenState.add("true" + ":" + sceneApplianceDetails.getDimValue());
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "21" + sceneApplianceDetails.getDimValue() + "F");
                                                ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA + "  at  " + sceneApplianceDetails.getDimValue() + "  \n";
                                            } else {
                                                thenState.add("true");
                                                operationCmd.add(sceneApplianceDetails.getHardwareId() + "/" + "C" + "023" + sceneApplianceDetails.getAppId() + "20" + sceneApplianceDetails.getDimValue() + "F");
                                                ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of  " + sceneApplianceDetails.getRoomName() + "  room  " + statusA + " \n";
                                            }
                                        }
                                    } else {
                                        // No hardware id, ON: the target state follows the same
                                        // rule as in ifOperations, using getPercentageDimValue
                                        // unless dimType is null or 'RC'. The command comes from
                                        // getSceneApplianceCommand with 2.
                                        if (sceneApplianceDetails.isDimmable() && sceneApplianceDetails.getDimValue() != -1 && sceneApplianceDetails.getDimValue() != 0) {

                                            if (sceneApplianceDetails.getDimType() != null && !sceneApplianceDetails.getDimType().equals("RC")) {
                                                thenState.add("true" + ":" + deftMessageUtil.getPercentageDimValue(sceneApplianceDetails.getDimValue(), sceneApplianceDetails));
                                            } else {
                                                thenState.add("true" + ":" + sceneApplianceDetails.getDimValue());
                                            }

                                            String statusCmd = deftMessageUtil.getSceneApplianceCommand(sceneApplianceDetails, 2);
                                            if (statusCmd != null) {
                                                operationCmd.add(statusCmd);
                                            }
                                            ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of " + sceneApplianceDetails.getRoomName() + "  room  " + statusA + "  at  " + sceneApplianceDetails.getDimValue() + "  \n";
                                        } else {
                                            thenState.add("true");
                                            String statusCmd = deftMessageUtil.getSceneApplianceCommand(sceneApplianceDetails, 2);
                                            if (statusCmd != null) {
                                                operationCmd.add(statusCmd);
                                            }
                                            ss = sceneApplianceDetails.getAppName().toUpperCase() + "  of " + sceneApplianceDetails.getRoomName() + "  room  " + statusA + " \n";
                                        }
                                    }

                                }
                            }

                            if (ss != null) {
                                thenMessage.append(ss);
                            }
                        } else if (mActionAdapter.mList.get(i) instanceof SceneCurtainDetails) {

                            SceneCurtainDetails sceneCurtainDetails = (SceneCurtainDetails) mActionAdapter.mList.get(i);

                            if (sceneCurtainDetails != null && sceneCurtainDetails.isChecked()) {

                                if (!curtainAdd) {
                                    thenMessage.append("\nCurtains \n\n");
                                    curtainAdd = true;
                                }

                                // This part builds summary text only; the stored state and the
                                // command use the level for every curtain type.
                                if (sceneCurtainDetails.getCurtainType().equals("AC")) {

                                    String curtainState = "";
                                    if (sceneCurtainDetails.getCurtainLevel() == 2) {
                                        curtainState = "OPEN";
                                    } else if (sceneCurtainDetails.getCurtainLevel() == 1) {
                                        curtainState = "CLOSE";
                                    }
                                    ss = sceneCurtainDetails.getCurtainName().toUpperCase() + "  of " + sceneCurtainDetails.getRoomName() + " room  " + curtainState + "  \n";
                                } else {
                                    String ll = sceneCurtainDetails.getCurtainLevel() + "";
                                    ss = sceneCurtainDetails.getCurtainName().toUpperCase() + "  of " + sceneCurtainDetails.getRoomName() + " room open at level  " + ll + "  \n";
                                }

                                thenState.add("" + sceneCurtainDetails.getCurtainLevel());
                                thenDeviceType.add("curtain");
                                thenDeviceid.add("" + sceneCurtainDetails.getCurtainId());
                                // Curtain command: 'M012' + curtain id + level + '0F', so id '03'
                                // and level 2 give 'M0120320F'.
                                operationCmd.add("M012" + sceneCurtainDetails.getCurtainId() + sceneCurtainDetails.getCurtainLevel() + "0F");
                            }
                            if (ss != null) {
                                thenMessage.append(ss);
                            }

                        } else if (mActionAdapter.mList.get(i) instanceof IfSensorDetails) {
                            IfSensorDetails sensorDetails = (IfSensorDetails) mActionAdapter.mList.get(i);
                            // Sensors with no flag enabled are skipped entirely and add nothing.
                            if (sensorDetails != null && (sensorDetails.isMotionChecked() || sensorDetails.isLightChecked() || sensorDetails.isTempChecked())) {
                                if (!sensorAdd) {
                                    thenMessage.append("\nSensor \n\n");
                                    sensorAdd = true;
                                }

                                // Ids longer than four characters get '<id>/$M...' commands: one
                                // shared form for light and temperature, another for motion.
                                // Shorter ids get 'G012' + id + '2' + a per-flag code + 'F', so
                                // temperature on id '05' gives 'G012052120F'. Each enabled flag
                                // adds a 'true' state and a command, and each overwrites ss, so at
                                // most one summary line appears.
                                if (sensorDetails.getId() != null && sensorDetails.getId().length() > 4) {
                                    if (sensorDetails.isLightChecked()) {
                                        thenState.add(true + "");
                                        ss = sensorDetails.getSensorName().toUpperCase() + "  " + sensorDetails.getId() + "  of " + sensorDetails.getRoomName() + "  room   ON \n";
                                        operationCmd.add(sensorDetails.getId() + "/$M2000#");
                                    }
                                    if (sensorDetails.isTempChecked()) {
                                        thenState.add(true + "");
                                        ss = sensorDetails.getSensorName().toUpperCase() + "  " + sensorDetails.getId() + "  of " + sensorDetails.getRoomName() + "  room   ON \n";
                                        operationCmd.add(sensorDetails.getId() + "/$M2000#");
                                    }
                                    if (sensorDetails.isMotionChecked()) {
                                        thenState.add(true + "");
                                        ss = sensorDetails.getSensorName().toUpperCase() + "  " + sensorDetails.getId() + "  of " + sensorDetails.getRoomName() + "  room   ON \n";
                                        operationCmd.add(sensorDetails.getId() + "/$M2020#");
                                    }
                                } else {

                                    if (sensorDetails.isTempChecked()) {
                                        thenState.add(true + "");
                                        ss = sensorDetails.getSensorName().toUpperCase() + "  " + sensorDetails.getId() + "  of " + sensorDetails.getRoomName() + "  room   ON \n";
                                        operationCmd.add("G012" + sensorDetails.getId() + "2" + "120" + "F");
                                    }
                                    if (sensorDetails.isLightChecked()) {
                                        thenState.add(true + "");
                                        ss = sensorDetails.getSensorName().toUpperCase() + "  " + sensorDetails.getId() + "  of " + sensorDetails.getRoomName() + "  room   ON \n";
                                        operationCmd.add("G012" + sensorDetails.getId() + "2" + "220" + "F");
                                    }
                                    if (sensorDetails.isMotionChecked()) {
                                        thenState.add(true + "");
                                        ss = sensorDetails.getSensorName().toUpperCase() + "  " + sensorDetails.getId() + "  of " + sensorDetails.getRoomName() + "  room   ON \n";
                                        operationCmd.add("G012" + sensorDetails.getId() + "2" + "420" + "F");
                                    }
                                }

                                // Type and id are added once per sensor, after its per-flag state
                                // and command entries.
                                thenDeviceType.add("sensor");
                                thenDeviceid.add("" + sensorDetails.getId());
                            }
                            if (ss != null) {
                                thenMessage.append(ss);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, "thenOperation() : " + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Runs the two flattening passes, updates the device core lists, then writes the rule in
     * order: ifttt first, and only after that succeeds with a usable ruleId, iftttEditData and
     * mqttIFTT. The screen closes once the mqttIFTT write finishes, whether or not it succeeded.
     */
    private void saveOperation() {
        if (ruleRef != null && ruleValueEventListener != null) {
            ruleRef.removeEventListener(ruleValueEventListener);
        }
        try {
            // Both passes catch their own exceptions, so a failure inside one shows its toast and
            // saving continues with whatever entries were built.
            ifOperations();
            thenOperation();
        } catch (Exception ex) {
            Toast.makeText(this, "saveOperation() : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // When editing, triggers removed from the when list are in whenRemovableHardwareList.
            // Each entry's first character picks the device kind ('C' appliance, 'S' sensor, 'M'
            // curtain), and its first two characters are dropped to get the key.
            if (mWhenAdapter.whenRemovableHardwareList != null && mWhenAdapter.whenRemovableHardwareList.size() > 0 && isUpdate) {
                for (int i = 0; i < mWhenAdapter.whenRemovableHardwareList.size(); i++) {
                    if (mWhenAdapter.whenRemovableHardwareList.get(i) != null && mWhenAdapter.whenRemovableHardwareList.get(i).startsWith("C")) {
                        removeCoreRuleFromeAppliance(mWhenAdapter.whenRemovableHardwareList.get(i).substring(2));
                    } else if (mWhenAdapter.whenRemovableHardwareList.get(i) != null && mWhenAdapter.whenRemovableHardwareList.get(i).startsWith("S")) {
                        removeSensorRuleFromSensor(mWhenAdapter.whenRemovableHardwareList.get(i).substring(2));
                    } else if (mWhenAdapter.whenRemovableHardwareList.get(i) != null && mWhenAdapter.whenRemovableHardwareList.get(i).startsWith("M")) {
                        removeCoreRuleFromCurtain(mWhenAdapter.whenRemovableHardwareList.get(i).substring(2));
                    }
                }
            }

            // Tags each trigger device's core list with this rule. Each ifDeviceid index is
            // matched to the when item that produced that entry in ifOperations.
            for (int i = 0, size = ifDeviceid.size(); i < size; i++) {
                final Object whenItem = getWhenItem(i);
                if (whenItem instanceof SceneApplianceDetails) {

                    ArrayList<String> coreValues = new ArrayList<>();

                    final int index = i;
                    GlobalApplication.firebaseRef.child("ApplianceDetails").child(uid).child("" + ifDeviceid.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                ArrayList<String> coreList = (ArrayList<String>) snapshot.child("core").getValue();
                                if (coreList != null) {
                                    coreValues.addAll(coreList);
                                }
                            }
                            for (int i = 0; i < coreValues.size(); i++) {
                                if (coreValues.get(i).startsWith(ruleId)) {
                                    coreValues.remove(i);
                                    break;
                                }
                            }
                            // Any earlier entry for this rule is replaced by 'ruleId:index:' plus
                            // 'b' if the target state has a dim part, or 'a' otherwise. For
                            // example, ruleId '004', index 2 and ifState 'true:60' give '004:2:b'.
                            if (ifState.get(index).contains(":")) {
                                coreValues.add(ruleId + ":" + index + ":b");
                            } else {
                                coreValues.add(ruleId + ":" + index + ":a");
                            }

                            GlobalApplication.firebaseRef.child("ApplianceDetails").child(uid).child("" + ifDeviceid.get(index)).child("core").setValue(coreValues);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                } else if (whenItem instanceof SceneCurtainDetails) {

                    final ArrayList<String> coreValues = new ArrayList<>();
                    final int index = i;

                    GlobalApplication.firebaseRef.child("MqttCurtain").child(uid).child("curtainDetails").child(ifDeviceid.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Unlike appliances and sensors, a curtain's core list is written only
                            // when its node already exists.
                            if (snapshot.exists()) {

                                ArrayList<String> coreList = (ArrayList<String>) snapshot.child("core").getValue();
                                if (coreList != null) {
                                    coreValues.addAll(coreList);
                                }

                                for (int i = 0; i < coreValues.size(); i++) {
                                    if (coreValues.get(i).startsWith(ruleId)) {
                                        coreValues.remove(i);
                                        break;
                                    }
                                }

                                // The curtain entry ends with the trigger's curtain level, e.g.
                                // ruleId '004', index 1 and level 2 give '004:1:2'.
                                coreValues.add(ruleId + ":" + index + ":" + ((SceneCurtainDetails) whenItem).getCurtainLevel());

                                GlobalApplication.firebaseRef.child("MqttCurtain").child(uid).child("curtainDetails").child(ifDeviceid.get(index)).child("core").setValue(coreValues);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                } else if (whenItem instanceof IfSensorDetails) {
                    final ArrayList<String> coreValues = new ArrayList<>();
                    final int index = i;

                    DatabaseReference coreRef;
                    // Uses the same id-length split as removeSensorRuleFromSensor. Here the
                    // reference points at the device node, and 'core' is read and written as its
                    // child.
                    if (ifDeviceid.get(i) != null && ifDeviceid.get(i).length() > 4) {
                        coreRef = GlobalApplication.firebaseRef.child("wifinityDevices").child("" + uid).child(ifDeviceid.get(i));
                    } else {
                        coreRef = GlobalApplication.firebaseRef.child("sensorDetails").child("" + uid).child(ifDeviceid.get(i));
                    }

                    coreRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {

                                ArrayList<String> coreList = (ArrayList<String>) snapshot.child("core").getValue();
                                if (coreList != null) {
                                    coreValues.addAll(coreList);
                                }
                            }

                            for (int i = 0; i < coreValues.size(); i++) {
                                if (coreValues.get(i).startsWith(ruleId)) {
                                    coreValues.remove(i);
                                    break;
                                }
                            }

                            IfSensorDetails sensorDetails = (IfSensorDetails) whenItem;
                            // The entry suffix lists the enabled flags as letters, so temperature
                            // and motion at index 0 of rule '004' give '004:0:tm'.
                            StringBuilder b = new StringBuilder();
                            if (sensorDetails.isTempChecked()) {
                                b.append("t");
                            }
                            if (sensorDetails.isLightChecked()) {
                                b.append("l");
                            }
                            if (sensorDetails.isMotionChecked()) {
                                b.append("m");
                            }

                            coreValues.add(ruleId + ":" + index + ":" + b);
                            coreRef.child("core").setValue(coreValues);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }

            }

            // Rule record for ifttt: the parallel if and then lists, the per-trigger operator list
            // under 'operator' and the AND/OR join under 'operation', current states under
            // 'ifTempState', an initial state of false, and a one-element offCommand list holding
            // an empty string.
            Map<String, Object> ifttMap = new HashMap<>();
            ifttMap.put("ruleId", ruleId);
            ifttMap.put("ifDeviceId", ifDeviceid);
            ifttMap.put("ifDeviceType", ifDeviceType);
            ifttMap.put("operator", ifOperator);
            ifttMap.put("ifState", ifState);
            ifttMap.put("ifTempState", ifCurrentState);
            ifttMap.put("thenDeviceId", thenDeviceid);
            ifttMap.put("thenDeviceType", thenDeviceType);
            ifttMap.put("thenState", thenState);
            ifttMap.put("command", operationCmd);
            ifttMap.put("uid", uid);
            ifttMap.put("operation", operator);
            ifttMap.put("state", false);
            ifttMap.put("ruleName", ruleTIL.getEditText().getText().toString());
            String str = "";
            ArrayList<String> o = new ArrayList<>();
            o.add(str);
            ifttMap.put("offCommand", o);
            StringBuilder b = new StringBuilder();

            // && binds tighter than ||, so duration is '0' only when durationToggled is 0 and either
            // both fields are blank or not above zero, or the button is unchecked. Any durationToggled
            // above 0 always takes the else branch. Non-numeric text makes parseInt throw into the
            // outer catch.
            if (!(durationToggled > 0) && ((hhTIL.getEditText().getText().toString().equals("") || Integer.parseInt(hhTIL.getEditText().getText().toString()) <= 0) && (mmTIL.getEditText().getText().toString().equals("") || Integer.parseInt(mmTIL.getEditText().getText().toString()) <= 0) || !durationRB.isChecked())) {
                b.append("0");
                ifttMap.put("duration", "0");
            } else {
                // The record stores total minutes, and the edit copy keeps the text. For example,
                // hours '1' and minutes '30' give duration '90' and b '1:30:'; an empty hour field
                // with '30' gives '00:30:' and 30.
                int duration = 0;

                if (hhTIL.getEditText() != null && hhTIL.getEditText().getText() != null && hhTIL.getEditText().getText().toString().length() > 0) {
                    b.append(hhTIL.getEditText().getText().toString());
                    duration = duration + (Integer.parseInt(hhTIL.getEditText().getText().toString() + "") * 60);
                } else {
                    b.append("00");
                }
                b.append(":");
                if (mmTIL.getEditText() != null && mmTIL.getEditText().getText() != null && mmTIL.getEditText().getText().toString().length() > 0) {
                    b.append(mmTIL.getEditText().getText().toString());
                    duration = duration + Integer.parseInt(mmTIL.getEditText().getText().toString());
                } else {
                    b.append("00");
                }
                b.append(":");
                ifttMap.put("duration", duration + "");
            }
            // Realtime Database stores no empty lists, so a single blank element keeps the
            // sensorDetails key present when no sensor is a trigger.
            if (sensorDetails == null || sensorDetails.size() == 0) {
                sensorDetails = new ArrayList<>();
                sensorDetails.add("");
                ifttMap.put("sensorDetails", sensorDetails);
            } else {
                ifttMap.put("sensorDetails", sensorDetails);
            }

            // Edit copy read back by setDataToUpdate. It stores the model lists as they are, which
            // is why their uniqueKey values later decide the class of each entry.
            Map<String, Object> eData = new HashMap<>();
            eData.put("whenSelectionList", mWhenAdapter.mList);
            eData.put("actionSelectionList", mActionAdapter.mList);
            eData.put("operation", operator);
            eData.put("ruleName", ruleTIL.getEditText().getText().toString());
            eData.put("ruleId", ruleId);
            eData.put("duration", b.toString());

            // Summary record under mqttIFTT, the same node getRuleID scans to find the last id.
            Map<String, Object> msgData = new HashMap<>();
            msgData.put("ruleId", "" + ruleId);
            msgData.put("ifStatement", ifMessage.toString());
            msgData.put("thenStatement", thenMessage.toString());
            msgData.put("state", false);
            msgData.put("operator", operator);
            msgData.put("createdBy", "user");
            // Marked as sensor-created in sensor mode, or on an edit when the intent carries a
            // non-null SENSOR_ID.
            if (coreSensorObject != null) {
                msgData.put("isCreatedBySensor", true);
                msgData.put("sensorId", "" + coreSensorObject.getId());
            } else if (isUpdate && getIntent() != null && getIntent().hasExtra(Constant.SENSOR_ID + "") && getIntent().getStringExtra(Constant.SENSOR_ID + "") != null) {
                msgData.put("isCreatedBySensor", true);
                msgData.put("sensorId", "" + getIntent().getStringExtra(Constant.SENSOR_ID + ""));
            }


            msgData.put("ruleName", ruleTIL.getEditText().getText().toString());


            // setValue replaces the whole rule node, so fields from an earlier save that are no
            // longer set are dropped.
            GlobalApplication.firebaseRef.child("ifttt").child("" + uid).child("" + ruleId).setValue(ifttMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The string 'null' is rejected too, because concatenating a null ruleId into
                    // a path produces it.
                    if (task.isSuccessful() && ruleId != null && !ruleId.equals("") && !ruleId.equals("null")) {
                        // This write is not awaited; only the mqttIFTT write decides when the
                        // screen closes.
                        GlobalApplication.firebaseRef.child("iftttEditData").child("" + uid).child("" + ruleId).setValue(eData);
                        GlobalApplication.firebaseRef.child("mqttIFTT").child("" + uid).child("" + ruleId).setValue(msgData).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                finish();
                                if (!task.isSuccessful()) {
                                    Toast.makeText(AddRoutine.this, "Not Addes", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(AddRoutine.this, "Not Added", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception ex) {
            // Falls back to the activity as the toast context if showing the first toast throws.
            try {
                Toast.makeText(context, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception expp) {
                Toast.makeText(this, "saveOperation() : " + expp.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Receives selections in one of two shapes: a 'bundle' extra holding 'appliance_list' and
     * 'type', or separate 'object' and 'type' extras. Items are merged by addToList, the matching
     * adapter is refreshed, and the save button is re-evaluated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getBundleExtra("bundle") != null) {
            Bundle selectedBundle = intent.getBundleExtra("bundle");
            ArrayList<Parcelable> items = selectedBundle.getParcelableArrayList("appliance_list");
            String type = selectedBundle.getString("type");
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    addToList(items.get(i), type);
                }
            }
            // In the list form, any type other than 'when', including null, refreshes the action
            // adapter.
            if (type != null && type.equalsIgnoreCase("when")) {
                mWhenAdapter.updateList();
            } else {
                mActionAdapter.updateList();
            }
        } else {
            if (intent != null) {
                String type = intent.getStringExtra("type");
                Object object = intent.getParcelableExtra("object");
                addToList(object, type);

                // In the single-object form, a null type refreshes neither adapter.
                if (type != null && type.equalsIgnoreCase("when")) {
                    mWhenAdapter.updateList();
                } else if (type != null) {
                    mActionAdapter.updateList();
                }

            }
        }

        setSaveEnable();
    }

    /**
     * Merges one selected item into the when or action list. An existing item of the same class
     * with an equal uniqueKey is replaced in place; otherwise the item is appended, so picking a
     * device again updates it instead of adding a copy. Any type other than 'when' targets the
     * action list, and objects of other classes are ignored.
     */
    private void addToList(Object o, String type) {

        if (o instanceof SceneApplianceDetails) {

            if (type.equals("when")) {
                boolean replaced = false;
                for (int i = 0; i < mWhenAdapter.mList.size(); i++) {
                    if (mWhenAdapter.mList.get(i) instanceof SceneApplianceDetails && ((SceneApplianceDetails) mWhenAdapter.mList.get(i)).getUniqueKey().equals(((SceneApplianceDetails) o).getUniqueKey())) {
                        mWhenAdapter.mList.set(i, o);
                        replaced = true;
                    }
                }

                if (!replaced) {
                    mWhenAdapter.mList.add(o);
                }
            } else {
                boolean replaced = false;
                for (int i = 0; i < mActionAdapter.mList.size(); i++) {
                    if (mActionAdapter.mList.get(i) instanceof SceneApplianceDetails && ((SceneApplianceDetails) mActionAdapter.mList.get(i)).getUniqueKey().equals(((SceneApplianceDetails) o).getUniqueKey())) {
                        mActionAdapter.mList.set(i, o);
                        replaced = true;
                    }
                }

                if (!replaced) {
                    mActionAdapter.mList.add(o);
                }
            }

        } else if (o instanceof SceneCurtainDetails) {

            if (type.equals("when")) {

                boolean replaced = false;
                for (int i = 0; i < mWhenAdapter.mList.size(); i++) {

                    if (mWhenAdapter.mList.get(i) instanceof SceneCurtainDetails && ((SceneCurtainDetails) mWhenAdapter.mList.get(i)).getUniqueKey().equals(((SceneCurtainDetails) o).getUniqueKey())) {
                        mWhenAdapter.mList.set(i, o);
                        replaced = true;
                    }
                }

                if (!replaced) {
                    mWhenAdapter.mList.add(o);
                }
            } else {

                boolean replaced = false;
                for (int i = 0; i < mActionAdapter.mList.size(); i++) {

                    if (mActionAdapter.mList.get(i) instanceof SceneCurtainDetails && ((SceneCurtainDetails) mActionAdapter.mList.get(i)).getUniqueKey().equals(((SceneCurtainDetails) o).getUniqueKey())) {
                        mActionAdapter.mList.set(i, o);
                        replaced = true;
                    }
                }

                if (!replaced) {
                    mActionAdapter.mList.add(o);
                }
            }
        } else if (o instanceof IfSensorDetails) {

            if (type.equals("when")) {

                boolean replaced = false;
                for (int i = 0; i < mWhenAdapter.mList.size(); i++) {

                    if (mWhenAdapter.mList.get(i) instanceof IfSensorDetails && ((IfSensorDetails) mWhenAdapter.mList.get(i)).getUniqueKey().equals(((IfSensorDetails) o).getUniqueKey())) {
                        mWhenAdapter.mList.set(i, o);
                        replaced = true;
                    }
                }

                if (!replaced) {
                    mWhenAdapter.mList.add(o);
                }
            } else {

                boolean replaced = false;
                for (int i = 0; i < mActionAdapter.mList.size(); i++) {

                    if (mActionAdapter.mList.get(i) instanceof IfSensorDetails && ((IfSensorDetails) mActionAdapter.mList.get(i)).getUniqueKey().equals(((IfSensorDetails) o).getUniqueKey())) {
                        mActionAdapter.mList.set(i, o);
                        replaced = true;
                    }
                }

                if (!replaced) {
                    mActionAdapter.mList.add(o);
                }
            }
        }
    }

    /**
     * Opens CoreRoomActivity with the list type as selectionType; onNewIntent reads a matching
     * 'type' value when items arrive.
     */
    private void addActionOperation(String type) {
        Intent intent = new Intent(this, CoreRoomActivity.class);
        intent.putExtra("selectionType", "" + type);
        startActivity(intent);
    }

    private Object getWhenItem(int index) {
        int count = 0;
        for (Object item : mWhenAdapter.mList) {
            if ((item instanceof SceneApplianceDetails && ((SceneApplianceDetails) item).isChecked())
                    || (item instanceof SceneCurtainDetails && ((SceneCurtainDetails) item).isChecked())
                    || item instanceof IfSensorDetails) {
                if (count == index) {
                    return item;
                }
                count++;
            }
        }
        return null;
    }

    /**
     * Clears and nulls the working lists, the summaries, the operator and ruleId once the screen
     * is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (ruleId != null) {
                ruleId = null;
            }
            if (sensorDetails != null) {
                sensorDetails.clear();
                sensorDetails = null;
            }

            if (ifCurrentState != null) {
                ifCurrentState.clear();
                ifCurrentState = null;
            }

            if (ifState != null) {
                ifState.clear();
                ifState = null;
            }
            if (ifDeviceid != null) {
                ifDeviceid.clear();
                ifDeviceid = null;
            }
            if (ifDeviceType != null) {
                ifDeviceType.clear();
                ifDeviceType = null;
            }
            if (ifOperator != null) {
                ifOperator.clear();
                ifOperator = null;
            }
            if (operator != null && !operator.equals("")) {
                operator = null;
            }
            if (operationCmd != null) {
                operationCmd.clear();
                operationCmd = null;
            }
            if (deftMessageUtil != null) {
                deftMessageUtil = null;
            }
            if (thenDeviceid != null) {
                thenDeviceid.clear();
                thenDeviceid = null;
            }
            if (thenDeviceType != null) {
                thenDeviceType.clear();
                thenDeviceType = null;
            }
            if (thenState != null) {
                thenState.clear();
                thenState = null;
            }

            if (ifMessage != null) {
                ifMessage = null;
            }
            if (thenMessage != null) {
                thenMessage = null;
            }
        } catch (Exception ex) {
            Toast.makeText(this, "onDestroyee()", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles the AND/OR buttons by view id and sets operator only when the clicked button is now
     * checked. It can enable save when both lists have items but never disables it.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        if (mWhenAdapter.mList.size() > 0 && mActionAdapter.mList.size() > 0) {
            saveTV.setEnabled(true);
            saveTV.setTextColor(getResources().getColor(R.color.black17));
        }
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_and:
                if (checked) {
                    operator = "AND";
                }
                break;
            case R.id.radio_or:
                if (checked)
                    operator = "OR";
                break;
        }
    }

    /**
     * Called by the adapters when a list changes. It enables save when both lists have items, or
     * in sensor mode when the action list has items.
     */
    @Override
    public void listUpdate(String type) {

        if (mActionAdapter.mList.size() > 0 && (mWhenAdapter.mList.size() > 0 || coreSensorObject != null)) {

            saveTV.setTextColor(getResources().getColor(R.color.black17));
            saveTV.setEnabled(true);

        } else {
            saveTV.setTextColor(getResources().getColor(R.color.home_card_gray));
            saveTV.setEnabled(false);
        }
    }

    /**
     * View updates go through runOnUiThread, so the connection check may report from any thread.
     */
    @Override
    public void internetConnectionStatus(final boolean isMobileConnected) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On every report, the connection flag and the R.id.ll layout are passed to
                // disableEnableView.
                OffLineModeSnackbarListener.disableEnableView(isMobileConnected, ((LinearLayout) findViewById(R.id.ll)));

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // When online, offlineModeSnackBar is hidden. When offline, tabOfflineSnackBar is
                // hidden and offlineModeSnackBar is shown, so this method never leaves both
                // visible.
                if (isMobileConnected) {

                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                } else {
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

    /**
     * Empty body: tab connection changes have no effect on this screen.
     */
    @Override
    public void tabConnectionStatus(boolean isTabConnected) {

    }
}
