/*
 * Saves an IR remote the user has set up as a new child under the user's "remote" node, then links
 * it to the IR hardware and copies its key codes. Tapping save builds a map from the intent extras
 * and the typed name, reads the user's remotes to derive the next two-digit id, and writes the map
 * there. After that write succeeds, it appends the remote's name, type and id to the device record
 * under "wifinityDevices" and loads the matching key list from a brand catalogue for
 * CommonMethods.addREmoteKeys.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SaveRecordedRemoteActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private EditText deviceNameEt,deviceBrandEt;
    private Button saveBtn;
    /**
     * Both come from extras and are copied unchanged into the saved map.
     */
    private String remoteId, roomId;
    private String remoteType, remoteTypeName,brand;
    /**
     * Position of the remote within the brand catalogue, used as the last path segment of the
     * key-list lookup. It is -1 when the extra is absent.
     */
    private int index;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private SimpleArcDialog dialog;
    /**
     * Its prefix, "I00" or "I01", sets the hardware type and chooses which catalogue the keys are
     * read from.
     */
    private String hardwareId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_recorded_remote);
        context = this;
        // Missing string extras stay null and index stays -1. Later code usually prefixes these
        // values with an empty string, so a null is stored as the text "null".
        if (getIntent() != null) {
            remoteType = getIntent().getStringExtra("remoteType");
            remoteTypeName = getIntent().getStringExtra("remoteTypeName");
            brand = getIntent().getStringExtra("brand");
            hardwareId = getIntent().getStringExtra("hardwareId");
            index = getIntent().getIntExtra("index",-1);

            remoteId = getIntent().getStringExtra("remoteId");
            roomId = getIntent().getStringExtra("roomId");
        }
        initView();
        initDialog();
        setToolBarDetails();
    }
    private void initView()
    {
        deviceNameEt=findViewById(R.id.device_name_et);
        deviceBrandEt=findViewById(R.id.brand_et);
        // The empty-string prefix puts "null" in the field when no brand was passed.
        deviceBrandEt.setText(""+brand);
        saveBtn=findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);

    }
    /**
     * The dialog cannot be cancelled, so it blocks input while the Firebase calls run. The
     * device-record read in saveToRemoteNode dismisses it, as does any step failing before it.
     */
    private void initDialog(){
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }
    private void setToolBarDetails()
    {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle =  findViewById(R.id.title_tv);
        toolbarTitle.setText("Save Remote ");
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Drawable backButton = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        // SRC_ATOP keeps the arrow's shape but paints it in the given colour.
        backButton.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backButton);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_btn) {
            saveRemoteDetails();
        }
    }

    private void saveRemoteDetails() {
        // This try only covers work done before the listener is registered, such as a null current
        // user or a null remoteType. Exceptions thrown later inside the Firebase callbacks are not
        // caught here.
        try {

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            String remoteName = deviceNameEt.getText().toString();
            final Map<String, Object> appliance = new HashMap<>();

            // Combines the user and the room, so uid "u1" and room "R2" give "u1_R2".
            appliance.put("filter", FirebaseAuth.getInstance().getCurrentUser().getUid() + "_" + roomId);
            appliance.put("IRId",""+hardwareId);
            appliance.put("lastOperated",0L);
            appliance.put("remoteId", remoteId);
            appliance.put("remoteName", "" + remoteName);
            appliance.put("remoteType", "" +remoteType);
            appliance.put("roomId", "" + roomId);
            appliance.put("recordType", "Server Recorded");
            appliance.put("newUI", true);
            appliance.put("uid", "" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            // Ids starting with "I00" are tagged STM and ids starting with "I01" are tagged CC.
            // Any other id, or a null id, gets no hardwareType field.
            if (hardwareId != null && hardwareId.startsWith("I00")) {
                appliance.put("hardwareType", "STM");
            } else if (hardwareId != null && hardwareId.startsWith("I01")) {
                appliance.put("hardwareType", "CC");
            }
            // Only these four remote types get the numberKeypadRecorded flag.
            if (remoteType.equals("SETTOP BOX") || remoteType.equals("TV") || remoteType.equals("Music System") || remoteType.equals("DVD")) {
                appliance.put("numberKeypadRecorded", true);
            }
            appliance.put("brand", "" + brand);

            // Reads all of the user's remotes once, only to work out the id for the new one.
            GlobalApplication.firebaseRef.child("remote")
                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            String key = null;
                            String deviceId = null;
                            if (snapshot.exists()) {
                                // Keeps the numerically highest child key, skipping keys that
                                // are not numbers, and that key is the base for the new id.
                                for (DataSnapshot ds : snapshot.getChildren()) {
                                    try {
                                        int id = Integer.parseInt(ds.getKey());
                                        if (key == null || id > Integer.parseInt(key))
                                            key = ds.getKey();
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }

                            // New remote key: highest existing key plus one, two digits
                            if (key == null)
                                key = "00";
                            // No remotes gives "00", then 1, then "01". A highest key of "07" gives
                            // "08". A highest key of "99" gives 100, written as "100", because the
                            // pattern "00" only sets a minimum of two digits.
                            deviceId = new DecimalFormat("00").format(Integer.parseInt(key) + 1);
                            // Ids and newIR can only be added here, because the id depends on the
                            // read.
                            appliance.put("Ids", "" + deviceId);
                            appliance.put("newIR", true);
                            saveToRemoteNode(appliance, deviceId, hardwareId);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (final Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Writes the map under remote/<uid>/<deviceId>. On success it starts two independent single
     * reads, and either one may finish first.
     */
    private void saveToRemoteNode(Map<String, Object> appliance, final String deviceId, final String hardwareId) {
        try {

            GlobalApplication.firebaseRef.child("remote")
                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("" + deviceId)
                    .setValue(appliance).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    try {

                        // A failed write shows the exception text, and nothing else is written.
                        if (task != null && !task.isSuccessful()) {
                            Exception exception = task.getException();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, "Exception : " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            final DatabaseReference remoteRef = GlobalApplication.firebaseRef.child("wifinityDevices")
                                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .child("" + hardwareId);
                            remoteRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // The dialog is dismissed as soon as the device record is
                                        // read, whether or not the record exists.
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        // When the hardware has no record, nothing is appended and
                                        // no navigation happens.
                                        if (snapshot != null && snapshot.exists()) {
                                            DataSnapshot nameSnapshot = snapshot.child("remoteName");
                                            if (nameSnapshot != null && nameSnapshot.exists()) {
                                                // The child count is used as the next index. With
                                                // entries at 0 and 1 the count is 2, so the name
                                                // goes to "2", which appends to a list-shaped node.
                                                remoteRef.child("remoteName").child("" + nameSnapshot.getChildrenCount())
                                                        .setValue("" + appliance.get("remoteName"));
                                            } else {
                                                remoteRef.child("remoteName").child("0")
                                                        .setValue("" + appliance.get("remoteName"));

                                            }

                                            // Uses the same append-by-count rule as the name, so
                                            // the type and id lists stay at matching indexes when
                                            // all three started at the same length.
                                            DataSnapshot remoteTypeSnapshot = snapshot.child("remoteType");
                                            if (remoteTypeSnapshot != null && remoteTypeSnapshot.exists()) {
                                                remoteRef.child("remoteType").child("" + remoteTypeSnapshot.getChildrenCount())
                                                        .setValue("" + appliance.get("remoteType"));
                                            } else {
                                                remoteRef.child("remoteType").child("0")
                                                        .setValue("" + appliance.get("remoteType"));
                                            }

                                            DataSnapshot remoteIdSnapshot = snapshot.child("remoteId");
                                            if (remoteIdSnapshot != null && remoteIdSnapshot.exists()) {
                                                remoteRef.child("remoteId").child("" + remoteIdSnapshot.getChildrenCount())
                                                        .setValue("" + appliance.get("remoteId"));
                                            } else {
                                                remoteRef.child("remoteId").child("0")
                                                        .setValue("" + appliance.get("remoteId"));

                                            }
                                            // Opens AddStandAloneRemote as soon as the three
                                            // writes are issued, without waiting for them to
                                            // finish. This activity is not finished.
                                            Intent intent = new Intent(context, AddStandAloneRemote.class);
                                            startActivity(intent);

                                        }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });

                            DatabaseReference remoteDBRef = null;
                            // Any id that does not start with "I00", including "I01" and null,
                            // reads from remoteDatabaseCC. The path is
                            // <catalogue>/<remoteTypeName>/<brand>/<index>, so a missing index
                            // gives the segment "-1".
                            if (hardwareId != null && hardwareId.startsWith("I00")) {
                                remoteDBRef = GlobalApplication.firebaseRef.child("remoteDatabaseSTM")
                                        .child("" + remoteTypeName)
                                        .child("" + brand)
                                        .child("" + index);
                            } else {
                                remoteDBRef = GlobalApplication.firebaseRef.child("remoteDatabaseCC")
                                        .child("" + remoteTypeName)
                                        .child("" + brand)
                                        .child("" + index);
                            }

                            if (remoteDBRef != null) {
                                remoteDBRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // Each catalogue child becomes a map of four strings, and
                                        // any missing field is stored as null.
                                        ArrayList<Map<String, String>> list = new ArrayList<>();
                                        if (snapshot != null && snapshot.exists()) {
                                            for (DataSnapshot ds : snapshot.getChildren()) {
                                                if (ds.exists()) {
                                                    String command = ds.child("command").getValue(String.class);
                                                    String keyName = ds.child("keyName").getValue(String.class);
                                                    String keyid = ds.child("keyid").getValue(String.class);
                                                    String keyTag = ds.child("keyTag").getValue(String.class);
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("command", command);
                                                    map.put("keyName", keyName);
                                                    map.put("keyid", keyid);
                                                    map.put("keyTag", keyTag);
                                                    list.add(map);
                                                }
                                            }
                                            // Keys are handed over only when the catalogue entry
                                            // exists. An absent entry copies no keys.
                                            CommonMethods.addREmoteKeys(context, appliance, list);
                                        }

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                Toast.makeText(SaveRecordedRemoteActivity.this, "no db found !!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while handling the write result ends in the same
                        // short message.
                        Toast.makeText(SaveRecordedRemoteActivity.this, "no db found !!", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        } catch (Exception e) {
        }
    }
}
