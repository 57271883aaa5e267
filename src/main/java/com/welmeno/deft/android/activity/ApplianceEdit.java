/*
 * Lets the user edit an existing plain appliance, curtain, lock or gate controller, and saves the
 * changes to Firebase Realtime Database under the signed-in user's uid. onCreate reads the item's
 * current values from the launching Intent, getViews binds widgets and attaches listeners, and
 * onCreate then fills the widgets in. A null `type` means a plain appliance; "curtain", "lock" and
 * "Gate Controller" switch the layout and the save path. The update button sends each kind to
 * updateApplianceData, updateCurtainData or updateLockData, which queue writes and finish the
 * screen. A plain appliance can also be linked to a remote picked in SetRemoteToApplianceActivity,
 * and the picked remote is stored in `remoteDetails` until save.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.databaseReferences.RemoteRef;
import com.welmeno.deft.android.fragment.CurtainFragment;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.SimpleArcDialog;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Edit screen whose fields hold the Intent values and the current widget state, shared by every
 * listener and save method below.
 */
public class ApplianceEdit extends AppCompatActivity{

    private EditText appNAmeEt;
    private MaterialSpinner appTypeSpinner;
    private MaterialSpinner stripTypeSpinner;
    private MaterialSpinner dimTypeSpinner;
    private TextView dimMsgTv;
    private DiscreteSeekBar minDimSeekBar;
    private CheckBox checkBox;
    private EditText brandEt;
    private Button updateBtn;
    /**
     * Filled from Intent extras in onCreate. `type` stays null for plain appliances, and most
     * branches test it against null first.
     */
    private String type,roomID,slaveID,brand,id,appName,dimType,stripType,roomName,appTypeID;
    /**
     * Filled with getBooleanExtra and a default of false, so it is non-null once onCreate has read
     * the Intent. For locks it holds the MOC flag instead of dimmability.
     */
    private Boolean dimmable;
    private EditText lockEtTd,idET;
    private Context context;
    /**
     * Stored dimming bounds used to place the seek bar. maxDimValue is overwritten on save with 5
     * for RC or 99 for Triac, matching the seek bar ranges set in the dim type listener.
     */
    private int minDimValue,maxDimValue;
    private CheckBox remoteOperatedAppCb;
    private TextView setRemoteTV;
    private String TAG = ApplianceEdit.class.getSimpleName();
    /**
     * When true, brand, dimming controls and, for curtains, the id and type are disabled or
     * hidden, so only the name can change.
     */
    private boolean isUserEdit = false;
    /**
     * Set only in onActivityResult, so it stays null until the user picks a remote during this
     * visit.
     */
    private RemoteDetails remoteDetails = null;
    /**
     * Linked state from before editing. updateRemoteIndexAgainstAppliances compares it with the
     * checkbox to tell whether the link was added or removed.
     */
    private boolean isRemoteOperatedAppliance = false;
    /**
     * Id of the remote already linked, taken from the Intent; null when the appliance has none.
     */
    private String remoteIndex = null;
    /**
     * Progress dialog shown while a remote name loads. It is set to null in onDestroy, so a late
     * callback's dismiss becomes a no-op.
     */
    private SimpleArcDialog dialog = null;
    /**
     * Controls whether the remote checkbox is shown for a plain appliance.
     */
    private boolean isAllowTosetRemote = false;

    public ApplianceEdit() {
    }

    /**
     * Guarded so a second call while the dialog is visible, or after it was released, does
     * nothing.
     */
    private void showDialog() {
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Setup order matters: the extras must be read before getViews, because getViews picks
     * adapters and listeners from `type`, `stripType` and `dimmable`.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appliance_edit);
        // An exception anywhere in setup ends it at that point without a message, so any widget
        // not reached yet keeps its layout default.
        try {
            context = this;
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView textView = (TextView) findViewById(R.id.title_tv);
            textView.setText(CommonMethods.convertToFirstCapital("Appliance Setting   "));

            setSupportActionBar(toolbar);
            // The toolbar save action is hidden because saving goes through the update button.
            findViewById(R.id.save_tv).setVisibility(View.GONE);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable homeAsUp = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(homeAsUp);

            // Initialise progress dialog
            dialog = CommonMethods.getArcDialog(this);

            Intent intent = getIntent();
            if (intent != null) {
                appName = intent.getStringExtra("appName");
                appTypeID = intent.getStringExtra("appTypeID");
                brand = intent.getStringExtra("brand");
                // Defaults to false when the extra is missing, which leaves the dimmable or MOC
                // checkbox unchecked.
                dimmable = intent.getBooleanExtra("dimmable", false);
                id = intent.getStringExtra("id");
                roomID = intent.getStringExtra("roomId");
                roomName = intent.getStringExtra("roomName");
                slaveID = intent.getStringExtra("slaveId");
                type = intent.getStringExtra("type");
                isUserEdit = intent.getBooleanExtra("isUserEdit", false);
                dimType = intent.getStringExtra("dimType");
                stripType = intent.getStringExtra("appSubType");
                // A missing extra gives 0, which the RC branches below turn into a seek bar value
                // of 1.
                minDimValue = intent.getIntExtra("minDimValue", 0);
                maxDimValue = intent.getIntExtra("maxDimValue", 0);
                // hasExtra guards keep the field defaults (false or null) when the caller sends no
                // remote data.
                if (intent.hasExtra("isRemoteOperatedAppliance")) {
                    isRemoteOperatedAppliance = intent.getBooleanExtra("isRemoteOperatedAppliance", false);
                }
                if (intent.hasExtra("remoteIndex")) {
                    remoteIndex = intent.getStringExtra("remoteIndex");
                }
                if (intent.hasExtra("isAllowTosetRemote")) {
                    isAllowTosetRemote = intent.getBooleanExtra("isAllowTosetRemote", false);
                }

                // Must run after the extras are read; see the note on onCreate.
                getViews();
                // Only plain appliances can be linked to a remote.
                if (type == null) {
                    if (isAllowTosetRemote) {
                        remoteOperatedAppCb.setVisibility(View.VISIBLE);
                        remoteOperatedAppCb.setChecked(isRemoteOperatedAppliance);
                        if (remoteIndex != null) {
                            // get remote name
                            setRemoteNameFromIndex(remoteIndex);
                            setRemoteName(remoteIndex);
                            setRemoteTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        remoteOperatedAppCb.setVisibility(View.GONE);
                    }
                }
                // Attached after setChecked above, so the initial check does not fire the
                // listener. With no remoteIndex, setRemoteTV keeps its layout visibility.
                setRemoteToAppliance();

                if (isUserEdit) {
                    checkBox.setEnabled(false);
                    brandEt.setEnabled(false);
                    minDimSeekBar.setEnabled(false);
                    dimTypeSpinner.setEnabled(false);
                    minDimSeekBar.setVisibility(View.GONE);
                    dimTypeSpinner.setVisibility(View.GONE);
                }

                if (brand != null) {
                    brandEt.setText(brand);
                }

                // "Triac" selects spinner position 2, and null or "RC" selects position 1. Any
                // other stored value leaves the spinner as it was. The seek bar is clamped to each
                // type's minimum: a stored Triac value of 5 shows as 10, and a stored RC value of
                // 0 shows as 1.
                if (dimType != null && !dimType.equals("RC")) {
                    if (dimType.equals("Triac")) {
                        dimTypeSpinner.setSelection(2);
                        if (minDimValue < 10) {
                            minDimSeekBar.setProgress(10);
                        } else {
                            minDimSeekBar.setProgress(minDimValue);
                        }
                    }
                } else {
                    dimTypeSpinner.setSelection(1);
                    if (minDimValue == 0) {
                        minDimSeekBar.setProgress(1);
                    } else {
                        minDimSeekBar.setProgress(minDimValue);
                    }
                }
                // Curtain mode: the name field and the curtain-type spinner stay active and the id
                // can be edited, unless isUserEdit is set.
                if (type != null && type.equals("curtain")) {
                    getSupportActionBar().setTitle(" Curtain Setting  ");
                    checkBox.setVisibility(View.GONE);
                    idET.setEnabled(true);
                    appTypeSpinner.setHint("Select curtain type");
                    if (isUserEdit) {
                        idET.setEnabled(false);
                        appTypeSpinner.setEnabled(false);
                    }
                } else if (type != null && (type.equalsIgnoreCase("lock") || type.equals("Gate Controller"))) {
                    getSupportActionBar().setTitle(type + " Setting  ");
                    idET.setText("" + id);
                    idET.setVisibility(View.GONE);
                    lockEtTd.setText("" + id);
                    lockEtTd.setVisibility(View.VISIBLE);

                    // For locks the dimmable checkbox becomes a "With MOC" toggle, and
                    // updateLockData saves it as mocAvailable.
                    if (type.equalsIgnoreCase("lock")) {
                        checkBox.setText("With MOC");
                        checkBox.setChecked(dimmable);
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }
                    appTypeSpinner.setVisibility(View.GONE);
                    brandEt.setVisibility(View.GONE);
                }

                appNAmeEt.setText("" + appName);
                if (brand != null && !brand.equals("")) {
                    brandEt.setText("" + brand);
                } else {
                    brandEt.setHint("brand (Optional)");
                }
                // The spinner position is the stored type id plus one. For example, appTypeID "2"
                // selects position 3, and on save position 3 maps back to APPLIANCE_TYPE[2] with
                // applianceTypeId "2". A null appTypeID makes parseInt throw, which ends setup
                // through the outer catch.
                if (type == null)
                    appTypeSpinner.setSelection(Integer.parseInt(appTypeID) + 1);

                // CompoundButton only notifies listeners when the state actually changes, so
                // repeating the value set in getViews fires nothing.
                checkBox.setChecked(dimmable);
                // Curtains also select their stored type here. Locks and gate controllers skip
                // this because their spinner has no adapter and is hidden.
                if (type != null && !type.equalsIgnoreCase("lock") && !type.equals("Gate Controller")) {
                    appTypeSpinner.setSelection(Integer.parseInt(appTypeID) + 1);
                }

                idET.setText("" + id);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the remote record once. It shows its name, or its type if it has no name, and does
     * nothing when the id is null or RemoteRef returns no reference.
     */
    private void setRemoteNameFromIndex(String remoteId) {
        if (remoteId == null) {
            return;
        }

        DatabaseReference remoteRef = RemoteRef.getRemoteRefById(remoteId);
        if (remoteRef == null) {
            return;
        }

        showDialog();
        remoteRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The dialog is dismissed here whether or not the record exists. The cancel path
                // below dismisses it on error.
                dismissDialog();
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.hasChild(RemoteRef.remoteNameKey)) {
                        setRemoteName(dataSnapshot.child(RemoteRef.remoteNameKey).getValue(String.class));
                    } else if (dataSnapshot.hasChild(RemoteRef.remoteTypeKey)) {
                        setRemoteName(dataSnapshot.child(RemoteRef.remoteTypeKey).getValue(String.class));
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                dismissDialog();
            }
        });
    }

    /**
     * Checking the remote box reveals the "set remote" label, and tapping the label opens the
     * remote picker.
     */
    private void setRemoteToAppliance() {
        remoteOperatedAppCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setRemoteTV.setVisibility(View.VISIBLE);
                } else {
                    setRemoteTV.setVisibility(View.GONE);
                }
            }
        });
        setRemoteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityToSetRemote();
            }
        });
    }

    /**
     * The room id limits the picker to this room. The result comes back in onActivityResult under
     * the same request code.
     */
    private void startActivityToSetRemote() {
        Intent intent = new Intent(ApplianceEdit.this, SetRemoteToApplianceActivity.class);
        intent.putExtra("roomId", roomID);
        startActivityForResult(intent, Constant.REMOTE_SET_TO_APPLIANCE_STATUS);
    }

    /**
     * Binds the widgets and attaches every validation and visibility listener. Spinner adapters
     * depend on `type`, so the extras must already be loaded.
     */
    private void getViews() {
        try {
            appNAmeEt = (EditText) findViewById(R.id.txtItem);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            appNAmeEt.setTypeface(tf);
            appTypeSpinner = (MaterialSpinner) findViewById(R.id.appliance_type_spinner);
            remoteOperatedAppCb = findViewById(R.id.is_remote_operated_appliance_cb);
            setRemoteTV = findViewById(R.id.set_remote_tv);
            stripTypeSpinner = (MaterialSpinner) findViewById(R.id.strip_type_spinner);
            dimTypeSpinner = (MaterialSpinner) findViewById(R.id.dimming_type_spinner);
            dimMsgTv = (TextView) findViewById(R.id.dimming_msg_tv);
            minDimSeekBar = (DiscreteSeekBar) findViewById(R.id.dim_seekBar);
            brandEt = (EditText) findViewById(R.id.extra_et);
            lockEtTd = (EditText) findViewById(R.id.lockID);
            checkBox = (CheckBox) findViewById(R.id.dimmable_cb);
            updateBtn = (Button) findViewById(R.id.btnAdd);
            idET = (EditText) findViewById(R.id.applianceID);

            // Curtains and gate controllers get this watcher. Locks and plain appliances (type
            // null) get none.
            if (type != null && !type.equalsIgnoreCase("lock")) {
                idET.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Only a one-character id is checked. For a curtain with current id "3",
                        // typing "3" clears the error. Typing "4" sets an error if
                        // CurtainFragment.applianceIndex contains '4', and in user-edit mode any
                        // change from "3" is flagged.
                        if (s.length() > 0 && s.length() < 2 && !type.equalsIgnoreCase("lock")) {
                            if (type.equals("curtain") && (isUserEdit || CurtainFragment.applianceIndex.contains(s.charAt(0))) && !id.equals("" + s)) {
                                idET.setError("curtain id already available");
                            } else if (type != null && (type.equalsIgnoreCase("lock") && (isUserEdit || AddLockActivity.lockIndex.contains(Integer.parseInt("" + s))) && !id.equals("" + s))) {
                                idET.setError("lock id already available");
                            } else {
                                idET.setError(null);
                            }
                        } else if (type != null && !type.equalsIgnoreCase("lock")) {
                            if (type.equalsIgnoreCase("lock"))
                                idET.setError("lock id must be single digit");
                            else if (type.equalsIgnoreCase("curtain"))
                                idET.setError("curtain id must be single digit");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
            // Only plain appliances and curtains get a type list. For locks and gate controllers
            // the spinner gets no adapter and is hidden in onCreate.
            ArrayAdapter<String> adapter = null;
            if (type == null) {
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Constant.APPLIANCE_TYPE);
            } else if (type.equals("curtain")) {
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Constant.curtainType);
            }
            if (adapter != null) {
                adapter.setDropDownViewResource
                        (android.R.layout.simple_spinner_dropdown_item);
                appTypeSpinner.setAdapter(adapter);
            }
            appTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The listener treats position -1 as the hint (no choice made) and shows a
                    // prompt matching the mode.
                    if (arg2 == -1) {
                        if (type == null) {
                            appTypeSpinner.setError("select appliance type");
                        } else if (type.equals("curtain")) {
                            appTypeSpinner.setError("select curtain type");
                        }
                    } else {

                        // "Strip Light" swaps the dimming controls for the strip-type spinner.
                        // "Light" or "Fan" shows the dimmable checkbox, whose own listener decides
                        // whether the dimming controls appear. Any other type hides all of them.
                        if (appTypeSpinner.getSelectedItem() != null && appTypeSpinner.getSelectedItem().equals("Strip Light")) {
                            checkBox.setVisibility(View.GONE);
                            dimMsgTv.setVisibility(View.GONE);
                            dimTypeSpinner.setVisibility(View.GONE);
                            minDimSeekBar.setVisibility(View.GONE);
                            stripTypeSpinner.setVisibility(View.VISIBLE);
                        } else if (appTypeSpinner.getSelectedItem() != null && (appTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Light") || appTypeSpinner.getSelectedItem().toString().equalsIgnoreCase("Fan"))) {
                            stripTypeSpinner.setVisibility(View.GONE);
                            checkBox.setVisibility(View.VISIBLE);
                        } else {
                            stripTypeSpinner.setVisibility(View.GONE);
                            checkBox.setVisibility(View.GONE);
                            dimMsgTv.setVisibility(View.GONE);
                            dimTypeSpinner.setVisibility(View.GONE);
                            minDimSeekBar.setVisibility(View.GONE);
                        }
                        appTypeSpinner.setError(null);
                    }

                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // The strip-type choices come from the shared GlobalApplication instance.
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, GlobalApplication.getInstance().stripType);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            stripTypeSpinner.setAdapter(adapter1);
            stripTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (arg2 == -1) {
                        stripTypeSpinner.setError("select strip type");
                    } else {
                        stripTypeSpinner.setError(null);
                    }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // Maps the stored strip type to a position: "RGB" is 1, "WC" is 2 and "Single Strip"
            // is 3. Any other value leaves the selection as it was, and null or empty selects -1,
            // which shows the hint.
            if (stripType != null && !stripType.equalsIgnoreCase("")) {
                switch (stripType) {
                    case "RGB":
                        stripTypeSpinner.setSelection(1);
                        break;
                    case "WC":
                        stripTypeSpinner.setSelection(2);
                        break;
                    case "Single Strip":
                        stripTypeSpinner.setSelection(3);
                        break;
                }
            } else {
                stripTypeSpinner.setSelection(-1);
            }
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, GlobalApplication.getInstance().dimmingType);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dimTypeSpinner.setAdapter(adapter2);
            // Choosing RC sets the seek bar range to 1–5 and Triac to 10–99. Progress starts from
            // the stored minDimValue, raised to the range minimum, so a stored 0 gives 1 for RC
            // and a stored 40 gives 40 for Triac.
            dimTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    if (arg2 == -1) {
                        dimTypeSpinner.setError("select dim type");
                        dimTypeSpinner.setSelection(-1);

                    } else {
                        dimTypeSpinner.setError(null);
                        if (dimTypeSpinner.getSelectedItem().equals("RC")) {
                            minDimSeekBar.setMin(1);
                            if (minDimValue == 0) {
                                minDimSeekBar.setProgress(1);
                            } else {
                                minDimSeekBar.setProgress(minDimValue);
                            }
                            minDimSeekBar.setMax(5);
                        } else if (dimTypeSpinner.getSelectedItem().equals("Triac")) {
                            minDimSeekBar.setMin(10);
                            if (minDimValue < 10) {
                                minDimSeekBar.setProgress(10);
                            } else {
                                minDimSeekBar.setProgress(minDimValue);
                            }
                            minDimSeekBar.setMax(99);
                        }
                    }
                }

                // With nothing selected, the message and seek bar are hidden, but the dim type
                // spinner stays visible.
                public void onNothingSelected(AdapterView<?> arg0) {
                    dimMsgTv.setVisibility(View.GONE);
                    minDimSeekBar.setVisibility(View.GONE);
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Dimming controls appear only when the box is checked and `type` is null or
                    // not a lock. Every other case hides them. In user-edit mode they are hidden
                    // again right after being shown.
                    if (buttonView.isChecked() && (type == null || !type.equalsIgnoreCase("lock"))) {
                        dimMsgTv.setVisibility(View.VISIBLE);
                        minDimSeekBar.setVisibility(View.VISIBLE);
                        dimTypeSpinner.setVisibility(View.VISIBLE);
                        // Each time the box is checked, the seek bar resets to the stored minimum.
                        minDimSeekBar.setProgress(minDimValue);
                        if (isUserEdit) {
                            minDimSeekBar.setVisibility(View.GONE);
                            dimMsgTv.setVisibility(View.GONE);
                            dimTypeSpinner.setVisibility(View.GONE);
                        }
                    } else {
                        dimMsgTv.setVisibility(View.GONE);
                        minDimSeekBar.setVisibility(View.GONE);
                        dimTypeSpinner.setVisibility(View.GONE);
                    }
                }
            });
            appNAmeEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty text clears the error. An empty name gets a prompt for plain
                    // appliances, curtains and locks, but not for gate controllers.
                    if (s.length() > 0) {
                        appNAmeEt.setError(null);
                    } else {
                        if (type == null) {
                            appNAmeEt.setError("enter appliance name");
                        } else if (type.equals("curtain")) {
                            appNAmeEt.setError("enter curtain name");
                        } else if (type.equalsIgnoreCase("lock")) {
                            appNAmeEt.setError("enter lock name");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The checkbox listener is already attached, so this call fires it when dimmable is
            // true. That makes the dimming control visibility match the stored flag. Gate
            // controllers skip it because their checkbox is hidden.
            if (type != null && !type.equals("Gate Controller")) {
                checkBox.setChecked(dimmable);
            }
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Locks and gate controllers save only when the name and id fields carry
                        // no error. Otherwise control falls to the branch below, which does
                        // nothing for them because they are neither null-typed nor curtains.
                        if (type != null && (type.equalsIgnoreCase("lock") || type.equals("Gate Controller")) && appNAmeEt.getError() == null && idET.getError() == null) {
                            updateLockData();
                        } else {

                            if (appNAmeEt.getText() == null || appNAmeEt.getText().toString().equals("")) {
                                if (type == null) {
                                    appNAmeEt.setError("enter appliance name");
                                } else if (type.equals("curtain")) {
                                    appNAmeEt.setError("enter curtain name");
                                }
                            } else if (appTypeSpinner.getSelectedItemPosition() == -1) {
                                if (type == null) {
                                    appTypeSpinner.setError("select appliance type");
                                } else if (type.equals("curtain")) {
                                    appTypeSpinner.setError("select curtain type");
                                }
                            } else if (appNAmeEt.getText() != null && !appNAmeEt.getText().toString().equals("") && appTypeSpinner.getSelectedItemPosition() != 0) {
                                if (type == null) {
                                    // A plain appliance with the remote box checked needs a remote
                                    // picked during this visit, or one already linked, before it can save.
                                    if (remoteOperatedAppCb.isChecked() && remoteDetails == null && remoteIndex == null) {
                                        Toast.makeText(context, "Please select remote", Toast.LENGTH_SHORT).show();
                                    } else {
                                        updateApplianceData(v);
                                    }
                                } else if (type.equals("curtain") && idET.getError() == null) {
                                    updateCurtainData(v);
                                }
                            }
                        }
                    } catch (ArrayIndexOutOfBoundsException ar) {

                    }
                }
            });
        } catch (Exception ex) {
            // Any failure while binding views shows its message in a toast, and the rest of
            // getViews is skipped.
            Toast.makeText(this, "Exception :" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes under Locks/<uid>/lockDetails/<id>. The name is written only if it changed, and the
     * MOC flag is always written. finish runs as soon as the writes are queued, without waiting
     * for them to complete.
     */
    private void updateLockData() {
        try {
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            final DatabaseReference lockRef = GlobalApplication.firebaseRef.child("Locks").child(uid).child("lockDetails");
            if (!appName.equals("" + appNAmeEt.getText().toString())) {
                lockRef.child("" + id).child("lockName").setValue("" + appNAmeEt.getText().toString());
            }

            lockRef.child("" + id).child("mocAvailable").setValue(checkBox.isChecked());
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * Writes the edited appliance to two places. One is the room copy under
     * rooms/<uid>/roomdetails/<roomID>/<slaveID>/appliance/<id>, written only when slaveID is set.
     * The other is the ApplianceDetails record, always written. It then renames the appliance
     * inside this room's mode records.
     */
    private void updateApplianceData(View view) {

        try {
            // This check also lets the save go ahead when a remote was already linked (remoteIndex
            // set) and no new one was picked.
            if (remoteOperatedAppCb.isChecked() && remoteDetails == null && remoteIndex == null) {
                Toast.makeText(context, "Select Remote", Toast.LENGTH_SHORT).show();
                return;
            }
            String appName = "" + appNAmeEt.getText();
            // Spinner positions are offset by one from APPLIANCE_TYPE, as set up in onCreate.
            String applianceType = Constant.APPLIANCE_TYPE[appTypeSpinner.getSelectedItemPosition() - 1];
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

            final DatabaseReference roomref = GlobalApplication.firebaseRef.child("rooms").child("" + uid)
                    .child("roomdetails").child("" + roomID).child("" + slaveID)
                    .child("appliance").child("" + id);

            if (slaveID != null) {
                roomref.child("applianceName").setValue(appName);
                roomref.child("applianceType").setValue("" + applianceType);
                roomref.child("applianceTypeId").setValue("" + (appTypeSpinner.getSelectedItemPosition() - 1));
                roomref.child("dimmable").setValue(checkBox.isChecked());
                updateRemoteIndexAgainstAppliances(roomref);
            }
            final DatabaseReference applianceDetailsRef;
            // When there is no slaveID, the key is "<hardwareId>_<id>" if a hardwareId extra
            // exists. Otherwise it is roomID, slaveID and id joined together: roomID "r1", slaveID
            // "s2" and id "3" give "r1s23".
            if (slaveID == null && getIntent().getStringExtra("hardwareId") != null) {
                applianceDetailsRef = GlobalApplication.firebaseRef.child("ApplianceDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(getIntent().getStringExtra("hardwareId") + "_" + id);
            } else {
                applianceDetailsRef = GlobalApplication.firebaseRef.child("ApplianceDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(roomID + slaveID + id);
            }

            applianceDetailsRef.child("applianceName").setValue(appName);
            applianceDetailsRef.child("applianceType").setValue("" + applianceType);
            applianceDetailsRef.child("applianceTypeId").setValue("" + (appTypeSpinner.getSelectedItemPosition() - 1));
            applianceDetailsRef.child("dimmable").setValue(checkBox.isChecked());

            // The strip type is written only for strip lights. It also needs a chosen type
            // (position 0 is the hint), and is skipped when the choice matches the stored value.
            if (applianceType != null && applianceType.equals("Strip Light")) {
                if (stripTypeSpinner.getSelectedItemPosition() > 0 && (stripType == null || !stripType.equals(stripTypeSpinner.getSelectedItem()))) {
                    applianceDetailsRef.child("stripType").setValue(stripTypeSpinner.getSelectedItem());
                    if (slaveID != null) {
                        roomref.child("stripType").setValue(stripTypeSpinner.getSelectedItem());
                    }
                }
            }
            // The brand is written even when empty, so clearing the field stores "".
            if (brandEt.getText() != null) {
                if (slaveID != null) {
                    roomref.child("brand").setValue("" + brandEt.getText().toString());
                }
                applianceDetailsRef.child("brand").setValue("" + brandEt.getText().toString());
            }

            // Dimming fields are saved only when the appliance is dimmable and a dim type is
            // chosen. maxDimming is fixed by type, 5 for RC and 99 for Triac, while minDimming
            // comes from the seek bar.
            if (checkBox.isChecked() && dimTypeSpinner.getSelectedItemPosition() != -1) {
                if (slaveID != null) {
                    roomref.child("dimType").setValue("" + dimTypeSpinner.getSelectedItem());
                    roomref.child("minDimming").setValue(minDimSeekBar.getProgress());
                }

                if (dimTypeSpinner.getSelectedItem().toString().equals("RC")) {
                    maxDimValue = 5;
                } else if (dimTypeSpinner.getSelectedItem().toString().equals("Triac")) {
                    maxDimValue = 99;
                }
                if (slaveID != null) {
                    roomref.child("maxDimming").setValue(maxDimValue);
                }
                applianceDetailsRef.child("maxDimming").setValue(maxDimValue);
                applianceDetailsRef.child("dimType").setValue("" + dimTypeSpinner.getSelectedItem());
                applianceDetailsRef.child("minDimming").setValue(minDimSeekBar.getProgress());
            }

            // The room copy got its remote fields at the earlier call, made only when slaveID is
            // set. This call always updates the ApplianceDetails record.
            updateRemoteIndexAgainstAppliances(applianceDetailsRef);

            String appliName = getIntent().getStringExtra("appName");

            // The rename runs only when the name changed and the type is not "Strip Light". Mode
            // records for this room are queried by roomId. In each applianceDetails string that
            // contains the old name, every comma entry that is that name is replaced, for example
            // "Lamp" becomes "Desk Lamp" while "Desk Lamp" stays.
            if ((appliName != null && !appliName.equals(appName)) && applianceType != null && !applianceType.equals("Strip Light")) {
                // query for appliances name change in other mode
                GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("modeDetails")
                        .orderByChild("roomId").equalTo("" + roomID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot modeSnapshot : dataSnapshot.getChildren()) {
                                if (modeSnapshot != null && modeSnapshot.exists()) {
                                    String applianceDetails = modeSnapshot.child("applianceDetails").getValue(String.class);
                                    if (applianceDetails != null && applianceDetails.contains(appliName)) {
                                        String updateApplianceDetails = applianceDetails.replaceAll("(^|,)" + Pattern.quote(appliName) + "(?=,|$)", "$1" + Matcher.quoteReplacement(appName));
                                        GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .child("modeDetails").child("" + modeSnapshot.getKey())
                                                .child("applianceDetails").setValue(updateApplianceDetails);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
            // finish runs right after the writes and the query are issued. The mode callback may
            // still run after the screen has closed.
            finish();
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Compares the linked state from before editing with the checkbox. A link that is removed
     * clears both fields. A new link sets remoteOperatedAppliance, and the remote id is written if
     * one was picked. A link that is kept rewrites remoteIndex only if a different remote was
     * picked. When there was no link before and the box is unchecked, nothing is written.
     */
    private void updateRemoteIndexAgainstAppliances(DatabaseReference ref) {
        if (ref == null) {
            return;
        }
        DatabaseReference isRemoteOperatedRef = ref.child("remoteOperatedAppliance");
        DatabaseReference remoteIndexRef = ref.child("remoteIndex");

        boolean isLinkUnchanged = isRemoteOperatedAppliance == remoteOperatedAppCb.isChecked();
        if (!isLinkUnchanged && !remoteOperatedAppCb.isChecked()) {
            // user remove remote from appliance
            isRemoteOperatedRef.removeValue();
            remoteIndexRef.removeValue();
            return;
        }

        if (!isLinkUnchanged && remoteOperatedAppCb.isChecked()) {
            isRemoteOperatedRef.setValue(remoteOperatedAppCb.isChecked());
        }

        if (remoteOperatedAppCb.isChecked()) {
            if (remoteIndex == null && remoteDetails != null) {
                remoteIndexRef.setValue(remoteDetails.getIds());
            } else if (remoteDetails != null && remoteIndex != null && !remoteDetails.getIds().equals(remoteIndex)) {
                // user selected other remote
                remoteIndexRef.setValue(remoteDetails.getIds());
            }
        }
    }

    /**
     * If the id is unchanged, the curtain's name and type are updated in place under
     * MqttCurtain/<uid>/curtainDetails. If the id changed, a full record is written under the new
     * id and the old one is removed. Either way, this room's mode records are then updated to
     * match.
     */
    private void updateCurtainData(View view) {
        try {
            if (idET.getText().toString().equals("" + id)) {
                GlobalApplication.firebaseRef.child("MqttCurtain").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("curtainDetails").child("" + idET.getText().toString()).child("curtainName").setValue(appNAmeEt.getText().toString());
                GlobalApplication.firebaseRef.child("MqttCurtain").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("curtainDetails").child("" + idET.getText().toString()).child("curtainType").setValue(appTypeSpinner.getSelectedItem());
                // Here appTypeID indexes curtainType directly, unlike spinner positions, which are
                // offset by one. Mode records are touched only when the name or the type changed.
                if (!appNAmeEt.getText().toString().equals(appName) || !appTypeSpinner.getSelectedItem().equals("" + Constant.curtainType[Integer.parseInt(appTypeID)])) {
                    GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("modeDetails")
                            .orderByChild("roomId").equalTo("" + roomID).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists()) {

                                for (DataSnapshot modeSnapshot : dataSnapshot.getChildren()) {
                                    if (modeSnapshot != null && modeSnapshot.exists()) {
                                        String applianceDetails = modeSnapshot.child("applianceDetails").getValue(String.class);
                                        if (applianceDetails != null && applianceDetails.contains(appName)) {
                                            String updateApplianceDetails = applianceDetails.replaceAll("(^|,)" + Pattern.quote(appName) + "(?= Curtain at|,|$)", "$1" + Matcher.quoteReplacement(appNAmeEt.getText().toString()));
                                            GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                    .child("modeDetails").child("" + modeSnapshot.getKey())
                                                    .child("applianceDetails").setValue(updateApplianceDetails);
                                        }
                                        // When the curtain type changed, the first command
                                        // starting with "M" plus the id has its third character
                                        // swapped: '0' and '2' trade places, as do '1' and '5'.
                                        // For example, with id "3", "M30" becomes "M32". Other
                                        // characters are left alone, and only that first match in
                                        // each mode is changed.
                                        if (!appTypeSpinner.getSelectedItem().equals("" + Constant.curtainType[Integer.parseInt(appTypeID)])) {
                                            ArrayList<String> moodONIRCommand = (ArrayList<String>) modeSnapshot.child("moodONIRCommand").getValue();
                                            if (moodONIRCommand != null) {
                                                for (int i = 0; i < moodONIRCommand.size(); i++) {
                                                    if (moodONIRCommand.get(i).startsWith("M" + id)) {
                                                        final char chars[] = moodONIRCommand.get(i).toCharArray();

                                                        if (!appTypeSpinner.getSelectedItem().equals("" + Constant.curtainType[Integer.parseInt(appTypeID)])) {
                                                            if (chars[2] == '0') {
                                                                chars[2] = '2';
                                                            } else if (chars[2] == '5') {
                                                                chars[2] = '1';
                                                            } else if (chars[2] == '1') {
                                                                chars[2] = '5';
                                                            } else if (chars[2] == '2') {
                                                                chars[2] = '0';
                                                            }
                                                        }
                                                        moodONIRCommand.set(i, new String(chars));
                                                        break;
                                                    }
                                                }

                                                // The whole list is written back, even if no command
                                                // matched.
                                                GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                        .child("modeDetails").child("" + modeSnapshot.getKey())
                                                        .child("moodONIRCommand").setValue(moodONIRCommand);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            } else {
                // A new id starts as a fresh record with level 0 and toggle 0, carrying the room
                // name and room id.
                Map<String, Object> curtainsmap = new HashMap<>();
                curtainsmap.put("curtainId", idET.getText().toString());
                curtainsmap.put("curtainType", appTypeSpinner.getSelectedItem());
                curtainsmap.put("curtainLevel", 0);
                curtainsmap.put("curtainName", appNAmeEt.getText().toString());
                curtainsmap.put("curtainRoomName", "" + roomName);
                curtainsmap.put("roomId", "" + roomID);
                curtainsmap.put("toggle", 0);
                GlobalApplication.firebaseRef.child("MqttCurtain").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("curtainDetails").child("" + idET.getText().toString()).setValue(curtainsmap);
                GlobalApplication.firebaseRef.child("MqttCurtain").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("curtainDetails").child("" + id).removeValue();
                GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("modeDetails")
                        .orderByChild("roomId").equalTo("" + roomID).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {

                            for (DataSnapshot modeSnapshot : dataSnapshot.getChildren()) {
                                if (modeSnapshot != null && modeSnapshot.exists()) {
                                    String applianceDetails = modeSnapshot.child("applianceDetails").getValue(String.class);
                                    if (applianceDetails != null && applianceDetails.contains(appName)) {
                                        String updateApplianceDetails = applianceDetails.replaceAll("(^|,)" + Pattern.quote(appName) + "(?= Curtain at|,|$)", "$1" + Matcher.quoteReplacement(appNAmeEt.getText().toString()));
                                        GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                .child("modeDetails").child("" + modeSnapshot.getKey())
                                                .child("applianceDetails").setValue(updateApplianceDetails);
                                        ArrayList<String> moodONIRCommand = (ArrayList<String>) modeSnapshot.child("moodONIRCommand").getValue();
                                        if (moodONIRCommand != null) {
                                            for (int i = 0; i < moodONIRCommand.size(); i++) {
                                                if (moodONIRCommand.get(i).startsWith("M" + id)) {
                                                    final char chars[] = moodONIRCommand.get(i).toCharArray();
                                                    // After an id change, the second character of the
                                                    // matching command becomes the new id: with old id
                                                    // "3" and new id "5", "M30" becomes "M50". The type
                                                    // swap then applies if the type also changed.
                                                    chars[1] = idET.getText().toString().charAt(0);
                                                    if (!appTypeSpinner.getSelectedItem().equals("" + Constant.curtainType[Integer.parseInt(appTypeID)])) {
                                                        if (chars[2] == '0') {
                                                            chars[2] = '2';
                                                        } else if (chars[2] == '5') {
                                                            chars[2] = '1';
                                                        } else if (chars[2] == '1') {
                                                            chars[2] = '5';
                                                        } else if (chars[2] == '2') {
                                                            chars[2] = '0';
                                                        }
                                                    }
                                                    moodONIRCommand.set(i, new String(chars));
                                                    break;
                                                }
                                            }

                                            GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                    .child("modeDetails").child("" + modeSnapshot.getKey())
                                                    .child("moodONIRCommand").setValue(moodONIRCommand);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }
            // Like the appliance path, this finishes before the asynchronous mode query has
            // returned.
            finish();
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts like Back. Every menu item is reported as handled.
                onBackPressed();
                break;
        }
        return true;
    }

    private void setRemoteName(String remoteName) {
        if (remoteName == null) {
            return;
        }
        setRemoteTV.setText("Remote : " + remoteName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REMOTE_SET_TO_APPLIANCE_STATUS) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(context, "remote not selected", Toast.LENGTH_SHORT).show();
            } else {
                if (data != null && data.hasExtra("remoteDetails")) {
                    // The picked remote is stored even when it has neither name nor type. In that
                    // case only the label update is skipped.
                    remoteDetails = (RemoteDetails) data.getSerializableExtra("remoteDetails");
                    String remoteName = getRemoteName(remoteDetails);
                    if (remoteName == null) {
                        return;
                    }
                    setRemoteName(remoteName);
                }
            }
        }
    }

    /**
     * Returns the remote's name, or its type if it has no name, or null if it has neither.
     */
    private String getRemoteName(RemoteDetails remoteDetails) {
        if (remoteDetails == null) {
            return null;
        }
        if (remoteDetails.getRemoteName() != null) {
            return remoteDetails.getRemoteName();
        } else if (remoteDetails.getRemoteType() != null) {
            return remoteDetails.getRemoteType();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and released so that later network callbacks, whose helpers
        // check for null, leave it alone.
        super.onDestroy();
        dismissDialog();
        dialog = null;
    }
}
