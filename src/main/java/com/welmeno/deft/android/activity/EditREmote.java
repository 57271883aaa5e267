/*
 * Lets the signed-in user edit one stored IR remote passed in through the launching intent.
 * onCreate fills the name, brand and new-IR fields and the three spinners from that RemoteDetails,
 * wires live validation, and the add button writes the edited record back to Firebase. The spinner
 * and text listeners set error text that the click handler later reads to decide whether to save,
 * and the IR ID listener stores the chosen IR id in irID, which the remote ID duplicate check then
 * uses. After a successful write that changed the IR id, remote id or type, the old key entry is
 * removed and, for new-UI remotes, keys are added again through IRFragment.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.fragment.IRFragment;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditREmote extends AppCompatActivity {

    /**
     * IR id last chosen in the IR ID spinner, kept as text; set to empty when the listener sees
     * position -1, and put in front of the remote id to form the combined key checked for
     * duplicates.
     */
    private String irID;
    private Button addBtn;
    private Context context;
    private EditText remoteNameET, brandEt;
    private CheckBox checkBox;
    /**
     * Blocking progress dialog shown while a save runs; touch and back cannot cancel it, so every
     * exit path of the click handler and of the write callback dismisses it itself.
     */
    private SimpleArcDialog dialog;
    private MaterialSpinner remoteIdSpinner, irIdSpinner;
    private MaterialSpinner remoteTypeSpinner;
    private RelativeLayout addApplianceRL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_remote);
        context = this;
        dialog = new SimpleArcDialog(context);
        ArcConfiguration config = new ArcConfiguration(context);
        config.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        config.setText("Please wait...");
        config.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(config);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.setText(CommonMethods.convertToFirstCapital("Edit Remote "));
        setSupportActionBar(toolbar);
        // The separate save text in the toolbar is hidden, leaving the add button as the only way
        // to save from this screen.
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        // setSupportActionBar was called just above, so the action bar exists here for the
        // up-arrow setup.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must run before the lines below, which use the view fields it assigns.
        getViews();
        // The activity requires a RemoteDetails under the "remoteObject" extra; it is used without
        // a null check, and the original values are kept for comparison after saving.
        RemoteDetails editedRemote = (RemoteDetails) getIntent().getSerializableExtra("remoteObject");
        remoteNameET.setText("" + editedRemote.getRemoteName());
        checkBox.setChecked(editedRemote.isNewIR());
        brandEt.setText("" + editedRemote.getBrand());
        ArrayAdapter<String> remoteTypeArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, IRFragment.remoteType);
        remoteTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remoteTypeSpinner.setAdapter(remoteTypeArrayAdapter);
        // getIndex returns one past the matching position, e.g. with types {"TV","AC"} and a
        // stored type "AC" the match is at 1 and 2 is passed; a type not in the list yields the
        // array length plus one, here 3.
        remoteTypeSpinner.setSelection(getIndex(IRFragment.remoteType, editedRemote.getRemoteType()));
        remoteTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 is treated as no real choice; the error text set here is what the
                // click handler checks before saving.
                if (position == -1) {
                    remoteTypeSpinner.setError("select remote type");
                } else {
                    remoteTypeSpinner.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, IRFragment.IRID);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        irIdSpinner.setAdapter(arrayAdapter);
        irIdSpinner.setSelection(getIndex(IRFragment.IRID, editedRemote.getIRId()));
        irIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == -1) {
                    irID = "";
                    irIdSpinner.setError("select IR ID");
                } else {
                    // Remembered for the remote ID check, so that check uses whichever IR id was
                    // chosen most recently.
                    irID = "" + IRFragment.IRID[position];
                    irIdSpinner.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                irIdSpinner.setError("select IR ID");
            }
        });
        final ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, IRFragment.REMOTEID);
        arrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remoteIdSpinner.setAdapter(arrayAdapter1);
        remoteIdSpinner.setSelection(getIndex(IRFragment.REMOTEID, editedRemote.getRemoteId()));
        remoteIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == -1) {
                    remoteIdSpinner.setError("select remote ID");
                } else if (IRFragment.remoteID.contains(irID + IRFragment.REMOTEID[position]) && !(irID + IRFragment.REMOTEID[position]).equals(editedRemote.getIRId() + editedRemote.getRemoteId())) {
                    remoteIdSpinner.setError("remote id " + IRFragment.REMOTEID[position] + " already used with IR id " + irID);
                } else {
                    remoteIdSpinner.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                remoteIdSpinner.setError("select remote ID");
            }
        });
        remoteNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the error as soon as any text is present, so an empty name stays flagged
                // while typing.
                if (s.length() > 0) {
                    remoteNameET.setError(null);
                } else {
                    remoteNameET.setError("enter remote name");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog is shown before validation, so each failing branch below must
                    // dismiss it again.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                    if (remoteNameET.getText() == null || remoteNameET.getText().toString().equals("")) {
                        remoteNameET.setError("enter remote name");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (remoteTypeSpinner.getSelectedItemPosition() == -1 || irIdSpinner.getSelectedItemPosition() == -1 || remoteIdSpinner.getSelectedItemPosition() == -1) {
                        // A spinner still at position -1 blocks the save; only the dialog is
                        // closed, relying on any error the listeners have already shown.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        // The error states set by the listeners act as the final gate, so a
                        // duplicate remote id or missing choice stops the save here.
                        if (remoteNameET.getText() != null && !remoteNameET.getText().toString().equals("") && remoteIdSpinner.getError() == null && irIdSpinner.getError() == null && remoteTypeSpinner.getError() == null) {
                            final String remoteName = remoteNameET.getText().toString();
                            // Ids is copied from the original so the write lands on the same
                            // record node instead of creating a new one.
                            Map<String, Object> appliance = new HashMap<String, Object>();
                            appliance.put("Ids", editedRemote.getIds());
                            appliance.put("IRId", irIdSpinner.getSelectedItem());
                            appliance.put("remoteId", remoteIdSpinner.getSelectedItem());
                            appliance.put("brand", brandEt.getText().toString());
                            appliance.put("remoteName", remoteName);
                            appliance.put("roomName", "" + editedRemote.getRoomName());
                            appliance.put("roomId", "" + editedRemote.getRoomId());
                            appliance.put("remoteType", remoteTypeSpinner.getSelectedItem());
                            appliance.put("newIR", checkBox.isChecked());
                            // newUI is written only when the original was true, so a false value
                            // leaves the key out of the record.
                            if (editedRemote.isNewUI()) {
                                appliance.put("newUI", editedRemote.isNewUI());
                            }
                            if (brandEt.getText() != null) {
                                appliance.put("brand", "" + brandEt.getText().toString());
                            }
                            // Writes to remote/<uid>/<Ids>; setValue replaces the whole node, so
                            // every field meant to survive must be in the map, and a signed-in
                            // user is required for getUid.
                            GlobalApplication.firebaseRef.child("remote").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + editedRemote.getIds()).setValue(appliance).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // On failure the activity stays open with the user's edits,
                                    // and the task's message is shown if there is one.
                                    if (!task.isSuccessful()) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(context, task.getException() != null ? "" + task.getException().getMessage() : "Unable to save remote", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // finish only schedules the activity to close; the rest of
                                    // this callback still runs and uses context and the spinners.
                                    finish();
                                    try {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        // Compares the new spinner values against the original
                                        // object, so key cleanup runs only when IR id, remote id
                                        // or type actually changed.
                                        if (!editedRemote.getRemoteId().equals(remoteIdSpinner.getSelectedItem())
                                                || !editedRemote.getIRId().equals(irIdSpinner.getSelectedItem())
                                                || !remoteTypeSpinner.getSelectedItem().equals(editedRemote.getRemoteType())) {
                                            // Removes the old entry under remoteKey1 using the
                                            // original IR id and remote id, since the pair that
                                            // addressed it is no longer the remote's.
                                            GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + editedRemote.getIRId()).child("" + editedRemote.getRemoteId()).removeValue();
                                            if (editedRemote.isNewUI()) {
                                                // New-UI remotes get their keys added again from the
                                                // just-saved map, which holds the new IR id, remote
                                                // id and type.
                                                IRFragment.addREmoteKeys(context, appliance);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any failure during cleanup is only reported; the record
                                        // itself was already saved.
                                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    // Any out-of-range index thrown while validating or building the record ends
                    // up here, closing the dialog and asking for a selection.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();

                }
            }

        });

    }

    /**
     * Assigns all view fields from the layout; if a lookup throws, a toast is shown and the fields
     * after it stay null.
     */
    private void getViews() {
        try {
            addApplianceRL = findViewById(R.id.appliance_list_rl);
            remoteNameET = findViewById(R.id.txtItem);
            irIdSpinner = findViewById(R.id.ir_id_spinner);
            remoteIdSpinner = findViewById(R.id.remote_id_spinner);
            remoteTypeSpinner = findViewById(R.id.remote_type_spinner);
            checkBox = findViewById(R.id.is_new_cb);
            brandEt = findViewById(R.id.extra_et);
            addBtn = findViewById(R.id.btnAdd);
        } catch (Exception e) {
            Toast.makeText(this, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Returns the position after the matching entry, or after the last entry when nothing matches.
    private int getIndex(ArrayList<String> arr, String val) {
        boolean selected = false;
        int i = 0;
        for (i = 0; i < arr.size(); i++) {
            if (arr.get(i).equals(val)) {
                selected = true;
                break;
            }
        }
        if (selected) {
            return i + 1;
        } else {
            return i + 1;
        }
    }

    // Returns the position after the matching entry, or after the last entry when nothing matches.
    private int getIndex(String[] arr, String val) {
        boolean selected = false;
        int i = 0;
        for (i = 0; i < arr.length; i++) {
            if (arr[i].equals(val)) {
                selected = true;
                break;
            }
        }
        if (selected) {
            return i + 1;
        } else {
            return i + 1;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar up arrow goes through the same path as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Every other menu item is also reported as handled, without any action.
        return true;
    }
}
