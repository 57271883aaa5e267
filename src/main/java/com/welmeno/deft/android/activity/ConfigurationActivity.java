/*
 * Builds configuration command strings for home devices from spinner and text-field choices, sends
 * them through the Firebase Realtime Database, and waits for a matching reply. On start it shows a
 * loading dialog and reads the signed-in user's sensor records once. Only after that read does it
 * inflate one of two screens, chosen by the "type" intent extra. On each screen, any input change
 * clears the shown command and response and hides the send button. A show-command click rebuilds
 * the string into the command view, and the send button writes that text to an mqtt node and
 * listens on an mqttValidation node for a reply starting with the same prefix. The fields
 * `command`, `reference`/`listener` and `selectedAppliancesList` carry state between these
 * callbacks. GlobalApplication's static lists supply rooms, appliances and sensors.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.model.Sensor;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity hosting both configuration screens. Nearly all view state lives in locals captured by
 * anonymous listeners inside slaveConfig and otherConfig, so each of those methods wires one
 * freshly inflated layout. The fields below are what those listeners share with the send and
 * selection helpers.
 */
public class ConfigurationActivity extends AppCompatActivity {

    /**
     * Tag for the per-checkbox log line written in renderCheckBoxToLinearLayout.
     */
    private String TAG = ConfigurationActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate and used for toasts, inflation and adapters created inside
     * anonymous listeners, where `this` would be the listener.
     */
    private Context context;
    /**
     * Holds the operation adapter for typeSpinner on the Other Configuration screen;
     * typeStatusListener replaces it whenever a device kind is picked. The locals named
     * dataAdapter in slaveConfig and otherConfig shadow this field, so only the
     * ConfigurationActivity.this.dataAdapter assignments touch it.
     */
    private ArrayAdapter<String> dataAdapter;
    /**
     * Last built command string. The Slave screen leaves it set after display, while most Other
     * branches reset it to "" right after copying it into the command view. The text in the
     * command view, not this field, is what the send button transmits.
     */
    private String command = "";
    /**
     * `listener` holds the reply listener registered by the latest sendCommandToFirebasae call,
     * paired with `reference`. The reply callbacks read these fields to unregister themselves, so
     * a newer send replaces the pair that older callbacks see. `sensorListener` is only checked in
     * onDestroy.
     */
    private ValueEventListener yListener, listener, sensorListener, ssidListener, passListener;
    /**
     * `reference` is the mqttValidation/<uid>/message node of the latest send; `sensorReference`
     * is the sensorDetails/<uid> node read once in getSensorList.
     */
    private DatabaseReference reference, sensorReference;
    /**
     * Unique, non-empty sensor ids from the one-time read. The list is replaced inside the read
     * callback before renderUI runs, so the Other screen's sensor-ID adapter is built over the
     * loaded ids.
     */
    private ArrayList<String> sensorIdList;
    /**
     * Screen selector copied from the "type" intent extra; renderUI compares it to exact titles.
     */
    private String type;
    /**
     * Loading dialog shown during the sensor read and while a send waits for its reply; every
     * dismissal checks isShowing first, so repeated dismiss paths do nothing extra.
     */
    private SimpleArcDialog mDialog;
    /**
     * Tags of checked appliance checkboxes, filled by getSelectedAppliances. It is replaced with a
     * new list only after a Q command is built, so until then each show-command click appends the
     * currently checked tags to what is already there.
     */
    private ArrayList<String> selectedAppliancesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ConfigurationActivity.this;

        // The dialog is configured and shown before the read starts, so the screen is covered
        // until getSensorList's callback dismisses it; setCancelable(true) lets the user close it
        // without waiting.
        mDialog = new SimpleArcDialog(ConfigurationActivity.this);
        // Create configuration instance
        ArcConfiguration configuration = new ArcConfiguration(ConfigurationActivity.this, SimpleArcLoader.STYLE.COMPLETE_ARC);
        // Set arc loader configuration
        mDialog.setConfiguration(configuration);
        mDialog.setCancelable(true);
        mDialog.show();
        // The read is asynchronous and Firebase delivers its callback later on the main thread. By
        // then `type` below has already been set, so renderUI sees the extra even though it is
        // read after this call.
        getSensorList();
        type = getIntent().getStringExtra("type");
        // initView has an empty body; no layout exists yet at this point because renderUI sets it
        // only after the read.
        initView();
    }

    /**
     * Loads the signed-in user's sensor records once and then builds the screen. The setup sits in
     * a try with an empty catch. Any exception here, for example from getCurrentUser() returning
     * null when nobody is signed in, leaves the loading dialog showing and no layout set.
     */
    private void getSensorList() {
        try {
            // Both lists are reset before the read and again inside the callback, so each callback
            // run starts from empty lists rather than appending to earlier results.
            sensorIdList = new ArrayList<>();
            GlobalApplication.sensorList = new ArrayList<>();
            sensorReference = GlobalApplication
                    .firebaseRef
                    .child("sensorDetails")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            // A single-value listener fires once with the current contents and then detaches
            // itself, so nothing has to be removed later for this read.
            sensorReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The dialog is dismissed before parsing because the data has arrived, whether
                    // or not it holds any sensors.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    sensorIdList = new ArrayList<>();
                    GlobalApplication.sensorList = new ArrayList<>();
                    // Each child under sensorDetails/<uid> becomes one Sensor in the global list
                    // when it maps to one. Its "id" child feeds sensorIdList only when non-null,
                    // non-empty and not already present. Example: children with ids "05", "05" and
                    // "" give three Sensors but sensorIdList ["05"].
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            if (data != null && data.exists()) {
                                String id = data.child("id").getValue(String.class);
                                Sensor sensor = data.getValue(Sensor.class);
                                if (sensor != null) {
                                    GlobalApplication.sensorList.add(sensor);
                                }
                                if (id != null && !id.equals("") && !sensorIdList.contains(id)) {
                                    sensorIdList.add(id);
                                }
                            }
                        }
                    }

                    // The screen is built only after the lists are filled, which is what lets the
                    // sensor-ID spinner show the loaded ids.
                    renderUI();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A cancelled read still builds the screen, with empty sensor lists, so the
                    // sensor-ID spinner offers no entries.
                    renderUI();
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Picks the screen from the intent extra by exact string match, including case and spacing. A
     * missing extra leaves type null, so the equals call throws and the catch shows a toast.
     * "Master Configuration" or any other value sets no layout at all.
     */
    private void renderUI() {
        try {
            if (type.equals("Slave Configuration")) {
                slaveConfig();
            } else if (type.equals("Master Configuration")) {
                // master configuration has no screen here
            } else if (type.equals("Other Configuration")) {
                otherConfig();
            }
        } catch (Exception e) {
            Toast.makeText(context, "render UI : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {

    }

    /**
     * Must run after setContentView because it looks up the toolbar, title and save views in the
     * newly set layout. It hides the save action and shows a back arrow, whose click reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setToolBar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleTV = findViewById(R.id.title_tv);
        titleTV.setText(title);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Builds the Slave Configuration screen. Every spinner except the type spinner starts hidden,
     * and picking a type reveals the fields that type needs. The show-command click builds a
     * string from the visible choices, and the send button transmits the text shown in the command
     * view. Any exception during setup ends in a toast, possibly with only some listeners
     * attached.
     */
    private void slaveConfig() {
        try {
            setContentView(R.layout.slave_config);
            setToolBar("Slave Configuration");
            // Order must match the click handler's checks: getSelectedItemPosition 1 is the first
            // entry and 6 the last, while 0 means nothing chosen. The trailing spaces only affect
            // display; these labels never enter a command.
            String[] slaveConfigTypes = {
                    "New Id Assign ",
                    "Change ID ",
                    "Individual Forgot ID ",
                    "All Forgot ID ",
                    "Hard Dimming ",
                    "Soft Dimming "
            };

            // Room IDs are two-character strings so they splice into commands at a fixed width.
            // Spinner position p maps to roomID[p - 1], so position 3 gives "03" and position 25
            // gives "25".
            String[] roomID = {
                    "01", "02", "03", "04", "05", "06",
                    "07", "08", "09", "10", "11", "12",
                    "13", "14", "15", "16", "17", "18",
                    "19", "20", "21", "22", "23", "24",
                    "25"
            };
            // Slave IDs are single digits; spinner position p maps to slaveID[p - 1], so position
            // 2 gives "2".
            String[] slaveID = {
                    "1", "2", "3", "4", "5", "6", "7", "8", "9"
            };

            // Values offered by the dimming spinner; position p maps to applianceID[p - 1], so
            // position 1 gives "0".
            String[] applianceID = {
                    "0", "1", "2", "3", "4"
            };

            // The old room and slave pair is used by every type except All Forgot ID; the new pair
            // below is used only by Change ID.
            MaterialSpinner old_roomId = findViewById(R.id.old_roomId);
            MaterialSpinner old_slaveID = findViewById(R.id.old_slave_ID);

            MaterialSpinner new_roomId = findViewById(R.id.new_roomId);
            MaterialSpinner new_slaveID = findViewById(R.id.new_slaveID);

            MaterialSpinner applianceIdSpinner = findViewById(R.id.dimming_type);


            // Its selection decides both which fields are visible and which command format the
            // click handler builds.
            MaterialSpinner configType = findViewById(R.id.slaveconfig);

            final TextView responseTV = findViewById(R.id.response);
            final TextView cmdTV = findViewById(R.id.cmd);
            Button showCmdBtn = findViewById(R.id.show_cmd_btn);
            // The send button is made visible only after a command is built and hidden again
            // whenever any input changes. A visible button therefore normally matches the text
            // currently in the command view.
            final Button btn = findViewById(R.id.btn);


            // Builds a command only when every field the chosen type needs has a selection other
            // than position 0; otherwise cmdTV and the button are left as they were. Example for
            // New Id Assign (position 1) with old room position 3 and old slave position 2: "D012"
            // + "03" + "2" + "___0F" gives "D012032___0F".
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position 0 or -1 means no type is chosen, so the click builds nothing.
                    if (configType.getSelectedItemPosition() == -1 || configType.getSelectedItemPosition() == 0) {

                    } else if (configType.getSelectedItemPosition() == 1) {
                        if (old_roomId.getSelectedItemPosition() != 0
                                && old_slaveID.getSelectedItemPosition() != 0) {
                            command =
                                    "D012" +
                                            roomID[old_roomId.getSelectedItemPosition() - 1] +
                                            slaveID[old_slaveID.getSelectedItemPosition() - 1] +
                                            "___0F";
                            cmdTV.setText(command);
                            btn.setVisibility(View.VISIBLE);
                        }
                    } else if (configType.getSelectedItemPosition() == 2) {
                        // Change ID appends the new pair after the old pair. Example with old 03/2
                        // and new 05/4: "D012" + "03" + "2" + "05" + "4" + "0F" gives
                        // "D0120320540F".
                        if (old_roomId.getSelectedItemPosition() != 0
                                && old_slaveID.getSelectedItemPosition() != 0
                                && new_roomId.getSelectedItemPosition() != 0
                                && new_slaveID.getSelectedItemPosition() != 0) {
                            command =
                                    "D012" +
                                            roomID[old_roomId.getSelectedItemPosition() - 1] +
                                            slaveID[old_slaveID.getSelectedItemPosition() - 1] +
                                            roomID[new_roomId.getSelectedItemPosition() - 1] +
                                            slaveID[new_slaveID.getSelectedItemPosition() - 1] +
                                            "0F";
                            cmdTV.setText(command);
                            btn.setVisibility(View.VISIBLE);
                        }
                    } else if (configType.getSelectedItemPosition() == 3) {
                        // Individual Forgot ID uses the same old pair as New Id Assign but ends
                        // with ":__0F" instead of "___0F".
                        if (old_roomId.getSelectedItemPosition() != 0
                                && old_slaveID.getSelectedItemPosition() != 0) {
                            command =
                                    "D012" +
                                            roomID[old_roomId.getSelectedItemPosition() - 1] +
                                            slaveID[old_slaveID.getSelectedItemPosition() - 1] +
                                            ":__0F";
                            cmdTV.setText(command);
                            btn.setVisibility(View.VISIBLE);
                        }
                    } else if (configType.getSelectedItemPosition() == 4) {
                        // All Forgot ID reads no field, so the string is fixed and the button
                        // appears at once.
                        command = "D012011:::0F";
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                    } else if (configType.getSelectedItemPosition() == 5) {
                        // Hard Dimming needs the old pair and a dimming value and ends in "10F".
                        // Example with positions 3, 2 and 2: "N012" + "03" + "2" + "1" + "10F"
                        // gives "N012032110F".
                        if (old_roomId.getSelectedItemPosition() != 0
                                && old_slaveID.getSelectedItemPosition() != 0
                                && applianceIdSpinner.getSelectedItemPosition() != 0) {
                            command =
                                    "N012" +
                                            roomID[old_roomId.getSelectedItemPosition() - 1] +
                                            slaveID[old_slaveID.getSelectedItemPosition() - 1] +
                                            applianceID[applianceIdSpinner.getSelectedItemPosition() - 1] +
                                            "10F";
                            cmdTV.setText(command);
                            btn.setVisibility(View.VISIBLE);
                        }

                    } else if (configType.getSelectedItemPosition() == 6) {
                        // Soft Dimming differs from Hard Dimming only in its "20F" tail; the same
                        // choices give "N012032120F".
                        if (old_roomId.getSelectedItemPosition() != 0
                                && old_slaveID.getSelectedItemPosition() != 0
                                && applianceIdSpinner.getSelectedItemPosition() != 0) {
                            command =
                                    "N012" +
                                            roomID[old_roomId.getSelectedItemPosition() - 1] +
                                            slaveID[old_slaveID.getSelectedItemPosition() - 1] +
                                            applianceID[applianceIdSpinner.getSelectedItemPosition() - 1] +
                                            "20F";
                            cmdTV.setText(command);
                            btn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };

            showCmdBtn.setOnClickListener(listener);

            // The send click disables the button first, so taps while a reply is awaited do
            // nothing. The button is re-enabled by the reply listener or by its 30-second timeout.
            // If cmdTV is empty nothing is sent, and the button stays disabled with the dialog
            // showing.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn.setEnabled(false);
                    responseTV.setText("");
                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.show();
                    }
                    // The command view's text is sent as displayed, so whatever the last
                    // show-command click built is what goes out.
                    if (cmdTV.getText().toString() != null
                            && !cmdTV.getText().toString().equals("")) {
                        sendCommandToFirebasae(cmdTV.getText().toString(), btn, responseTV);
                    }
                }
            });


            // The local adapter shadows the field of the same name; it and the later reassignments
            // only configure these spinners.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, slaveConfigTypes);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            configType.setAdapter(dataAdapter);

            // The branches here treat the position passed to this listener as one lower than
            // getSelectedItemPosition for the same item. Positions 0 and 2 show only the old pair
            // (New Id Assign and Individual Forgot ID). Position 1 shows both pairs (Change ID), 3
            // hides everything (All Forgot ID), and 4 and 5 add the dimming spinner (Hard and Soft
            // Dimming).
            configType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The button is hidden first, so a command built for the previous type can't
                    // be sent after switching.
                    btn.setVisibility(View.GONE);
                    // -1 is the no-selection state, which flags an error on the spinner.
                    if (position == -1) {
                        configType.setError("please select config type");
                    } else {
                        configType.setError(null);
                    }
                    if (position == 0 || position == 2) {
                        old_roomId.setVisibility(View.VISIBLE);
                        // Resetting each shown field to position 0 forces a fresh choice for the
                        // new type. When a selection actually changes, that spinner's own listener
                        // also clears the command and hides the button.
                        old_roomId.setSelection(0);
                        old_slaveID.setVisibility(View.VISIBLE);
                        old_slaveID.setSelection(0);
                        applianceIdSpinner.setVisibility(View.GONE);
                        new_roomId.setVisibility(View.GONE);
                        new_slaveID.setVisibility(View.GONE);
                    } else if (position == 1) {
                        old_roomId.setVisibility(View.VISIBLE);
                        old_slaveID.setVisibility(View.VISIBLE);
                        new_roomId.setVisibility(View.VISIBLE);
                        new_slaveID.setVisibility(View.VISIBLE);
                        applianceIdSpinner.setVisibility(View.GONE);

                        old_roomId.setSelection(0);
                        old_slaveID.setSelection(0);
                        new_roomId.setSelection(0);
                        new_slaveID.setSelection(0);
                    } else if (position == 3) {
                        // All Forgot ID needs no field, so every field spinner is hidden.
                        old_roomId.setVisibility(View.GONE);
                        old_slaveID.setVisibility(View.GONE);
                        applianceIdSpinner.setVisibility(View.GONE);
                        new_roomId.setVisibility(View.GONE);
                        new_slaveID.setVisibility(View.GONE);
                    } else if (position == 4) {
                        old_roomId.setVisibility(View.VISIBLE);
                        old_roomId.setSelection(0);
                        old_slaveID.setVisibility(View.VISIBLE);
                        old_slaveID.setSelection(0);
                        applianceIdSpinner.setVisibility(View.VISIBLE);
                        applianceIdSpinner.setSelection(0);
                        // The hidden new pair is also reset, so a later Change ID starts without
                        // an earlier choice.
                        new_roomId.setSelection(0);
                        new_slaveID.setSelection(0);
                        new_roomId.setVisibility(View.GONE);
                        new_slaveID.setVisibility(View.GONE);
                    } else if (position == 5) {
                        old_roomId.setVisibility(View.VISIBLE);
                        old_roomId.setSelection(0);
                        old_slaveID.setVisibility(View.VISIBLE);
                        old_slaveID.setSelection(0);
                        applianceIdSpinner.setVisibility(View.VISIBLE);
                        applianceIdSpinner.setSelection(0);
                        new_roomId.setSelection(0);
                        new_slaveID.setSelection(0);
                        new_roomId.setVisibility(View.GONE);
                        new_slaveID.setVisibility(View.GONE);
                    }
                    // Clearing both views after every type change keeps the shown command and
                    // response tied to the current type.
                    responseTV.setText("");
                    cmdTV.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Each field spinner gets its own adapter over its array and stays hidden until a type
            // needs it. Reusing the local variable is harmless because each spinner keeps the
            // adapter it was given.
            dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, roomID);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            old_roomId.setAdapter(dataAdapter);
            old_roomId.setVisibility(View.GONE);


            // The old-room, dimming, old-slave, new-room and new-slave listeners follow one
            // pattern. Position -1 flags an error, and any change clears the command and response
            // and hides the send button, so a command built from earlier values can't be sent.
            old_roomId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == -1) {
                        old_roomId.setError("select old room id");
                    } else {
                        old_roomId.setError(null);
                    }
                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // The dimming spinner lists applianceID values; its position minus one selects the
            // digit placed after the slave ID in N commands.
            dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, applianceID);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            applianceIdSpinner.setAdapter(dataAdapter);
            applianceIdSpinner.setVisibility(View.GONE);


            // Same clearing pattern as the other field spinners, with an error at position -1.
            applianceIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == -1) {
                        applianceIdSpinner.setError("select appliance id");
                    } else {
                        applianceIdSpinner.setError(null);
                    }
                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, slaveID);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            old_slaveID.setAdapter(dataAdapter);
            old_slaveID.setVisibility(View.GONE);


            // Clears the command before checking position, the reverse of the room listener's
            // order; the result is the same.
            old_slaveID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                    if (position == -1) {
                        old_slaveID.setError("select old slave id");
                    } else {
                        old_slaveID.setError(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, roomID);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            new_roomId.setAdapter(dataAdapter);
            new_roomId.setVisibility(View.GONE);


            // New-room changes invalidate a built Change ID command.
            new_roomId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                    if (position == -1) {
                        new_roomId.setError("select new room id");
                    } else {
                        new_roomId.setError(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, slaveID);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            new_slaveID.setAdapter(dataAdapter);
            new_slaveID.setVisibility(View.GONE);

            // New-slave changes invalidate a built Change ID command in the same way.
            new_slaveID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                    if (position == -1) {
                        new_slaveID.setError("select new slave id");
                    } else {
                        new_slaveID.setError(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception e) {
            // Setup failures surface only as a toast; the screen keeps whatever views and
            // listeners were attached before the exception.
            Toast.makeText(context, "Slave Config : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the Other Configuration screen. configTypeSpinner picks the device kind, and
     * typeSpinner picks the operation for kinds 1 to 4. Text fields or the sensor spinners feed
     * otherConfigCommandOperation, which writes the built string into cmdTV, and the send button
     * then transmits that text. Kinds 5 and 6 hide the operation spinner and go straight to the
     * show-command button.
     */
    private void otherConfig() {
        try {
            setContentView(R.layout.other_config);
            setToolBar("Other Configuration");

            // Order is tied to position checks elsewhere: getSelectedItemPosition 1 to 6 select
            // the Curtain, IR, Lock, Sensor, T Command and g Command branches, and 0 means nothing
            // chosen.
            String[] configType = new String[]{
                    " Curtain ",
                    " IR ",
                    " Lock ",
                    " Sensor ",
                    " T Command ",
                    " g Command"
            };

            // Operation list for the Sensor kind. Operation positions 1, 2 and 3 select the
            // assign, change and checked-appliance Q-command branches in
            // otherConfigCommandOperation.
            String[] sensorConfig = new String[]{
                    " Assign ID ",
                    " Change ID ",
                    " Assign Slave "
            };

            // Operation list for Curtain, IR and Lock; only operation positions 1 and 2 have
            // command branches.
            String[] otherConfig = new String[]{
                    " Assign ID ",
                    " Change ID "
            };

            // The sensor-type spinner's getSelectedItemPosition minus one goes into the Q command,
            // so Temperature gives 0, Light 1 and Motion 2.
            String[] sensorType = new String[]{
                    " Temperature ",
                    " Light ",
                    " Motion "
            };

            final TextView responseTV = findViewById(R.id.response);
            final TextView cmdTV = findViewById(R.id.cmd);
            Button showCmdBtn = findViewById(R.id.show_cmd_btn);
            final Button btn = findViewById(R.id.btn);

            // Hidden until a kind or operation is chosen; kinds 5 and 6 and any operation
            // selection show it again.
            showCmdBtn.setVisibility(View.GONE);

            final TextInputLayout oldID = findViewById(R.id.old_ip_til);
            final TextInputLayout newID = findViewById(R.id.new_ip_til);
            // Container for the appliance checklist. Index 0 and any TextInputLayout or
            // MaterialSpinner children survive the teardown loops, while inflated headers and
            // checkboxes are removed.
            final LinearLayout applianceLL = findViewById(R.id.sensor_layout);
            final LinearLayout cmdLL = findViewById(R.id.btn_ll);

            final TextInputLayout sensorIntensityTIL = findViewById(R.id.sensor_intensity);

            final MaterialSpinner sensorTypeSpinner = findViewById(R.id.select_sensor_type_sp);
            sensorTypeSpinner.setVisibility(View.GONE);

            final MaterialSpinner sensorIDSpinner = findViewById(R.id.sensor_id);
            sensorIDSpinner.setVisibility(View.GONE);

            final MaterialSpinner configTypeSpinner = findViewById(R.id.config_type);

            final MaterialSpinner typeSpinner = findViewById(R.id.slaveconfig);

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, configType);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            configTypeSpinner.setAdapter(dataAdapter);


            // Handles the device-kind spinner. It first clears the command, hides the send button
            // and the intensity field, and then either flags no selection or resets every input
            // and shows what that kind needs. It reads getSelectedItemPosition rather than the
            // passed position, so its branches use positions 1 to 6 as in configType.
            final AdapterView.OnItemSelectedListener typeStatusListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                    configTypeSpinner.setError(null);
                    sensorIntensityTIL.setVisibility(View.GONE);
                    if (configTypeSpinner.getSelectedItemPosition() == -1
                            || configTypeSpinner.getSelectedItemPosition() == 0) {
                        typeSpinner.setVisibility(View.GONE);
                        configTypeSpinner.setError("please select type");
                    } else {
                        typeSpinner.setVisibility(View.VISIBLE);

                        // All inputs are reset whenever a kind is chosen, so values typed for one
                        // kind never feed another kind's command.
                        sensorIDSpinner.setSelection(0);
                        sensorTypeSpinner.setSelection(0);
                        oldID.getEditText().setText("");
                        newID.getEditText().setText("");
                        sensorIntensityTIL.getEditText().setText("");

                        // g Command needs only the sensor-ID spinner and the intensity field, so
                        // the operation spinner is hidden and the show-command button revealed.
                        // The lookup finds the same view the enclosing method holds in showCmdBtn.
                        if (configTypeSpinner.getSelectedItemPosition() == 6) {
                            sensorIntensityTIL.setVisibility(View.VISIBLE);
                            sensorIDSpinner.setVisibility(View.VISIBLE);
                            sensorTypeSpinner.setVisibility(View.GONE);
                            oldID.setVisibility(View.GONE);
                            newID.setVisibility(View.GONE);
                            applianceLL.setVisibility(View.VISIBLE);
                            typeSpinner.setVisibility(View.GONE);
                            cmdLL.setVisibility(View.VISIBLE);
                            Button showCmdBtn = ConfigurationActivity.this.findViewById(R.id.show_cmd_btn);
                            showCmdBtn.setVisibility(View.VISIBLE);
                        } else if (configTypeSpinner.getSelectedItemPosition() == 5) {
                            // T Command needs no input: every field is hidden, and the command is
                            // built from the device clock when show-command is clicked.
                            sensorIDSpinner.setVisibility(View.GONE);
                            sensorTypeSpinner.setVisibility(View.GONE);
                            oldID.setVisibility(View.GONE);
                            newID.setVisibility(View.GONE);
                            applianceLL.setVisibility(View.GONE);
                            Button showCmdBtn = ConfigurationActivity.this.findViewById(R.id.show_cmd_btn);
                            showCmdBtn.setVisibility(View.VISIBLE);
                            typeSpinner.setVisibility(View.GONE);
                            cmdLL.setVisibility(View.VISIBLE);
                        } else if (configTypeSpinner.getSelectedItemPosition() == 4) {
                            // The Sensor kind gets its three-entry operation list; field
                            // visibility is then set by typeSpinner's listener once an operation
                            // is picked.
                            ConfigurationActivity.this.dataAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, sensorConfig);
                            // Drop down layout style - list view with radio button
                            ConfigurationActivity.this.dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // attaching data adapter to spinner
                            typeSpinner.setAdapter(ConfigurationActivity.this.dataAdapter);
                            typeSpinner.setVisibility(View.VISIBLE);
                        } else {
                            // Curtain, IR and Lock share the two-entry operation list.
                            ConfigurationActivity.this.dataAdapter = new ArrayAdapter<>(context,
                                    android.R.layout.simple_spinner_item, otherConfig);
                            // Drop down layout style - list view with radio button
                            ConfigurationActivity.this.dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // attaching data adapter to spinner
                            typeSpinner.setAdapter(ConfigurationActivity.this.dataAdapter);
                            typeSpinner.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

            configTypeSpinner.setOnItemSelectedListener(typeStatusListener);

            // For the operation spinner, position -1 hides every input and the button row.
            // Otherwise it shows the show-command button and passes getSelectedItemPosition (0 =
            // none) to handleVisibilityOtherConfig, which also resets both sensor spinners.
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    btn.setVisibility(View.GONE);
                    responseTV.setText("");
                    cmdTV.setText("");
                    if (position == -1) {
                        typeSpinner.setError("please select operations");
                        sensorIDSpinner.setVisibility(View.GONE);
                        sensorTypeSpinner.setVisibility(View.GONE);
                        oldID.setVisibility(View.GONE);
                        newID.setVisibility(View.GONE);
                        applianceLL.setVisibility(View.GONE);
                        cmdLL.setVisibility(View.GONE);
                        btn.setVisibility(View.GONE);
                    } else {
                        showCmdBtn.setVisibility(View.VISIBLE);
                        typeSpinner.setError(null);
                        handleVisibilityOtherConfig(sensorIDSpinner, sensorTypeSpinner, oldID, newID, applianceLL, cmdLL, configTypeSpinner, typeSpinner.getSelectedItemPosition());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            /**
             * validate the old id input
             * **/
            oldID.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Every edit clears the command and hides the send button, and empty text flags an
                // error. The error is only a hint: otherConfigCommandOperation re-checks the ID
                // length itself.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                    if (s.length() < 1) {
                        oldID.setErrorEnabled(true);
                        oldID.setError("Please enter id");
                    } else {
                        oldID.setError(null);
                        oldID.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            /**
             * validate the new id input
             * **/
            newID.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Same rule for the new ID: any edit invalidates the shown command, and empty text
                // flags an error.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                    if (s.length() < 1) {
                        newID.setErrorEnabled(true);
                        newID.setError("Please enter new id");
                    } else {
                        newID.setError(null);
                        newID.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            /**
             * validate the lux intensity input
             * **/
            sensorIntensityTIL.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // One to four characters clear the error, while an empty field or five or more
                // characters set one. The g branch checks only getError(), so this watcher's
                // result is what gates building that command.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                    if (s.length() < 1) {
                        sensorIntensityTIL.setErrorEnabled(true);
                        sensorIntensityTIL.setError("enter lux intensity");
                    } else if (s.length() > 4) {
                        sensorIntensityTIL.setErrorEnabled(true);
                        sensorIntensityTIL.setError("lux intensity must be less than 4 ddigit");
                    }else {
                        sensorIntensityTIL.setError(null);
                        sensorIntensityTIL.setErrorEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The sensor-type spinner is shown only by sensor operation 3 in
            // handleVisibilityOtherConfig.
            dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, sensorType);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            sensorTypeSpinner.setAdapter(dataAdapter);

            // A sensor-type change clears the command but does not redraw the appliance checklist;
            // only the sensor-ID listener draws it.
            sensorTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    cmdTV.setText("");
                    responseTV.setText("");
                    btn.setVisibility(View.GONE);
                    if (position == -1) {
                        sensorTypeSpinner.setError("select sensor type");
                    } else {
                        sensorTypeSpinner.setError(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The adapter wraps sensorIdList as loaded by getSensorList before this screen was
            // built; the listener below indexes that list with the passed position.
            dataAdapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item, sensorIdList);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            sensorIDSpinner.setAdapter(dataAdapter);


            // Rebuilds the appliance checklist for the chosen sensor. It removes children of
            // applianceLL from the last one down to index 1, keeping any TextInputLayout or
            // MaterialSpinner, and never touches index 0. With five children it visits indices 4,
            // 3, 2 and 1. Then, if a sensor type is also chosen, showApplianceList appends room
            // and slave headers with checkboxes.
            sensorIDSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        cmdTV.setText("");
                        responseTV.setText("");
                        btn.setVisibility(View.GONE);
                        int count = applianceLL.getChildCount();
                        if (applianceLL.getChildCount() > 0) {
                            count = count - 1;
                            while (count > 0) {
                                if (applianceLL.getChildAt(count) != null) {
                                    if (applianceLL.getChildAt(count) instanceof TextInputLayout) {

                                    } else if (applianceLL.getChildAt(count) instanceof MaterialSpinner) {

                                    } else {
                                        applianceLL.removeViewAt(count);
                                    }
                                }
                                count = count - 1;
                            }
                        }
                        int selectedPos = sensorIDSpinner.getSelectedItemPosition();
                        // position indexes sensorIdList directly, so position 0 is the first
                        // loaded id and -1 draws nothing.
                        if (position >= 0) {
                            // The checklist is drawn only when a sensor type is already chosen.
                            // Choosing the type after the ID leaves the list empty until an ID is
                            // chosen again.
                            if (sensorTypeSpinner.getSelectedItemPosition() != 0 &&
                                    sensorTypeSpinner.getSelectedItemPosition() != -1) {
                                showApplianceList(sensorIdList.get(position), applianceLL, sensorIDSpinner);
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "sensorIdSpinner Item click() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // One click listener hands every input view to otherConfigCommandOperation, which
            // decides what to build from the two spinners' positions.
            View.OnClickListener buttonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    otherConfigCommandOperation(configTypeSpinner, typeSpinner, oldID, newID, sensorIDSpinner, sensorTypeSpinner, applianceLL, responseTV, cmdTV, showCmdBtn, btn, sensorIntensityTIL);
                }
            };

            showCmdBtn.setOnClickListener(buttonClickListener);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same send behaviour as the Slave screen: the button is disabled, the
                    // response cleared, the dialog shown, and the command view's text sent only
                    // when it is non-empty.
                    btn.setEnabled(false);
                    responseTV.setText("");
                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.show();
                    }
                    if (cmdTV.getText().toString() != null
                            && !cmdTV.getText().toString().equals("")) {
                        sendCommandToFirebasae(cmdTV.getText().toString(), btn, responseTV);
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(context, "other Configuration : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one command from the Other screen inputs and puts it in cmdTV, showing the send
     * button only on success. On invalid input it sets an error on a field and leaves cmdTV
     * unchanged. Branches are tried in order: g (kind 6), T (kind 5), then no operation stops,
     * then Sensor, Lock, IR and Curtain by kind, with operation 1 as assign and 2 as change.
     * Exceptions end in a toast.
     */
    private void otherConfigCommandOperation(MaterialSpinner configType, MaterialSpinner type, TextInputLayout oldID, TextInputLayout newID,
                                             MaterialSpinner sensorIDSpinner, MaterialSpinner sensorTypeSpinner, LinearLayout applianceLL,
                                             TextView responseTV, TextView cmdTV, Button showCmdBtn, Button btn, TextInputLayout sensorIntensity) {
        try {
            EditText newIDET = newID.getEditText();
            EditText oldIDET = oldID.getEditText();
            int pos = type.getSelectedItemPosition();
            String selectedSensorId = (String) sensorIDSpinner.getSelectedItem();
            // The sensor type is carried as its spinner position in text and converted back to a
            // number in the Q branch; with nothing chosen it is "0".
            String selectedSensorType = "" + sensorTypeSpinner.getSelectedItemPosition();
            // g Command requires no error on the intensity field and a two-character sensor id,
            // and otherwise does nothing. The intensity is zero-padded to four digits: id "05"
            // with intensity "75" gives "g012" + "05" + "0075" + "0F" = "g0120500750F". Empty or
            // non-numeric intensity makes parseInt throw, which ends in the catch's toast.
            if(configType.getSelectedItemPosition() == 6){
                if(sensorIntensity.getError() != null){
                }else if(((String)sensorIDSpinner.getSelectedItem()).length() != 2){
                }else {
                    command = "g012" +
                            sensorIDSpinner.getSelectedItem() +
                            String.format("%04d", Integer.parseInt("" + sensorIntensity.getEditText().getText().toString())) +
                            "0F";
                    cmdTV.setText(command);
                    btn.setVisibility(View.VISIBLE);
                }

            }else if (configType.getSelectedItemPosition() == 5) {
                // T Command joins clock fields in the order second, minute, hour, day of week, day
                // of month, month and year, separated by colons. Calendar.MONTH counts from 0 (one is added), and
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, written as one digit after a literal "0".
                // At 14:05:09 on a Tuesday the string begins "T01209:05:14:03:". %02d only pads,
                // so a four-digit year stays four digits.
                Calendar calendar = Calendar.getInstance();
                command =
                        "T012" +
                                String.format("%02d", calendar.get(Calendar.SECOND)) +
                                ":" + String.format("%02d", calendar.get(Calendar.MINUTE)) +
                                ":" + String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) +
                                ":0" + String.format("%01d", calendar.get(Calendar.DAY_OF_WEEK)) +
                                ":" + String.format("%02d", calendar.get(Calendar.DATE)) +
                                ":" + String.format("%02d", calendar.get(Calendar.MONTH) + 1) +
                                ":" + String.format("%02d", calendar.get(Calendar.YEAR)) +
                                ":0F";

                cmdTV.setText(command);
                btn.setVisibility(View.VISIBLE);
            } else if (pos == 0) {

            } else if (configType.getSelectedItemPosition() == 4) {
                // Sensor assign: the old ID must be one or two characters and is padded to two
                // with a leading "0" after "J0123", followed by "__0F". "7" gives "J012307__0F"
                // and "12" gives "J012312__0F". An empty or three-character field gets "enter
                // sensor id", and four or more characters get the length message.
                if (pos == 1) {
                    if (oldIDET.getText().toString().equals("") || oldIDET.getText().toString().length() >= 3) {
                        if (oldIDET.getText().toString().length() > 3) {
                            oldID.setError("id length must greater than 1 and less than 3");
                        } else {
                            oldID.setError("enter sensor id");
                        }
                    } else {
                        if (oldIDET.getText().toString().length() == 2) {
                            command = "J0123" +
                                    oldIDET.getText().toString() +
                                    "__0F";
                        } else if (oldIDET.getText().toString().length() == 1) {
                            command = "J01230" +
                                    oldIDET.getText().toString() +
                                    "__0F";
                        }
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                        // The field is cleared once the text is in cmdTV; sending reads cmdTV.
                        command = "";
                    }
                } else if (pos == 2) {
                    // Sensor change: both IDs must be one or two characters, and each is padded to
                    // two digits, old then new, before "0F". Old "7" and new "3" give "J01230" +
                    // "7" + "0" + "3" + "0F" = "J012307030F". The error chain checks the old ID
                    // first and flags at most one field per click.
                    if (newIDET.getText().toString().equals("")
                            || newIDET.getText().toString().length() >= 3
                            || oldIDET.getText().toString().equals("")
                            || oldIDET.getText().toString().length() >= 3) {
                        if (oldIDET.getText().toString().length() > 3) {
                            oldID.setError("id length must greater than 1 and less than 3");
                        } else if (oldIDET.getText().toString().equals("")) {
                            oldID.setError("enter sensor id");
                        } else if (newIDET.getText().toString().length() > 3) {
                            newID.setError("id length must greater than 1 and less than 3");
                        } else {
                            newID.setError("enter sensor new id");
                        }
                    } else {

                        // The four length combinations cover every pair that passed the check
                        // above, since each ID is then exactly one or two characters.
                        if (newIDET.getText().toString().length() == 2 && oldIDET.getText().toString().length() == 2) {
                            command = "J0123" +
                                    oldIDET.getText().toString() +
                                    newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 2 && newIDET.getText().toString().length() == 1) {
                            command = "J0123" +
                                    oldIDET.getText().toString() +
                                    "0" + newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 1 && newIDET.getText().toString().length() == 2) {
                            command = "J01230" +
                                    oldIDET.getText().toString() +
                                    newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 1 && newIDET.getText().toString().length() == 1) {
                            command = "J01230" +
                                    oldIDET.getText().toString() +
                                    "0" + newIDET.getText().toString() +
                                    "0F";
                        }
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                        command = "";
                    }
                } else if (pos == 3) {
                    /**
                     * sensor appliance list append in string
                     * **/
                    getSelectedAppliances(applianceLL);
                    // The checked tags collected into the shared list just above are joined with a
                    // ":" after each one, so tags "0321" and "0322" give "0321:0322:".
                    StringBuffer selectedApp = new StringBuffer();
                    for (int i = 0; i < selectedAppliancesList.size(); i++) {
                        selectedApp.append(selectedAppliancesList.get(i) + ":");
                    }

                    // The Q command requires a chosen sensor ID, a chosen sensor type and at least
                    // one checked appliance. When only the appliance list is empty, the error
                    // appears on the sensor-ID spinner.
                    if (sensorIDSpinner.getSelectedItemPosition() == 0
                            || sensorTypeSpinner.getSelectedItemPosition() == 0
                            || selectedAppliancesList.size() == 0) {
                        if (sensorIDSpinner.getSelectedItemPosition() == 0) {
                            sensorIDSpinner.setError("Please select id");
                        } else {
                            sensorIDSpinner.setError("Please select Appliance");
                        }
                        if (sensorTypeSpinner.getSelectedItemPosition() == 0) {
                            sensorTypeSpinner.setError("Please select sensor type");
                        }
                    } else {
                        // Sensor id, then the sensor type position minus one, then the joined
                        // tags. With id "05", Light (position 2) and the tags above: "Q012" + "05"
                        // + "1" + "0321:0322:" + "0F" = "Q0120510321:0322:0F".
                        command = "Q012" +
                                selectedSensorId +
                                (Integer.parseInt(selectedSensorType) - 1) +
                                selectedApp.toString() +
                                "0F";
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                        // Collected tags are dropped only here, after a successful build.
                        selectedAppliancesList = new ArrayList<>();
                        command = "";
                    }

                }
            } else if (configType.getSelectedItemPosition() == 3) {
                // Lock uses the same length rules and padding as the sensor branches, with prefix
                // "J0122"; old "7" gives "J012207__0F".
                if (pos == 1) {
                    if (oldIDET.getText().toString().equals("") || oldIDET.getText().toString().length() >= 3) {
                        if (oldIDET.getText().toString().length() > 3) {
                            oldID.setError("id length must greater than 1 and less than 3");
                        } else {
                            oldID.setError("enter lock id");
                        }
                    } else {
                        if (oldIDET.getText().toString().length() == 2) {
                            command = "J0122" +
                                    oldIDET.getText().toString() +
                                    "__0F";
                        } else if (oldIDET.getText().toString().length() == 1) {
                            command = "J01220" +
                                    oldIDET.getText().toString() +
                                    "__0F";
                        }
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                        command = "";
                    }
                } else if (pos == 2) {
                    // Lock change: old "12" and new "3" give "J0122" + "12" + "0" + "3" + "0F" =
                    // "J012212030F".
                    if (newIDET.getText().toString().equals("") || newIDET.getText().toString().length() >= 3 || oldIDET.getText().toString().equals("") || oldIDET.getText().toString().length() >= 3) {
                        if (oldIDET.getText().toString().length() > 3) {
                            oldID.setError("id length must greater than 1 and less than 3");
                        } else if (oldIDET.getText().toString().equals("")) {
                            oldID.setError("enter lock id");
                        } else if (newIDET.getText().toString().length() > 3) {
                            newID.setError("id length must greater than 1 and less than 3");
                        } else {
                            newID.setError("enter new lock id");
                        }
                    } else {

                        if (newIDET.getText().toString().length() == 2 && oldIDET.getText().toString().length() == 2) {
                            command = "J0122" +
                                    oldIDET.getText().toString() +
                                    newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 2 && newIDET.getText().toString().length() == 1) {
                            command = "J0122" +
                                    oldIDET.getText().toString() +
                                    "0" + newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 1 && newIDET.getText().toString().length() == 2) {
                            command = "J01220" +
                                    oldIDET.getText().toString() +
                                    newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 1 && newIDET.getText().toString().length() == 1) {
                            command = "J01220" +
                                    oldIDET.getText().toString() +
                                    "0" + newIDET.getText().toString() +
                                    "0F";
                        }
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                        command = "";
                    }
                }
            } else if (configType.getSelectedItemPosition() == 2) {
                // IR uses prefix "J0121" with the same rules; old "7" gives "J012107__0F".
                if (pos == 1) {
                    if (oldIDET.getText().toString().equals("") || oldIDET.getText().toString().length() >= 3) {
                        if (oldIDET.getText().toString().length() > 3) {
                            oldID.setError("id length must greater than 1 and less than 3");
                        } else {
                            oldID.setError("enter ir id");
                        }
                    } else {
                        if (oldIDET.getText().toString().length() == 2) {
                            command = "J0121" +
                                    oldIDET.getText().toString() +
                                    "__0F";
                        } else if (oldIDET.getText().toString().length() == 1) {
                            command = "J01210" +
                                    oldIDET.getText().toString() +
                                    "__0F";
                        }
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                        command = "";
                    }
                } else if (pos == 2) {
                    // IR change: old "12" and new "3" give "J0121" + "12" + "0" + "3" + "0F" =
                    // "J012112030F".
                    if (newIDET.getText().toString().equals("") || newIDET.getText().toString().length() >= 3 || oldIDET.getText().toString().equals("") || oldIDET.getText().toString().length() >= 3) {
                        if (oldIDET.getText().toString().length() > 3) {
                            oldID.setError("id length must greater than 1 and less than 3");
                        } else if (oldIDET.getText().toString().equals("")) {
                            oldID.setError("Enter ir id");
                        } else if (newIDET.getText().toString().length() > 3) {
                            newID.setError("id length must greater than 1 and less than 3");
                        } else {
                            newID.setError("enter new ir id");
                        }
                    } else {
                        if (newIDET.getText().toString().length() == 2 && oldIDET.getText().toString().length() == 2) {
                            command = "J0121" +
                                    oldIDET.getText().toString() +
                                    newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 2 && newIDET.getText().toString().length() == 1) {
                            command = "J0121" +
                                    oldIDET.getText().toString() +
                                    "0" + newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 1 && newIDET.getText().toString().length() == 2) {
                            command = "J01210" +
                                    oldIDET.getText().toString() +
                                    newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 1 && newIDET.getText().toString().length() == 1) {
                            command = "J01210" +
                                    oldIDET.getText().toString() +
                                    "0" + newIDET.getText().toString() +
                                    "0F";
                        }
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                        command = "";
                    }
                }
            } else if (configType.getSelectedItemPosition() == 1) {
                // Curtain uses prefix "J0120" with the same rules; old "7" gives "J012007__0F".
                if (pos == 1) {
                    if (oldIDET.getText().toString().equals("") || oldIDET.getText().toString().length() >= 3) {
                        if (oldIDET.getText().toString().length() > 3) {
                            oldID.setError("id length must greater than 1 and less than 3");
                        } else {
                            oldID.setError("enter curtain id");
                        }
                    } else {
                        if (oldIDET.getText().toString().length() == 2) {
                            command = "J0120" +
                                    oldIDET.getText().toString() +
                                    "__0F";
                        } else if (oldIDET.getText().toString().length() == 1) {
                            command = "J01200" +
                                    oldIDET.getText().toString() +
                                    "__0F";
                        }
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                        command = "";
                    }
                } else if (pos == 2) {
                    // Curtain change: old "7" and new "12" give "J01200" + "7" + "12" + "0F" =
                    // "J012007120F".
                    if (newIDET.getText().toString().equals("") || newIDET.getText().toString().length() >= 3 || oldIDET.getText().toString().equals("") || oldIDET.getText().toString().length() >= 3) {
                        if (oldIDET.getText().toString().length() > 3) {
                            oldID.setError("id length must greater than 1 and less than 3");
                        } else if (oldIDET.getText().toString().equals("")) {
                            oldID.setError("Enter curtain id");
                        } else if (newIDET.getText().toString().length() > 3) {
                            newID.setError("id length must greater than 1 and less than 3");
                        } else {
                            newID.setError("enter new curatin id");
                        }
                    } else {
                        if (newIDET.getText().toString().length() == 2 && oldIDET.getText().toString().length() == 2) {
                            command = "J0120" +
                                    oldIDET.getText().toString() +
                                    newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 2 && newIDET.getText().toString().length() == 1) {
                            command = "J0120" +
                                    oldIDET.getText().toString() +
                                    "0" + newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 1 && newIDET.getText().toString().length() == 2) {
                            command = "J01200" +
                                    oldIDET.getText().toString() +
                                    newIDET.getText().toString() +
                                    "0F";
                        } else if (oldIDET.getText().toString().length() == 1 && newIDET.getText().toString().length() == 1) {
                            command = "J01200" +
                                    oldIDET.getText().toString() +
                                    "0" + newIDET.getText().toString() +
                                    "0F";
                        }
                        cmdTV.setText(command);
                        btn.setVisibility(View.VISIBLE);
                        command = "";
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "otherConfigCommandOperation() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Depth-first walk of a view tree that appends the tag of every checked CheckBox to
     * selectedAppliancesList. It descends only into LinearLayout children, so checkboxes under any
     * other container type are not reached. It appends without clearing, so the caller owns
     * resetting the list.
     */
    public void getSelectedAppliances(LinearLayout control) {
        try {
            for (int i = 0; i < control.getChildCount(); i++) {
                View child = control.getChildAt(i);
                if (child instanceof CheckBox) {
                    CheckBox checkBox = (CheckBox) child;
                    if (checkBox.isChecked()) {
                        selectedAppliancesList.add("" + checkBox.getTag());
                    }
                } else if (child instanceof LinearLayout) {
                    getSelectedAppliances((LinearLayout) child);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "getSelectedAppliances() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Applies the field layout for an operation. `type` is typeSpinner's getSelectedItemPosition,
     * so 0 means none and hides every input. Both sensor spinners are reset and the ID fields
     * re-enabled before branching.
     */
    private void handleVisibilityOtherConfig(MaterialSpinner sensorID, MaterialSpinner sensorType, TextInputLayout oldID, TextInputLayout newID, LinearLayout applianceLL, LinearLayout btnLL, MaterialSpinner configType, int type) {
        try {
            sensorID.setSelection(0);
            sensorType.setSelection(0);
            oldID.getEditText().setEnabled(true);
            newID.getEditText().setEnabled(true);
            if (type == 0) {
                oldID.setVisibility(View.GONE);
                newID.setVisibility(View.GONE);
                applianceLL.setVisibility(View.GONE);
                btnLL.setVisibility(View.GONE);
            } else {
                // For sensor assign or change, the appliance checklist is torn down from the last
                // child down to index 1. MaterialSpinner children and index 0 are kept, and nested
                // LinearLayouts are emptied before removal. With four children, indices 3, 2 and 1
                // are visited.
                if (configType.getSelectedItemPosition() == 4) {
                    if (type == 1 || type == 2) {
                        int count = applianceLL.getChildCount();
                        if (applianceLL.getChildCount() > 0) {
                            count = count - 1;
                            while (count > 0) {
                                if (applianceLL.getChildAt(count) instanceof MaterialSpinner) {

                                } else if (applianceLL.getChildAt(count) instanceof LinearLayout) {
                                    LinearLayout ll = (LinearLayout) applianceLL.getChildAt(count);
                                    ll.removeAllViews();
                                    if (applianceLL.getChildAt(count) != null) {
                                        applianceLL.removeViewAt(count);
                                    }
                                } else {
                                    if (applianceLL.getChildAt(count) != null) {
                                        applianceLL.removeViewAt(count);
                                    }
                                }
                                count = count - 1;
                            }
                        }
                    }
                    if (type == 1) {
                        oldID.setVisibility(View.VISIBLE);
                        newID.setVisibility(View.GONE);
                        applianceLL.setVisibility(View.GONE);
                        btnLL.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        oldID.setVisibility(View.VISIBLE);
                        newID.setVisibility(View.VISIBLE);
                        applianceLL.setVisibility(View.GONE);
                        btnLL.setVisibility(View.VISIBLE);
                    } else if (type == 3) {
                        oldID.setVisibility(View.GONE);
                        newID.setVisibility(View.GONE);
                        applianceLL.setVisibility(View.VISIBLE);
                        btnLL.setVisibility(View.VISIBLE);
                        sensorType.setVisibility(View.VISIBLE);
                        sensorID.setVisibility(View.VISIBLE);
                    }
                } else if (configType.getSelectedItemPosition() == 3) {
                    if (type == 1) {
                        oldID.setVisibility(View.VISIBLE);
                        newID.setVisibility(View.GONE);
                        applianceLL.setVisibility(View.GONE);
                        btnLL.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        oldID.setVisibility(View.VISIBLE);
                        newID.setVisibility(View.VISIBLE);
                        applianceLL.setVisibility(View.GONE);
                        btnLL.setVisibility(View.VISIBLE);
                    }
                } else if (configType.getSelectedItemPosition() == 2) {
                    if (type == 1) {
                        oldID.setVisibility(View.VISIBLE);
                        newID.setVisibility(View.GONE);
                        applianceLL.setVisibility(View.GONE);
                        btnLL.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        oldID.setVisibility(View.VISIBLE);
                        newID.setVisibility(View.VISIBLE);
                        applianceLL.setVisibility(View.GONE);
                        btnLL.setVisibility(View.VISIBLE);
                    }
                } else if (configType.getSelectedItemPosition() == 1) {
                    if (type == 1) {
                        oldID.setVisibility(View.VISIBLE);
                        newID.setVisibility(View.GONE);
                        applianceLL.setVisibility(View.GONE);
                        btnLL.setVisibility(View.VISIBLE);
                    } else if (type == 2) {
                        oldID.setVisibility(View.VISIBLE);
                        newID.setVisibility(View.VISIBLE);
                        applianceLL.setVisibility(View.GONE);
                        btnLL.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "handleVisibility() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends, for each room in GlobalApplication.roomList, a header with its upper-cased name,
     * followed by one header per slave holding a checkbox per appliance. It only adds views; the
     * caller removes the previous list first. Slave groups come from a HashMap, so their order
     * under a room is not guaranteed.
     */
    public void showApplianceList(String sensorID, final LinearLayout applianceListLL, final MaterialSpinner sensorIDSpinner) {
        try {
            if (GlobalApplication.roomList != null &&
                    GlobalApplication.roomList.size() > 0) {
                for (int i = 0; GlobalApplication.roomList.size() > 0 &&
                        i < GlobalApplication.roomList.size(); i++) {
                    View view = LayoutInflater.from(context).inflate(
                            R.layout.datafield_header, null);
                    TextView header = view.findViewById(R.id.header);
                    header.setText("ROOM NAME  :  " + GlobalApplication.roomList.get(i).getRoomName().toUpperCase());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels, giving each room header a 20-pixel gap above it.
                    params.setMargins(0, 20, 0, 0);
                    ((TextView) view.findViewById(R.id.header)).setLayoutParams(params);

                    applianceListLL.addView(view);
                    Map<String, ArrayList<RoomAppliance>> appliancesBySlave = null;
                    // Appliances of this room are grouped by slave id; a room with no usable
                    // appliances yields an empty map and only its name header.
                    appliancesBySlave = getAppliancesBySlave(GlobalApplication.roomList.get(i).getRoomId());
                    Iterator<String> it = appliancesBySlave.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (key != null && appliancesBySlave.get(key) != null) {
                            View slaveView = LayoutInflater.from(context).inflate(
                                    R.layout.datafield_header, null);

                            TextView slaveTV = slaveView.findViewById(R.id.header);
                            // The slave header joins room id and slave key without a separator, so
                            // room "03" and slave "2" show "032".
                            slaveTV.setText(" Slave ID :  " + GlobalApplication.roomList.get(i).getRoomId() + key);
                            // Checkboxes go into the inner R.id.ll of each slave header, one level
                            // below applianceListLL, which is why getSelectedAppliances has to
                            // recurse into LinearLayouts.
                            LinearLayout slaveLL = slaveView.findViewById(R.id.ll);

                            ArrayList<RoomAppliance> applianceList = appliancesBySlave.get(key);
                            applianceListLL.addView(slaveView);
                            renderCheckBoxToLinearLayout(applianceList, slaveLL, GlobalApplication.roomList.get(i).getRoomId(), key, sensorIDSpinner);
                        }

                    }

                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "render Appliance List for sensor : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * render one check box per appliance into the linear layout
     *
     * @param objects appliances to render
     */
    public void renderCheckBoxToLinearLayout(List<RoomAppliance> objects, LinearLayout linearLayout, String roomId, String slaveId, final MaterialSpinner sensorIDSpinner) {
        try {
            for (int i = 0; i < objects.size(); i++) {
                try {
                    // Each checkbox is built in its own try, so one failing appliance is skipped
                    // with a toast while the rest still render.
                    CheckBox chk = new CheckBox(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    chk.setLayoutParams(layoutParams);
                    // Checking a box sets the sensor-ID spinner's error to an empty string,
                    // replacing an earlier appliance prompt; unchecking changes nothing.
                    chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sensorIDSpinner.setError("");
                            }
                        }
                    });
                    Log.i(TAG, " not null checbox");
                    chk.setPadding(10, 0, 0, 5);
                    chk.setText("" + objects.get(i).getApplianceName());

                    // View ids restart at 1 for every slave group and so repeat across groups; the
                    // tag, not the id, identifies an appliance.
                    chk.setId(i + 1);
                    // The tag is room id + slave id + appliance id with no separator, e.g. "03" +
                    // "2" + "1" = "0321". getSelectedAppliances copies it verbatim into the Q
                    // command.
                    chk.setTag(roomId + slaveId + objects.get(i).getId());
                    linearLayout.addView(chk);
                } catch (Exception e) {
                    Toast.makeText(context, "renderCheckBox () : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "renderCheckBox () : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Group the appliances of a room by slave id
     *
     * @param roomID room to collect appliances for
     * @return appliances keyed by slave id
     */
    private Map<String, ArrayList<RoomAppliance>> getAppliancesBySlave(String roomID) {
        // Scans GlobalApplication.applianceList, skipping entries with a null room id, room name,
        // appliance name or slave id, and keeps those in roomID. Entries in room "03" with slaves
        // "1", "1" and "2" give {"1": [first, second], "2": [third]}, in list order. On exception
        // it toasts and returns the map built so far, so the result is never null.
        Map<String, ArrayList<RoomAppliance>> slaveList = new HashMap<>();
        try {

            for (int i = 0; i < GlobalApplication.applianceList.size(); i++) {
                RoomAppliance roomAppliance = GlobalApplication.applianceList.get(i);
                if (roomAppliance != null && roomAppliance.getRoomId() != null
                        && roomAppliance.getRoomName() != null && roomAppliance.getApplianceName() != null
                        && roomAppliance.getSlaveId() != null) {
                    if (roomAppliance.getRoomId().equals(roomID)) {
                        if (slaveList.containsKey("" + roomAppliance.getSlaveId())) {
                            ArrayList<RoomAppliance> applianceArrayList = slaveList.get("" + roomAppliance.getSlaveId());
                            applianceArrayList.add(roomAppliance);
                        } else {
                            ArrayList<RoomAppliance> applianceArrayList = new ArrayList<>();
                            applianceArrayList.add(roomAppliance);
                            slaveList.put(roomAppliance.getSlaveId(), applianceArrayList);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, " getSlaveCountFromRoom () : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return slaveList;
    }

    /**
     * Writes the command to mqtt/<uid>/applianceData/message and then writes "aa" to the same
     * node, so the node ends holding "aa". It then listens on mqttValidation/<uid>/message for a
     * reply. The node and listener are stored in the `reference` and `listener` fields so the
     * callbacks can unregister it.
     */
    private void sendCommandToFirebasae(String command, final Button btn, final TextView responseTV) {
        try {
            GlobalApplication.firebaseRef.child("mqtt")
                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("applianceData")
                    .child("message")
                    .setValue(command);
            GlobalApplication.firebaseRef.child("mqtt")
                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("applianceData")
                    .child("message")
                    .setValue("aa");
            reference = GlobalApplication.firebaseRef.child("mqttValidation")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("message");
            // addValueEventListener reports the node's current value first and then every change,
            // so a value already present is examined immediately.
            listener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    final ValueEventListener self = this;
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        String response = dataSnapshot.getValue(String.class);
                        // The expected prefix is the sent command without its last two characters:
                        // "D012011:::0F" must be answered by text starting with "D012011:::". The
                        // anonymous class captures the parameter, not the field.
                        int length = command.length();
                        String matchString = command.substring(0, length - 2);
                        // On a match the reply is shown, the dialog dismissed, the listener
                        // removed and the button re-enabled.
                        if (response != null && !response.equals("") && response.startsWith(matchString)) {
                            responseTV.setText(response);
                            responseTV.setVisibility(View.VISIBLE);
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            if (reference != null && listener != null) {
                                reference.removeEventListener(listener);
                            }
                            // The reply node is reset to an empty string, which the next send's
                            // first callback sees as a non-matching value.
                            reference.setValue("");
                            btn.setClickable(true);
                            btn.setEnabled(true);
                        } else {
                            // A non-matching value does not stop the wait at once. It schedules a
                            // 30000 ms timeout that removes this listener and, unless a newer send
                            // has replaced it, dismisses the dialog and re-enables the button.
                            // Each non-matching change schedules its own timeout.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (reference != null) {
                                        reference.removeEventListener(self);
                                    }
                                    if (listener != self) {
                                        return;
                                    }
                                    if (mDialog != null && mDialog.isShowing()) {
                                        mDialog.dismiss();
                                    }
                                    if (reference != null && listener != null) {
                                        reference.removeEventListener(listener);
                                    }
                                    btn.setClickable(true);
                                    btn.setEnabled(true);
                                }
                            }, 30000);
                        }
                    } else {
                        // An absent reply node schedules the same 30-second timeout.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (reference != null) {
                                    reference.removeEventListener(self);
                                }
                                if (listener != self) {
                                    return;
                                }
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                if (reference != null && listener != null) {
                                    reference.removeEventListener(listener);
                                }
                                btn.setClickable(true);
                                btn.setEnabled(true);
                            }
                        }, 30000);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // On cancellation the dialog is dismissed and the button made clickable and enabled again.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    btn.setClickable(true);
                    btn.setEnabled(true);
                }
            });
        } catch (Exception e) {
            Toast.makeText(context, "Send command : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Also reached from the toolbar's up arrow through onOptionsItemSelected, so both paths
        // close the screen.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item returns true, marking it handled, but only the home item does anything.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sensor listener is removed only when both fields are set, and the id list is emptied
        // when the activity is destroyed.
        if (sensorReference != null && sensorListener != null) {
            sensorReference.removeEventListener(sensorListener);
        }
        if (sensorIdList != null) {
            sensorIdList.clear();
        }
    }
}
