/*
 * Drives a 15-key mood-light remote whose key list, labels and press times live in Firebase
 * Realtime Database. onCreate reads a RemoteDetails extra, resolves the command node through
 * RemoteUtil, binds the views and then listens on the remote's key list, which it reloads in full
 * on every change. A click writes the key's press time under its key id and then sends its command
 * to the command node. A long click opens a dialog to rename a key or send its record command.
 * Recording then watches the user's mqttValidation message node until a matching reply arrives or
 * 30 seconds pass.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.leo.simplearcloader.SimpleArcDialog;

import java.sql.Timestamp;
import java.util.ArrayList;

public class MoodLight15KeyRemoteActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set to the activity in onCreate and used as the Toast context, including inside database
     * callbacks.
     */
    private Context context;

    /**
     * Command node that sendMessage and recordMessage write to; built from remoteDetails, so it
     * depends on the intent extra read before it.
     */
    private DatabaseReference msgRef;
    /**
     * Listener on remotekeyRef; kept so onDestroy can detach it.
     */
    private ValueEventListener valueEventListener;
    /**
     * Points at remoteKey1/uid/IRId/remoteId; each key's timestamp and newKeyName sit under its
     * key id below this node.
     */
    private DatabaseReference remotekeyRef;
    private RemoteDetails remoteDetails;

    /**
     * Rebuilt on each data change; index 0 and 1 are the two power keys, and 2 to 14 map in order
     * to the thirteen text keys from r_tv to smooth_tv.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails;
    /**
     * Its tag holds "00" when it shows power_on and "01" when it shows power_off; only
     * setPowerStatus sets it, and onLongClick reads it.
     */
    private ImageView powerIV;
    private TextView r_tv, g_tv, y_tv, v_tv, w_tv, b_plus_tv, b_minus_tv, b_tv, p_tv, splash_tv, strobe_tv, fade_tv, smooth_tv;

    /**
     * Every non-power key in onClick sends only while this is true.
     */
    private boolean isPowerOn = true;

    private SimpleArcDialog dialog;

    /**
     * Cleared at the start of each checkRecordStatus and set when a matching reply arrives, so a
     * pending timeout can tell whether a reply came.
     */
    boolean isRecorded = false;

    RemoteUtil remoteUtil = new RemoteUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_light30_key_remote);
        context = this;
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("remoteDetails") != null) {
                remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
            }
        }

        // Must run after the extra is read, since the command node is derived from remoteDetails.
        msgRef = remoteUtil.getMsgReference(remoteDetails);
        initView();
        loadDataToView();
    }


    private void loadDataToView() {

        try {
            if (remoteDetails != null && remoteDetails.getRemoteId() != null) {
                // getCurrentUser() is dereferenced directly, so with no signed-in user this throws
                // and the catch below shows the Toast instead of attaching the listener; the "" +
                // parts turn each id into a path segment.
                remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("" + remoteDetails.getIRId())
                        .child("" + remoteDetails.getRemoteId());

                // A value listener fires once with the current data and again on every later
                // change, including the timestamp and name writes this activity makes.
                valueEventListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        // Any data arrival ends a visible progress dialog.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // A missing node leaves the previous list and views as they were;
                        // otherwise the list is replaced in the snapshot's child order, which is
                        // by key as no ordering query is applied.
                        if (snapshot != null && snapshot.exists()) {
                            remoteKeyDetails = new ArrayList<>();
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                remoteKeyDetails.add(dataSnapshot.getValue(RemoteKeyDetails30.class));
                            }

                            // Power state is set first, and then the key labels are refreshed from
                            // the same list.
                            setPowerStatus();
                            loadKeyToView();
                        }
                    }

                    // A cancelled listener is ignored, so the views keep their last loaded state.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            }
        } catch (Exception e) {
            Toast.makeText(context, "loadDataToView () :  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the power key with the later press time: k starts at index 0 and becomes index 1 when
     * index 0 was never pressed, or when both were pressed and index 1 is later. For example, with
     * ON at 1000 and OFF at 2000, k is index 1; unless its key id is "00", the icon turns
     * power_off and the tag becomes "01". With neither pressed, k is index 1 with no timestamp, so
     * the icon shows on.
     */
    private void setPowerStatus() {
        try {
            // get() throws when the list has fewer than two entries, and the catch turns that into
            // a Toast.
            if (remoteKeyDetails.get(0) != null && remoteKeyDetails.get(1) != null) {
                RemoteKeyDetails30 k = remoteKeyDetails.get(0);
                // Only index 0 lacks a time here, so index 1 is the latest press, or neither key
                // has a time yet.
                if (k.getTimestamp() == null) {
                    //ON

                    k = remoteKeyDetails.get(1);

                } else if (remoteKeyDetails.get(1).getTimestamp() == null) {
                    //OFF


                } else {
                    // Both times are set here, and a tie keeps index 0, since after() is false
                    // when the times are equal.
                    if (remoteKeyDetails.get(1).getTimestamp() != null && k.getTimestamp() != null) {
                        Timestamp OFFtimestamp = new Timestamp(remoteKeyDetails.get(1).getTimestamp());
                        Timestamp ONtimestamp = new Timestamp(k.getTimestamp());

                        if (OFFtimestamp.after(ONtimestamp)) {
                            //OFF
                            k = remoteKeyDetails.get(1);
                        }
                    }
                }


                // A key with no time, or the key with id "00", counts as on; any other pressed key
                // counts as off.
                if (k.getTimestamp() == null) {
                    //ON
                    powerIV.setImageResource(R.drawable.power_on);
                    powerIV.setTag("00");

                } else if (k.getTimestamp() != null && k.getKeyid().equals("00")) {
                    //ON
                    powerIV.setImageResource(R.drawable.power_on);
                    powerIV.setTag("00");

                } else {
                    //OFF

                    powerIV.setTag("01");
                    powerIV.setImageResource(R.drawable.power_off);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "setPowerStatus() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Overwrites each text key's label with its stored newKeyName, index 2 for r_tv up to index 14
     * for smooth_tv; a null or empty name keeps the label already shown. Any exception, such as a
     * list shorter than 15 entries, is dropped silently, and labels set before it stay in place.
     */
    private void loadKeyToView() {
        try {
            if (r_tv != null && remoteKeyDetails.get(2).getNewKeyName() != null
                    && !remoteKeyDetails.get(2).getNewKeyName().equals("")) {
                r_tv.setText("" + remoteKeyDetails.get(2).getNewKeyName());
            }
            if (g_tv != null && remoteKeyDetails.get(3).getNewKeyName() != null
                    && !remoteKeyDetails.get(3).getNewKeyName().equals("")) {
                g_tv.setText("" + remoteKeyDetails.get(3).getNewKeyName());
            }
            if (y_tv != null && remoteKeyDetails.get(4).getNewKeyName() != null
                    && !remoteKeyDetails.get(4).getNewKeyName().equals("")) {
                y_tv.setText("" + remoteKeyDetails.get(4).getNewKeyName());
            }
            if (v_tv != null && remoteKeyDetails.get(5).getNewKeyName() != null
                    && !remoteKeyDetails.get(5).getNewKeyName().equals("")) {
                v_tv.setText("" + remoteKeyDetails.get(5).getNewKeyName());
            }
            if (w_tv != null && remoteKeyDetails.get(6).getNewKeyName() != null
                    && !remoteKeyDetails.get(6).getNewKeyName().equals("")) {
                w_tv.setText("" + remoteKeyDetails.get(6).getNewKeyName());
            }
            if (b_plus_tv != null && remoteKeyDetails.get(7).getNewKeyName() != null
                    && !remoteKeyDetails.get(7).getNewKeyName().equals("")) {
                b_plus_tv.setText("" + remoteKeyDetails.get(7).getNewKeyName());
            }
            if (b_minus_tv != null && remoteKeyDetails.get(8).getNewKeyName() != null
                    && !remoteKeyDetails.get(8).getNewKeyName().equals("")) {
                b_minus_tv.setText("" + remoteKeyDetails.get(8).getNewKeyName());
            }
            if (b_tv != null && remoteKeyDetails.get(9).getNewKeyName() != null
                    && !remoteKeyDetails.get(9).getNewKeyName().equals("")) {
                b_tv.setText("" + remoteKeyDetails.get(9).getNewKeyName());
            }
            if (p_tv != null && remoteKeyDetails.get(10).getNewKeyName() != null
                    && !remoteKeyDetails.get(10).getNewKeyName().equals("")) {
                p_tv.setText("" + remoteKeyDetails.get(10).getNewKeyName());
            }
            if (splash_tv != null && remoteKeyDetails.get(11).getNewKeyName() != null
                    && !remoteKeyDetails.get(11).getNewKeyName().equals("")) {
                splash_tv.setText("" + remoteKeyDetails.get(11).getNewKeyName());
            }
            if (strobe_tv != null && remoteKeyDetails.get(12).getNewKeyName() != null
                    && !remoteKeyDetails.get(12).getNewKeyName().equals("")) {
                strobe_tv.setText("" + remoteKeyDetails.get(12).getNewKeyName());
            }
            if (fade_tv != null && remoteKeyDetails.get(13).getNewKeyName() != null
                    && !remoteKeyDetails.get(13).getNewKeyName().equals("")) {
                fade_tv.setText("" + remoteKeyDetails.get(13).getNewKeyName());
            }
            if (smooth_tv != null && remoteKeyDetails.get(14).getNewKeyName() != null
                    && !remoteKeyDetails.get(14).getNewKeyName().equals("")) {
                smooth_tv.setText("" + remoteKeyDetails.get(14).getNewKeyName());
            }


        } catch (Exception e) {
        }


    }


    /**
     * Must run before loadDataToView, because the data callback writes into the views found here.
     */
    private void initView() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title_tv = findViewById(R.id.title_tv);
        // Clearing these backgrounds lets the layout behind them show through.
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        // Title prefers the remote's name and falls back to its type; both go through
        // convertToFirstCapital.
        if (remoteDetails != null && remoteDetails.getRemoteName() != null) {
            title_tv.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteName()));
        } else {
            title_tv.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteType()));
        }
        setSupportActionBar(mToolbar);
        // The save action and the more-keys icon are hidden, since this screen saves nothing from
        // the toolbar.
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);

        r_tv = (TextView) findViewById(R.id.r_tv);
        g_tv = (TextView) findViewById(R.id.g_tv);
        y_tv = (TextView) findViewById(R.id.y_tv);
        v_tv = (TextView) findViewById(R.id.v_tv);
        w_tv = (TextView) findViewById(R.id.w_tv);
        b_plus_tv = (TextView) findViewById(R.id.b_plus_tv);
        b_minus_tv = (TextView) findViewById(R.id.b_minus_tv);
        b_tv = (TextView) findViewById(R.id.b_tv);
        p_tv = (TextView) findViewById(R.id.p_tv);
        splash_tv = (TextView) findViewById(R.id.splash_tv);
        strobe_tv = (TextView) findViewById(R.id.strobe_tv);
        fade_tv = (TextView) findViewById(R.id.fade_tv);
        smooth_tv = (TextView) findViewById(R.id.smooth_tv);

        findViewById(R.id.more_key_iv).setVisibility(View.GONE);
        powerIV = (ImageView) findViewById(R.id.power_iv);

        // All fourteen views share this activity as click handler; onClick tells them apart by
        // view id.
        r_tv.setOnClickListener(this);
        g_tv.setOnClickListener(this);
        y_tv.setOnClickListener(this);
        v_tv.setOnClickListener(this);
        w_tv.setOnClickListener(this);
        b_plus_tv.setOnClickListener(this);
        b_minus_tv.setOnClickListener(this);
        b_tv.setOnClickListener(this);
        p_tv.setOnClickListener(this);
        splash_tv.setOnClickListener(this);
        strobe_tv.setOnClickListener(this);
        fade_tv.setOnClickListener(this);
        smooth_tv.setOnClickListener(this);
        powerIV.setOnClickListener(this);


        // Long clicks use the same view ids to pick which key record the edit dialog works on.
        r_tv.setOnLongClickListener(this);
        g_tv.setOnLongClickListener(this);
        y_tv.setOnLongClickListener(this);
        v_tv.setOnLongClickListener(this);
        w_tv.setOnLongClickListener(this);
        b_plus_tv.setOnLongClickListener(this);
        b_minus_tv.setOnLongClickListener(this);
        b_tv.setOnLongClickListener(this);
        p_tv.setOnLongClickListener(this);
        splash_tv.setOnLongClickListener(this);
        strobe_tv.setOnLongClickListener(this);
        fade_tv.setOnLongClickListener(this);
        smooth_tv.setOnLongClickListener(this);
        powerIV.setOnLongClickListener(this);

    }

    /**
     * Detaches both database listeners so their callbacks no longer touch this activity's views or
     * Toasts once it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remotekeyRef != null && valueEventListener != null) {
            remotekeyRef.removeEventListener(valueEventListener);
        }
        // The recording listener exists only after a record request has started checkRecordStatus.
        if (mqttValidationRef != null && listener != null) {
            mqttValidationRef.removeEventListener(listener);
        }
        if (remoteUtil != null) {
            remoteUtil = null;
        }

    }

    /**
     * The toolbar's up arrow acts as Back; any item is reported as handled, since the method
     * returns true in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Sends one command by writing it to msgRef and then writing "aa" to the same node, both
     * issued back-to-back without waiting. The progress dialog is closed after 700 ms or on a
     * successful write, whichever comes first. A failed command write shows its exception as a
     * Toast.
     */
    private void sendMessage(String message) {
        // With no signed-in user, or for the single hard-coded uid, nothing is written and only
        // the dialog is closed.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }


            // Runs on the thread that created this Handler, so the dismissal happens on the main
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 700);

            // The completion listener is attached only to the command write, not to the "aa" write
            // that follows.
            msgRef.setValue(message).addOnCompleteListener(new OnCompleteListener<Void>() {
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

            //clean the msgRef
            msgRef.setValue("aa");
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Picks which power key to press so that presses alternate. If neither has a time, index 1 is
     * pressed. Otherwise an unpressed key is chosen first, index 0 before index 1; when both have
     * times, the one pressed earlier wins. For example, with ON at 5000 and OFF at 3000, OFF is
     * earlier, so index 1 is pressed; its new time then makes index 0 the next choice.
     */
    private void powerClickOperation() {
        RemoteKeyDetails30 k;
        // get(0) and get(1) are used without a size check; onClick's catch reports an exception if
        // the list is too short.
        if (remoteKeyDetails.get(0).getTimestamp() == null && remoteKeyDetails.get(1).getTimestamp() == null) {
            // start
            //OFF
            k = remoteKeyDetails.get(1);

            // Writing the time fires the key listener, which runs setPowerStatus again with the
            // new time.
            remotekeyRef.child("" + k.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(k.getCommand());


        } else {
            k = remoteKeyDetails.get(0);
            if (k.getTimestamp() == null) {
                //ON
                k = remoteKeyDetails.get(0);

            } else if (remoteKeyDetails.get(1).getTimestamp() == null) {
                //OFF
                k = remoteKeyDetails.get(1);

            } else {
                if (remoteKeyDetails.get(1).getTimestamp() != null && k.getTimestamp() != null) {
                    Timestamp OFFtimestamp = new Timestamp(remoteKeyDetails.get(1).getTimestamp());
                    Timestamp ONtimestamp = new Timestamp(k.getTimestamp());

                    // When the times are equal, before() is false, so index 0 is pressed.
                    if (OFFtimestamp.before(ONtimestamp)) {
                        //on
                        k = remoteKeyDetails.get(1);
                    }
                }
            }
            // store the press time of the chosen power key and send its command
            if (k != null) {
                remotekeyRef.child("" + k.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                sendMessage(k.getCommand());
            }

        }

    }


    /**
     * Ignores clicks until the key list has loaded. Each text key writes the current time under
     * its key id and then sends that entry's command, "" + turning a null command into "null". Any
     * exception, such as a missing index, ends in a Toast.
     */
    @Override
    public void onClick(View view) {

        try {
            if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
                switch (view.getId()) {

                    case R.id.r_tv:
                        // The written time only changes what setPowerStatus sees for indexes 0 and
                        // 1, so text-key presses never change the power icon.
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(2).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(2).getCommand());
                        }
                        break;
                    case R.id.g_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(3).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(3).getCommand());
                        }
                        break;
                    case R.id.y_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(4).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(4).getCommand());
                        }
                        break;
                    case R.id.v_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(5).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(5).getCommand());
                        }
                        break;
                    case R.id.w_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(6).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(6).getCommand());
                        }
                        break;

                    case R.id.b_plus_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(7).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(7).getCommand());
                        }
                        break;
                    case R.id.b_minus_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(8).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(8).getCommand());
                        }
                        break;
                    case R.id.b_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(9).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(9).getCommand());
                        }
                        break;
                    case R.id.p_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(10).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(10).getCommand());
                        }
                        break;
                    case R.id.splash_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(11).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(11).getCommand());
                        }
                        break;
                    case R.id.strobe_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(12).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(12).getCommand());
                        }
                        break;

                    case R.id.fade_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(13).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(13).getCommand());
                        }
                        break;

                    case R.id.smooth_tv:
                        if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(14).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(14).getCommand());
                        }
                        break;


                    // The power key is not gated by isPowerOn; powerClickOperation chooses between
                    // the two power entries.
                    case R.id.power_iv:
                        powerClickOperation();
                        break;

                    default:
                        break;

                }

                //if remote power is off.
                if (!isPowerOn && view.getId() != R.id.power_iv) {
                    // Shown after the switch for any non-power view while isPowerOn is false.
                    Toast.makeText(context, "turn on AC first", Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            Toast.makeText(context, "onClick() : " + e.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Finds the key record behind the pressed view and installs a context-menu listener that opens
     * the edit dialog for it. Returning false leaves the long press unconsumed, so the view goes
     * on to open its context menu, which calls the listener just installed.
     */
    @Override
    public boolean onLongClick(View view) {

        // Starts as an empty record so an unmatched view id, or a list not yet loaded, still gets
        // a dialog.
        RemoteKeyDetails30 remoteKeyDetail = new RemoteKeyDetails30();
        try {
            if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
                switch (view.getId()) {
                    case R.id.r_tv:
                        remoteKeyDetail = remoteKeyDetails.get(2);

                        break;
                    case R.id.g_tv:
                        remoteKeyDetail = remoteKeyDetails.get(3);

                        break;
                    case R.id.y_tv:
                        remoteKeyDetail = remoteKeyDetails.get(4);

                        break;
                    case R.id.v_tv:
                        remoteKeyDetail = remoteKeyDetails.get(5);

                        break;
                    case R.id.w_tv:
                        remoteKeyDetail = remoteKeyDetails.get(6);

                        break;

                    case R.id.b_plus_tv:
                        remoteKeyDetail = remoteKeyDetails.get(7);

                        break;
                    case R.id.b_minus_tv:
                        remoteKeyDetail = remoteKeyDetails.get(8);

                        break;
                    case R.id.b_tv:
                        remoteKeyDetail = remoteKeyDetails.get(9);

                        break;
                    case R.id.p_tv:
                        remoteKeyDetail = remoteKeyDetails.get(10);

                        break;
                    case R.id.splash_tv:
                        remoteKeyDetail = remoteKeyDetails.get(11);

                        break;
                    case R.id.strobe_tv:
                        remoteKeyDetail = remoteKeyDetails.get(12);

                        break;

                    case R.id.fade_tv:
                        remoteKeyDetail = remoteKeyDetails.get(13);

                        break;


                    case R.id.smooth_tv:
                        remoteKeyDetail = remoteKeyDetails.get(14);

                        break;


                    // Tag "01" (shown off) selects index 0, and any other tag selects index 1,
                    // matching the icon that setPowerStatus last set.
                    case R.id.power_iv:
                        if (powerIV.getTag().equals("01")) {
                            remoteKeyDetail = remoteKeyDetails.get(0);
                        } else {
                            remoteKeyDetail = remoteKeyDetails.get(1);
                        }
                        break;
                    default:
                        break;

                }
            }

            // The context-menu listener replaces any earlier one on this view, so each long press
            // uses the record chosen just now.
            if (remoteKeyDetail != null) {
                RemoteKeyDetails30 finalKeyDetails = remoteKeyDetail;

                // Needs an effectively final copy, because the anonymous listener captures it.
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        getKeyEditDialog(view, finalKeyDetails).show();
                    }
                });

            }
        } catch (Exception e) {
            Toast.makeText(context, "onClick() : " + e.getMessage(), Toast.LENGTH_SHORT).show();

        }


        return false;
    }

    /**
     * Builds a record-key dialog for one key record; the parameter shadows the field list of the
     * same name. Text keys get a name field and a Save button that write newKeyName under the key
     * id. The power icon gets a message line instead. Every view gets the record button, which
     * sends the key's record command.
     */
    private Dialog getKeyEditDialog(View view, final RemoteKeyDetails30 remoteKeyDetails) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        builder.setTitle("Record key");

        // Inflated with a null parent, since the dialog builder supplies the window it goes in.
        final View mView = inflater.inflate(R.layout.rename_key, null);
        final Button save_btn = (Button) mView.findViewById(R.id.save_btn);
        final EditText nameEt = (EditText) mView.findViewById(R.id.nameEt);
        final Button record_key_btn = (Button) mView.findViewById(R.id.record_key_btn);
        final TextView remote_msg_tv = (TextView) mView.findViewById(R.id.remote_msg_tv);

        builder.setView(mView);

        // Default to the power-key layout; the TextView check below switches to the rename layout.
        save_btn.setVisibility(View.GONE);
        nameEt.setVisibility(View.GONE);
        remote_msg_tv.setVisibility(View.VISIBLE);
        if (view instanceof TextView) {
            save_btn.setVisibility(View.VISIBLE);
            nameEt.setVisibility(View.VISIBLE);
            remote_msg_tv.setVisibility(View.GONE);
        }

        // Prefill order matters: a stored newKeyName overrides the keyTag when both are present.
        if (remoteKeyDetails.getKeyTag() != null && !remoteKeyDetails.getKeyTag().equals("")) {
            nameEt.setText("" + remoteKeyDetails.getKeyTag());
        }

        if (remoteKeyDetails.getNewKeyName() != null && !remoteKeyDetails.getNewKeyName().equals("")) {
            nameEt.setText("" + remoteKeyDetails.getNewKeyName());
        }

        // This local dialog shadows the progress-dialog field; the Save handler below shows and
        // dismisses this AlertDialog, not the progress dialog.
        final AlertDialog dialog = builder.create();

        save_btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // A blank name is refused with a field error and nothing is written.
                if (nameEt.getText().toString() != null && !nameEt.getText().toString().equals("")) {

                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }

                    // Writes only newKeyName; the key listener then reloads the list and
                    // loadKeyToView shows the new label.
                    GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .child("" + remoteDetails.getIRId())
                            .child("" + remoteDetails.getRemoteId())
                            .child("" + remoteKeyDetails.getKeyid()).child("newKeyName")
                            .setValue(""+nameEt.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The dialog closes whether or not the write succeeded, and a failure
                            // is reported only as a Toast.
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

        // Uses the key's stored record command, not the command that a normal click sends.
        record_key_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordMessage(remoteKeyDetails.getKeyRecordCommand());
            }
        });

        return dialog;

    }

    /**
     * Sends a record command to msgRef and, once the write succeeds, starts checkRecordStatus to
     * wait for the device's reply. It then writes "aa" to the same node, just as sendMessage does.
     * The user check matches sendMessage's.
     */
    private void recordMessage(final String recordMessage) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }

            msgRef.setValue(recordMessage).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // A failed write without an exception shows nothing and starts no reply check.
                    if (task != null && task.isSuccessful()) {
                        checkRecordStatus("" + recordMessage);
                    } else if (task.getException() != null) {
                        Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();

                    }

                }
            });

            //clean the msgRef
            msgRef.setValue("aa");
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Node watched for the device's reply to a record command; kept in a field so a later check or
     * onDestroy can detach it.
     */
    private DatabaseReference mqttValidationRef;

    /**
     * Identity of the current reply listener; a pending timeout compares against it to see whether
     * a newer check has replaced it.
     */
    private ValueEventListener listener;

    /**
     * Listens on mqttValidation/uid/message for a reply whose start matches the record command
     * without its last two characters. On a match it stops listening, clears the node and reports
     * the outcome. Each non-matching value, including the first one sent on attach, schedules a
     * 30-second timeout. That timeout closes the progress dialog, detaches the listener and
     * reports no response unless a reply arrived.
     */
    public void checkRecordStatus(final String recordMessage) {
        isRecorded = false;
        try {
            // Drops any listener left by an earlier record request, so only one check is active at
            // a time.
            if (mqttValidationRef != null && listener != null)
                mqttValidationRef.removeEventListener(listener);
            mqttValidationRef = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");
            listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    if (snapshot != null) {
                        // An absent node counts as "", which never starts with a non-empty prefix,
                        // so it takes the timeout path.
                        final String value = snapshot.exists() ? snapshot.getValue(String.class) : "";

                        // The command must be at least two characters long. For a 10-character
                        // command, the first 8 characters must start the reply.
                        int length = recordMessage.length();

                        // the response matches the sent command except for its last two characters
                        if (value.startsWith(recordMessage.substring(0, length - 2))) {

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (mqttValidationRef != null && listener != null) {
                                mqttValidationRef.removeEventListener(listener);
                            }

                            // Set before the node is cleared, so any timeout still pending sees a
                            // reply has come and shows no "No response" Toast.
                            isRecorded = true;
                            // Cleared only after the listener was removed, so this write does not
                            // reach this listener.
                            mqttValidationRef.setValue("");
                            // A reply ending in "1F" means the device is waiting for the key to be
                            // pressed; any other ending is reported as a failed recording, with
                            // the reply text.
                            if (value.endsWith("1F")) {
                                Toast.makeText(context, "Press Key to record " + value, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Key not recorded successfully : Response :  " + value, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Captured so the delayed check can tell whether this listener is
                            // still the current one after 30 seconds.
                            final ValueEventListener currentListener = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A newer checkRecordStatus has replaced the listener, so this
                                    // old timeout must not close its dialog or detach its
                                    // listener.
                                    if (listener != currentListener) {
                                        return;
                                    }
                                    //hide dialog
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (mqttValidationRef != null && listener != null) {
                                        mqttValidationRef.removeEventListener(listener);
                                    }

                                    // After a matched reply the listener field still holds this
                                    // listener, so the timeout still runs; this flag keeps it
                                    // quiet.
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
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }

    }


}
