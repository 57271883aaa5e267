/*
 * Drives a 30-key remote screen whose key records live in Firebase and whose commands go out by
 * writing strings to a message node. A persistent listener on remoteKey1/uid/IRId/remoteId
 * rebuilds remoteKeyDetails on every change; the rest of the class reads it by fixed position: 0
 * and 1 for power, 2 to 14 for the main keys, 15 to 29 for the keys in the extra bottom sheet. A
 * click stamps that key's timestamp and sends its command through sendMessage, and the stamp write
 * fires the listener again, which refreshes the power icon and the labels. A long click opens an
 * edit sheet that renames a key or sends its record command, then watches
 * mqttValidation/uid/message for a reply with a 30 second timeout. onCreate must read the intent
 * extra before initView and loadDataToView, and onDestroy detaches both Firebase listeners.
 */
package com.welmeno.deft.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.Util.RemoteUtil;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails30;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.SimpleArcDialog;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Acts as the shared click and long-click handler for every key view, dispatching on view id.
 */
public class MoodLight30KeyRemoteActivity extends AppCompatActivity implements View.OnClickListener,View.OnLongClickListener {

    /**
     * Remote being shown, read from the "remoteDetails" intent extra; stays null when the extra is
     * absent.
     */
    private RemoteDetails remoteDetails;
    private Context context;
    /**
     * msgRef is the node command strings are written to; mqttValidationRef is the reply node
     * watched after a record command and is replaced on each checkRecordStatus call.
     */
    private DatabaseReference msgRef, mqttValidationRef;
    /**
     * valueEventListener is attached to remotekeyRef for the activity's life; listener is the
     * current record-reply watcher on mqttValidationRef, and its identity is compared in the
     * timeout runnable.
     */
    private ValueEventListener valueEventListener, listener;
    /**
     * Node holding this remote's key records; child keys are key ids, each with timestamp and
     * newKeyName fields written by this class.
     */
    private DatabaseReference remotekeyRef;
    private TextView r_tv;
    private TextView g_tv;
    private TextView y_tv;
    private TextView v_tv;
    private TextView w_tv;
    private TextView b_plus_tv;
    private TextView b_minus_tv;
    private TextView b_tv;
    private TextView p_tv;
    private TextView splash_tv;
    private TextView strobe_tv;
    private TextView fade_tv;
    private TextView smooth_tv;
    private ImageView moreIV;
    private ImageView powerIV;
    /**
     * Progress dialog that sendMessage, recordMessage and the data callbacks show or dismiss;
     * every use is null-checked.
     */
    private SimpleArcDialog dialog;
    /**
     * The btn_ fields and btn28/btn29 belong to the extra-keys sheet, stay null until the more-key
     * button first inflates it, and are rebound to the newest sheet each time it opens.
     */
    private TextView btn_15;
    private TextView btn_16;
    private TextView btn_17;
    private TextView btn_18;
    private TextView btn_19;
    private TextView btn_20;
    private TextView btn_21;
    private TextView btn_22;
    private TextView btn_23;
    private TextView btn_24;
    private TextView btn_25;
    private TextView btn_26;
    private TextView btn_27;
    private TextView btn28;
    private TextView btn29;

    /**
     * Set true when a matching record reply arrives; the 30 second timeout reads it to decide
     * whether to report no response.
     */
    boolean isRecorded = false;

    private RemoteUtil remoteUtil = new RemoteUtil();
    private DialogUtil dialogUtil = new DialogUtil();

    /**
     * Key records in the order the snapshot returns its children, replaced by a fresh list on
     * every data change; empty or null until the first non-empty snapshot.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails;

    /**
     * Order matters: the intent extra must be read before msgRef is built and before initView sets
     * the title, and the views must exist before the data listener starts filling them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_light30_key_remote);

        context = this;
        // Without the extra, remoteDetails stays null and loadDataToView attaches no listener, so
        // every key click is then ignored by the empty-list guard in onClick.
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("remoteDetails") != null) {
                remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
            }
        }

        // The message node comes from RemoteUtil for this remote; sendMessage and recordMessage
        // both write to it.
        msgRef = remoteUtil.getMsgReference(remoteDetails);

        // initView runs first so the views that the data callback writes into are already bound.
        initView();
        loadDataToView();
    }

    /**
     * Registers a persistent listener rather than a single read, so any write under the remote's
     * node, including the timestamp and rename writes made by this class, re-runs the refresh of
     * power icon and labels.
     */
    private void loadDataToView() {

        try {
            if (remoteDetails != null) {
                if (remoteDetails.getRemoteId() != null) {

                    // Path is remoteKey1 / current user id / IR id / remote id; with no signed-in
                    // user getCurrentUser() is null, the call throws, and the catch below shows a
                    // toast instead of attaching.
                    remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId());

                    valueEventListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The first data arrival dismisses any progress dialog still showing.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (snapshot != null) {
                                // A missing node leaves remoteKeyDetails as it was, so clicks stay
                                // disabled until records exist.
                                if (snapshot.exists()) {

                                    // A new list is built each time instead of clearing the old
                                    // one; readers holding the field see either the old or the new
                                    // list, never a half-filled one.
                                    remoteKeyDetails = new ArrayList<>();

                                    // Position in this list follows the order getChildren returns,
                                    // and every other method reads entries by fixed index, so the
                                    // stored child keys must sort into the intended slot order for
                                    // buttons to match records.
                                    for (DataSnapshot data : snapshot.getChildren()) {
                                        RemoteKeyDetails30 keyDetails = data.getValue(RemoteKeyDetails30.class);
                                        remoteKeyDetails.add(keyDetails);
                                    }

                                    // Power state is set before labels; both read the list just
                                    // built.
                                    setPowerStatus();

                                    loadKeyToView();




                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }

        } catch (Exception E) {
            Toast.makeText(context, "loadDataToView () :  " + E.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the more recently stamped of entries 0 and 1 and shows the power icon from it.
     * Example: timestamps 1000 and 2000 pick entry 1; entry 0 at 2000 with entry 1 unset picks
     * entry 0; entry 0 unset picks entry 1 whatever its stamp. The tag set here, "00" or "01", is
     * what onLongClick reads to pick a power record.
     */
    private void setPowerStatus() {

        try {

            // Needs at least two entries; a shorter list throws IndexOutOfBoundsException, which
            // the catch turns into a toast.
            if (remoteKeyDetails.get(0) != null && remoteKeyDetails.get(1) != null) {

                RemoteKeyDetails30 keyDetail = null;
                if (remoteKeyDetails.get(0).getTimestamp() == null) {
                    keyDetail = remoteKeyDetails.get(1);
                } else {
                    keyDetail = remoteKeyDetails.get(0);
                    if (remoteKeyDetails.get(1).getTimestamp() != null) {

                        if (keyDetail.getTimestamp() != null) {
                            // Ties keep entry 0, because only a strictly later entry 1 replaces
                            // it.
                            if (new Timestamp(remoteKeyDetails.get(1).getTimestamp()).after(new Timestamp(keyDetail.getTimestamp()))) {
                                keyDetail = remoteKeyDetails.get(1);
                            }
                        }
                    }
                }

                // With neither entry stamped the chosen one is entry 1 with no timestamp, so the
                // screen starts with power_on and tag "00".
                if (keyDetail.getTimestamp() == null) {
                    powerIV.setImageResource(R.drawable.power_on);
                    powerIV.setTag("00");
                } else {
                    if (keyDetail.getTimestamp() != null) {
                        // Key id "00" or "000" shows power_on with tag "00"; any other stamped key
                        // id shows power_off with tag "01".
                        if (keyDetail.getKeyid().equals("00") || keyDetail.getKeyid().equals("000")) {
                            powerIV.setImageResource(R.drawable.power_on);
                            powerIV.setTag("00");
                        } else {
                            powerIV.setTag("01");
                            powerIV.setImageResource(R.drawable.power_off);
                        }
                    }
                }
            }
        } catch (Exception E) {
            Toast.makeText(context, "setPowerStatus() : " + E.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each record's newKeyName onto the view at the matching index, 2 to 14 for the main
     * screen and 15 to 29 for the extra sheet. A null or empty name leaves the view's current
     * text, so the layout's default label stays until a rename is saved. Called from the data
     * callback and from getExtraKeys, so extra-sheet labels are applied whenever the sheet is
     * built.
     */
    private void loadKeyToView() {

        try {

            // Each view is null-checked because the extra-sheet fields are null until that sheet
            // has been inflated at least once.
            if (r_tv != null) {
                if (remoteKeyDetails.get(2).getNewKeyName() != null && !remoteKeyDetails.get(2).getNewKeyName().equals("")) {
                    r_tv.setText("" + remoteKeyDetails.get(2).getNewKeyName());
                }
            }

            if (g_tv != null) {
                if (remoteKeyDetails.get(3).getNewKeyName() != null && !remoteKeyDetails.get(3).getNewKeyName().equals("")) {
                    g_tv.setText("" + remoteKeyDetails.get(3).getNewKeyName());
                }
            }

            if (y_tv != null) {
                if (remoteKeyDetails.get(4).getNewKeyName() != null && !remoteKeyDetails.get(4).getNewKeyName().equals("")) {
                    y_tv.setText("" + remoteKeyDetails.get(4).getNewKeyName());
                }
            }
            if (v_tv != null) {
                if (remoteKeyDetails.get(5).getNewKeyName() != null && !remoteKeyDetails.get(5).getNewKeyName().equals("")) {
                    v_tv.setText("" + remoteKeyDetails.get(5).getNewKeyName());
                }
            }
            if (w_tv != null) {
                if (remoteKeyDetails.get(6).getNewKeyName() != null && !remoteKeyDetails.get(6).getNewKeyName().equals("")) {
                    w_tv.setText("" + remoteKeyDetails.get(6).getNewKeyName());
                }
            }
            if (b_plus_tv != null) {
                if (remoteKeyDetails.get(7).getNewKeyName() != null && !remoteKeyDetails.get(7).getNewKeyName().equals("")) {
                    b_plus_tv.setText("" + remoteKeyDetails.get(7).getNewKeyName());
                }
            }

            if (b_minus_tv != null) {
                if (remoteKeyDetails.get(8).getNewKeyName() != null && !remoteKeyDetails.get(8).getNewKeyName().equals("")) {
                    b_minus_tv.setText("" + remoteKeyDetails.get(8).getNewKeyName());
                }
            }

            if (b_tv != null) {
                if (remoteKeyDetails.get(9).getNewKeyName() != null && !remoteKeyDetails.get(9).getNewKeyName().equals("")) {
                    b_tv.setText("" + remoteKeyDetails.get(9).getNewKeyName());
                }
            }

            if (p_tv != null) {
                if (remoteKeyDetails.get(10).getNewKeyName() != null && !remoteKeyDetails.get(10).getNewKeyName().equals("")) {
                    p_tv.setText("" + remoteKeyDetails.get(10).getNewKeyName());
                }
            }

            if (splash_tv != null) {
                if (remoteKeyDetails.get(11).getNewKeyName() != null && !remoteKeyDetails.get(11).getNewKeyName().equals("")) {
                    splash_tv.setText("" + remoteKeyDetails.get(11).getNewKeyName());
                }
            }

            if (strobe_tv != null) {
                if (remoteKeyDetails.get(12).getNewKeyName() != null && !remoteKeyDetails.get(12).getNewKeyName().equals("")) {
                    strobe_tv.setText("" + remoteKeyDetails.get(12).getNewKeyName());
                }
            }

            if (fade_tv != null) {
                if (remoteKeyDetails.get(13).getNewKeyName() != null && !remoteKeyDetails.get(13).getNewKeyName().equals("")) {
                    fade_tv.setText("" + remoteKeyDetails.get(13).getNewKeyName());
                }
            }

            if (smooth_tv != null) {
                if (remoteKeyDetails.get(14).getNewKeyName() != null && !remoteKeyDetails.get(14).getNewKeyName().equals("")) {
                    smooth_tv.setText("" + remoteKeyDetails.get(14).getNewKeyName());
                }
            }

            // From here on the views live in the bottom sheet; before it has been opened these
            // blocks do nothing.
            if (btn_15 != null) {
                if (remoteKeyDetails.get(15).getNewKeyName() != null && !remoteKeyDetails.get(15).getNewKeyName().equals("")) {
                    btn_15.setText("" + remoteKeyDetails.get(15).getNewKeyName());
                }
            }

            if (btn_16 != null) {
                if (remoteKeyDetails.get(16).getNewKeyName() != null && !remoteKeyDetails.get(16).getNewKeyName().equals("")) {
                    btn_16.setText("" + remoteKeyDetails.get(16).getNewKeyName());
                }
            }

            if (btn_17 != null) {
                if (remoteKeyDetails.get(17).getNewKeyName() != null && !remoteKeyDetails.get(17).getNewKeyName().equals("")) {
                    btn_17.setText("" + remoteKeyDetails.get(17).getNewKeyName());
                }
            }

            if (btn_18 != null) {
                if (remoteKeyDetails.get(18).getNewKeyName() != null && !remoteKeyDetails.get(18).getNewKeyName().equals("")) {
                    btn_18.setText("" + remoteKeyDetails.get(18).getNewKeyName());
                }
            }

            if (btn_19 != null) {
                if (remoteKeyDetails.get(19).getNewKeyName() != null && !remoteKeyDetails.get(19).getNewKeyName().equals("")) {
                    btn_19.setText("" + remoteKeyDetails.get(19).getNewKeyName());
                }
            }

            if (btn_20 != null) {
                if (remoteKeyDetails.get(20).getNewKeyName() != null && !remoteKeyDetails.get(20).getNewKeyName().equals("")) {
                    btn_20.setText("" + remoteKeyDetails.get(20).getNewKeyName());
                }
            }

            if (btn_21 != null) {
                if (remoteKeyDetails.get(21).getNewKeyName() != null && !remoteKeyDetails.get(21).getNewKeyName().equals("")) {
                    btn_21.setText("" + remoteKeyDetails.get(21).getNewKeyName());
                }
            }

            if (btn_22 != null) {
                if (remoteKeyDetails.get(22).getNewKeyName() != null && !remoteKeyDetails.get(22).getNewKeyName().equals("")) {
                    btn_22.setText("" + remoteKeyDetails.get(22).getNewKeyName());
                }
            }

            if (btn_23 != null) {
                if (remoteKeyDetails.get(23).getNewKeyName() != null && !remoteKeyDetails.get(23).getNewKeyName().equals("")) {
                    btn_23.setText("" + remoteKeyDetails.get(23).getNewKeyName());
                }
            }

            if (btn_24 != null) {
                if (remoteKeyDetails.get(24).getNewKeyName() != null && !remoteKeyDetails.get(24).getNewKeyName().equals("")) {
                    btn_24.setText("" + remoteKeyDetails.get(24).getNewKeyName());
                }
            }

            if (btn_25 != null) {
                if (remoteKeyDetails.get(25).getNewKeyName() != null && !remoteKeyDetails.get(25).getNewKeyName().equals("")) {
                    btn_25.setText("" + remoteKeyDetails.get(25).getNewKeyName());
                }
            }

            if (btn_26 != null) {
                if (remoteKeyDetails.get(26).getNewKeyName() != null && !remoteKeyDetails.get(26).getNewKeyName().equals("")) {
                    btn_26.setText("" + remoteKeyDetails.get(26).getNewKeyName());
                }
            }

            if (btn_27 != null) {
                if (remoteKeyDetails.get(27).getNewKeyName() != null && !remoteKeyDetails.get(27).getNewKeyName().equals("")) {
                    btn_27.setText("" + remoteKeyDetails.get(27).getNewKeyName());
                }
            }

            if (btn28 != null) {
                if (remoteKeyDetails.get(28).getNewKeyName() != null && !remoteKeyDetails.get(28).getNewKeyName().equals("")) {
                    btn28.setText("" + remoteKeyDetails.get(28).getNewKeyName());
                }
            }

            // A list shorter than 30 throws at the first missing index and the empty catch ends
            // the pass there, so views after that index keep their old text.
            if (btn29 != null) {
                if (remoteKeyDetails.get(29).getNewKeyName() != null && !remoteKeyDetails.get(29).getNewKeyName().equals("")) {
                    btn29.setText("" + remoteKeyDetails.get(29).getNewKeyName());
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Binds the toolbar and the main-screen key views and routes their clicks and long clicks to
     * this activity; the extra-sheet keys are wired separately in getExtraKeys when the sheet is
     * built.
     */
    private void initView() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.title_tv);

        // Title uses the remote name when present and otherwise the remote type, first letter
        // capitalised by CommonMethods.
        if (remoteDetails != null && remoteDetails.getRemoteName() != null) {
            title.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteName()));
        } else {
            title.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteType()));
        }

        // Clears the backgrounds of the rl and appbr views set by the layout.
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);

        setSupportActionBar(toolbar);

        // The save action in the toolbar layout is hidden on this screen.
        findViewById(R.id.save_tv).setVisibility(View.GONE);

        // Enables the up arrow; its press arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Drawable upArow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArow);

        // Each view here maps to one record index in onClick, onLongClick and loadKeyToView, from
        // r_tv at index 2 through smooth_tv at index 14.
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

        // moreIV opens the extra-keys sheet; powerIV toggles between the two power records.
        moreIV = (ImageView) findViewById(R.id.more_key_iv);
        powerIV = (ImageView) findViewById(R.id.power_iv);

        // All clicks land in onClick, which switches on the view id.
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

        moreIV.setOnClickListener(this);
        powerIV.setOnClickListener(this);


        // Long clicks land in onLongClick, which opens the edit sheet through the context-menu
        // step.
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
        moreIV.setOnLongClickListener(this);
        powerIV.setOnLongClickListener(this);

    }

    /**
     * Detaches both Firebase listeners so their callbacks stop touching views and toasts of a
     * finished activity, then drops the helper references and closes the progress dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (remotekeyRef != null) {
            if (valueEventListener != null) {
                remotekeyRef.removeEventListener(valueEventListener);
            }
        }

        // The record watcher may still be attached if no matching reply came before the screen
        // closed.
        if (mqttValidationRef != null && listener != null) {
            mqttValidationRef.removeEventListener(listener);
        }

        if (remoteUtil != null) {
            remoteUtil = null;
        }

        if (dialogUtil != null) {
            dialogUtil = null;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;

        msgRef = null;
    }

    /**
     * Returns true for every menu item; only the home item does anything, by going back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Writes one command string to the message node for the device to pick up. Nothing is sent
     * when no user is signed in or when the signed-in user id equals one fixed id compared
     * literally. The progress dialog, when set, is shown and closed by a timer after 700 ms
     * whatever the write's outcome.
     */
    private void sendMessage(final String cmd) {

        if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            return;
        }

        // Shows the dialog only if it is not already up, so quick repeated taps don't stack show
        // calls.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        // The Handler is created on the calling UI thread, so the dismiss runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        }, 700);

        // IR ids starting with "I" report success as a toast; all others only dismiss the dialog
        // on success. Both report failures as toasts.
        if (remoteDetails != null && remoteDetails.getIRId() != null && remoteDetails.getIRId().startsWith("I")) {
            msgRef.setValue(cmd).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Toast.makeText(context, "command sent", Toast.LENGTH_SHORT).show();
                    } else {
                        if (task.getException() != null) {
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Writes "aa" to the same node right after, without waiting for the command write to
            // complete, so the node ends holding "aa" once both writes land.
            msgRef.setValue("aa");

        } else {
            msgRef.setValue(cmd).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    } else {

                        // Concatenating the exception object gives its toString, or the text
                        // "null" when the task carries no exception.
                        Toast.makeText(context, "" + task.getException(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            msgRef.setValue("aa");

        }
    }

    /**
     * Sends the power record that is not the one currently shown, so each press alternates.
     * Example: entry 0 stamped 1000 and entry 1 stamped 2000 sends entry 0 and stamps it now,
     * which makes it the newest, so setPowerStatus then picks entry 0 and the next press sends
     * entry 1.
     */
    private void powerClickOperation() {

        // Before any power press both stamps are unset; the first press sends entry 1 and stamps
        // it.
        if (remoteKeyDetails.get(0).getTimestamp() == null && remoteKeyDetails.get(1).getTimestamp() == null) {
            remotekeyRef.child("" + remoteKeyDetails.get(1).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
            sendMessage(remoteKeyDetails.get(1).getCommand());
        } else {


            RemoteKeyDetails30 d = null;
            // Entry 0 without a stamp while entry 1 has one: entry 0 is sent.
            if (remoteKeyDetails.get(0).getTimestamp() == null) {
                d = remoteKeyDetails.get(0);
            } else {
                d = remoteKeyDetails.get(0);
                if (remoteKeyDetails.get(1).getTimestamp() != null) {
                    if (d.getTimestamp() != null) {
                        // When both are stamped, the one with the earlier stamp is sent; a tie
                        // sends entry 0.
                        if (new Timestamp(remoteKeyDetails.get(1).getTimestamp()).before(new Timestamp(d.getTimestamp()))) {
                            d = remoteKeyDetails.get(1);
                        }
                    }
                } else {
                    // Entry 0 stamped and entry 1 not: entry 1 is sent.
                    d = remoteKeyDetails.get(1);
                }
            }

            if (d != null) {
                // The stamp write is made before sending, and the value listener then refreshes
                // the power icon from the new stamps.
                remotekeyRef.child("" + d.getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                sendMessage(d.getCommand());
            }
        }
    }

    /**
     * Every key click writes the current time to that key's timestamp and then sends its command;
     * the stamp write fires the value listener, which rebuilds the list and redraws labels and the
     * power icon.
     */
    @Override
    public void onClick(View v) {

        try {
            // Until the first non-empty snapshot has arrived the list is null or empty and every
            // click is ignored.
            if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
                switch (v.getId()) {

                    case R.id.r_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(2).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        // Concatenating with "" sends the text "null" when a record has no
                        // command.
                        sendMessage("" + remoteKeyDetails.get(2).getCommand());
                        break;

                    case R.id.g_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(3).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(3).getCommand());
                        break;

                    case R.id.y_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(4).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(4).getCommand());
                        break;
                    case R.id.v_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(5).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(5).getCommand());
                        break;
                    case R.id.w_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(6).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(6).getCommand());
                        break;
                    case R.id.b_plus_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(7).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(7).getCommand());
                        break;
                    case R.id.b_minus_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(8).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(8).getCommand());
                        break;
                    case R.id.b_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(9).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(9).getCommand());
                        break;

                    case R.id.p_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(10).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(10).getCommand());
                        break;

                    case R.id.splash_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(11).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(11).getCommand());
                        break;

                    case R.id.strobe_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(12).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(12).getCommand());
                        break;

                    case R.id.fade_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(13).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(13).getCommand());
                        break;
                    case R.id.smooth_tv:

                        remotekeyRef.child("" + remoteKeyDetails.get(14).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(14).getCommand());
                        break;

                    case R.id.power_iv:
                        powerClickOperation();
                        break;
                    // Inflates a fresh sheet on each press; getExtraKeys rebinds the btn fields to
                    // the new views before it is shown.
                    case R.id.more_key_iv:

                        LayoutInflater layoutInflaterAndroid = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        View view = layoutInflaterAndroid.inflate(R.layout.remote_extra_keys1, null);
                        getExtraKeys(view);

                        // This local Dialog shadows the progress dialog field inside this case
                        // only.
                        Dialog dialog = new Dialog(context, R.style.MaterialDialogSheet);
                        dialog.setContentView(view);
                        dialog.setCancelable(true);
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setGravity(Gravity.BOTTOM);
                        dialog.show();

                        break;

                    // Cases for the extra-sheet buttons map view ids btn_15 to btn_29 to list
                    // indexes 15 to 29.
                    case R.id.btn_15:

                        remotekeyRef.child("" + remoteKeyDetails.get(15).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(15).getCommand());

                        break;


                    case R.id.btn_16:

                        remotekeyRef.child("" + remoteKeyDetails.get(16).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(16).getCommand());

                        break;

                    case R.id.btn_17:

                        remotekeyRef.child("" + remoteKeyDetails.get(17).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(17).getCommand());

                        break;

                    case R.id.btn_18:

                        remotekeyRef.child("" + remoteKeyDetails.get(18).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(18).getCommand());

                        break;


                    case R.id.btn_19:

                        remotekeyRef.child("" + remoteKeyDetails.get(19).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(19).getCommand());

                        break;

                    case R.id.btn_20:

                        remotekeyRef.child("" + remoteKeyDetails.get(20).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(20).getCommand());

                        break;

                    case R.id.btn_21:

                        remotekeyRef.child("" + remoteKeyDetails.get(21).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(21).getCommand());
                        break;

                    case R.id.btn_22:

                        remotekeyRef.child("" + remoteKeyDetails.get(22).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(22).getCommand());
                        break;

                    case R.id.btn_23:

                        remotekeyRef.child("" + remoteKeyDetails.get(23).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(23).getCommand());
                        break;


                    case R.id.btn_24:

                        remotekeyRef.child("" + remoteKeyDetails.get(24).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(24).getCommand());
                        break;

                    case R.id.btn_25:

                        remotekeyRef.child("" + remoteKeyDetails.get(25).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(25).getCommand());
                        break;
                    case R.id.btn_26:

                        remotekeyRef.child("" + remoteKeyDetails.get(26).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(26).getCommand());
                        break;
                    case R.id.btn_27:

                        remotekeyRef.child("" + remoteKeyDetails.get(27).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(27).getCommand());
                        break;


                    case R.id.btn_28:

                        remotekeyRef.child("" + remoteKeyDetails.get(28).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(28).getCommand());
                        break;

                    case R.id.btn_29:

                        remotekeyRef.child("" + remoteKeyDetails.get(29).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(29).getCommand());
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception E) {
            Toast.makeText(context, "onClick() : " + E.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the fifteen extra-key views in the freshly inflated sheet, makes them visible, routes
     * their clicks and long clicks to this activity, and then applies saved names through
     * loadKeyToView. Any missing view id throws and the catch shows a toast, leaving the remaining
     * views unwired.
     */
    private void getExtraKeys(View view) {

        try {

            btn_15 = (TextView) view.findViewById(R.id.btn_15);
            btn_16 = (TextView) view.findViewById(R.id.btn_16);
            btn_17 = (TextView) view.findViewById(R.id.btn_17);
            btn_18 = (TextView) view.findViewById(R.id.btn_18);
            btn_19 = (TextView) view.findViewById(R.id.btn_19);
            btn_20 = (TextView) view.findViewById(R.id.btn_20);
            btn_21 = (TextView) view.findViewById(R.id.btn_21);
            btn_22 = (TextView) view.findViewById(R.id.btn_22);
            btn_23 = (TextView) view.findViewById(R.id.btn_23);
            btn_24 = (TextView) view.findViewById(R.id.btn_24);
            btn_25 = (TextView) view.findViewById(R.id.btn_25);
            btn_26 = (TextView) view.findViewById(R.id.btn_26);
            btn_27 = (TextView) view.findViewById(R.id.btn_27);
            btn28 = (TextView) view.findViewById(R.id.btn_28);
            btn29 = (TextView) view.findViewById(R.id.btn_29);

            btn_15.setVisibility(View.VISIBLE);
            btn_16.setVisibility(View.VISIBLE);
            btn_17.setVisibility(View.VISIBLE);
            btn_18.setVisibility(View.VISIBLE);
            btn_19.setVisibility(View.VISIBLE);
            btn_20.setVisibility(View.VISIBLE);
            btn_21.setVisibility(View.VISIBLE);
            btn_22.setVisibility(View.VISIBLE);
            btn_23.setVisibility(View.VISIBLE);
            btn_24.setVisibility(View.VISIBLE);
            btn_25.setVisibility(View.VISIBLE);
            btn_26.setVisibility(View.VISIBLE);
            btn_27.setVisibility(View.VISIBLE);
            btn28.setVisibility(View.VISIBLE);
            btn29.setVisibility(View.VISIBLE);

            btn_15.setOnClickListener(this);
            btn_16.setOnClickListener(this);
            btn_17.setOnClickListener(this);
            btn_18.setOnClickListener(this);
            btn_19.setOnClickListener(this);
            btn_20.setOnClickListener(this);
            btn_21.setOnClickListener(this);
            btn_22.setOnClickListener(this);
            btn_23.setOnClickListener(this);
            btn_24.setOnClickListener(this);
            btn_25.setOnClickListener(this);
            btn_26.setOnClickListener(this);
            btn_27.setOnClickListener(this);
            btn28.setOnClickListener(this);
            btn29.setOnClickListener(this);


            btn_15.setOnLongClickListener(this);
            btn_16.setOnLongClickListener(this);
            btn_17.setOnLongClickListener(this);
            btn_18.setOnLongClickListener(this);
            btn_19.setOnLongClickListener(this);
            btn_20.setOnLongClickListener(this);
            btn_21.setOnLongClickListener(this);
            btn_22.setOnLongClickListener(this);
            btn_23.setOnLongClickListener(this);
            btn_24.setOnLongClickListener(this);
            btn_25.setOnLongClickListener(this);
            btn_26.setOnLongClickListener(this);
            btn_27.setOnLongClickListener(this);
            btn28.setOnLongClickListener(this);
            btn29.setOnLongClickListener(this);


            // Runs after the fields are rebound so the names land on the views of the new sheet,
            // not a previous one.
            loadKeyToView();

        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the record behind the long-pressed view and installs a context-menu listener on that
     * view which opens the edit sheet for it. Returning false lets the framework continue to its
     * context-menu step, which calls the listener installed just above and so opens the dialog
     * during this same long press.
     */
    @Override
    public boolean onLongClick(View v) {

        // The record is copied into finalKeyDetails below because the anonymous listener can only
        // capture a variable assigned once.
        RemoteKeyDetails30 details = null;
        RemoteKeyDetails30 finalKeyDetails;

        try {
            if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
                switch (v.getId()) {

                    case R.id.r_tv:
                        details = remoteKeyDetails.get(2);
                        break;

                    case R.id.g_tv:
                        details = remoteKeyDetails.get(3);
                        break;

                    case R.id.y_tv:
                        details = remoteKeyDetails.get(4);
                        break;

                    case R.id.v_tv:
                        details = remoteKeyDetails.get(5);
                        break;

                    case R.id.w_tv:
                        details = remoteKeyDetails.get(6);
                        break;

                    case R.id.b_plus_tv:
                        details = remoteKeyDetails.get(7);
                        break;

                    case R.id.b_minus_tv:
                        details = remoteKeyDetails.get(8);
                        break;

                    case R.id.b_tv:
                        details = remoteKeyDetails.get(9);
                        break;

                    case R.id.p_tv:
                        details = remoteKeyDetails.get(10);
                        break;

                    case R.id.splash_tv:
                        details = remoteKeyDetails.get(11);
                        break;

                    case R.id.strobe_tv:
                        details = remoteKeyDetails.get(12);
                        break;

                    case R.id.fade_tv:
                        details = remoteKeyDetails.get(13);
                        break;


                    case R.id.smooth_tv:
                        details = remoteKeyDetails.get(14);
                        break;


                    case R.id.power_iv:
                        // Tag "01" or "001" edits entry 0, anything else entry 1; the tag is set
                        // by setPowerStatus, and before any data arrives it is unset, so getTag()
                        // returns null and the catch shows a toast.
                        if (powerIV.getTag().equals("01") || powerIV.getTag().equals("001")) {
                            details = remoteKeyDetails.get(0);
                        } else {
                            details = remoteKeyDetails.get(1);
                        }
                        break;

                    case R.id.btn_15:
                        details = remoteKeyDetails.get(15);
                        break;


                    case R.id.btn_16:
                        details = remoteKeyDetails.get(16);
                        break;


                    case R.id.btn_17:
                        details = remoteKeyDetails.get(17);
                        break;


                    case R.id.btn_18:
                        details = remoteKeyDetails.get(18);
                        break;


                    case R.id.btn_19:
                        details = remoteKeyDetails.get(19);
                        break;


                    case R.id.btn_20:
                        details = remoteKeyDetails.get(20);
                        break;

                    case R.id.btn_21:
                        details = remoteKeyDetails.get(21);
                        break;


                    case R.id.btn_22:
                        details = remoteKeyDetails.get(22);
                        break;

                    case R.id.btn_23:
                        details = remoteKeyDetails.get(23);
                        break;

                    case R.id.btn_24:
                        details =  remoteKeyDetails.get(24);
                        break;

                    case R.id.btn_25:
                        details =  remoteKeyDetails.get(25);
                        break;


                    case R.id.btn_26:
                        details = remoteKeyDetails.get(26);
                        break;


                    case R.id.btn_27:
                        details = remoteKeyDetails.get(27);
                        break;

                    case R.id.btn_28:
                        details =  remoteKeyDetails.get(28);
                        break;


                    case R.id.btn_29:
                        details =  remoteKeyDetails.get(29);
                        break;

                    default:
                        break;
                }
            }


            // With no data yet or an unmatched id there is nothing to edit, and false lets normal
            // long-press handling continue.
            if (details != null)
                finalKeyDetails = details;
            else
                return false;

            // Replaces any earlier context-menu listener on this view, so the sheet always opens
            // for the record chosen on this press.
            v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    Dialog dialog = getKeyEditDialog(v, finalKeyDetails);
                    dialog.show();
                }
            });

        } catch (Exception e) {
            Toast.makeText(context, "onClick() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Builds the bottom-sheet editor for one key: the rename area stays hidden until rename is
     * tapped, and record sends the key's record command. The parameter shadows the
     * remoteKeyDetails list field, so every use inside refers to the single record. If building
     * fails, the exception is logged and the dialog is returned as far as it got.
     */
    private Dialog getKeyEditDialog(View view, RemoteKeyDetails30 remoteKeyDetails) {

        Dialog dialog = new Dialog(context, R.style.MaterialDialogSheet);
        try {
            LayoutInflater layoutInflaterAndroid = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflaterAndroid.inflate(R.layout.rename_key1, null);
            TextView renameKeyTv = (TextView) dialogView.findViewById(R.id.rename_key_tv);
            TextView recordKeyTv = (TextView) dialogView.findViewById(R.id.record_key_tv);
            TextView recordedCmdDataTv = (TextView) dialogView.findViewById(R.id.recorded_cmd_data_tv);

            RelativeLayout cl = dialogView.findViewById(R.id.rename_ui_layout);
            cl.setVisibility(View.GONE);

            final EditText renameET = (EditText) dialogView.findViewById(R.id.rename_et);

            ImageView s_iv = (ImageView) dialogView.findViewById(R.id.save_iv);
            ImageView c_iv = (ImageView) dialogView.findViewById(R.id.cancel_iv);

            // keyTag pre-fills the field, and a non-empty newKeyName then overrides it, so a saved
            // name wins over the tag.
            if (remoteKeyDetails.getKeyTag() != null && !remoteKeyDetails.getKeyTag().equals("")) {
                renameET.setText("" + remoteKeyDetails.getKeyTag());
            }
            if (remoteKeyDetails.getNewKeyName() != null && !remoteKeyDetails.getNewKeyName().equals("")) {
                renameET.setText("" + remoteKeyDetails.getNewKeyName());
            }
            dialog.setContentView(dialogView);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            renameKeyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cl.setVisibility(View.VISIBLE);
                }
            });

            // Renaming is disabled for image keys, which covers the power and more buttons, since
            // they show icons rather than text.
            if (view instanceof ImageView) {
                renameKeyTv.setEnabled(false);
            } else {
                renameKeyTv.setEnabled(true);
            }

            c_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cl.setVisibility(View.GONE);
                }
            });

            // An empty field writes nothing; otherwise newKeyName is stored under the key's node,
            // and the value listener then pushes the new label onto the view through
            // loadKeyToView.
            s_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (renameET.getText() != null && renameET.getText().toString().length() > 0) {
                        // Builds the same path as remotekeyRef plus the key id; with no signed-in
                        // user getCurrentUser() is null and the call throws inside this click
                        // handler.
                        GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId()).child("" + remoteKeyDetails.getKeyid()).child("newKeyName").setValue("" + renameET.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    cl.setVisibility(View.GONE);
                                    Toast.makeText(context, "change key successfully !!", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!task.isSuccessful()) {
                                        Toast.makeText(context, "key not change", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                }
            });

            // Only shows or clears an inline error as the text changes; saving is gated separately
            // by the length check in the save handler.
            renameET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        renameET.setError(null);
                    } else {
                        renameET.setError("enter key name");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Displays the stored command, or the text "null" when the record has none.
            recordedCmdDataTv.setText("" + remoteKeyDetails.getCommand());

            // Sends the key's record command through recordMessage, which for non-"I" IR ids then
            // starts watching for the device's reply.
            recordKeyTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recordMessage(remoteKeyDetails.getKeyRecordCommand());
                }
            });

        } catch (Exception E) {
            Log.d("tag", "exception: " + E.getMessage());
        }
        return dialog;
    }

    /**
     * Writes a record command to the message node with the same user gate as sendMessage, but with
     * no progress timer. Only the non-"I" branch starts checkRecordStatus after a successful
     * write; the "I" branch just reports the result.
     */
    private void recordMessage(final String cmd) {

        if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            return;
        }

        if (remoteDetails != null && remoteDetails.getIRId() != null && remoteDetails.getIRId().startsWith("I")) {
            msgRef.setValue(cmd).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task != null && task.isSuccessful()) {
                        Toast.makeText(context, "record command sent", Toast.LENGTH_SHORT).show();
                    } else {
                        if (task.getException() != null) {
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // As in sendMessage, "aa" is written right after without waiting for the command
            // write.
            msgRef.setValue("aa");

        } else {
            msgRef.setValue(cmd).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task != null && task.isSuccessful()) {
                        Toast.makeText(context, "record command sent", Toast.LENGTH_SHORT).show();
                        // The reply is matched against this command, so the watcher receives the
                        // same string that was sent.
                        checkRecordStatus("" + cmd);

                    } else {
                        if (task.getException() != null) {
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            msgRef.setValue("aa");

        }

    }

    /**
     * Watches mqttValidation/uid/message for a reply to msg. A reply that starts with msg minus
     * its last two characters counts as a match; for example msg "ABCDEF" matches any reply
     * starting "ABCD". msg needs at least two characters for that cut, and with exactly two the
     * prefix is empty so any reply matches. The try covers only setup, not the later callbacks.
     */
    public void checkRecordStatus(final String msg) {

        try {

            // Each call starts a new attempt: the flag is reset and any earlier watcher is removed
            // so only one listener reacts to replies.
            isRecorded = false;
            if (mqttValidationRef != null && listener != null)
                mqttValidationRef.removeEventListener(listener);
            mqttValidationRef = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");

            // The first callback delivers whatever value is already stored, so an older reply that
            // doesn't match just starts a timeout like any other non-match.
            listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null) {
                        // A missing node is read as the empty string, which matches only when the
                        // prefix is empty.
                        String s = snapshot.exists() ? snapshot.getValue(String.class) : "";
                        int l = msg.length();

                        if (s.startsWith(msg.substring(0, l - 2))) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            if (mqttValidationRef != null) {
                                if (listener != null)
                                    mqttValidationRef.removeEventListener(listener);
                            }
                            // The listener is removed before the node is cleared, so clearing it
                            // does not trigger this callback again.
                            isRecorded = true;
                            mqttValidationRef.setValue("");

                            // A matching reply ending in "1F" asks the user to press the key to
                            // record; any other ending is reported as not recorded, with the reply
                            // text shown.
                            if (s.endsWith("1F")) {
                                Toast.makeText(context, "Press Key to record " + s, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Key not recorded successfully : Response :  " + s, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Every non-matching update schedules its own 30 second timeout; each
                            // one runs only if this listener is still the current one, so timers
                            // left over from an earlier checkRecordStatus call do nothing.
                            final ValueEventListener currentListener = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After a match listener still holds this same object, so the
                                    // timer goes on, but isRecorded is true and no toast is shown.
                                    if (listener != currentListener) {
                                        return;
                                    }

                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    if (mqttValidationRef != null) {
                                        if (listener != null)
                                            mqttValidationRef.removeEventListener(listener);
                                    }

                                    // With no matching reply within 30 seconds of a non-matching
                                    // update, the watcher is removed and "No response" is
                                    // reported.
                                    if (!isRecorded) {
                                        Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 30 * 1000);
                        }
                    }
                }

                // A cancelled read closes the progress dialog and shows the database error; the
                // listener remains registered until a timer or onDestroy removes it.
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
