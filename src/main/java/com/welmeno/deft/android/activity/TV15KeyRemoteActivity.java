/*
 * Runs an on-screen TV remote whose keys are stored in the Firebase Realtime Database under
 * remoteKey1/uid/IRId/remoteId. A live listener loads those key records into a list, and the list
 * index decides which button sends which key. A tap stamps the key's timestamp in the database,
 * which makes the listener fire again, and then writes the key's command to the message node
 * supplied by RemoteUtil. A long press opens a dialog that can rename the key or start recording
 * it. Recording sends the key's record command and then watches mqttValidation/uid/message for a
 * reply that matches it, with a 30-second timeout.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.welmeno.deft.android.Util.RemoteUtil;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails30;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The activity is its own click and long-click listener, so every button goes through onClick and
 * onLongClick and is told apart there by view id.
 */
public class TV15KeyRemoteActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    private TextView ok_rl;
    private ImageButton
            power_ib,
            home_ib,
            mute_ib,
            back_ib,
            ch_up_ib,
            ch_down_ib,
            minus_ib,
            plus_ib,
            menu_ib,
            more_key_ib,
            number_keypad_ib;

    private ImageView
            left_iv,
            right_iv,
            down_iv,
            up_iv;
    /**
     * A blocking "Please wait..." loader. It is shown while keys load and while a record command
     * is pending, and it is dismissed from several callbacks.
     */
    private SimpleArcDialog dialog;
    private Context context;
    private Vibrator v;
    /**
     * Comes from the "remoteDetails" intent extra. Its IRId and remoteId build the key path, and
     * its name or type becomes the toolbar title.
     */
    private RemoteDetails remoteDetails;
    /**
     * The node that commands are written to. It is set once in onCreate and cleared in onDestroy.
     */
    private DatabaseReference msgRef;
    /**
     * Key records in the order the snapshot yields its children. The buttons rely on fixed
     * positions: 0 and 1 are power, 2 home, 3 mute, 4 menu, 5 back, 6 OK, 7 up, 8 down, 9 left, 10
     * right, 11 channel up, 12 channel down, 13 plus and 14 minus. The list must hold at least 15
     * entries for every button to work.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails;
    private DatabaseReference remotekeyRef;
    /**
     * Set to true once a reply matching the pending record command arrives. The 30-second timeout
     * reads it to decide whether to report "No response".
     */
    boolean isRecorded = false;
    private String TAG = TV30KeyRemoteActivity.class.getSimpleName();
    /**
     * Gates every key except power and the number keypad. It starts as true.
     */
    private boolean isPowerOn = true;
    /**
     * Listener on the mqttValidation reply node. checkRecordStatus replaces it on each recording,
     * and the timeout compares against it to tell whether its own listener is still the current
     * one.
     */
    private ValueEventListener listener = null;
    private ValueEventListener remoteKeyListener = null;
    private RemoteUtil remoteUtil = new RemoteUtil();
    /**
     * The reply node the record listener is attached to. It is kept so that the listener can be
     * removed on a match, on timeout, on a new recording or in onDestroy.
     */
    private DatabaseReference mqttValidationRef;

    /**
     * Looks up every button and routes both taps and long presses to this activity. If a view is
     * missing from the layout, the resulting exception shows as a toast instead of crashing.
     */
    private void initView() {
        try {
            power_ib = findViewById(R.id.power_ib);
            home_ib = findViewById(R.id.home_ib);
            mute_ib = findViewById(R.id.mute_ib);
            ok_rl = findViewById(R.id.ok_tv);
            menu_ib = findViewById(R.id.menu_ib);
            back_ib = findViewById(R.id.back_ib);
            ch_up_ib = findViewById(R.id.ch_up_ib);
            ch_down_ib = findViewById(R.id.ch_down_ib);
            minus_ib = findViewById(R.id.minus_ib);
            plus_ib = findViewById(R.id.plus_ib);
            more_key_ib = findViewById(R.id.more_key_ib);
            left_iv = findViewById(R.id.left_iv);
            right_iv = findViewById(R.id.right_iv);
            down_iv = findViewById(R.id.down_iv);
            up_iv = findViewById(R.id.up_iv);
            number_keypad_ib = findViewById(R.id.btn_06);
            // The extra-keys button is hidden but still wired below, so it responds only if it is
            // made visible again.
            more_key_ib.setVisibility(View.INVISIBLE);
            power_ib.setOnLongClickListener(this);
            home_ib.setOnLongClickListener(this);
            mute_ib.setOnLongClickListener(this);
            ok_rl.setOnLongClickListener(this);
            menu_ib.setOnLongClickListener(this);
            back_ib.setOnLongClickListener(this);
            ch_up_ib.setOnLongClickListener(this);
            ch_down_ib.setOnLongClickListener(this);
            minus_ib.setOnLongClickListener(this);
            plus_ib.setOnLongClickListener(this);
            more_key_ib.setOnLongClickListener(this);
            left_iv.setOnLongClickListener(this);
            right_iv.setOnLongClickListener(this);
            down_iv.setOnLongClickListener(this);
            up_iv.setOnLongClickListener(this);
            number_keypad_ib.setOnLongClickListener(this);
            power_ib.setOnClickListener(this);
            number_keypad_ib.setOnClickListener(this);
            home_ib.setOnClickListener(this);
            mute_ib.setOnClickListener(this);
            ok_rl.setOnClickListener(this);
            menu_ib.setOnClickListener(this);
            back_ib.setOnClickListener(this);
            ch_up_ib.setOnClickListener(this);
            ch_down_ib.setOnClickListener(this);
            minus_ib.setOnClickListener(this);
            plus_ib.setOnClickListener(this);
            more_key_ib.setOnClickListener(this);
            left_iv.setOnClickListener(this);
            right_iv.setOnClickListener(this);
            down_iv.setOnClickListener(this);
            up_iv.setOnClickListener(this);
        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the remote from the intent, builds the command reference, shows the loader and
     * configures the toolbar. It then starts the key listener, whose first callback dismisses the
     * loader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv30_key_remote);
        try {
            context = this;
            // If the extra is absent, remoteDetails stays null, and loadDataToView attaches no
            // listener.
            if (getIntent() != null && getIntent().getSerializableExtra("remoteDetails") != null) {
                remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
            }
            msgRef = remoteUtil.getMsgReference(remoteDetails);
            v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            initView();
            dialog = new SimpleArcDialog(this);
            ArcConfiguration configuration = new ArcConfiguration(this);
            configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
            configuration.setText("Please wait...");
            configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
            dialog.setConfiguration(configuration);
            // The loader cannot be dismissed by the user, so only the data callbacks or
            // sendMessage close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView title_tv = findViewById(R.id.title_tv);
            // Uses the remote's name as the title when it has one, and otherwise the remote type,
            // with the first letter capitalised.
            if (remoteDetails != null && remoteDetails.getRemoteName() != null) {
                title_tv.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteName()));
            } else {
                title_tv.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteType()));
            }
            findViewById(R.id.rl).setBackground(null);
            findViewById(R.id.appbr).setBackground(null);
            setSupportActionBar(toolbar);
            findViewById(R.id.save_tv).setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            // Must run after initView, because the listener it attaches updates power_ib.
            loadDataToView();

        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Attaches a persistent listener to this user's key records for the remote. It fires once with
     * the current data and then on every change, including the timestamp and name writes this
     * class makes itself.
     */
    private void loadDataToView() {
        try {
            // Without both ids the path can't be built, so no keys load and every tap is ignored
            // by onClick's empty-list check.
            if (remoteDetails != null && remoteDetails.getRemoteId() != null && remoteDetails.getIRId() != null) {
                remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1")
                        .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("" + remoteDetails.getIRId())
                        .child("" + remoteDetails.getRemoteId());

                remoteKeyListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        // An empty or missing node leaves the previous list as it was. The list is
                        // rebuilt from scratch only when data exists.
                        if (snapshot != null && snapshot.exists()) {
                            remoteKeyDetails = new ArrayList<>();
                            for (DataSnapshot l : snapshot.getChildren()) {
                                // Each child maps to a RemoteKeyDetails30, and its position in
                                // this list decides which button uses it.
                                remoteKeyDetails.add(l.getValue(RemoteKeyDetails30.class));
                            }
                            loadKeyToView();
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(context, "loadDataToView () :  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swallows any exception from the power refresh.
     */
    private void loadKeyToView() {
        try {
            setPowerStatus();
        } catch (Exception e) {

        }
    }

    /**
     * Shows whichever of the two power records (entries 0 and 1) was pressed most recently. Keyid
     * "00" on that record, or no timestamp at all, gives the on icon with tag "00". Any other
     * keyid gives the off icon with tag "01". Example: entry 0 has timestamp 1000 and entry 1 has
     * 2000. Entry 1 is later, so it is chosen, and if its keyid is "01" the button shows power_off
     * with tag "01".
     */
    private void setPowerStatus() {
        try {
            if (remoteKeyDetails.get(0) != null && remoteKeyDetails.get(1) != null) {
                RemoteKeyDetails30 remoteKeyDetails1 = remoteKeyDetails.get(0);

                // If entry 0 was never pressed, entry 1 is used even when it has no timestamp
                // either, and that case falls to the on icon below.
                if (remoteKeyDetails1.getTimestamp() == null) {
                    remoteKeyDetails1 = remoteKeyDetails.get(1);
                } else if ((remoteKeyDetails.get(1).getTimestamp() != null && remoteKeyDetails1.getTimestamp() != null)) {
                    Timestamp timestamp = new Timestamp(remoteKeyDetails.get(1).getTimestamp());
                    Timestamp timestamp1 = new Timestamp(remoteKeyDetails1.getTimestamp());
                    if (timestamp.after(timestamp1)) {
                        remoteKeyDetails1 = remoteKeyDetails.get(1);
                    }
                }
                if (remoteKeyDetails1.getTimestamp() == null) {
                    power_ib.setImageResource(R.drawable.power_on);
                    // The tag records the current power state, and onLongClick reads it to pick
                    // which power record to edit.
                    power_ib.setTag("00");
                } else if (remoteKeyDetails1.getTimestamp() != null) {
                    if (remoteKeyDetails1.getKeyid().equals("00")) {
                        power_ib.setImageResource(R.drawable.power_on);
                        power_ib.setTag("00");
                    } else {
                        power_ib.setTag("01");
                        power_ib.setImageResource(R.drawable.power_off);
                    }
                }

            }
        } catch (Exception e) {
            Toast.makeText(context, "setPowerStatus() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns true for every item. Only the toolbar's up arrow does anything, and it acts like the
     * back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Removes both database listeners so that neither callback runs against a finished activity.
     * It also closes the loader if it is still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remotekeyRef != null && remoteKeyListener != null) {
            remotekeyRef.removeEventListener(remoteKeyListener);
        }
        if (mqttValidationRef != null && listener != null) {
            mqttValidationRef.removeEventListener(listener);
        }
        if (msgRef != null)
            msgRef = null;

        if (remoteUtil != null)
            remoteUtil = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

    }

    /**
     * Writes a key command to the message node unless no user is signed in or the signed-in uid
     * equals one fixed uid. In that case only the loader is closed.
     */
    private void sendMessage(String msg) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            // Closes the loader after 700 ms whether or not the write has completed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            }, 700);
            // The completion listener belongs to this write only. A failure shows the task's
            // exception, and a success closes the loader.
            msgRef.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    } else {
                        Toast.makeText(context, "" + task.getException(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Writes "aa" to the same node straight after the command. The node therefore ends up
            // holding "aa" and not the command.
            msgRef.setValue("aa");
        } else {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

    }

    /**
     * Same gate and write pattern as sendMessage, but it keeps the loader up. Only after the
     * record command's write succeeds does it start checkRecordStatus to wait for the device's
     * reply.
     */
    private void recordMessage(String msg) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            msgRef.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // The reply is matched against this exact command string, so
                        // checkRecordStatus receives the command that was written.
                        checkRecordStatus("" + msg);
                    } else {
                        if (task.getException() != null)
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            msgRef.setValue("aa");
        } else {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

    }

    /**
     * Finishes the activity after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Toggles power by sending the command of the power record that was pressed less recently, so
     * taps alternate between entries 0 and 1. Stamping the chosen record's timestamp fires the key
     * listener, and setPowerStatus then shows that record as the latest. Example: entry 0 has
     * timestamp 5000 and entry 1 has 3000. Entry 1 is older, so it is stamped with now and its
     * command is sent. The next tap then picks entry 0.
     */
    private void powerClickOperation() {
        // On first use neither record has been pressed, so entry 1 is stamped and sent.
        if (remoteKeyDetails.get(0).getTimestamp() == null && remoteKeyDetails.get(1).getTimestamp() == null) {
            remotekeyRef.child("" + remoteKeyDetails.get(1).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetails.get(1).getCommand());
            return;
        }
        RemoteKeyDetails30 remoteKeyDetails1 = remoteKeyDetails.get(0);
        // Entry 0 was never pressed, so it is the one to send.
        if (remoteKeyDetails1.getTimestamp() == null) {
            remoteKeyDetails1 = remoteKeyDetails.get(0);
        } else if (remoteKeyDetails.get(1).getTimestamp() != null && remoteKeyDetails1.getTimestamp() != null) {
            Timestamp timestamp = new Timestamp(remoteKeyDetails.get(1).getTimestamp());
            Timestamp timestamp1 = new Timestamp(remoteKeyDetails1.getTimestamp());
            if (timestamp.before(timestamp1)) {
                remoteKeyDetails1 = remoteKeyDetails.get(1);
            }
        } else {
            remoteKeyDetails1 = remoteKeyDetails.get(1);
        }
        if (remoteKeyDetails1 != null) {
            remotekeyRef.child("" + remoteKeyDetails1.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetails1.getCommand());
        }
    }

    /**
     * Maps each button to its fixed list index. It stamps that key's timestamp with the current
     * time and sends its command. Taps are ignored until at least one key record has loaded.
     */
    @Override
    public void onClick(View view) {
        if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
            switch (view.getId()) {
                case R.id.power_ib:
                    powerClickOperation();
                    break;
                // The number keypad only reports that it isn't available.
                case R.id.btn_06:
                    Toast.makeText(context, "number Key pad not available", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.home_ib:
                    if (isPowerOn) {
                        // The timestamp write also fires the key listener, which rebuilds
                        // remoteKeyDetails.
                        remotekeyRef.child("" + remoteKeyDetails.get(2).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(2).getCommand());
                    }
                    break;
                case R.id.mute_ib:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(3).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(3).getCommand());
                    }
                    break;
                case R.id.ok_tv:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(6).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(6).getCommand());
                    }
                    break;
                case R.id.menu_ib:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(4).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(4).getCommand());
                    }
                    break;
                case R.id.back_ib:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(5).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(5).getCommand());
                    }
                    break;
                case R.id.ch_up_ib:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(11).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(11).getCommand());
                    }
                    break;
                case R.id.ch_down_ib:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(12).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(12).getCommand());
                    }
                    break;
                case R.id.minus_ib:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(14).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(14).getCommand());
                    }
                    break;
                case R.id.plus_ib:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(13).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(13).getCommand());
                    }
                    break;
                case R.id.up_iv:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(7).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(7).getCommand());
                    }
                    break;
                case R.id.down_iv:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(8).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(8).getCommand());
                    }
                    break;
                case R.id.left_iv:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(9).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(9).getCommand());
                    }
                    break;
                case R.id.right_iv:
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(10).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(10).getCommand());
                    }
                    break;
            }
        }
        // While isPowerOn is false, every key except power and the keypad shows "turn on first"
        // instead of sending.
        if (!isPowerOn) {
            if (view.getId() != R.id.power_ib && view.getId() != R.id.btn_06) {
                Toast.makeText(context, "turn on first", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Picks the record for the pressed button, using the same indexes as onClick, and sets a
     * context-menu listener that opens the edit dialog. Returning false lets the long press go on
     * to build the view's context menu, which runs that listener in the same gesture.
     */
    @Override
    public boolean onLongClick(View v) {
        RemoteKeyDetails30 remoteKeyDetails1 = null;
        if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
            switch (v.getId()) {
                case R.id.power_ib:
                    // Relies on setPowerStatus having tagged the button. Tag "01" (off) edits
                    // entry 0, and any other tag edits entry 1.
                    if (power_ib.getTag().equals("01"))
                    {
                        remoteKeyDetails1 = remoteKeyDetails.get(0);
                    } else {
                        remoteKeyDetails1 = remoteKeyDetails.get(1);
                    }
                    break;
                case R.id.home_ib:
                    remoteKeyDetails1 = remoteKeyDetails.get(2);
                    break;
                case R.id.mute_ib:
                    remoteKeyDetails1 = remoteKeyDetails.get(3);
                    break;
                case R.id.menu_ib:
                    remoteKeyDetails1 = remoteKeyDetails.get(4);
                    break;
                case R.id.back_ib:
                    remoteKeyDetails1 = remoteKeyDetails.get(5);
                    break;
                case R.id.ok_tv:
                    remoteKeyDetails1 = remoteKeyDetails.get(6);
                    break;
                case R.id.up_iv:
                    remoteKeyDetails1 = remoteKeyDetails.get(7);
                    break;
                case R.id.down_iv:
                    remoteKeyDetails1 = remoteKeyDetails.get(8);
                    break;
                case R.id.left_iv:
                    remoteKeyDetails1 = remoteKeyDetails.get(9);
                    break;
                case R.id.right_iv:
                    remoteKeyDetails1 = remoteKeyDetails.get(10);
                    break;
                case R.id.ch_up_ib:
                    remoteKeyDetails1 = remoteKeyDetails.get(11);
                    break;
                case R.id.ch_down_ib:
                    remoteKeyDetails1 = remoteKeyDetails.get(12);
                    break;
                case R.id.plus_ib:
                    remoteKeyDetails1 = remoteKeyDetails.get(13);
                    break;
                case R.id.minus_ib:
                    remoteKeyDetails1 = remoteKeyDetails.get(14);
                    break;
                // The keypad and the extra-keys button have no record, so no dialog is set for
                // them.
                default:
                    break;
            }

        }
        if (remoteKeyDetails1 != null) {
            final RemoteKeyDetails30 finalKeyDetails = remoteKeyDetails1;
            v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    getKeyEditDialog(v, finalKeyDetails).show();
                }
            });
        }

        return false;
    }

    /**
     * Builds the rename_key dialog for one key. By default it shows only the record button and a
     * message. The name field and save button appear when the keyid parses to a number above 26 or
     * the pressed view is a TextView, as the OK key is. Example: keyid "27" gives 27 > 26, so
     * renaming is offered, while keyid "05" gives 5, so the dialog offers recording only. The
     * keyid must parse as an int.
     */
    private Dialog getKeyEditDialog(View v, RemoteKeyDetails30 remoteKeyDetails1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setTitle("Record key");
        View view = inflater.inflate(R.layout.rename_key, null);
        Button saveBtn = view.findViewById(R.id.save_btn);
        Button record_key_btn = view.findViewById(R.id.record_key_btn);
        EditText nameEt = view.findViewById(R.id.nameEt);
        TextView remote_msg_tv = view.findViewById(R.id.remote_msg_tv);
        builder.setView(view);
        saveBtn.setVisibility(View.GONE);
        nameEt.setVisibility(View.GONE);
        remote_msg_tv.setVisibility(View.VISIBLE);
        // newKeyName is applied after keyTag, so a saved custom name takes precedence in the
        // field.
        if (remoteKeyDetails1.getKeyTag() != null && !remoteKeyDetails1.getKeyTag().equals("")) {
            nameEt.setText("" + remoteKeyDetails1.getKeyTag());
        }
        if (remoteKeyDetails1.getNewKeyName() != null && !remoteKeyDetails1.getNewKeyName().equals("")) {
            nameEt.setText("" + remoteKeyDetails1.getNewKeyName());
        }
        if (Integer.parseInt("" + remoteKeyDetails1.getKeyid()) > 26 || v instanceof TextView) {
            saveBtn.setVisibility(View.VISIBLE);
            nameEt.setVisibility(View.VISIBLE);
            remote_msg_tv.setVisibility(View.GONE);
        }
        // Inside the listeners below, "dialog" means this AlertDialog and not the loader field.
        final AlertDialog dialog = builder.create();
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name is rejected with an inline error, and nothing is written.
                if (nameEt.getText().toString() != null && !nameEt.getText().toString().equals("")) {
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();
                    // Writes only the newKeyName child of this key's record. The key listener then
                    // reloads the list with the new name.
                    GlobalApplication.firebaseRef.child("remoteKey1")
                            .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child("" + remoteDetails.getIRId())
                            .child("" + remoteDetails.getRemoteId())
                            .child("" + remoteKeyDetails1.getKeyid())
                            .child("newKeyName")
                            .setValue("" + nameEt.getText().toString())
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(context, "key not change", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                } else {
                    nameEt.setError("please enter key name ");
                }
            }
        });
        // Sends the key's record command. recordMessage shows the loader, and once the write
        // succeeds it waits for the device's reply.
        record_key_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && !dialog.isShowing())
                    dialog.show();
                recordMessage(remoteKeyDetails1.getKeyRecordCommand());
            }
        });
        return dialog;
    }

    /**
     * Waits for a reply to a record command on mqttValidation/uid/message. A reply matches when it
     * starts with msg minus its last two characters, so msg needs at least two characters.
     * Example: msg "xyz05" gives prefix "xyz", and a reply "xyz1F" matches and ends with "1F". A
     * match closes the loader, detaches the listener, clears the node and reports whether
     * recording started.
     */
    public void checkRecordStatus(final String msg) {
        try {
            isRecorded = false;
            // Only one record wait is active at a time, because any earlier listener is detached
            // before the new one is attached.
            if (mqttValidationRef != null && listener != null)
                mqttValidationRef.removeEventListener(listener);
            mqttValidationRef = GlobalApplication.firebaseRef.child("mqttValidation")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");
            listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null) {
                        // A missing node is treated as an empty string, which doesn't match any
                        // prefix of a command two or more characters long, so it starts the
                        // timeout path.
                        String tempMsg = snapshot.exists() ? snapshot.getValue(String.class) : "";
                        if (tempMsg.startsWith(msg.substring(0, msg.length() - 2))) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            // The listener is removed before the node is cleared, so writing ""
                            // does not call back into this listener.
                            if (mqttValidationRef != null && listener != null)
                                mqttValidationRef.removeEventListener(listener);
                            isRecorded = true;
                            mqttValidationRef.setValue("");
                            // A reply ending in "1F" tells the user to press the physical key. Any
                            // other matching reply is shown as a failure with the raw response.
                            if (tempMsg.endsWith("1F")) {
                                Toast.makeText(context, "Press Key to record " + tempMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Key not recorded successfully : Response :  " + tempMsg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Each non-matching value, including the first callback with the
                            // node's old contents, schedules a 30-second timeout.
                            final ValueEventListener currentListener = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // If a newer checkRecordStatus call has replaced the listener,
                                    // this timeout belongs to an older recording and does nothing.
                                    if (listener != currentListener)
                                        return;
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    if (mqttValidationRef != null && listener != null)
                                        mqttValidationRef.removeEventListener(listener);
                                    // After a successful match, the timeout still closes the
                                    // loader and detaches the listener but skips the "No response"
                                    // message.
                                    if (!isRecorded) {
                                        Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 30000);
                        }
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }
    }

}
