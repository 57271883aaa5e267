/*
 * Shows and edits the settings of one sensor device, chosen by the hardware id in the launching
 * intent, using Firebase Realtime Database. Device commands are sent by writing a command string
 * to wifinityMessage/<uid>_<hardwareId>/message and, in most handlers, writing "aa" to the same
 * node right after. Current values come back through listeners on
 * wifinitySensorSetting/<hardwareId> and wifinityDevices/<uid>/<hardwareId>, which fill the shared
 * settings field and the form fields that the save and cancel handlers restore from. The id prefix
 * picks the visible cards: S00 the rule card, S01 the smoke/CO2/LPG threshold card, S02 the
 * temperature card. Notification on/off and sound are kept in shared preferences keyed by hardware
 * id and mirrored in two position-aligned lists under wifinitySensorDeviceToken/<hardwareId>.
 */
package com.welmeno.deft.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.Util;
import com.welmeno.deft.android.model.IfSensorDetails;
import com.welmeno.deft.android.model.WifinitySensor;
import com.welmeno.deft.android.model.Settings;
import com.welmeno.deft.android.user.CommonMethods;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Firebase references are built in onCreate from uid and hardwareId and stay null when the intent
 * carries no usable hardware id. One ProgressDialog is shared by every write, and onDestroy
 * removes the three value listeners and clears the references.
 */
public class WifinitySensorSettingActivity extends AppCompatActivity {
    private String sensorName;
    private String roomID;
    private String token;
    /**
     * Read from the intent extra SENSOR_STATE with 0 as the default.
     */
    private int sensorState;
    private int notificationState;
    /**
     * Target notification state for the toggle in progress: 1 means off and 2 means on. It is a
     * field because the anonymous transaction handler and its completion callback both read it
     * after onClick sets it.
     */
    private int newNotificationState = 0;
    private String hardwareId;
    private String roomName;
    private SeekBar luxSeekbar;
    private TextView luxSeekValueTV;
    private ImageView closeScaleDialogIV;
    private String TAG = WifinitySensorSettingActivity.class.getSimpleName();
    private TextView saveTV, cancelTV;
    private TextView luxScaleInfoTV;
    EditText lower_temp_limit_value;

    CardView thermal_sensor_setting_cv;
    EditText upper_temp_limit_value;
    ImageView temp_activate_iv, temp_activate_save, temp_activate_cancel;
    private EditText mLightIntensityET;
    private ImageView sirenSettingSaveIv;
    private ImageView sirenSettingCancelIV;
    private ProgressDialog progressDialog;
    private Switch mLightSwitch;
    private Switch mSirenSwitch;
    private ImageView motionSettingSaveIV;
    private ImageView motionSettingCancelIV;
    private ImageView motionSettingIV;
    private ImageView sirenSettingIV;
    private ImageView edit_threshold_value_iv;
    private EditText mSirenTimeoutET;
    private EditText lpgValueET;
    private EditText co2ValueET;
    /**
     * Built once on the first lux-info click and reused after that, so its views and seekbar
     * listener are set up only once.
     */
    private Dialog luxScaleDialog = null;
    private EditText smokeValueEt;
    private EditText mLightTimeoutEt;
    private ImageView mMotionRelaySwitch;
    private CardView motionLightSettingCV;
    private CardView sirenSettingCV;
    private Switch mNotificationSoundSwitch;


    /**
     * The reference and its listener are kept together so onDestroy can detach the
     * detected-temperature listener. Both stay null for ids that do not start with S02.
     */
    private DatabaseReference detectedTempRef;
    private ValueEventListener detectedTempListener;

    /**
     * localRef is the database root. The other references are derived from it in onCreate only
     * when hardwareId is non-empty. smokeRef is set later by smokeDataOperation.
     */
    private DatabaseReference localRef, deviceRef, deviceSettingRef, cmdRef, deviceTokenRef,
            deviceSoundRef, smokeRef;

    private CardView ruleCV;
    /**
     * Last Settings object read from wifinitySensorSetting/<hardwareId>. It is null until the
     * first snapshot arrives. The cancel handlers, the delayed restores and the toggle handlers
     * read it to refill fields or to choose the next state.
     */
    private Settings settings;
    /**
     * Together with settingRef, this is kept so onDestroy can detach the settings listener.
     */
    private ValueEventListener settingListener = null;
    private DatabaseReference settingRef = null;
    private Switch mNotificationSwitch;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Evaluated when the activity object is constructed, so a Firebase user must already be signed
     * in before this screen is launched.
     */
    private String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    private CardView smokeThresholdcard;
    private ValueEventListener smokeValueEventListener;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

        }
    };
    private TextView detected_temp_TV;
    TextView siren_tv;

    /**
     * Binds every view field. onCreate calls it before setToolBar and before any listener or
     * handler that touches these fields, so it must stay first among them.
     */
    private void initView() {

        luxScaleInfoTV = findViewById(R.id.lux_scale_info_tv);
        motionSettingIV = findViewById(R.id.light_activate_iv);
        sirenSettingIV = findViewById(R.id.siren_activate_iv);
        motionLightSettingCV = findViewById(R.id.motion_light_setting_cv);
        sirenSettingCV = findViewById(R.id.siren_setting_cv);
        mSirenTimeoutET = findViewById(R.id.siren_et);
        mLightTimeoutEt = findViewById(R.id.bulb_et);
        mLightIntensityET = findViewById(R.id.intensity_et);
        mLightSwitch = findViewById(R.id.ml_switch);
        mSirenSwitch = findViewById(R.id.siren_switch);
        motionSettingSaveIV = findViewById(R.id.light_activate_save);
        motionSettingCancelIV = findViewById(R.id.light_activate_cancel);
        sirenSettingCancelIV = findViewById(R.id.siren_activate_cancel);
        sirenSettingSaveIv = findViewById(R.id.siren_activate_save);
        mNotificationSwitch = findViewById(R.id.mNotification_switch);
        mMotionRelaySwitch = findViewById(R.id.mMotionRelay_switch);
        mNotificationSoundSwitch = findViewById(R.id.mNotification_sound_switch);
        detected_temp_TV = findViewById(R.id.detected_temp_value);
        ruleCV = findViewById(R.id.rule_card);
        // Opens FloatingActivity with a blank IfSensorDetails whose id and unique key are both the
        // hardware id. Every condition is unchecked, both intensities are zero and the operators
        // are single spaces. The rule id is empty and RULE_UPDATE_FLAG is false.
        ruleCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IfSensorDetails detailsEntity = new IfSensorDetails();
                detailsEntity.setId(hardwareId);
                detailsEntity.setRoomId(roomID);
                detailsEntity.setSensorName("");
                detailsEntity.setUniqueKey(hardwareId);
                detailsEntity.setTempOperator(" ");
                detailsEntity.setLightOperator(" ");
                detailsEntity.setTempChecked(false);
                detailsEntity.setLightChecked(false);
                detailsEntity.setMotionChecked(false);
                detailsEntity.setLightIntensity(0);
                detailsEntity.setTempIntensity(0);
                detailsEntity.setLightCurrentState(false);
                detailsEntity.setMotionCurrentState(false);
                detailsEntity.setTempCurrentState(false);
                Intent intent = new Intent(WifinitySensorSettingActivity.this, FloatingActivity.class);
                intent.putExtra(Constant.RULE_ID + "", "");
                intent.putExtra(Constant.RULE_UPDATE_FLAG + "", false);
                intent.putExtra(Constant.SENSOR_RULE_DATA + "", detailsEntity);
                startActivity(intent);
            }
        });


        //---------------threshold value set---------------//
        smokeThresholdcard = findViewById(R.id.smoke_sensor_para_cv);
        smokeValueEt = findViewById(R.id.smoke_value_tv);
        co2ValueET = findViewById(R.id.co2_value_tv);
        lpgValueET = findViewById(R.id.lpg_value_tv);
        saveTV = findViewById(R.id.save_threshold_tv);
        cancelTV = findViewById(R.id.cancel_threshold_tv);
        edit_threshold_value_iv = findViewById(R.id.edit_threshold_value_iv);

        //-------------temperature value-----------------//

        thermal_sensor_setting_cv = findViewById(R.id.thermal_sensor_setting_cv);
        lower_temp_limit_value = findViewById(R.id.lower_temp_limit_value);
        upper_temp_limit_value = findViewById(R.id.upper_temp_limit_value);
        temp_activate_iv = findViewById(R.id.temp_activate_iv);
        temp_activate_save = findViewById(R.id.temp_activate_save);
        temp_activate_cancel = findViewById(R.id.temp_activate_cancel);
        siren_tv = findViewById(R.id.siren_tv);


    }

    /**
     * Walks the view tree depth first. Every view that is not an EditText gets a touch listener
     * that hides the keyboard and returns false, so the touch still reaches the view's own
     * handling. EditTexts are skipped so tapping them can still bring the keyboard up. Calling
     * this again replaces the listeners it set before.
     */
    public void hideKeybordFromView(View v) {
        if (!(v instanceof EditText)) {
            v.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(WifinitySensorSettingActivity.this);
                    return false;
                }

            });
        }

        // Recurses into each child, so one call on a layout root covers every nested view.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View innerView = ((ViewGroup) v).getChildAt(i);
                hideKeybordFromView(innerView);
            }
        }
    }

    /**
     * getCurrentFocus() returns null when no view has focus. The resulting exception is swallowed,
     * so the call then does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    //--------------for smoke gas dataoperation-----------------//
    private void smokeDataOperation() {
        try {
            showDialog();
            smokeValueEt.setFocusable(false);
            co2ValueET.setFocusable(false);
            lpgValueET.setFocusable(false);
            saveTV.setVisibility(View.GONE);
            cancelTV.setVisibility(View.GONE);

            // smokeRef falls back to the device node and keeps that reference, so onDestroy
            // removes the listener from the same location it was added to.
            if (smokeRef == null) {
                smokeRef = deviceRef;
            }
            // Fires on every change to the device node. Each time, it replaces the three field
            // texts with the stored thresholds, so an update that arrives during an edit
            // overwrites the typed values. Parse or null failures are only logged.
            smokeValueEventListener = smokeRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    dismissDialog();
                    try {
                        if (snapshot.exists()) {
                            WifinitySensor data = snapshot.getValue(WifinitySensor.class);

                            smokeValueEt.setText("" + data.getSmokeThreshold());
                            co2ValueET.setText("" + data.getCo2Threshold());
                            lpgValueET.setText("" + data.getLpgThreshold());
                        }
                    } catch (Exception ex) {
                        Log.i("", "--- : " + ex.getMessage());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });

            smokeValueEt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            co2ValueET.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            lpgValueET.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });

            // Enters edit mode: shows save and cancel, hides the edit icon, and makes the fields
            // clickable and focusable in touch mode. The fields were made non-focusable at setup.
            edit_threshold_value_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    saveTV.setVisibility(View.VISIBLE);
                    cancelTV.setVisibility(View.VISIBLE);
                    edit_threshold_value_iv.setVisibility(View.GONE);

                    smokeValueEt.setClickable(true);
                    co2ValueET.setClickable(true);
                    lpgValueET.setClickable(true);

                    lpgValueET.setFocusableInTouchMode(true);
                    co2ValueET.setFocusableInTouchMode(true);
                    smokeValueEt.setFocusableInTouchMode(true);

                }
            });
            saveTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    // Length check on the raw text. "999" passes and "1000" shows the toast and
                    // stops, before anything is parsed or sent. The CO2 and LPG checks below
                    // follow the same rule.
                    if (smokeValueEt.getText() != null && smokeValueEt.getText().toString().length() > 3) {
                        Toast.makeText(context, "Smoke value must be less than 1000 ", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (co2ValueET.getText() != null && co2ValueET.getText().toString().length() > 3) {
                        Toast.makeText(context, "CO2 value must be less than 1000 ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (lpgValueET.getText() != null && lpgValueET.getText().toString().length() > 3) {
                        Toast.makeText(context, "LPG value must be less than 1000 ", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Each field is parsed to an int and formatted by
                    // CommonMethods.convertIntToString with width 4.
                    // CommonMethods.getSmokeSensorThresholdCommand then joins the three into one
                    // command in smoke, CO2, LPG order.
                    String cmnd = CommonMethods.getSmokeSensorThresholdCommand(CommonMethods.convertIntToString((Integer.parseInt(smokeValueEt.getText().toString())), 4),CommonMethods.convertIntToString((Integer.parseInt(co2ValueET.getText().toString())), 4),CommonMethods.convertIntToString((Integer.parseInt(lpgValueET.getText().toString())), 4));

                    // cmdRef is null when the intent had no hardware id, and then nothing is sent
                    // and the form stays in edit mode.
                    if (cmdRef != null) {
                        cmdRef.setValue(cmnd).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                // Runs after the write settles. Whatever the outcome, it dismisses
                                // the dialog, relocks the fields and returns to the edit icon. The
                                // keyboard touch-hiding listeners are installed on the smoke
                                // layout here.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (task.isComplete()) {

                                    hideKeybordFromView(findViewById(R.id.smoke_sensor_rl));
                                } else {
                                    Toast.makeText(context, "try again !!", Toast.LENGTH_SHORT).show();
                                }
                                smokeValueEt.setFocusable(false);
                                co2ValueET.setFocusable(false);
                                lpgValueET.setFocusable(false);

                                smokeValueEt.setClickable(false);
                                co2ValueET.setClickable(false);
                                lpgValueET.setClickable(false);


                                saveTV.setVisibility(View.GONE);
                                cancelTV.setVisibility(View.GONE);
                                edit_threshold_value_iv.setVisibility(View.VISIBLE);

                            }
                        });
                        // Issued right after the command without waiting for it to complete.
                        // Writes to one location apply in the order they were issued, so the node
                        // holds the command first and "aa" once both apply. The same pairing
                        // appears after the other command writes.
                        cmdRef.setValue("aa");
                    }


                }
            });
            // Leaves edit mode without resetting the text. Whatever was typed stays visible until
            // the device listener delivers its next snapshot.
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    smokeValueEt.setFocusable(false);
                    smokeValueEt.clearFocus();
                    co2ValueET.clearFocus();
                    lpgValueET.clearFocus();
                    co2ValueET.setFocusable(false);
                    lpgValueET.setFocusable(false);

                    saveTV.setVisibility(View.GONE);
                    cancelTV.setVisibility(View.GONE);
                    smokeValueEt.setClickable(false);
                    co2ValueET.setClickable(false);
                    lpgValueET.setClickable(false);
                    edit_threshold_value_iv.setVisibility(View.VISIBLE);

                }
            });
        } catch (Exception ex) {
            Toast.makeText(context, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows the shared dialog only if it is not already showing, so nested callers can call it
     * freely.
     */
    private void showDialog() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Counterpart of showDialog. It is safe to call when the dialog is already hidden or was never
     * created.
     */
    private void dismissDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Requires deviceRef, so onCreate calls it only after the references are built and only for
     * S02 ids. The detectedTemp child is read as a String and written straight into the text view.
     * A missing child leaves the text unchanged.
     */
    private void setDetectedTemp() {

        detectedTempRef = deviceRef.child("detectedTemp");
        detectedTempListener = detectedTempRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    detected_temp_TV.setText(snapshot.getValue(String.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Clears the layout backgrounds, hides the shared save text, and enables the back arrow. Home
     * presses reach onOptionsItemSelected.
     */
    private void setToolBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView titleTv = findViewById(R.id.title_tv);
        String capitalName = CommonMethods.convertToFirstCapital("Sensor Settings  ");
        titleTv.setText(capitalName);

        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);

        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable icon = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifinity_sensor_setting);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The FCM-style registration token saved in preferences under the registration_token key,
        // or null if none was saved. The notification and sound handlers look for this exact
        // string in the device token list.
        token = preferences.getString(getResources().getString(R.string.registration_token), null);
        context = this;
        // One dialog is created per activity. Every show/dismiss in this class works on this
        // instance.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Processing...");
        }
        localRef = FirebaseDatabase.getInstance().getReference().getRoot();

        initView();
        setToolBar();
        Intent intent = getIntent();
        if (intent != null) {
            // Placeholder values shown before the first settings snapshot replaces them with the
            // stored timeouts and intensity.
            mSirenTimeoutET.setText("1");
            mLightTimeoutEt.setText("1");
            mLightIntensityET.setText("500");


            hardwareId = intent.getStringExtra(Constant.SENSOR_ID);
            sensorState = intent.getIntExtra(Constant.SENSOR_STATE, 0);
            roomID = intent.getStringExtra(Constant.ROOM_ID);
            roomName = intent.getStringExtra(Constant.ROOM_NAME);
            sensorName = intent.getStringExtra(Constant.SENSOR_NAME);
            settings = null;
            // S01 ids only change the wording of the two notification labels. Their switches
            // behave the same as for other ids.
            if (hardwareId != null && hardwareId.startsWith("S01")) {
                TextView notification_activation = findViewById(R.id.mNotification_tv);
                notification_activation.setText("Notification Activate ");
                TextView notification_sound_tv = findViewById(R.id.mNotification_sound_tv);
                notification_sound_tv.setText("Notification Sound ");
            }
        }

        // The references are built only for a non-empty id. For example, uid "u1" and id "S02a"
        // give the command node wifinityMessage/u1_S02a/message. Every command handler below
        // depends on cmdRef being set here.
        if (hardwareId != null && !hardwareId.equals("")) {
            String key = uid + "_" + hardwareId;
            cmdRef = localRef.child("wifinityMessage").child(key).child("message");
            deviceTokenRef = localRef
                    .child("wifinitySensorDeviceToken")
                    .child(hardwareId + "")
                    .child("token");
            deviceSoundRef = localRef
                    .child("wifinitySensorDeviceToken")
                    .child(hardwareId + "")
                    .child("notificationSoundStatus");
            deviceRef = localRef.getRef()
                    .child("wifinityDevices")
                    .child(uid)
                    .child(hardwareId);
            deviceSettingRef = localRef
                    .child("wifinitySensorSetting")
                    .child(hardwareId + "");

        }


        //-------------thermal checking id ----------------//
        if (hardwareId != null && hardwareId.startsWith("S02")) {


            thermal_sensor_setting_cv.setVisibility(View.VISIBLE);

            setDetectedTemp();

            siren_tv.setText(" Motion AC activate");

        } else {
            thermal_sensor_setting_cv.setVisibility(View.GONE);
            siren_tv.setText(" Siren Activate ");
        }
        // Enters temperature edit mode by enabling both limit fields and swapping the edit icon
        // for save and cancel.
        temp_activate_iv.setOnClickListener(view -> {
            lower_temp_limit_value.setEnabled(true);
            upper_temp_limit_value.setEnabled(true);
            temp_activate_iv.setVisibility(View.GONE);
            temp_activate_save.setVisibility(View.VISIBLE);
            temp_activate_cancel.setVisibility(View.VISIBLE);
        });

        // The TextWatchers below keep each field's error up to date, so a null error on both
        // fields means both texts are 1 to 4 characters long.
        temp_activate_save.setOnClickListener(view -> {
            //--- Error set when user enter no value in fields
            if (lower_temp_limit_value
                    .getError() == null && upper_temp_limit_value
                    .getError() == null
            ) {
                showDialog();

                lower_temp_limit_value.setEnabled(false);
                upper_temp_limit_value.setEnabled(false);
                // Each limit is parsed as a float and printed with one decimal. For example, "18"
                // and "30.5" give "$t18.0:30.5#".
                String finalMsg = "$t" + String.format("%.1f", Float.parseFloat(lower_temp_limit_value.getText().toString())) + ":" + String.format("%.1f", Float.parseFloat(upper_temp_limit_value.getText().toString())) + "#";
                cmdRef.setValue(finalMsg).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        dismissDialog();
                        // On success, after 1 s, the fields are refilled from settings, which by
                        // then holds whatever the settings listener last delivered. On failure,
                        // the fields stay disabled and the save/cancel icons stay visible.
                        if (task.isSuccessful()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lower_temp_limit_value.setText("" + settings.getTemperatureLowerLimit());
                                    upper_temp_limit_value.setText("" + settings.getTemperatureUpperLimit());
                                    temp_activate_save.setVisibility(View.GONE);
                                    temp_activate_cancel.setVisibility(View.GONE);
                                    temp_activate_iv.setVisibility(View.VISIBLE);
                                }
                            }, 1000);

                        } else {
                            if (!task.isSuccessful()) {
                                Toast.makeText(context, "Exception : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                cmdRef.setValue("aa");


            }

        });

        // Any text longer than 4 characters, or empty text, sets an error that blocks saving. For
        // example, "25.5" and "1000" pass, and "100.25" is rejected. The upper-limit watcher
        // applies the same rule.
        lower_temp_limit_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 4) {
                    lower_temp_limit_value.setError("temperature in 3 digit only");
                } else if (s.length() == 0) {
                    lower_temp_limit_value.setError(" set limit ");
                } else {
                    lower_temp_limit_value.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        upper_temp_limit_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 4) {
                    upper_temp_limit_value.setError("temperature in 3 digit only");
                } else if (s.length() == 0) {
                    upper_temp_limit_value.setError(" set limit ");
                } else {
                    upper_temp_limit_value.setError(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Restores both limits from the last loaded settings and relocks the fields.
        temp_activate_cancel.setOnClickListener(view -> {

            temp_activate_cancel.setVisibility(View.GONE);
            temp_activate_save.setVisibility(View.GONE);
            temp_activate_iv.setVisibility(View.VISIBLE);

            lower_temp_limit_value.setText(settings.getTemperatureLowerLimit() + "");
            lower_temp_limit_value.setEnabled(false);

            upper_temp_limit_value.setText(settings.getTemperatureUpperLimit() + "");
            upper_temp_limit_value.setEnabled(false);
        });


        // Only S00 ids show the rule card that opens FloatingActivity.
        if (hardwareId != null && hardwareId.startsWith("S00")) {
            ruleCV.setVisibility(View.VISIBLE);
        } else {
            ruleCV.setVisibility(View.GONE);
        }

        // For S01 ids, the motion light card is hidden. The siren card stays, but its edit icon,
        // timeout field and timeout label are hidden, so only the siren switch remains usable
        // there. Then the threshold listener is started.
        if (hardwareId != null && hardwareId.startsWith("S01")) {
            smokeThresholdcard.setVisibility(View.VISIBLE);
            motionLightSettingCV.setVisibility(View.GONE);
            sirenSettingCV.setVisibility(View.VISIBLE);
            sirenSettingIV.setVisibility(View.GONE);
            mSirenTimeoutET.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.siren_timeout)).setVisibility(View.GONE);
            smokeDataOperation();
        }
        // Stays visible until the settings listener's first callback or its cancellation dismisses
        // it.
        showDialog();
        if (hardwareId != null) {
            // settings is always null at this point, so one persistent listener is added per
            // onCreate. settingRef keeps it for removal in onDestroy.
            if (settings == null) {
                settingRef = deviceSettingRef;
                settingListener = settingRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // A missing node only shows a toast. settings stays null, so handlers that
                        // read it run without loaded values.
                        if (snapshot.exists()) {
                            settings = snapshot.getValue(Settings.class);
                            if (settings != null) {

                                // Re-runs on every change to the settings node. Each time it
                                // relocks all editable fields and overwrites their text, so a
                                // remote update during an edit ends that edit's typed values.
                                lower_temp_limit_value.setEnabled(false);
                                upper_temp_limit_value.setEnabled(false);

                                // The temperature limits are filled only for S02 ids. A null limit
                                // is shown as "0".
                                if (hardwareId != null && hardwareId.startsWith("S02")) {


                                    if (settings.getTemperatureLowerLimit() == null) {
                                        lower_temp_limit_value.setText("0");
                                    } else {
                                        lower_temp_limit_value.setText(settings.getTemperatureLowerLimit());
                                    }

                                    if (settings.getTemperatureUpperLimit() == null) {
                                        upper_temp_limit_value.setText("0");
                                    } else {
                                        upper_temp_limit_value.setText(settings.getTemperatureUpperLimit());
                                    }


                                }
                                // State 2 checks the switch, and any other value clears it. The
                                // switch handlers below send the opposite state and rely on this
                                // listener to reflect the device's answer.
                                if (settings.getMotionLightState() == 2) {
                                    mLightSwitch.setChecked(true);
                                } else {
                                    mLightSwitch.setChecked(false);
                                }
                                if (settings.getSirenState() == 2) {
                                    mSirenSwitch.setChecked(true);
                                } else {
                                    mSirenSwitch.setChecked(false);
                                }
                                mLightIntensityET.setText(settings.getLightIntensityLimit() + "");
                                mLightIntensityET.setEnabled(false);
                                mSirenTimeoutET.setText(settings.getSirenTimeout() + "");
                                mSirenTimeoutET.setEnabled(false);
                                mLightTimeoutEt.setText(settings.getMotionLightTimeout() + "");
                                mLightTimeoutEt.setEnabled(false);

                            }
                        } else {
                            Toast.makeText(context, "page loading Problem", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        dismissDialog();
                        Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            Toast.makeText(context, "No hardware id", Toast.LENGTH_SHORT).show();
        }

        // A single editor is shared by the sound and notification handlers, which each commit with
        // apply().
        SharedPreferences.Editor editor = preferences.edit();
        // Notification state is stored per device under the hardware id as the key, with 1 as the
        // default. Only 2 shows the switch as on.
        notificationState = (preferences
                .getInt(hardwareId + "", 1));
        if (notificationState == 2) {
            mNotificationSwitch.setChecked(true);
        } else {
            mNotificationSwitch.setChecked(false);
        }

        // Sound preference is stored under "<hardwareId>_sound" and is off by default.
        boolean isSoundEnabled = preferences.getBoolean(hardwareId + "_sound", false);
        if (isSoundEnabled) {
            mNotificationSoundSwitch.setChecked(true);
        } else {
            mNotificationSoundSwitch.setChecked(false);
        }
        textView = findViewById(R.id.prob_tv);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Opens the lux bottom-sheet dialog, built on first use by luxScaleDetails.
        luxScaleInfoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                luxScaleDetails();
            }
        });

        // Save and cancel are hidden before validation, and the edit icon is shown again at the
        // end whether or not a command was sent.
        sirenSettingSaveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sirenSettingSaveIv.setVisibility(View.GONE);
                sirenSettingCancelIV.setVisibility(View.GONE);
                //--- Error set when user enter no value in fields
                if (mSirenTimeoutET.getError() == null || mSirenTimeoutET.getError().equals("")) {
                    showDialog();
                    mSirenTimeoutET.setEnabled(false);
                    // The timeout is zero-padded to two digits. For example, 5 becomes "$S05#".
                    String msg = "$S" + String.format("%02d", Integer.parseInt(mSirenTimeoutET.getText().toString())) + "#";
                    cmdRef.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull final Task<Void> task) {

                            Log.i("Lux", "---  siren timeout : " + msg);

                            // One second after the write settles, the dialog is dismissed and the
                            // field is refilled from settings. A failed write also re-enables the
                            // siren switch and shows the exception message.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    mSirenTimeoutET.setText("" + settings.getSirenTimeout());
                                }
                            }, 1000);

                            if (!task.isSuccessful()) {
                                mSirenSwitch.setEnabled(true);
                                Toast.makeText(context, "Exception : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    cmdRef.setValue("aa");
                }
                sirenSettingIV.setVisibility(View.VISIBLE);
            }
        });
        // Discards the edit by restoring the timeout from settings and returning to the edit icon.
        sirenSettingCancelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sirenSettingCancelIV.setVisibility(View.GONE);
                sirenSettingSaveIv.setVisibility(View.GONE);
                sirenSettingIV.setVisibility(View.VISIBLE);
                mSirenTimeoutET.setText("" + settings.getSirenTimeout());
                mSirenTimeoutET.setEnabled(false);
            }
        });
        // The dialog is shown and save/cancel are hidden before validation. The edit icon comes
        // back only inside the success branch at the end.
        motionSettingSaveIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                motionSettingCancelIV.setVisibility(View.GONE);
                motionSettingSaveIV.setVisibility(View.GONE);
                showDialog();
                //--- Error set when user enter no value in fields
                if (mLightTimeoutEt.getError() == null && mLightIntensityET.getError() == null ||
                        mLightTimeoutEt.getError().equals("") && mLightIntensityET.getError().equals("")) {
                    mLightIntensityET.setEnabled(false);
                    mLightTimeoutEt.setEnabled(false);
                    // The light timeout goes first as a two-digit command. For example, 7 becomes
                    // "$B07#".
                    String finalMsg = "$B" + String.format("%02d", Integer.parseInt(mLightTimeoutEt.getText().toString())) + "#";
                    cmdRef.setValue(finalMsg).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            // One second after this write settles, the dialog is dismissed and
                            // both fields are refilled from settings. The light switch is
                            // re-enabled whatever the result.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("Lux", "--- light intensity timeout : " + finalMsg);
                                    dismissDialog();
                                    mLightTimeoutEt.setText("" + settings.getMotionLightTimeout());
                                    mLightIntensityET.setText("" + settings.getLightIntensityLimit());
                                }
                            }, 1000);

                            mLightSwitch.setEnabled(true);
                            if (!task.isSuccessful()) {
                                Toast.makeText(context, "Exception : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    //Send this in 1 sec gap
                    Handler handler = new Handler();
                    // The lux value is converted now, from the current text, by
                    // Util.intensityLUXtoADC and zero-padded to four digits. For example, a
                    // converted value of 87 gives "$H0087#".
                    String luxValue = "$H" + String.format("%04d", Util.intensityLUXtoADC(mLightIntensityET.getText().toString())) + "#";

                    // Runs one second later. It sends the intensity command without a following
                    // "aa" write, then immediately dismisses the dialog and refills both fields.
                    // Another refill and dismiss happens 2 s after that write settles.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showDialog();
                            cmdRef.setValue(luxValue).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull final Task<Void> task) {
                                    mLightSwitch.setEnabled(true);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialog();
                                            mLightTimeoutEt.setText("" + settings.getMotionLightTimeout());
                                            mLightIntensityET.setText("" + settings.getLightIntensityLimit());
                                        }
                                    }, 2000);

                                }
                            });
                            dismissDialog();
                            mLightTimeoutEt.setText("" + settings.getMotionLightTimeout());
                            mLightIntensityET.setText("" + settings.getLightIntensityLimit());
                        }
                    }, 1000);

                    // Executed right after the timeout command, before the delayed intensity
                    // write. The node therefore sees the timeout command, then "aa", then the
                    // intensity command about 1 s later.
                    cmdRef.setValue("aa");
                    motionSettingIV.setVisibility(View.VISIBLE);
                }
            }
        });
        // Discards the edit by restoring the intensity and timeout from settings and locking both
        // fields.
        motionSettingCancelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionSettingCancelIV.setVisibility(View.GONE);
                motionSettingSaveIV.setVisibility(View.GONE);
                motionSettingIV.setVisibility(View.VISIBLE);
                mLightIntensityET.setText("" + settings.getLightIntensityLimit());
                mLightTimeoutEt.setText("" + settings.getMotionLightTimeout());
                mLightIntensityET.setEnabled(false);
                mLightTimeoutEt.setEnabled(false);
            }
        });


        // All three editable fields start locked. Only the edit icons unlock them.
        mLightIntensityET.setEnabled(false);
        mSirenTimeoutET.setEnabled(false);
        mLightTimeoutEt.setEnabled(false);

        // Sets an error for empty text or text longer than 4 characters. For example, "500" and
        // "9999" pass, and "10000" fails. This watcher never clears an error it has set.
        mLightIntensityET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, s + "");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, s + "");
                if (s.length() > 4) {
                    mLightIntensityET.setError("Light intensity limit is 4 digit");
                } else if (s.length() == 0) {
                    mLightIntensityET.setError(" set Light intensity limit ");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A timeout longer than 2 characters or empty sets an error. For example, "99" passes and
        // "100" fails. This watcher never clears an error it has set, and the siren watcher below
        // behaves the same.
        mLightTimeoutEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 2) {
                    mLightTimeoutEt.setError("Light Timeout is 2 digit min");
                } else if (s.length() == 0) {
                    mLightTimeoutEt.setError(" set Light timeout min ");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSirenTimeoutET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 2) {
                    mSirenTimeoutET.setError("Siren Timeout is 2 digit min");
                } else if (s.length() == 0) {
                    mSirenTimeoutET.setError(" set Siren timeout min ");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Enters motion-light edit mode by enabling intensity and timeout and swapping the edit
        // icon for save and cancel.
        motionSettingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLightIntensityET.setEnabled(true);
                mLightTimeoutEt.setEnabled(true);
                motionSettingIV.setVisibility(View.GONE);
                motionSettingSaveIV.setVisibility(View.VISIBLE);
                motionSettingCancelIV.setVisibility(View.VISIBLE);
            }
        });

        // Enters siren edit mode for the timeout field only.
        sirenSettingIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSirenTimeoutET.setEnabled(true);
                sirenSettingIV.setVisibility(View.GONE);
                sirenSettingSaveIv.setVisibility(View.VISIBLE);
                sirenSettingCancelIV.setVisibility(View.VISIBLE);
            }
        });

        mLightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDialog();
                    // Sends the opposite of the stored motion light state. State 1 gives 2 and any
                    // other value gives 1. With no settings loaded yet, it sends 1.
                    int cmd = (settings != null ?
                            (settings.getMotionLightState() == 1 ? 2 : 1) :
                            1);
                    // The new state goes in the fifth character. For example, stored state 1 gives
                    // "$M0020#". The siren switch uses the fourth character instead.
                    String command = "$M" + "00" + cmd + "0#";
                    cmdRef.setValue(command).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Only success dismisses the dialog, after 1 s. The switch's checked
                            // state is set later by the settings listener.
                            if (task.isSuccessful()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();

                                    }
                                }, 1000);
                            } else {
                                Toast.makeText(WifinitySensorSettingActivity.this, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    cmdRef.setValue("aa");
                } catch (Exception ex) {
                    Toast.makeText(context, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


        mMotionRelaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                // Reads settings directly. State 1 gives "$R2#" and anything else gives "$R1#".
                int cmd = (settings.getMotionRelayState() == 1 ? 2 : 1);
                String command = "$R" + cmd + "#";

                cmdRef.setValue(command)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The dialog is dismissed 700 ms after the write settles, whatever
                                // the outcome. A failure also shows a generic toast.
                                mMotionRelaySwitch.setEnabled(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                    }
                                }, 700);
                                if (!task.isSuccessful()) {
                                    Toast.makeText(WifinitySensorSettingActivity.this, "Some error occured try again", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                cmdRef.setValue("aa");
            }
        });

        mSirenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                // The new siren state goes in the fourth character. For example, stored state 1
                // gives "$M0200#", and the light switch would give "$M0020#".
                int cmd = (settings.getSirenState() == 1 ? 2 : 1);
                String command = "$M" + "0" + cmd + "00#";

                cmdRef.setValue(command)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                mSirenSwitch.setEnabled(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                    }
                                }, 700);
                                if (!task.isSuccessful()) {
                                    Toast.makeText(WifinitySensorSettingActivity.this, "Some error occured try again", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                cmdRef.setValue("aa");

            }
        });

        mNotificationSoundSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
                // The new sound value is the opposite of the stored preference, not of the
                // switch's current checked state.
                boolean isSoundEnabled = preferences.getBoolean(hardwareId + "_sound", false);
                final boolean newSoundEnabled = !isSoundEnabled;
                deviceTokenRef
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // With a token list that holds this device's token, the flag is
                                // written to notificationSoundStatus at the same position, and the
                                // preference changes only if that write succeeds. With no list, or
                                // no matching token, only the local preference and switch change.
                                if (snapshot.exists()) {
                                    ArrayList<String> tempList = (ArrayList<String>) snapshot.getValue();
                                    if (tempList != null && tempList.contains(token)) {
                                        int index = tempList.indexOf(token);
                                        if (index != -1) {
                                            // The sound list is addressed by the token's position,
                                            // so entry i of notificationSoundStatus belongs to
                                            // entry i of the token list.
                                            deviceSoundRef.child(index + "").setValue(newSoundEnabled).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        chnageSoundStatus(editor, newSoundEnabled);
                                                    } else {
                                                        dismissDialog();
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        chnageSoundStatus(editor, newSoundEnabled);
                                    }
                                } else {
                                    chnageSoundStatus(editor, newSoundEnabled);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                dismissDialog();
                            }
                        });
            }
        });

        mNotificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
                // A stored 1, or no stored value, turns notifications on (2). A stored 2 turns
                // them off (1).
                if (preferences
                        .getInt(hardwareId + "", 1) == 1) {
                    newNotificationState = 2;
                } else {
                    newNotificationState = 1;
                }
                // A one-element array lets the anonymous transaction handler record the removed
                // token's position for onComplete to read. A plain local could not be assigned
                // from inside it.
                int[] index = {-1};
                try {
                    // Edits the token list atomically. Firebase may run doTransaction more than
                    // once, and index[0] keeps the position from the run that removed the token.
                    deviceTokenRef
                            .runTransaction(new Transaction.Handler() {
                                @NonNull
                                @Override
                                public Transaction.Result doTransaction(@NonNull MutableData currentData) {

                                    // With no list stored, enabling creates a one-token list.
                                    // Disabling falls through to the final return and commits
                                    // nothing new.
                                    if (currentData.getValue() == null) {
                                        if (newNotificationState == 2) {
                                            ArrayList<String> list = new ArrayList<>();
                                            list.add(token);
                                            currentData.setValue(list);
                                            return Transaction.success(currentData);
                                        }
                                    } else {
                                        // If this token is absent, enabling appends it. Disabling
                                        // commits the list unchanged, so index[0] stays -1.
                                        ArrayList<String> tempList = (ArrayList<String>) currentData.getValue();
                                        if (tempList != null && !tempList.contains(token + "")) {
                                            if (newNotificationState == 2) {
                                                if (!tempList.contains(token)) {
                                                    tempList.add(token);
                                                }
                                                currentData.setValue(tempList);
                                            }
                                            return Transaction.success(currentData);
                                        }
                                        // If this token is present and notifications are being
                                        // disabled, its position is saved for setSoundStatus and
                                        // the token is removed.
                                        if (newNotificationState == 1 &&
                                                tempList != null &&
                                                tempList.contains(token + "")) {
                                            index[0] = tempList.indexOf(token);
                                            tempList.remove(token);
                                            currentData.setValue(tempList);
                                            return Transaction.success(currentData);
                                        }
                                    }

                                    // Reached when the token is already present and notifications
                                    // are being enabled, so the list is left as it is.
                                    return Transaction.success(currentData);
                                }

                                @Override
                                public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {
                                    // Only after a committed transaction are the preference and
                                    // switch updated. The same key is used as the hardwareId + ""
                                    // reads above for any non-null id. The sound list is then
                                    // brought in line.
                                    dismissDialog();
                                    if (error == null && committed) {
                                        editor.putInt(hardwareId, newNotificationState).apply();
                                        if (newNotificationState == 2) {
                                            mNotificationSwitch.setChecked(true);
                                        } else {
                                            mNotificationSwitch.setChecked(false);
                                        }
                                        setSoundStatus(newNotificationState, index[0], preferences.getBoolean(hardwareId + "_sound", false));
                                    } else {
                                        Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                                        Log.d(TAG, error.getMessage() + "");
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Log.d(TAG, ex.getMessage() + "");
                }
            }
        });


    }

    private TextView textView;

    /**
     * The first call inflates the dialog as a full-width bottom sheet without syncing it to
     * settings. Later calls reset the seekbar and its label from the last loaded light intensity
     * limit before showing.
     */
    private void luxScaleDetails() {

        if (luxScaleDialog == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.lux_scale_dialog_view, null);
            initLuxDialogUI(view);

            luxScaleDialog = new Dialog(context, R.style.MaterialDialogSheet);
            luxScaleDialog.setContentView(view);
            luxScaleDialog.setCancelable(true);
            Objects.requireNonNull(luxScaleDialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            luxScaleDialog.getWindow().setGravity(Gravity.BOTTOM);
        } else {
            if (settings != null) {
                luxSeekValueTV.setText(String.valueOf(settings.getLightIntensityLimit()) + "/434");
                luxSeekbar.setProgress(settings.getLightIntensityLimit());
            }
        }

        if (!luxScaleDialog.isShowing()) {
            luxScaleDialog.show();
        }
    }

    private void initLuxDialogUI(View view) {

        luxSeekbar = view.findViewById(R.id.lux_scale_seekbar);
        luxSeekValueTV = view.findViewById(R.id.seek_selected_tv);

        closeScaleDialogIV = view.findViewById(R.id.close_lux_dialog_iv);
        closeScaleDialogIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (luxScaleDialog != null && luxScaleDialog.isShowing()) {
                    luxScaleDialog.dismiss();
                }
            }
        });

        // Dragging only updates the label. The command is sent once, when the finger lifts, from
        // onStopTrackingTouch.
        luxSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                luxSeekValueTV.setText(seekBar.getProgress() + "/434");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                setLuxIntensityInDb(seekBar.getProgress());
            }
        });
    }

    /**
     * Converts the seekbar value with Util.intensityLUXtoADC and sends a four-digit "$H" command,
     * then "aa". The dialog is dismissed 2 s after the write settles, whatever the result. Any
     * exception is only logged.
     */
    private void setLuxIntensityInDb(int progress) {
        try {
            int adcValue = Util.intensityLUXtoADC(String.valueOf(progress));
            Log.i("lux", "lux intensity : " + progress);
            Log.i("lux", "Adc : " + adcValue);
            String cmnd = "$H" + String.format("%04d", adcValue) + "#";
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            cmdRef.setValue(cmnd).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Log.i("lux", "lux cmd send to firebase : " + cmnd);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();

                            }
                        }
                    }, 2000);

                }
            });

            cmdRef.setValue("aa");
        } catch (Exception ex) {
            Log.i("lux", "exception setLuxIntensityInDb() : " + ex.getMessage());
        }
    }

    /**
     * Keeps notificationSoundStatus aligned with the token list after the notification toggle.
     * Enabling writes the saved sound flag at the token's new position. Disabling removes the flag
     * at the position the token had before removal.
     */
    private void setSoundStatus(int status, final int index, final boolean state) {
        try {
            if (status == 2) {
                deviceTokenRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot != null) {
                            if (snapshot.exists()) {
                                ArrayList<String> tempList = (ArrayList<String>) snapshot.getValue();
                                if (tempList != null && tempList.contains(token)) {
                                    int index = tempList.indexOf(token);
                                    if (index != -1) {
                                        // The caller already dismissed the dialog before this
                                        // runs. This callback only dismisses it again on failure.
                                        deviceSoundRef.child(index + "").setValue(state).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (!task.isSuccessful()) {
                                                    if (progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            } else {
                // Runs only when the transaction actually removed the token. index is -1 when the
                // token was never in the list.
                if (index != -1) {
                    deviceSoundRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot != null) {
                                if (snapshot.exists()) {

                                    ArrayList<String> tempList = (ArrayList<String>) snapshot.getValue();
                                    // remove(int) removes by position. For example, tokens [A,B,C]
                                    // with flags [true,false,true], after B at position 1 is
                                    // removed, become tokens [A,C] and flags [true,true], so
                                    // positions stay paired.
                                    tempList.remove(index);
                                    deviceSoundRef.setValue(tempList);
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(WifinitySensorSettingActivity.this, "" + error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Toast.makeText(context, "Exception : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Final step of the sound toggle. It saves the new flag under "<hardwareId>_sound", sets the
     * switch to match, and dismisses the dialog.
     */
    private void chnageSoundStatus(SharedPreferences.Editor editor, boolean newSoundEnabled) {
        try {
            editor.putBoolean(hardwareId + "_sound", newSoundEnabled).apply();
            if (newSoundEnabled) {
                mNotificationSoundSwitch.setChecked(true);
            } else {
                mNotificationSoundSwitch.setChecked(false);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            Toast.makeText(context, "Exception : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Detaches the settings, detected-temperature and device-threshold listeners so they stop
     * updating views after the activity is gone. It then drops the command and device references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (settingListener != null && settingRef != null) {
            settingRef.removeEventListener(settingListener);
        }
        if (detectedTempRef != null && detectedTempListener != null) {
            detectedTempRef.removeEventListener(detectedTempListener);
        }
        if (smokeRef != null && smokeValueEventListener != null) {
            smokeRef.removeEventListener(smokeValueEventListener);
        }
        if (cmdRef != null) {
            cmdRef = null;
        }
        if (deviceRef != null) {
            deviceRef = null;
        }
        if (deviceSettingRef != null) {
            deviceSettingRef = null;
        }
        if (deviceSoundRef != null) {
            deviceSoundRef = null;
        }
        if (deviceTokenRef != null) {
            deviceTokenRef = null;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The toolbar back arrow goes through onBackPressed. Every item, home or not, is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

}
