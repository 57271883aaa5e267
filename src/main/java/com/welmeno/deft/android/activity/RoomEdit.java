/*
 * Creates or edits one room record for the signed-in Firebase user. onCreate sets up the toolbar
 * and the progress dialog, then calls getView to bind the widgets and listeners. It then reads the
 * intent extras to choose add or update mode and to prefill the form. The Add/Update button checks
 * the name and type and writes the room under two per-user paths keyed by roomId. It then either
 * opens RoomSetting (add) or calls updateRoomName (update), which copies the new name into linked
 * records that carry the same roomId.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

public class RoomEdit extends AppCompatActivity {
    private EditText roomNameEt;
    private EditText roomIdEt;
    private Button addBtn;
    private MaterialSpinner materialSpinner;
    private String roomName;
    /**
     * Read from the roomId extra in both modes. It is the child key of both saved room records and
     * the value each updateRoomName query matches against.
     */
    private String roomId;
    private String TAG = RoomEdit.class.getSimpleName();
    /**
     * Set from the isUpdate extra in onCreate; false means a new room. It decides whether a save
     * ends in RoomSetting or in updateRoomName.
     */
    private boolean isUpdate = false;
    private String roomType;
    private Context context;
    /**
     * One progress dialog shared by the click handler and updateRoomName. Every dismiss call
     * checks isShowing first, so a second dismiss is skipped.
     */
    private SimpleArcDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_edit);
        // Any exception during setup is shown as a toast. The activity stays open with whatever
        // part of the form was already set up.
        try {
            Toolbar toolbar;
            TextView titleTv;
            context = this;
            dialog = new SimpleArcDialog(context);
            ArcConfiguration configuration = new ArcConfiguration(context);
            configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
            configuration.setText("Please wait...");
            configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
            dialog.setConfiguration(configuration);
            // The user can cancel the wait dialog by tapping outside it or pressing back.
            // Cancelling only hides the dialog and does not stop a save that is in progress.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            toolbar = findViewById(R.id.toolbar);
            titleTv = findViewById(R.id.title_tv);
            titleTv.setText(CommonMethods.convertToFirstCapital("Room Setting "));
            setSupportActionBar(toolbar);
            // Saving is done only through the button wired in getView, so the toolbar's save text
            // is hidden.
            findViewById(R.id.save_tv).setVisibility(View.GONE);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable d = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(d);
            // getView must run before the extras are applied, because it assigns the EditText,
            // button and spinner fields used just below.
            getView();
            isUpdate = getIntent().getBooleanExtra("isUpdate", false);
            roomId = getIntent().getStringExtra("roomId");
            roomIdEt.setText("" + roomId);
            if (isUpdate) {
                roomName = getIntent().getStringExtra("roomName");
                roomType = getIntent().getStringExtra("roomType");

                roomNameEt.setText("" + roomName);
                // Searches ROOM_TYPE for the stored roomType and stops at the first equal entry.
                // If no entry matches, pos stays 0.
                int pos = 0;
                for (int i = 0; i < GlobalApplication.ROOM_TYPE.length; i++) {
                    if (roomType.equals(GlobalApplication.ROOM_TYPE[i])) {
                        pos = i;
                        break;
                    }
                }
                // The found index is shifted by one before selection, in line with the save check
                // that refuses position 0. For example, a type stored at ROOM_TYPE[2] selects
                // position 3, and an unmatched type selects position 1.
                pos = pos + 1;
                materialSpinner.setSelection(pos);

                addBtn.setText("Update Room");
            } else {
                addBtn.setText("Add Room");
            }
        } catch (Exception e) {
            Toast.makeText(this, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds the form widgets to fields, fills the spinner from GlobalApplication.ROOM_TYPE, and
     * attaches the live validation listeners and the save handler. roomId has not been read yet
     * when onCreate calls this, so the text set here is replaced once onCreate reads the extra.
     */
    private void getView() {
        roomNameEt = (EditText) findViewById(R.id.txtItem);
        roomIdEt = (EditText) findViewById(R.id.txtItem1);
        addBtn = (Button) findViewById(R.id.btnAdd);
        materialSpinner = findViewById(R.id.appliance_type_spinner);

        roomIdEt.setText("" + roomId);

        ArrayAdapter aa = new ArrayAdapter(this, android.R.layout.simple_spinner_item, GlobalApplication.ROOM_TYPE);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        materialSpinner.setAdapter(aa);
        materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 is treated as no choice and flagged; any other position clears the
                // spinner error.
                if (position == -1) {
                    materialSpinner.setError("select room type");
                } else {
                    materialSpinner.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        roomNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears the name error as soon as the field has text and shows it again if the
                // field is emptied.
                if (s.length() > 0) {
                    roomNameEt.setError(null);
                } else {
                    roomNameEt.setError("enter appliance name");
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
                    // The dialog is shown before validation, so each rejecting branch below has to
                    // dismiss it again.
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                    // An empty name is rejected first; the spinner is checked only once a name is
                    // present.
                    if (roomNameEt.getText() == null || roomNameEt.getText().toString().equals("")) {
                        roomNameEt.setError("enter room name");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (materialSpinner.getSelectedItemPosition() == -1) {
                        materialSpinner.setError("select room type");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else if (roomNameEt.getText() != null && !roomNameEt.getText().toString().equals("") && materialSpinner.getSelectedItemPosition() != 0) {
                        // The room is written field by field to rooms/<uid>/roomdetails/<roomId>.
                        // Each setValue is a separate write, and the code does not wait for any of
                        // them to complete.
                        DatabaseReference rootDb = GlobalApplication.firebaseRef.child("rooms").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("roomdetails").child("" + roomId);

                        rootDb.child("roomId").setValue(roomId);
                        rootDb.child("roomName").setValue("" + roomNameEt.getText().toString());
                        rootDb.child("roomType").setValue("" + materialSpinner.getSelectedItem());
                        rootDb.child("lastActive").setValue(System.currentTimeMillis());

                        // Taken before the branch so updateRoomName receives the name as it was
                        // typed at the moment of saving.
                        String newRoomName = "" + roomNameEt.getText().toString();
                        // A second copy with the same id, name and type goes to
                        // roomDetails/<uid>/<roomId>, without the lastActive timestamp.
                        DatabaseReference roomDetailDb = GlobalApplication.firebaseRef.child("roomDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + roomId);

                        roomDetailDb.child("roomId").setValue(roomId);
                        roomDetailDb.child("roomName").setValue("" + roomNameEt.getText().toString());
                        roomDetailDb.child("roomType").setValue("" + materialSpinner.getSelectedItem());
                        if (isUpdate) {

                            // In update mode the dialog stays up here. updateRoomName dismisses it
                            // and finishes the activity when its scheduler query answers.
                            updateRoomName(roomId, newRoomName);
                        } else {

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // In add mode, the new room's name and id are handed to RoomSetting.
                            // This screen is then finished so back does not return to the filled
                            // form.
                            Intent intent = new Intent(context, RoomSetting.class);
                            intent.putExtra("roomName", "" + roomNameEt.getText().toString());
                            intent.putExtra("roomId", "" + roomId);
                            startActivity(intent);
                            finish();

                        }
                        v.setVisibility(View.VISIBLE);
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }


                } catch (ArrayIndexOutOfBoundsException e) {
                    // An out-of-range index while saving is reported as a missing room type, and
                    // the dialog is closed.
                    Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Copies the new room name into each record whose roomId matches under the user's
     * ApplianceDetails, MqttCurtain/curtainDetails, mode/modeDetails, mqttSensorDetails, remote
     * and mqttSchedularRoomDetails trees. The first five trees are each read once with
     * orderByChild("roomId").equalTo(roomId), and every match is updated by key. All six reads are
     * started together, and only the scheduler read's callbacks dismiss the dialog and finish the
     * activity.
     */
    private void updateRoomName(String roomId, final String roomName) {
        try {
            GlobalApplication.firebaseRef.child("ApplianceDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("roomId").equalTo("" + roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot != null && snapshot.exists()) {
                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                            if (snapshot1 != null && snapshot1.exists()) {
                                // This tree takes the name from the EditText rather than the
                                // roomName parameter. Both hold the same text unless the field
                                // changes after the save.
                                GlobalApplication.firebaseRef.child("ApplianceDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + snapshot1.getKey()).child("roomName").setValue("" + roomNameEt.getText().toString());
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A failed read shows its error in a toast but leaves the dialog and the
                    // activity as they are.
                    Toast.makeText(context, "updateRoomName ()" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApplication.firebaseRef.child("MqttCurtain").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("curtainDetails").orderByChild("roomId").equalTo("" + roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null && snapshot.exists()) {
                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                            if (snapshot1 != null && snapshot1.exists()) {
                                String key = snapshot1.getKey();
                                if (key != null) {
                                    // Curtain records keep the name in curtainRoomName, not in
                                    // roomName.
                                    GlobalApplication.firebaseRef.child("MqttCurtain").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("curtainDetails").child("" + key).child("curtainRoomName").setValue("" + roomName);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(context, "updateRoomName ()" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            GlobalApplication.firebaseRef.child("mode").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("modeDetails").orderByChild("roomId").equalTo("" + roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null && snapshot.exists()) {
                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                            if (snapshot1 != null && snapshot1.exists()) {
                                String key = snapshot1.getKey();
                                if (key != null) {
                                    GlobalApplication.firebaseRef.child("mode").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("modeDetails").child("" + key).child("roomName").setValue("" + roomName);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(context, "updateRoomName ()" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            GlobalApplication.firebaseRef.child("mqttSensorDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("roomId").equalTo("" + roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null && snapshot.exists()) {
                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                            if (snapshot1 != null && snapshot1.exists()) {
                                String key = snapshot1.getKey();
                                if (key != null) {
                                    GlobalApplication.firebaseRef.child("mqttSensorDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + key).child("roomName").setValue("" + roomName);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(context, "updateRoomName ()" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            GlobalApplication.firebaseRef.child("remote").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("roomId").equalTo("" + roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null && snapshot.exists()) {
                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                            if (snapshot1 != null && snapshot1.exists()) {
                                String key = snapshot1.getKey();
                                if (key != null) {
                                    GlobalApplication.firebaseRef.child("remote").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + key).child("roomName").setValue("" + roomName);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    Toast.makeText(context, "updateRoomName ()" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            // Scheduler data sits one level deeper than the other trees. Each child of the user's
            // node is read first, and then that child's own entries are queried by roomId. For
            // example, a match at <child>/<entry> gets its name written at
            // <child>/<entry>/roomName.
            GlobalApplication.firebaseRef.child("mqttSchedularRoomDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null && snapshot.exists()) {
                        for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                            if (snapshot1 != null && snapshot1.exists()) {
                                String key = snapshot1.getKey();
                                if (key != null) {
                                    // Each loop pass has its own key, which the inner listener
                                    // captures to build the write path after its query returns.
                                    GlobalApplication.firebaseRef.child("mqttSchedularRoomDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + key).orderByChild("roomId").equalTo("" + roomId).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot snapshot2) {
                                            if (snapshot2 != null && snapshot2.exists()) {
                                                for (DataSnapshot snapshot1 : snapshot2.getChildren()) {
                                                    if (snapshot1 != null && snapshot1.exists()) {

                                                        GlobalApplication.firebaseRef.child("mqttSchedularRoomDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + key).child("" + snapshot1.getKey()).child("roomName").setValue("" + roomName);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError error) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                    // Dismissal and finish happen right after the inner queries are started. They
                    // do not wait for those queries or for the other five trees to answer.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A failed scheduler read still closes the dialog and the screen, just as a
                    // successful one does.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });


        } catch (Exception e) {
            // A failure while starting the queries closes the dialog and the screen, then reports
            // the exception message.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            finish();
            Toast.makeText(context, "updateRoomName ()" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back. True is returned for every item, so no menu item
        // reaches the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
