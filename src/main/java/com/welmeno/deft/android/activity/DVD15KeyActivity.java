/*
 * Shows a remote-control screen whose buttons map to positions 0 to 14 of a key list read from
 * Firebase Realtime Database, and sends each pressed key's command as a database write. onCreate
 * reads the RemoteDetails extra, resolves the message node, builds the views and attaches a live
 * listener to the key list; each update with data rebuilds the list and refreshes the power icon
 * and extra-key labels. A key tap first stamps the key's timestamp under its key node, which fires
 * that listener again, and then writes the key's command through sendMessage. A long press opens a
 * dialog whose record button writes the key's record command through recordMessage, after which
 * checkRecordStatus watches a validation node for a matching reply or a 30 second timeout. One
 * loading dialog is shared by all of these and is closed by completed writes, timers, replies or
 * listener errors.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
 * One instance handles every key's tap and long press, telling keys apart by view id.
 */
public class DVD15KeyActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Main-screen key views bound in initView; all but more_key_iv get both a tap and a long-press
     * listener, while more_key_iv only opens the extra-key sheet.
     */
    private ImageView power_status_iv, eject_iv, more_key_iv, stop_iv, play_iv, pause_iv,
            left_iv, right_iv, up_iv, down_iv;
    /**
     * btn_14 and btn_15 stay null until the extra-key sheet is first opened; they show the keys at
     * positions 13 and 14.
     */
    private TextView vol_plus_tv, vol_minus_tv, ok_btn, btn_14, btn_15;

    /**
     * Checked before any non-power key is sent; setPowerStatus sets it to true on each key-list
     * update.
     */
    private boolean ispowerOn = true;
    private Context context;
    private RemoteUtil remoteUtil = new RemoteUtil();
    /**
     * msgRef receives key commands; remotekeyRef is the key-list node, whose children also get a
     * timestamp write on each key press.
     */
    private DatabaseReference msgRef, remotekeyRef;
    private RemoteDetails remoteDetails;
    /**
     * Rebuilt from the snapshot's children in their iteration order, so list positions, not key
     * ids, decide which button sends which key; positions 0 and 1 are the two power keys.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails;
    private ValueEventListener valueEventListener;
    /**
     * Loader shared by the initial load, taps and recording; onDestroy sets it to null, so
     * callbacks that run later find nothing to dismiss.
     */
    private SimpleArcDialog dialog;
    /**
     * Validation node and listener for the recording being watched; checkRecordStatus replaces
     * them on each new recording and onDestroy detaches them.
     */
    private DatabaseReference mqttValidationRef;
    private ValueEventListener listener;


    /**
     * Needs remoteDetails already set for the title, and must run before loadDataToView because it
     * creates the loader that the key-list listener dismisses.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleTv = findViewById(R.id.title_tv);
        // Prefers the remote's name and falls back to its type; when remoteDetails is null the
        // title keeps whatever the layout sets.
        if (remoteDetails != null && remoteDetails.getRemoteName() != null){
            titleTv.setText(CommonMethods.convertToFirstCapital(""+remoteDetails.getRemoteName()));
        }else if (remoteDetails != null){
            titleTv.setText(CommonMethods.convertToFirstCapital(""+remoteDetails.getRemoteType()));
        }
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        power_status_iv = findViewById(R.id.power_btn);
        eject_iv = findViewById(R.id.eject_btn);
        more_key_iv = findViewById(R.id.more_key_iv);
        stop_iv = findViewById(R.id.stop_iv);
        play_iv = findViewById(R.id.play_iv);
        pause_iv = findViewById(R.id.pause_iv);
        left_iv = findViewById(R.id.left_iv);
        right_iv = findViewById(R.id.right_iv);
        up_iv = findViewById(R.id.up_iv);
        down_iv = findViewById(R.id.down_iv);
        ok_btn = findViewById(R.id.ok_tv);
        vol_minus_tv = findViewById(R.id.vol_minus_tv);
        vol_plus_tv = findViewById(R.id.vol_plus_tv);

        power_status_iv.setOnClickListener(this);
        eject_iv.setOnClickListener(this);
        more_key_iv.setOnClickListener(this);
        stop_iv.setOnClickListener(this);
        play_iv.setOnClickListener(this);
        pause_iv.setOnClickListener(this);
        left_iv.setOnClickListener(this);
        right_iv.setOnClickListener(this);
        up_iv.setOnClickListener(this);
        down_iv.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        vol_minus_tv.setOnClickListener(this);
        vol_plus_tv.setOnClickListener(this);

        power_status_iv.setOnLongClickListener(this);
        eject_iv.setOnLongClickListener(this);
        stop_iv.setOnLongClickListener(this);
        play_iv.setOnLongClickListener(this);
        pause_iv.setOnLongClickListener(this);
        left_iv.setOnLongClickListener(this);
        right_iv.setOnLongClickListener(this);
        up_iv.setOnLongClickListener(this);
        down_iv.setOnLongClickListener(this);
        ok_btn.setOnLongClickListener(this);
        vol_minus_tv.setOnLongClickListener(this);
        vol_plus_tv.setOnLongClickListener(this);


        // Shown at once to cover the wait for the first key-list snapshot; it is cancelable, so
        // the user can close it when no listener is attached, for example when remoteDetails has
        // no remote id.
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Writes a key command to the message node; the loader closes when the write succeeds or after
     * 700 ms, whichever comes first, and a failed write shows its exception as a toast.
     */
    private void sendMessage(final String msgStr) {
        // Sends only when a user is signed in and their uid differs from the fixed literal;
        // otherwise nothing is written and the loader is closed.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("PLACEHOLDER_USER_UID")) {
            if (dialog != null) {
                if (!dialog.isShowing())
                    dialog.show();
            }
            // This timer dismisses regardless of the write's outcome, so a slow or failed write
            // does not keep the loader on screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 700);
            msgRef.setValue(msgStr).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else {
                        Toast.makeText(context, "" + task.getException(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // A second write of the fixed value "aa" to the same node follows at once; the
            // completion listener above belongs only to the first write.
            msgRef.setValue("aa");

        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Same sign-in gate and write as sendMessage but without the 700 ms timer, so the loader stays
     * up until checkRecordStatus sees a reply or times out, or a listener reports an error.
     */
    private void recordMessage(final String msgStr) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("PLACEHOLDER_USER_UID")) {
            if (dialog != null) {
                if (!dialog.isShowing())
                    dialog.show();
            }
            msgRef.setValue(msgStr).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // The validation watch starts only after the record command has been
                        // stored, and receives the command so replies can be matched against it.
                        checkRecordStatus("" + msgStr);

                    } else {
                        // A failed write only shows its message when an exception is attached; the
                        // loader is not closed here.
                        if (task.getException() != null) {
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
            msgRef.setValue("aa");

        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Reset at the start of each recording, set when a matching reply arrives, and read by the 30
     * second timer to decide whether to report no response.
     */
    boolean isRecorded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvd15_key);
        context = this;

        // The extra is optional; without it remoteDetails stays null, the title is not set and no
        // key list is loaded.
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("remoteDetails") != null)
                remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        }
        // msgRef depends on remoteDetails, so it is resolved only after the extra has been read.
        msgRef = remoteUtil.getMsgReference(remoteDetails);
        initView();
        loadDataToView();
    }

    /**
     * Attaches one long-lived listener to remoteKey1/<uid>/<IR id>/<remote id>; its handle is kept
     * so onDestroy can remove it.
     */
    private void loadDataToView() {
        try {
            if (remoteDetails != null && remoteDetails.getRemoteId() != null) {
                // getCurrentUser() returns null when nobody is signed in, so building this path
                // throws; the catch below turns that into a toast and no listener is attached.
                remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId());
                valueEventListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // The first snapshot or error ends the initial loader; later updates,
                        // including those caused by this screen's own timestamp writes, also close
                        // a loader shown by a tap.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (dataSnapshot != null && dataSnapshot.exists()) {
                            // A fresh list replaces the old one, while a snapshot with no data
                            // leaves the previous list in place.
                            remoteKeyDetails = new ArrayList<>();
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                remoteKeyDetails.add(snapshot.getValue(RemoteKeyDetails30.class));
                            }
                            loadKeyToView();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        Toast.makeText(context, "loadDataToView () :  " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(context, "loadDataToView () :  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the power icon, then relabels the two extra keys from their new names; any
     * exception, such as a list with fewer than 15 entries, is swallowed after setPowerStatus has
     * already run. getExtraKeys also calls it so a freshly opened sheet is labelled at once.
     */
    private void loadKeyToView() {
        try {
            setPowerStatus();
            // The null checks on btn_14 and btn_15 skip relabelling until the sheet has been
            // inflated; an empty or missing name keeps the layout's label.
            if (remoteKeyDetails.get(13).getNewKeyName() != null && !remoteKeyDetails.get(13).getNewKeyName().equals("") && btn_14 != null) {
                btn_14.setText("" + remoteKeyDetails.get(13).getNewKeyName());
            }
            if (remoteKeyDetails.get(14).getNewKeyName() != null && !remoteKeyDetails.get(14).getNewKeyName().equals("") && btn_15 != null) {
                btn_15.setText("" + remoteKeyDetails.get(14).getNewKeyName());
            }

        } catch (Exception e) {
        }
    }


    // Shows the power icon for whichever of the two power keys was pressed most recently.
    private void setPowerStatus() {
        // Position 0 is chosen unless it has no stamp or position 1 has a strictly newer one; the
        // chosen key's id then decides the icon and the tag.
        try {
            if (remoteKeyDetails.get(0) != null && remoteKeyDetails.get(1) != null) {
                // This local shadows the field: this.remoteKeyDetails is the list, the local is
                // the chosen key.
                RemoteKeyDetails30 remoteKeyDetails = this.remoteKeyDetails.get(0);
                if (remoteKeyDetails.getTimestamp() == null) {
                    remoteKeyDetails = this.remoteKeyDetails.get(1);
                } else {
                    // Example: position 0 stamped 1000 and position 1 stamped 2000 picks position
                    // 1; equal stamps keep position 0, because after() is strict.
                    if (this.remoteKeyDetails.get(1).getTimestamp() != null && remoteKeyDetails.getTimestamp() != null)
                        if (new Timestamp(this.remoteKeyDetails.get(1).getTimestamp()).after(new Timestamp(remoteKeyDetails.getTimestamp()))) {
                            remoteKeyDetails = this.remoteKeyDetails.get(1);
                        }
                }

                ispowerOn = true;
                // No stamp on the chosen key means neither power key has been pressed yet, which
                // is shown as on with tag "00".
                if (remoteKeyDetails.getTimestamp() == null) {
                    power_status_iv.setImageResource(R.drawable.power_on);
                    power_status_iv.setTag("00");
                } else {
                    // Id "00" is shown as on; any other id, for example "01", as off with tag
                    // "01". onLongClick reads this tag to choose which power key to record.
                    if (remoteKeyDetails.getTimestamp() != null && remoteKeyDetails.getKeyid().equals("00")) {
                        power_status_iv.setImageResource(R.drawable.power_on);
                        power_status_iv.setTag("00");
                    } else {
                        power_status_iv.setTag("01");
                        power_status_iv.setImageResource(R.drawable.power_off);
                    }
                }

            }
        } catch (Exception e) {
            Toast.makeText(context, "setPowerStatus() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Sends the power key that was pressed less recently, so the power state toggles.
    private void powerClickOperation() {
        // When neither power key has been pressed, position 1 is sent first.
        if (remoteKeyDetails.get(0).getTimestamp() == null && remoteKeyDetails.get(1).getTimestamp() == null) {
            remotekeyRef.child("" + remoteKeyDetails.get(1).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetails.get(1).getCommand());
            return;
        }
        // Otherwise the key with no stamp, or with the older stamp, is sent, so presses alternate
        // between the two power keys. Example: position 0 at 5000 and position 1 at 3000 sends
        // position 1 and stamps it with the current time, making it the newest, so setPowerStatus
        // then shows its state. Equal stamps send position 0.
        RemoteKeyDetails30 remoteKeyDetails = this.remoteKeyDetails.get(0);
        // Position 0 is kept when it has no stamp but position 1 has one.
        if (remoteKeyDetails.getTimestamp() == null) {
            remoteKeyDetails = this.remoteKeyDetails.get(0);
        } else if (this.remoteKeyDetails.get(1).getTimestamp() == null) {
            remoteKeyDetails = this.remoteKeyDetails.get(1);
        } else {
            if (this.remoteKeyDetails.get(1).getTimestamp() != null && remoteKeyDetails.getTimestamp() != null)
                if (new Timestamp(this.remoteKeyDetails.get(1).getTimestamp()).before(new Timestamp(remoteKeyDetails.getTimestamp()))) {
                    remoteKeyDetails = this.remoteKeyDetails.get(1);
                }
        }
        if (remoteKeyDetails != null) {
            // The stamp is written before sending, so the key-list listener fires and updates the
            // power icon even when sendMessage writes nothing or its write fails.
            remotekeyRef.child("" + remoteKeyDetails.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetails.getCommand());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the key-list listener so its snapshots stop updating this finished screen.
        if (remotekeyRef != null && valueEventListener != null) {
            remotekeyRef.removeEventListener(valueEventListener);
        }
        if (msgRef != null)
            msgRef = null;
        if (remoteUtil != null) {
            remoteUtil = null;
        }
        // After this, sendMessage's pending 700 ms timer still runs but finds dialog null.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }
        dialog = null;

        // Stops the validation watch of any recording still in progress.
        if (mqttValidationRef != null && listener != null) {
            mqttValidationRef.removeEventListener(listener);
        }

        // Clearing the list makes later onClick and onLongClick calls skip their switch, since
        // both require a non-empty list.
        if (remoteKeyDetails != null) {
            remoteKeyDetails.clear();
        }
    }

    /**
     * Binds the two extra keys inside a freshly inflated sheet and labels them from the current
     * list; each opening of the sheet replaces btn_14 and btn_15, so only the newest sheet's
     * buttons are relabelled by later updates.
     */
    private void getExtraKeys(View rootView) {
        try {
            // Position 13 lives on view btn_15 and position 14 on view btn_16; onClick and
            // onLongClick use the same pairing.
            btn_14 = rootView.findViewById(R.id.btn_15);
            btn_15 = rootView.findViewById(R.id.btn_16);
            btn_15.setOnClickListener(this);
            btn_14.setOnClickListener(this);
            btn_15.setVisibility(View.VISIBLE);
            btn_14.setVisibility(View.VISIBLE);
            btn_15.setOnLongClickListener(this);
            btn_14.setOnLongClickListener(this);
            loadKeyToView();
        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Keys are ignored until the first key-list snapshot has arrived; each key case stamps the
        // key's timestamp under its key id and then sends its command, in that order.
        if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
            switch (view.getId()) {
                // Power is sent whatever ispowerOn holds; powerClickOperation picks which of the
                // two power keys goes out.
                case R.id.power_btn:
                    powerClickOperation();
                    break;
                // Positions used below: 2 eject, 3 stop, 4 play, 5 pause, 6 up, 7 right, 8 down, 9
                // left, 10 ok, 11 volume up, 12 volume down.
                case R.id.eject_btn: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(2).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(2).getCommand());
                    }
                }
                break;
                case R.id.vol_plus_tv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(11).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(11).getCommand());
                    }
                }
                break;
                case R.id.vol_minus_tv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(12).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(12).getCommand());
                    }
                }
                break;
                case R.id.ok_tv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(10).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(10).getCommand());
                    }
                }
                break;
                case R.id.up_iv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(6).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(6).getCommand());
                    }
                }
                break;
                case R.id.down_iv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(8).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(8).getCommand());
                    }
                }
                break;
                case R.id.left_iv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(9).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(9).getCommand());
                    }
                }
                break;
                case R.id.right_iv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(7).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(7).getCommand());
                    }
                }
                break;
                case R.id.play_iv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(4).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(4).getCommand());
                    }
                }
                break;
                case R.id.pause_iv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(5).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(5).getCommand());
                    }
                }
                break;
                case R.id.stop_iv: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(3).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(3).getCommand());
                    }
                }
                break;
                // Opens the extra-key sheet instead of sending anything; getExtraKeys runs before
                // setContentView, so the new buttons are wired and labelled when the sheet
                // appears.
                case R.id.more_key_iv: {
                    LayoutInflater layoutInflater
                            = (LayoutInflater) context
                            .getSystemService(LAYOUT_INFLATER_SERVICE);
                    final View rootView = layoutInflater
                            .inflate(R.layout.remote_extra_keys1, null);
                    getExtraKeys(rootView);
                    final Dialog mBottomSheetDialog = new Dialog(context, R.style.MaterialDialogSheet);
                    mBottomSheetDialog.setContentView(rootView);
                    mBottomSheetDialog.setCancelable(true);
                    // Full width with bottom gravity makes this plain Dialog sit at the bottom of
                    // the screen like a sheet.
                    mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                    mBottomSheetDialog.show();
                }
                break;
                // View btn_15 is held in the btn_14 field and sends position 13.
                case R.id.btn_15: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(13).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(13).getCommand());
                    }
                }
                break;
                case R.id.btn_16: {
                    if (ispowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(14).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(14).getCommand());
                    }
                }
                break;
                default:
                    break;

            }
        }

        // Runs whether or not the switch sent a key, so a tap made before the key list loads still
        // shows the loader; opening the extra-key sheet is the one tap that never shows it.
        if (!ispowerOn && view.getId() != R.id.power_btn) {
            Toast.makeText(context, "turn on first", Toast.LENGTH_SHORT).show();
        } else if (view.getId() != R.id.more_key_iv) {
            if (dialog != null) {
                if (!dialog.isShowing())
                    dialog.show();
            }
        }

    }

    @Override
    public boolean onLongClick(View view) {
        // Starts as an empty key so the edit dialog still gets a non-null key when the list is
        // empty or the view id matches no case.
        RemoteKeyDetails30 definedRemoteKeyDetail = new RemoteKeyDetails30();
        if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
            switch (view.getId()) {
                case R.id.power_btn: {
                    // Tag "01" means the icon shows off, so position 0 is offered for recording;
                    // otherwise position 1.
                    definedRemoteKeyDetail = power_status_iv.getTag().equals("01") ? remoteKeyDetails.get(0) : remoteKeyDetails.get(1);
                }
                break;
                case R.id.btn_16: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(14);
                }
                break;
                case R.id.btn_15: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(13);
                }
                break;
                case R.id.eject_btn: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(2);
                }
                break;
                case R.id.vol_plus_tv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(11);
                }
                break;
                case R.id.vol_minus_tv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(12);
                }
                break;
                case R.id.ok_tv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(10);
                }
                break;
                case R.id.up_iv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(6);
                }
                break;
                case R.id.down_iv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(8);
                }
                break;
                case R.id.left_iv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(9);
                }
                break;
                case R.id.right_iv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(7);
                }
                break;
                case R.id.play_iv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(4);
                }
                break;
                case R.id.pause_iv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(5);
                }
                break;
                case R.id.stop_iv: {
                    definedRemoteKeyDetail = remoteKeyDetails.get(3);
                }
                break;

                default:
                    break;
            }
        }
        // The listener below needs an effectively final copy of the key chosen above.
        final RemoteKeyDetails30 finalKeyDetails = definedRemoteKeyDetail;
        // Installed on every long press so the menu uses the key resolved just now; no menu items
        // are added, only the edit dialog is shown.
        view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                getKeyEditDialog(finalKeyDetails).show();
            }
        });

        // Returning false lets the view's default long-click handling run, which shows the context
        // menu and so calls the listener installed above.
        return false;
    }

    /**
     * Builds a record-only dialog: the save button and name field are hidden, and the record
     * button sends the key's record command through recordMessage; recording does not dismiss the
     * dialog.
     */
    private Dialog getKeyEditDialog(final RemoteKeyDetails30 remoteKeyDetails) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DVD15KeyActivity.this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        alertDialog.setTitle("Record key");
        View dialogView = inflater.inflate(R.layout.rename_key, null);
        Button save_btn = dialogView.findViewById(R.id.save_btn);
        EditText nameEt = dialogView.findViewById(R.id.nameEt);
        Button recordKey = dialogView.findViewById(R.id.record_key_btn);
        TextView remoteMsgTv = dialogView.findViewById(R.id.remote_msg_tv);
        alertDialog.setView(dialogView);
        save_btn.setVisibility(View.GONE);
        nameEt.setVisibility(View.GONE);
        remoteMsgTv.setVisibility(View.VISIBLE);
        final AlertDialog mAlertDialog = alertDialog.create();
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The hidden name field takes the key tag and then the new name, so a non-empty new name
        // overrides the tag.
        if (remoteKeyDetails.getKeyTag() != null && !remoteKeyDetails.getKeyTag().equals("")) {
            nameEt.setText("" + remoteKeyDetails.getKeyTag());
        }
        if (remoteKeyDetails.getNewKeyName() != null && !remoteKeyDetails.getNewKeyName().equals("")) {
            nameEt.setText("" + remoteKeyDetails.getNewKeyName());
        }
        recordKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordMessage(remoteKeyDetails.getKeyRecordCommand());
            }
        });

        return mAlertDialog;

    }


    /**
     * Watches mqttValidation/<uid>/message for the reply to msg; a value beginning with msg minus
     * its last two characters ends the watch, while each non-matching value posts a 30 second
     * timeout. recordMessage calls it after the record command is stored.
     */
    public void checkRecordStatus(final String msg) {
        try {
            // Only one recording is watched at a time; a new call detaches the previous listener
            // first.
            if (mqttValidationRef != null && listener != null)
                mqttValidationRef.removeEventListener(listener);
            isRecorded = false;
            // The catch below covers only building this path and attaching the listener, for
            // example when no user is signed in; exceptions inside the callbacks are not caught by
            // it.
            mqttValidationRef = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");
            listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        // A missing node reads as "", and the listener receives the current value
                        // as soon as it is attached, so a leftover value starts the timeout
                        // straight away unless it already matches.
                        String responseValue = dataSnapshot.exists() ? dataSnapshot.getValue(String.class) : "";
                        // msg needs at least two characters, or the substring below throws inside
                        // this callback. Example: msg "A1B2C3" gives prefix "A1B2", so "A1B21F"
                        // matches and, ending in "1F", tells the user to press the key, while
                        // "A1B200" matches but reports that recording failed.
                        int msgLength = msg.length();
                        // The response echoes the sent command except for its last two characters.
                        if (responseValue.startsWith(msg.substring(0, msgLength - 2))) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The listener is removed before the node is cleared, so writing ""
                            // below does not feed back into this callback.
                            if (mqttValidationRef != null && listener != null)
                                mqttValidationRef.removeEventListener(listener);
                            isRecorded = true;
                            mqttValidationRef.setValue("");
                            if (responseValue.endsWith("1F")) {
                                Toast.makeText(context, "Press Key to record " + responseValue, Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(context, "Key not recorded successfully : Response :  " + responseValue, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Captures this listener so the timer can tell whether a newer
                            // recording has replaced it.
                            final ValueEventListener self = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the learn that posted this timer, while it still waits.
                                    if (listener != self)
                                        return;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (mqttValidationRef != null && listener != null)
                                        mqttValidationRef.removeEventListener(listener);
                                    if (!isRecorded)
                                        Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();

                                }
                            }, 30000);
                        }
                    }

                }

                // A read error closes the loader and shows the database message.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(context, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Consumes every menu item; only the toolbar's up arrow acts, going back like the system back
     * key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
