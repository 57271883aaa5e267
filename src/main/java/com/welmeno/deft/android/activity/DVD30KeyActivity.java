/*
 * Shows a DVD-style remote control screen for one saved remote and sends each pressed key's
 * command string to a message node in Firebase Realtime Database. onCreate reads the RemoteDetails
 * intent extra, gets the message reference from RemoteUtil, builds the views while a loading
 * spinner shows, and attaches a listener on the remote's key list. Every data change rebuilds
 * remoteKeyDetails, refreshes the power icon and relabels the extra keys. A tap maps the button to
 * a fixed list position, stamps that key's timestamp and sends its command. A long press picks the
 * same key and opens a rename/record sheet; recording waits on a validation node for a matching
 * reply or a 30-second timeout, and onDestroy removes both listeners.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Serves as the single click and long-click listener for every button it wires, including buttons
 * inside the extra-key and number-pad sheets, so both handlers dispatch on the view id.
 */
public class DVD30KeyActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Holds the activity itself so that toasts and dialogs created inside asynchronous Firebase
     * callbacks and anonymous listeners have a context to use.
     */
    private Context context;

    /**
     * Node that receives outgoing command strings from sendMessage and recordMessage. It is taken
     * from RemoteUtil in onCreate before any button can fire, and set to null in onDestroy.
     */
    private DatabaseReference msgRef;
    /**
     * Points at remoteKey1/<uid>/<IR id>/<remote id>. It is used both to listen for the key list
     * and to write each pressed key's timestamp child, so a press also triggers a fresh
     * onDataChange.
     */
    private DatabaseReference remotekeyRef;
    /**
     * Kept so that onDestroy can detach the key-list listener that loadDataToView attached.
     */
    private ValueEventListener valueEventListener;

    /**
     * Digit buttons of the number-pad sheet. They are reassigned each time the sheet is opened, so
     * they always point at the most recently inflated copy.
     */
    private TextView number_1_ib, number_2_ib, number_3_ib, number_4_ib, number_5_ib, number_6_ib, number_7_ib, number_8_ib, number_9_ib, number_0_ib;

    /**
     * Set from the "remoteDetails" intent extra in onCreate and null when that extra is absent.
     * initView, loadKeyToView and the click handlers read it directly.
     */
    private RemoteDetails remoteDetails;

    /**
     * Transport and navigation buttons from the main layout, bound once in initView.
     */
    private ImageView power_status_iv, eject_iv, prev_iv, next_iv, forword_iv, revind_iv, stop_iv, play_iv, pause_iv,
            left_iv, right_iv, up_iv, down_iv;

    private TextView ok_btn, vol_plus_tv, vol_minus_tv;

    /**
     * Two extra-sheet buttons that getExtraKeys hides on every open, together with btn_27.
     */
    private TextView btn28, btn29;

    /**
     * Mute, more-keys and number-pad icons. They are shown only when the remote's IR id starts
     * with "I".
     */
    private ImageView muteIV,moreIV,numberKeypadIV;

    /**
     * Keys in the order the snapshot yields them, and handlers address them by fixed position: 0
     * and 1 are the two power keys, 2 eject, 3 previous, 4 rewind, 5 forward, 6 next, 7 stop, 8
     * play, 9 pause, 10 up, 11 right, 12 down, 13 left, 14 OK, 15 volume up, 16 volume down and 17
     * mute. Positions 18 to 27 are digits 0 to 9, and the later positions are extra keys.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails;

    /**
     * Helper that supplies msgRef. onDestroy drops the reference.
     */
    private RemoteUtil remoteUtil = new RemoteUtil();

    /**
     * Loading spinner shared by initView, sendMessage, recordMessage, both listeners and the
     * record-status check. The more-keys case in onClick declares a local Dialog with the same
     * name, which hides this field inside that case only.
     */
    private SimpleArcDialog dialog;

    /*Extra Keys*/
    private TextView btn_15, btn_16, btn_17, btn_18, btn_19;
    /**
     * Extra-key buttons stay null until the extra sheet is first opened. This is why loadKeyToView
     * tests each one before relabeling.
     */
    private TextView btn_20, btn_21, btn_22, btn_23, btn_24, btn_25, btn_26, btn_27;

    /**
     * Cleared when a record wait starts and set when a matching reply arrives. The 30-second
     * timeout reads it to decide whether to report "No response".
     */
    boolean isRecorded = false;

    /**
     * Validation node watched while a key is being recorded. listener holds the current watcher,
     * and the timeout compares against it by identity.
     */
    private DatabaseReference mqttValidationRef;
    private ValueEventListener listener;


    /**
     * Binds the toolbar and buttons, registers this activity for every click and long click, and
     * shows the spinner. The spinner stays up until the first key-list callback or until the user
     * cancels it. Both title branches read remoteDetails, so onCreate must have set it beforehand.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title_tv = findViewById(R.id.title_tv);
        // Uses the remote's name as the title when one exists; otherwise it falls back to the
        // remote type. Either value is passed through CommonMethods.convertToFirstCapital.
        if (remoteDetails != null && remoteDetails.getRemoteName() != null) {
            title_tv.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteName()));
        } else
            title_tv.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteType()));

        // Clears the backgrounds of the root and app-bar views from activity_dvd.
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);

        setSupportActionBar(toolbar);

        // This screen has no save action, so the toolbar's save text is removed from the layout.
        findViewById(R.id.save_tv).setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Replaces the default up indicator with a back-arrow drawable. A tap on it reaches
        // onOptionsItemSelected as android.R.id.home.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        power_status_iv = findViewById(R.id.power_btn);
        eject_iv = findViewById(R.id.eject_btn);
        prev_iv = findViewById(R.id.prev_iv);
        next_iv = findViewById(R.id.next_iv);
        forword_iv = findViewById(R.id.forword_iv);
        revind_iv = findViewById(R.id.revind_iv);
        stop_iv = findViewById(R.id.stop_iv);
        play_iv = findViewById(R.id.play_iv);
        pause_iv = findViewById(R.id.pause_iv);

        left_iv = findViewById(R.id.left_iv);
        right_iv = findViewById(R.id.right_iv);
        up_iv = findViewById(R.id.up_iv);
        down_iv = findViewById(R.id.down_iv);

        muteIV = findViewById(R.id.mute_iv);
        moreIV = findViewById(R.id.more_key_iv);
        numberKeypadIV = findViewById(R.id.number_key_iv);

        // All three extra icons start hidden. They are shown only for IR ids beginning with "I";
        // for example, an id "I12" shows them, while an id of null or "R7" keeps them hidden.
        muteIV.setVisibility(View.GONE);
        moreIV.setVisibility(View.GONE);
        numberKeypadIV.setVisibility(View.GONE);

        if (remoteDetails.getIRId() != null && remoteDetails.getIRId().startsWith("I")) {
            muteIV.setVisibility(View.VISIBLE);
            moreIV.setVisibility(View.VISIBLE);
            numberKeypadIV.setVisibility(View.VISIBLE);
        }
        ok_btn = findViewById(R.id.ok_tv);
        vol_minus_tv = findViewById(R.id.vol_minus_tv);
        vol_plus_tv = findViewById(R.id.vol_plus_tv);


        // Every main button shares this activity as its listener, so onClick must carry a case for
        // each id registered here.
        muteIV.setOnClickListener(this);
        numberKeypadIV.setOnClickListener(this);
        moreIV.setOnClickListener(this);
        power_status_iv.setOnClickListener(this);
        eject_iv.setOnClickListener(this);
        prev_iv.setOnClickListener(this);
        next_iv.setOnClickListener(this);
        forword_iv.setOnClickListener(this);
        revind_iv.setOnClickListener(this);
        stop_iv.setOnClickListener(this);
        play_iv.setOnClickListener(this);
        pause_iv.setOnClickListener(this);
        left_iv.setOnClickListener(this);
        right_iv.setOnClickListener(this);
        up_iv.setOnClickListener(this);
        down_iv.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        vol_plus_tv.setOnClickListener(this);
        vol_minus_tv.setOnClickListener(this);


        // Registering long clicks lets onLongClick pick a key and arm a context menu on the
        // pressed view, which then opens the key edit sheet.
        numberKeypadIV.setOnLongClickListener(this);
        moreIV.setOnLongClickListener(this);
        muteIV.setOnLongClickListener(this);
        power_status_iv.setOnLongClickListener(this);
        eject_iv.setOnLongClickListener(this);
        prev_iv.setOnLongClickListener(this);
        next_iv.setOnLongClickListener(this);
        forword_iv.setOnLongClickListener(this);
        revind_iv.setOnLongClickListener(this);
        stop_iv.setOnLongClickListener(this);
        play_iv.setOnLongClickListener(this);
        pause_iv.setOnLongClickListener(this);
        left_iv.setOnLongClickListener(this);
        right_iv.setOnLongClickListener(this);
        up_iv.setOnLongClickListener(this);
        down_iv.setOnLongClickListener(this);
        ok_btn.setOnLongClickListener(this);
        vol_plus_tv.setOnLongClickListener(this);
        vol_minus_tv.setOnLongClickListener(this);


        // The spinner is cancelable and closes on an outside touch, so the user can dismiss it if
        // the key list never arrives.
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
     * Writes one command to msgRef. The write is skipped when nobody is signed in or when the
     * signed-in uid equals one fixed value; in that case the method only closes the spinner.
     */
    private void sendMessage(String message) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            // Shows the spinner only when it is hidden, so rapid presses do not stack show calls.
            if (dialog != null && !dialog.isShowing())
                dialog.show();
            // The spinner is closed 700 ms after the press whether or not the write has finished.
            // A slow or failed write therefore does not leave it on screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            }, 700);
            // On success the spinner closes early. On failure the exception text, or "null" if
            // there is none, is toasted and the spinner is left to the 700 ms timer.
            msgRef.setValue(message).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    } else {
                        Toast.makeText(context, task.getException() + "", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // This second write is issued right after the command, so msgRef ends holding "aa"
            // once both writes apply.
            msgRef.setValue("aa");
        } else {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }


    }

    /**
     * The order matters: context is set before anything can toast, msgRef is obtained before any
     * button can send, and the views exist before loadDataToView's listener touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvd);
        context = this;
        // remoteDetails remains null unless the extra is present and non-null.
        if (getIntent() != null && getIntent().getSerializableExtra("remoteDetails") != null)
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");

        msgRef = remoteUtil.getMsgReference(remoteDetails);
        initView();
        loadDataToView();
    }

    /**
     * Attaches a persistent listener on the remote's key node, but only when remoteDetails and its
     * remote id are both present; otherwise the spinner stays until the user cancels it. Any
     * exception while building the path, such as no signed-in user, is caught and shown as a toast
     * instead of crashing onCreate.
     */
    private void loadDataToView() {
        try {
            if (remoteDetails != null) {
                if (remoteDetails.getRemoteId() != null) {
                    // The path nests the uid, the IR id and the remote id. A null IR id or remote
                    // id becomes the literal child "null" because of the string concatenation.
                    remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child(remoteDetails.getIRId() + "").child(remoteDetails.getRemoteId() + "");
                    // The returned listener is stored so onDestroy can remove it. It fires once
                    // with the current data and again on every change, including the timestamp
                    // writes made by key presses.
                    valueEventListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The spinner from initView is closed on the first callback even if
                            // the snapshot is empty.
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            // A missing node leaves the previous list, and the views built from
                            // it, unchanged.
                            if (snapshot != null && snapshot.exists()) {
                                // Each change builds a fresh list rather than patching the old
                                // one, so the positions always follow the order of the current
                                // snapshot's children.
                                remoteKeyDetails = new ArrayList<RemoteKeyDetails30>();
                                for (DataSnapshot msg : snapshot.getChildren()) {
                                    RemoteKeyDetails30 data = msg.getValue(RemoteKeyDetails30.class);
                                    remoteKeyDetails.add(data);
                                }

                                // After the list is rebuilt, the power icon and any open
                                // extra-sheet labels are refreshed from it.
                                loadKeyToView();
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            Toast.makeText(context, "loadDataToView () :  " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "loadDataToView () :  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the power icon and renames extra-sheet buttons that have a non-empty newKeyName.
     * There are three slot layouts: a server-recorded "I" remote maps btn_15..btn_26 to positions
     * 28..39; a remote with the number pad recorded relabels only btn_15 and btn_16 from 28 and
     * 29; any other remote maps btn_15..btn_26 to 18..29. For example, with no pad, btn_20 shows
     * position 23's name. Any exception, such as a list too short for an index, ends the
     * relabeling silently.
     */
    private void loadKeyToView() {
        try {
            setPowerStatus();
            // The server-recorded layout requires a non-null record type equal to "Server
            // Recorded" and an IR id beginning with "I".
            if (remoteDetails.getRecordType()!=null && remoteDetails.getIRId().startsWith("I") && remoteDetails.getRecordType().equals("Server Recorded") ) {

                if (btn_15 != null && remoteKeyDetails.get(28).getNewKeyName() != null && !remoteKeyDetails.get(28).getNewKeyName().equals(""))
                    btn_15.setText(remoteKeyDetails.get(28).getNewKeyName() + "");

                if (btn_16 != null && remoteKeyDetails.get(29).getNewKeyName() != null && !remoteKeyDetails.get(29).getNewKeyName().equals(""))
                    btn_16.setText(remoteKeyDetails.get(29).getNewKeyName() + "");

                if (btn_17 != null && remoteKeyDetails.get(30).getNewKeyName() != null && !remoteKeyDetails.get(30).getNewKeyName().equals(""))
                    btn_17.setText(remoteKeyDetails.get(30).getNewKeyName() + "");

                if (btn_18 != null && remoteKeyDetails.get(31).getNewKeyName() != null && !remoteKeyDetails.get(31).getNewKeyName().equals(""))
                    btn_18.setText(remoteKeyDetails.get(31).getNewKeyName() + "");

                if (btn_19 != null && remoteKeyDetails.get(32).getNewKeyName() != null && !remoteKeyDetails.get(32).getNewKeyName().equals(""))
                    btn_19.setText(remoteKeyDetails.get(32).getNewKeyName() + "");

                if (btn_15 != null && remoteKeyDetails.get(33).getNewKeyName() != null && !remoteKeyDetails.get(33).getNewKeyName().equals(""))
                    btn_20.setText(remoteKeyDetails.get(33).getNewKeyName() + "");

                if (btn_21 != null && remoteKeyDetails.get(34).getNewKeyName() != null && !remoteKeyDetails.get(34).getNewKeyName().equals(""))
                    btn_21.setText(remoteKeyDetails.get(34).getNewKeyName() + "");

                if (btn_22 != null && remoteKeyDetails.get(35).getNewKeyName() != null && !remoteKeyDetails.get(35).getNewKeyName().equals(""))
                    btn_22.setText(remoteKeyDetails.get(35).getNewKeyName() + "");

                if (btn_23 != null && remoteKeyDetails.get(36).getNewKeyName() != null && !remoteKeyDetails.get(36).getNewKeyName().equals(""))
                    btn_23.setText(remoteKeyDetails.get(36).getNewKeyName() + "");

                if (btn_24 != null && remoteKeyDetails.get(37).getNewKeyName() != null && !remoteKeyDetails.get(37).getNewKeyName().equals(""))
                    btn_24.setText(remoteKeyDetails.get(37).getNewKeyName() + "");

                if (btn_25 != null && remoteKeyDetails.get(38).getNewKeyName() != null && !remoteKeyDetails.get(38).getNewKeyName().equals(""))
                    btn_25.setText(remoteKeyDetails.get(38).getNewKeyName() + "");

                if (btn_26 != null && remoteKeyDetails.get(39).getNewKeyName() != null && !remoteKeyDetails.get(39).getNewKeyName().equals(""))
                    btn_26.setText(remoteKeyDetails.get(39).getNewKeyName() + "");
            }else if(remoteDetails.isNumberKeypadRecorded()){
                if (btn_15 != null && remoteKeyDetails.get(28).getNewKeyName() != null && !remoteKeyDetails.get(28).getNewKeyName().equals(""))
                    btn_15.setText(remoteKeyDetails.get(28).getNewKeyName() + "");

                if (btn_16 != null && remoteKeyDetails.get(29).getNewKeyName() != null && !remoteKeyDetails.get(29).getNewKeyName().equals(""))
                    btn_16.setText(remoteKeyDetails.get(29).getNewKeyName() + "");

            } else {
                // Neither condition above holds, so there are no digit slots and the extras begin
                // right after mute at position 18.
                if (btn_15 != null && remoteKeyDetails.get(18).getNewKeyName() != null && !remoteKeyDetails.get(18).getNewKeyName().equals(""))
                    btn_15.setText(remoteKeyDetails.get(18).getNewKeyName() + "");

                if (btn_16 != null && remoteKeyDetails.get(19).getNewKeyName() != null && !remoteKeyDetails.get(19).getNewKeyName().equals(""))
                    btn_16.setText(remoteKeyDetails.get(19).getNewKeyName() + "");

                if (btn_17 != null && remoteKeyDetails.get(20).getNewKeyName() != null && !remoteKeyDetails.get(20).getNewKeyName().equals(""))
                    btn_17.setText(remoteKeyDetails.get(20).getNewKeyName() + "");

                if (btn_18 != null && remoteKeyDetails.get(21).getNewKeyName() != null && !remoteKeyDetails.get(21).getNewKeyName().equals(""))
                    btn_18.setText(remoteKeyDetails.get(21).getNewKeyName() + "");

                if (btn_19 != null && remoteKeyDetails.get(22).getNewKeyName() != null && !remoteKeyDetails.get(22).getNewKeyName().equals(""))
                    btn_19.setText(remoteKeyDetails.get(22).getNewKeyName() + "");

                if (btn_20 != null && remoteKeyDetails.get(23).getNewKeyName() != null && !remoteKeyDetails.get(23).getNewKeyName().equals(""))
                    btn_20.setText(remoteKeyDetails.get(23).getNewKeyName() + "");

                if (btn_21 != null && remoteKeyDetails.get(24).getNewKeyName() != null && !remoteKeyDetails.get(24).getNewKeyName().equals(""))
                    btn_21.setText(remoteKeyDetails.get(24).getNewKeyName() + "");

                if (btn_22 != null && remoteKeyDetails.get(25).getNewKeyName() != null && !remoteKeyDetails.get(25).getNewKeyName().equals(""))
                    btn_22.setText(remoteKeyDetails.get(25).getNewKeyName() + "");

                if (btn_23 != null && remoteKeyDetails.get(26).getNewKeyName() != null && !remoteKeyDetails.get(26).getNewKeyName().equals(""))
                    btn_23.setText(remoteKeyDetails.get(26).getNewKeyName() + "");

                if (btn_24 != null && remoteKeyDetails.get(27).getNewKeyName() != null && !remoteKeyDetails.get(27).getNewKeyName().equals(""))
                    btn_24.setText(remoteKeyDetails.get(27).getNewKeyName() + "");

                if (btn_25 != null && remoteKeyDetails.get(28).getNewKeyName() != null && !remoteKeyDetails.get(28).getNewKeyName().equals(""))
                    btn_25.setText(remoteKeyDetails.get(28).getNewKeyName() + "");

                if (btn_26 != null && remoteKeyDetails.get(29).getNewKeyName() != null && !remoteKeyDetails.get(29).getNewKeyName().equals(""))
                    btn_26.setText(remoteKeyDetails.get(29).getNewKeyName() + "");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Chooses whichever of the two power keys (positions 0 and 1) was pressed more recently and
     * sets the icon and tag from it. A chosen key with no timestamp, or with key id "00" or "000",
     * gives the power_on icon and tag "00"; any other key gives power_off and tag "01". For
     * example, key 0 at 1000 and key 1 at 2000 picks key 1; if key 1's id is "01", the tag becomes
     * "01". onLongClick reads this tag.
     */
    private void setPowerStatus() {
        try {
            // With fewer than two entries, get throws; the catch turns that into a toast and
            // leaves the icon as it was.
            if (remoteKeyDetails.get(0) != null && remoteKeyDetails.get(1) != null) {
                RemoteKeyDetails30 remoteKey = remoteKeyDetails.get(0);
                // If key 0 was never pressed, key 1 is used. If both have timestamps, key 1 wins
                // only when strictly later, so equal times keep key 0.
                if (remoteKey.getTimestamp() == null) {
                    remoteKey = remoteKeyDetails.get(1);
                } else if (remoteKeyDetails.get(1).getTimestamp() != null && remoteKey.getTimestamp() != null) {
                    if (new Timestamp(remoteKeyDetails.get(1).getTimestamp()).after(new Timestamp(remoteKey.getTimestamp())))
                        remoteKey = remoteKeyDetails.get(1);
                }


                if (remoteKey.getTimestamp() == null) {
                    power_status_iv.setImageResource(R.drawable.power_on);
                    power_status_iv.setTag("00");
                } else if (remoteKey.getTimestamp() != null && (remoteKey.getKeyid().equals("00") || remoteKey.getKeyid().equals("000"))) {
                    power_status_iv.setImageResource(R.drawable.power_on);
                    power_status_iv.setTag("00");
                } else {
                    power_status_iv.setTag("01");
                    power_status_iv.setImageResource(R.drawable.power_off);

                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "setPowerStatus()" + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a key's record command and then starts waiting on the validation node for a reply. It
     * uses the same user gate as sendMessage but sets no 700 ms timer; checkRecordStatus closes
     * the spinner once a reply matches or the timeout runs.
     */
    private void recordMessage(final String message) {

        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (dialog != null && !dialog.isShowing())
                dialog.show();
            msgRef.setValue(message).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The wait starts only after the write succeeds. A failure with no exception
                    // shows nothing, and the spinner stays until the user dismisses it.
                    if (task != null && task.isSuccessful()) {
                        checkRecordStatus("" + message);
                    } else if (task.getException() != null)
                        Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // As in sendMessage, "aa" is written right after the record command, so the message
            // node ends holding "aa".
            msgRef.setValue("aa");

        } else {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

    }


    /**
     * Sends whichever power key was pressed less recently, so successive presses alternate between
     * positions 0 and 1. If neither has ever been pressed, key 1 goes first. If only one has a
     * timestamp, the other is sent. If both do, the older one is sent: key 0 at 1000 and key 1 at
     * 2000 sends key 0. The timestamp write fires the key listener, and setPowerStatus then flips
     * the icon. The method expects at least two entries in the list.
     */
    private void powerClickOperation() {

        if (remoteKeyDetails.get(0).getTimestamp() == null && remoteKeyDetails.get(1).getTimestamp() == null) {
            remotekeyRef.child("" + remoteKeyDetails.get(1).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetails.get(1).getCommand());
        } else {
            RemoteKeyDetails30 powerKey = remoteKeyDetails.get(0);
            if (powerKey.getTimestamp() == null)
                powerKey = remoteKeyDetails.get(0);
            else if (remoteKeyDetails.get(1).getTimestamp() != null && powerKey.getTimestamp() != null) {
                // Key 1 replaces key 0 only when its timestamp is strictly earlier; on equal times
                // key 0 is sent.
                if (new Timestamp(remoteKeyDetails.get(1).getTimestamp()).before(new Timestamp(powerKey.getTimestamp())))
                    powerKey = remoteKeyDetails.get(1);
            } else
                powerKey = remoteKeyDetails.get(1);
            if (powerKey != null) {
                // Stamps the chosen key before sending. The stamp write is not made conditional on
                // the send, so it is written even when the user gate in sendMessage skips the
                // command.
                remotekeyRef.child("" + powerKey.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                sendMessage(powerKey.getCommand());
            }

        }
    }

    /**
     * Detaches both database listeners so that callbacks stop touching this activity's views after
     * it is gone, then empties the key list.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remotekeyRef != null) {
            if (valueEventListener != null)
                remotekeyRef.removeEventListener(valueEventListener);
        }
        if (msgRef != null) {
            msgRef = null;
        }
        if (remoteUtil != null)
            remoteUtil = null;

        // The validation listener exists only if a recording was started during this activity's
        // life.
        if (mqttValidationRef != null) {
            if (listener != null)
                mqttValidationRef.removeEventListener(listener);
        }
        if (remoteKeyDetails != null)
            remoteKeyDetails.clear();
    }

    /**
     * Dispatches a tap by view id. Every case is skipped while the key list is null or empty, and
     * the power check after the switch still runs in that situation. Each key case stamps the
     * key's timestamp under its key id and then sends its command. Outside the power key, each
     * send depends on isPowerOn.
     */
    @Override
    public void onClick(View v) {


        if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
            switch (v.getId()) {
                /*Key Actions*/
                case R.id.power_btn:

                    // Power has its own method because it must choose between the two power slots
                    // instead of using one fixed index.
                    powerClickOperation();
                    break;
                case R.id.prev_iv:

                    // Previous uses slot 3. Like the other main keys, it records its press time
                    // first; that write fires the key listener, which reruns setPowerStatus and
                    // the relabeling.
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(3).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(3).getCommand() + "");
                    }

                    break;

                case R.id.next_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(6).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(6).getCommand() + "");
                    }
                    break;
                case R.id.left_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(13).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(13).getCommand() + "");
                    }
                    break;
                case R.id.right_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(11).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(11).getCommand() + "");
                    }
                    break;

                case R.id.up_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(10).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(10).getCommand() + "");
                    }
                    break;
                case R.id.down_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(12).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(12).getCommand() + "");
                    }
                    break;
                case R.id.forword_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(5).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(5).getCommand() + "");
                    }
                    break;
                case R.id.revind_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(4).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(4).getCommand() + "");
                    }
                    break;
                case R.id.play_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(8).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(8).getCommand() + "");
                    }
                    break;
                case R.id.pause_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(9).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(9).getCommand() + "");
                    }
                    break;
                case R.id.stop_iv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(7).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(7).getCommand() + "");
                    }
                    break;
                case R.id.eject_btn:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(2).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(2).getCommand() + "");
                    }
                    break;
                case R.id.ok_tv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(14).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(14).getCommand() + "");
                    }
                    break;
                case R.id.vol_plus_tv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(15).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(15).getCommand() + "");
                    }
                    break;
                case R.id.vol_minus_tv:

                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(16).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(16).getCommand() + "");
                    }
                    break;

                /*Number Keypad */

                case R.id.btn_0:

                    // Digits 0 to 9 map to slots 18 to 27 and are sent only when the remote has a
                    // recorded number pad. With no pad they toast instead, whatever the power
                    // state.
                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(18).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(18).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.btn_1:

                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(19).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(19).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.btn_2:

                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(20).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(20).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_3:

                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(21).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(21).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.btn_4:

                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(22).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(22).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.btn_5:

                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(23).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(23).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_6:

                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(24).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(24).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.btn_7:

                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(25).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(25).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.btn_8:

                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(26).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(26).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_9:

                    if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(27).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(27).getCommand() + "");

                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;

                /*Extra Keys*/

                case R.id.btn_15:

                    // A server-recorded remote sends slots 28 and above without the power check.
                    // Otherwise btn_15 uses slot 28 when a pad is recorded, because digits fill 18
                    // to 27, and slot 18 when none is.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(28).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(28).getCommand() + "");

                    } else {
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(28).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage(remoteKeyDetails.get(28).getCommand() + "");
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(18).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(18).getCommand() + "");
                            }
                        }
                    }

                    break;
                case R.id.btn_16:
                    // btn_16 follows the same rule as btn_15, one slot higher: 29 for
                    // server-recorded or pad-recorded remotes, otherwise 19.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(29).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(29).getCommand() + "");

                    } else {
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(29).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage(remoteKeyDetails.get(29).getCommand() + "");
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(19).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(19).getCommand() + "");
                            }
                        }
                    }

                    break;
                case R.id.btn_17:
                    // When not server recorded, btn_17 sends slot 20 only with no pad recorded;
                    // with the pad recorded it sends nothing.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(30).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(30).getCommand() + "");

                    } else {
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(20).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(20).getCommand() + "");
                            }
                        }
                    }

                    break;
                case R.id.btn_18:
                    // btn_18 sends slot 31 on a server-recorded remote, otherwise slot 21 only
                    // when no pad is recorded.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(31).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(31).getCommand() + "");

                    } else {
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(21).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(21).getCommand() + "");
                            }
                        }
                    }


                    break;
                case R.id.btn_19:
                    // btn_19 sends slot 32 on a server-recorded remote, otherwise slot 22 only
                    // when no pad is recorded.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(32).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(32).getCommand() + "");

                    } else {
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(22).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(22).getCommand() + "");
                            }
                        }
                    }

                    break;
                case R.id.btn_20:
                    // btn_20 to btn_26 use slots 33 to 39 on a server-recorded remote. Otherwise
                    // they send slots 23 to 29 only when power is on and no pad is recorded.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(33).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(33).getCommand() + "");

                    } else {
                        if (isPowerOn) {
                            if (!remoteDetails.isNumberKeypadRecorded()) {
                                remotekeyRef.child("" + remoteKeyDetails.get(23).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(23).getCommand() + "");
                            }

                        }
                    }


                    break;
                // btn_21 sends slot 34 when server recorded, otherwise slot 24 under the same
                // power and no-pad condition.
                case R.id.btn_21:
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(34).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(34).getCommand() + "");

                    } else {
                        if (isPowerOn) {
                            if (!remoteDetails.isNumberKeypadRecorded()) {
                                remotekeyRef.child("" + remoteKeyDetails.get(24).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(24).getCommand() + "");
                            }

                        }
                    }

                    break;
                // btn_22 sends slot 35 when server recorded, otherwise slot 25.
                case R.id.btn_22:
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(35).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(35).getCommand() + "");

                    } else {
                        if (isPowerOn) {
                            if (!remoteDetails.isNumberKeypadRecorded()) {
                                remotekeyRef.child("" + remoteKeyDetails.get(25).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(25).getCommand() + "");
                            }

                        }
                    }

                    break;
                // btn_23 sends slot 36 when server recorded, otherwise slot 26.
                case R.id.btn_23:
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(36).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(36).getCommand() + "");

                    } else {
                        if (isPowerOn) {
                            if (!remoteDetails.isNumberKeypadRecorded()) {
                                remotekeyRef.child("" + remoteKeyDetails.get(26).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(26).getCommand() + "");
                            }

                        }
                    }

                    break;
                // btn_24 sends slot 37 when server recorded, otherwise slot 27.
                case R.id.btn_24:
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(37).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(37).getCommand() + "");

                    } else {
                        if (isPowerOn) {
                            if (!remoteDetails.isNumberKeypadRecorded()) {
                                remotekeyRef.child("" + remoteKeyDetails.get(27).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(27).getCommand() + "");
                            }

                        }
                    }

                    break;
                // btn_25 sends slot 38 when server recorded, otherwise slot 28; with no pad, that
                // slot follows mute and the extras starting at 18.
                case R.id.btn_25:
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(38).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(38).getCommand() + "");

                    } else {
                        if (isPowerOn) {
                            if (!remoteDetails.isNumberKeypadRecorded()) {
                                remotekeyRef.child("" + remoteKeyDetails.get(28).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(28).getCommand() + "");
                            }

                        }
                    }

                    break;
                // btn_26 sends slot 39 when server recorded, otherwise slot 29.
                case R.id.btn_26:
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        remotekeyRef.child("" + remoteKeyDetails.get(39).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(39).getCommand() + "");

                    } else {
                        if (isPowerOn) {
                            if (!remoteDetails.isNumberKeypadRecorded()) {
                                remotekeyRef.child("" + remoteKeyDetails.get(29).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                                sendMessage(remoteKeyDetails.get(29).getCommand() + "");
                            }

                        }
                    }

                    break;
                // Inflates the extra-key sheet, binds its buttons, and relabels them through
                // getExtraKeys before the sheet appears as a full-width panel at the bottom.
                case R.id.more_key_iv:
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.remote_extra_key1, null);
                    getExtraKeys(view);
                    Dialog dialog = new Dialog(context, R.style.MaterialDialogSheet);
                    dialog.setContentView(view);
                    dialog.setCancelable(true);
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    dialog.show();

                    break;
                // The digit sheet opens only for a remote with a recorded pad; otherwise a toast
                // explains that the keypad is disabled.
                case R.id.number_key_iv:
                    if (remoteDetails.isNumberKeypadRecorded()) {
                        LayoutInflater layoutInflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view1 = layoutInflater1.inflate(R.layout.number_key_pad, null);
                        setKeyNumberKeyPadData(view1);
                        Dialog dialog1 = new Dialog(context, R.style.MaterialDialogSheet);
                        dialog1.setContentView(view1);
                        dialog1.setCancelable(true);
                        dialog1.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog1.getWindow().setGravity(Gravity.BOTTOM);
                        dialog1.show();
                    } else
                        Toast.makeText(context, "keypad disabled", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.mute_iv:

                    // Mute uses slot 17, the last of the fixed main-key slots.
                    if (isPowerOn) {
                        remotekeyRef.child("" + remoteKeyDetails.get(17).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(remoteKeyDetails.get(17).getCommand() + "");
                    }

                    break;
            }
        }

        // This runs after the switch for every view except power, so a tap while power is off
        // shows "turn on first". It also shows when the key list is empty and nothing else
        // happened.
        if (!isPowerOn && v.getId() != R.id.power_btn)
            Toast.makeText(context, "turn on first", Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the ten digit buttons of a freshly inflated pad sheet to this activity, so taps and
     * long presses reach the shared handlers by id. A missing view makes the first listener call
     * fail, and the catch reports it as a toast.
     */
    private void setKeyNumberKeyPadData(View view) {

        try {
            number_1_ib = view.findViewById(R.id.btn_1);
            number_2_ib = view.findViewById(R.id.btn_2);
            number_3_ib = view.findViewById(R.id.btn_3);
            number_4_ib = view.findViewById(R.id.btn_4);
            number_5_ib = view.findViewById(R.id.btn_5);
            number_6_ib = view.findViewById(R.id.btn_6);
            number_7_ib = view.findViewById(R.id.btn_7);
            number_8_ib = view.findViewById(R.id.btn_8);
            number_9_ib = view.findViewById(R.id.btn_9);
            number_0_ib = view.findViewById(R.id.btn_0);

            number_1_ib.setOnClickListener(this);
            number_2_ib.setOnClickListener(this);
            number_3_ib.setOnClickListener(this);
            number_4_ib.setOnClickListener(this);
            number_5_ib.setOnClickListener(this);
            number_6_ib.setOnClickListener(this);
            number_7_ib.setOnClickListener(this);
            number_8_ib.setOnClickListener(this);
            number_9_ib.setOnClickListener(this);
            number_0_ib.setOnClickListener(this);

            number_1_ib.setOnLongClickListener(this);
            number_2_ib.setOnLongClickListener(this);
            number_3_ib.setOnLongClickListener(this);
            number_4_ib.setOnLongClickListener(this);
            number_5_ib.setOnLongClickListener(this);
            number_6_ib.setOnLongClickListener(this);
            number_7_ib.setOnLongClickListener(this);
            number_8_ib.setOnLongClickListener(this);
            number_9_ib.setOnLongClickListener(this);
            number_0_ib.setOnLongClickListener(this);

        } catch (Exception e) {
            Toast.makeText(context, "setKeyNumberKeyPadData()" + " : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds a freshly inflated extra-key sheet and relabels it. The fields are assigned first
     * because loadKeyToView skips any button that is still null. Failures, such as a missing view
     * id, are caught and shown as a toast.
     */
    private void getExtraKeys(View v1) {

        try {
            btn_15 = v1.findViewById(R.id.btn_15);
            btn_16 = v1.findViewById(R.id.btn_16);
            btn_17 = v1.findViewById(R.id.btn_17);
            btn_18 = v1.findViewById(R.id.btn_18);
            btn_19 = v1.findViewById(R.id.btn_19);
            btn_20 = v1.findViewById(R.id.btn_20);
            btn_21 = v1.findViewById(R.id.btn_21);
            btn_22 = v1.findViewById(R.id.btn_22);
            btn_23 = v1.findViewById(R.id.btn_23);
            btn_24 = v1.findViewById(R.id.btn_24);
            btn_25 = v1.findViewById(R.id.btn_25);
            btn_26 = v1.findViewById(R.id.btn_26);
            btn_27 = v1.findViewById(R.id.btn_27);

            btn28 = v1.findViewById(R.id.btn_28);
            btn29 = v1.findViewById(R.id.btn_29);

            // btn_27, btn_28 and btn_29 are hidden each time, so only btn_15 through btn_26 can be
            // used.
            btn28.setVisibility(View.GONE);
            btn_27.setVisibility(View.GONE);
            btn29.setVisibility(View.GONE);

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




            // Relabeling runs here because a key-list update that arrived while the sheet was
            // closed had no buttons to write to.
            loadKeyToView();
        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Chooses the key for the pressed view using the same slots as onClick, but without any power
     * check. It then installs a context-menu listener that opens the edit sheet. Returning false
     * lets the framework continue its long-click handling and show the view's context menu, which
     * calls that listener on the same press. When no slot is chosen, the sheet receives a new,
     * empty key object.
     */
    @Override
    public boolean onLongClick(View v) {

        RemoteKeyDetails30 selectedKey = new RemoteKeyDetails30();
        if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
            switch (v.getId()) {
                case R.id.power_btn:

                    // The tag comes from setPowerStatus: "01" edits key 0 and "00" edits key 1.
                    selectedKey = power_status_iv.getTag().equals("01") ? remoteKeyDetails.get(0) : remoteKeyDetails.get(1);
                    break;
                case R.id.prev_iv:

                    selectedKey = remoteKeyDetails.get(3);
                    break;

                case R.id.next_iv:

                    selectedKey = remoteKeyDetails.get(6);
                    break;
                case R.id.left_iv:

                    selectedKey = remoteKeyDetails.get(13);
                    break;
                case R.id.right_iv:

                    selectedKey = remoteKeyDetails.get(11);
                    break;

                case R.id.up_iv:

                    selectedKey = remoteKeyDetails.get(10);
                    break;
                case R.id.down_iv:

                    selectedKey = remoteKeyDetails.get(12);
                    break;
                case R.id.forword_iv:
                    selectedKey = remoteKeyDetails.get(5);
                    break;
                case R.id.revind_iv:
                    selectedKey = remoteKeyDetails.get(4);
                    break;
                case R.id.play_iv:

                    selectedKey = remoteKeyDetails.get(8);
                    break;
                case R.id.pause_iv:


                    selectedKey = remoteKeyDetails.get(9);
                    break;
                case R.id.stop_iv:


                    selectedKey = remoteKeyDetails.get(7);
                    break;
                case R.id.eject_btn:

                    selectedKey = remoteKeyDetails.get(2);
                    break;
                case R.id.ok_tv:


                    selectedKey = remoteKeyDetails.get(14);
                    break;
                case R.id.vol_plus_tv:


                    selectedKey = remoteKeyDetails.get(15);
                    break;
                case R.id.vol_minus_tv:

                    selectedKey = remoteKeyDetails.get(16);
                    break;

                /*Number Keypad */

                case R.id.btn_0:

                    // Digits can be edited only when the pad is recorded; otherwise the empty
                    // default key is kept and a toast is shown.
                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(18);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.btn_1:

                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(19);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.btn_2:

                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(20);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_3:

                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(21);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.btn_4:

                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(22);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.btn_5:

                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(23);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_6:

                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(24);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;

                case R.id.btn_7:

                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(25);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();

                    break;
                case R.id.btn_8:

                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(26);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.btn_9:

                    if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(27);
                    } else if (!remoteDetails.isNumberKeypadRecorded())
                        Toast.makeText(context, "number key pad not recorded", Toast.LENGTH_SHORT).show();
                    break;

                /*Extra Keys*/

                case R.id.btn_15:

                    // Server-recorded and pad-recorded remotes edit slot 28 for btn_15; other
                    // remotes edit slot 18, matching the slots onClick sends.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(28);
                    } else if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(28);
                    } else
                        selectedKey = remoteKeyDetails.get(18);

                    break;
                case R.id.btn_16:
                    // btn_16 edits slot 29 in the first two cases and slot 19 otherwise.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(29);
                    } else if (remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(29);
                    } else
                        selectedKey = remoteKeyDetails.get(19);

                    break;
                case R.id.btn_17:
                    // With a pad recorded and no server recording, btn_17 to btn_19 keep the empty
                    // default key.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(30);
                    } else if (remoteDetails.isNumberKeypadRecorded()) {
                    } else
                        selectedKey = remoteKeyDetails.get(20);


                    break;
                case R.id.btn_18:
                    // btn_18 edits slot 31 when server recorded, otherwise slot 21 only when no
                    // pad is recorded.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(31);
                    } else if (remoteDetails.isNumberKeypadRecorded()) {
                    } else
                        selectedKey = remoteKeyDetails.get(21);


                    break;
                case R.id.btn_19:
                    // btn_19 edits slot 32 when server recorded, otherwise slot 22 only when no
                    // pad is recorded.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(32);
                    } else if (remoteDetails.isNumberKeypadRecorded()) {
                    } else
                        selectedKey = remoteKeyDetails.get(22);


                    break;
                case R.id.btn_20:
                    // btn_20 to btn_26 edit slots 33 to 39 when server recorded, or 23 to 29 when
                    // no pad is recorded. Otherwise the default stays.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(33);
                    } else if (!remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(23);

                    }

                    break;
                case R.id.btn_21:
                    // btn_21 edits slot 34 or 24 under the same rule.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(34);
                    } else if (!remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(24);

                    }
                    break;
                case R.id.btn_22:
                    // btn_22 edits slot 35 or 25 under the same rule.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(35);
                    } else if (!remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(25);

                    }

                    break;
                case R.id.btn_23:
                    // btn_23 edits slot 36 or 26 under the same rule.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(36);
                    } else if (!remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(26);

                    }

                    break;
                case R.id.btn_24:
                    // btn_24 edits slot 37 or 27 under the same rule.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(37);
                    } else if (!remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(27);

                    }

                    break;
                case R.id.btn_25:
                    // btn_25 edits slot 38 or 28 under the same rule.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(38);
                    } else if (!remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(28);

                    }

                    break;
                case R.id.btn_26:
                    // btn_26 edits slot 39 or 29 under the same rule.
                    if ("Server Recorded".equals(remoteDetails.getRecordType())) {
                        selectedKey = remoteKeyDetails.get(39);
                    } else if (!remoteDetails.isNumberKeypadRecorded()) {
                        selectedKey = remoteKeyDetails.get(29);

                    }

                    break;
                case R.id.more_key_iv:

                    // Returns before a context-menu listener is installed, so a long press on the
                    // more-keys icon opens no edit sheet.
                    return false;
                case R.id.number_key_iv:

                    // With a recorded pad, a long press offers to disable it instead of editing a
                    // key; no context-menu listener is installed here either.
                    if (remoteDetails.isNumberKeypadRecorded()) {
                        keyPadDisableDialog().show();
                    } else
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                    return false;
                case R.id.mute_iv:


                    // Mute is edited through slot 17, the same slot its tap sends.
                    selectedKey = remoteKeyDetails.get(17);
                    break;
            }
        }

        // The anonymous listener needs a final reference to the key chosen by the switch.
        final RemoteKeyDetails30 finalKeyDetails = selectedKey;
        // Replaces any listener left by an earlier long press on this view, so the sheet always
        // shows the latest selection.
        v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                getKeyEditDialog(finalKeyDetails).show();
            }
        });
        return false;
    }

    /**
     * Builds a confirmation dialog. "Yes" writes false to remote/<uid>/<ids>/numberKeypadRecorded,
     * and "Cancel" only closes the dialog. The write does not change the remoteDetails object held
     * by this activity.
     */
    private Dialog keyPadDisableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Disable Number pad");
        builder.setMessage("Would you like to disable number pad");
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GlobalApplication.firebaseRef.child("remote").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + remoteDetails.getIds()).child("numberKeypadRecorded").setValue(false);

            }
        });
        return builder.create();

    }

    /**
     * Builds the bottom sheet for one key. It has a rename panel that is hidden until the rename
     * button is tapped, a record button, and a text showing the key's stored command. Any
     * exception during setup is logged, and the dialog is still returned, possibly without
     * content.
     */
    private Dialog getKeyEditDialog(final RemoteKeyDetails30 remoteKeyDetails) {
        Dialog dialog = new Dialog(context, R.style.MaterialDialogSheet);
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.rename_key1, null);

            final TextView renameTv = view.findViewById(R.id.rename_key_tv);
            TextView recordTv = view.findViewById(R.id.record_key_tv);
            TextView commandTv = view.findViewById(R.id.recorded_cmd_data_tv);
            final RelativeLayout rename_ui_layout = view.findViewById(R.id.rename_ui_layout);
            rename_ui_layout.setVisibility(View.GONE);

            final EditText renameET = view.findViewById(R.id.rename_et);
            ImageView save_iv = view.findViewById(R.id.save_iv);
            ImageView cancel_iv = view.findViewById(R.id.cancel_iv);

            // The rename box is prefilled with the key tag, and a non-empty newKeyName overrides
            // it, so a custom name wins.
            if (remoteKeyDetails.getKeyTag() != null && !remoteKeyDetails.getKeyTag().equals(""))
                renameET.setText("" + remoteKeyDetails.getKeyTag());

            if (remoteKeyDetails.getNewKeyName() != null && !remoteKeyDetails.getNewKeyName().equals(""))
                renameET.setText("" + remoteKeyDetails.getNewKeyName());

            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            // Renaming is allowed only above the fixed slots. With a pad, key ids above 27
            // qualify; without one, ids above 17 do. For example, id "18" is renamable without a
            // pad but not with one.
            renameTv.setEnabled(false);
            if (remoteDetails.isNumberKeypadRecorded()) {
                // The key id is concatenated into a string before parsing, so a null id becomes
                // "null". parseInt rejects it, and the catch below logs the failure.
                if (Integer.parseInt(remoteKeyDetails.getKeyid() + "") > 27)
                    renameTv.setEnabled(true);
            } else {
                if (Integer.parseInt(remoteKeyDetails.getKeyid() + "") > 17)
                    renameTv.setEnabled(true);
            }

            renameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rename_ui_layout.setVisibility(View.VISIBLE);
                }
            });

            cancel_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rename_ui_layout.setVisibility(View.GONE);
                }
            });

            save_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name is not saved. The TextWatcher shows the field error in that
                    // case.
                    if (renameET.getText() != null && renameET.getText().toString().length() > 0) {
                        // Writes only the newKeyName child of this key. The key-list listener then
                        // fires, and loadKeyToView relabels any open extra sheet.
                        GlobalApplication.firebaseRef.child("remoteKey1").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child(remoteDetails.getIRId()).child(remoteDetails.getRemoteId() + "").
                                child(remoteKeyDetails.getKeyid() + "").child("newKeyName").setValue(renameET.getText().toString() + "").addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    rename_ui_layout.setVisibility(View.GONE);
                                    Toast.makeText(context, "change key successfully !!", Toast.LENGTH_SHORT).show();
                                } else if (!task.isSuccessful()) {
                                    Toast.makeText(context, "key not change", Toast.LENGTH_SHORT).show();

                                }

                            }
                        });

                    }
                }
            });

            renameET.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The error shows as soon as the field becomes empty and is cleared once text
                    // is typed again.
                    if (s.length() <= 0)
                        renameET.setError("enter key name");
                    else
                        renameET.setError(null);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Displays the stored command, or "null" when the key has none.
            commandTv.setText("" + remoteKeyDetails.getCommand());

            recordTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording sends the key's record command, not its normal command, and then
                    // waits for a reply in checkRecordStatus.
                    recordMessage(remoteKeyDetails.getKeyRecordCommand());

                }
            });


        } catch (Exception e) {
            Log.d("tag", "exception: " + e.getMessage());
        }
        return dialog;
    }

    /**
     * Waits for a reply to a record command on mqttValidation/<uid>/message. Any earlier watcher
     * is removed first, so only one wait is active. A reply matches when it starts with msg minus
     * its last two characters; for example, msg "abcdXY" matches any reply beginning "abcd". The
     * method expects msg to have at least two characters.
     */
    public void checkRecordStatus(final String msg) {
        try {
            if (mqttValidationRef != null && listener != null)
                mqttValidationRef.removeEventListener(listener);
            // Cleared before the new watcher attaches, so a stale true from an earlier recording
            // cannot hide the "No response" toast.
            isRecorded = false;
            mqttValidationRef = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child("message");
            listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null) {
                        // A missing node is read as "", which matches only when the trimmed prefix
                        // is also empty.
                        String response = snapshot.exists() ? snapshot.getValue(String.class) : "";

                        if (response.startsWith(msg.substring(0, msg.length() - 2))) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            // The watcher is removed before the node is cleared below; otherwise
                            // clearing it would trigger this callback again.
                            if (mqttValidationRef != null) {
                                if (listener != null)
                                    mqttValidationRef.removeEventListener(listener);
                            }
                            isRecorded = true;
                            mqttValidationRef.setValue("");
                            // A reply ending in "1F" is reported as ready for a key press. Any
                            // other matching reply is reported as not recorded, with the reply
                            // text shown.
                            if (response.endsWith("1F"))
                                Toast.makeText(context, "Press Key to record " + response, Toast.LENGTH_SHORT).show();
                            else Toast.makeText(context, "Key not recorded successfully : Response :  " + response, Toast.LENGTH_SHORT).show();

                        } else {
                            // Give up waiting for a matching response after 30 seconds
                            final ValueEventListener currentListener = this;
                            // Each non-matching event schedules its own timer, so several timers
                            // can be pending at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A timer acts only while its own watcher is still the current
                                    // one. A timer from an earlier wait cannot remove a newer
                                    // wait's watcher, and after a match has removed the watcher,
                                    // its timers still pass this check but find isRecorded set.
                                    if (listener != currentListener)
                                        return;
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    if (mqttValidationRef != null) {
                                        if (listener != null)
                                            mqttValidationRef.removeEventListener(listener);
                                    }
                                    if (!isRecorded)
                                        Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                }
                            }, 30000);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    // A cancelled watch closes the spinner and shows the database error message.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Starts true. Every key except power checks it before sending, and onClick shows "turn on
     * first" for any tap made while it is false.
     */
    private boolean isPowerOn = true;


    /**
     * The toolbar's up arrow behaves like the back button. The method reports every item as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return true;
    }

    /**
     * Default back handling runs first, and then finish() is also called on this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
