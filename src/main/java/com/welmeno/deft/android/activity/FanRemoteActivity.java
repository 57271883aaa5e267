/*
 * Runs a fan remote screen: it reads a RemoteDetails from the launching intent, keeps a Firebase
 * listener on that remote's key list, and turns button taps into command strings written to the
 * message reference that RemoteUtil returns. The loaded keys sit in one ArrayList read at fixed
 * positions: 0 and 1 power, 2 led, 3 and 4 speed, 5 boost, 6 timer, 7 sleep, 8 to 29 the extra-key
 * sheet. Each send first stamps that key's timestamp in the database, and the power button reads
 * those stamps to pick its key. Long press opens a sheet to rename a key or record it, and
 * recording then waits on a validation node for the device's reply.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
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
import android.widget.ImageButton;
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
import com.leo.simplearcloader.SimpleArcDialog;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Serves as its own click and long-click listener for every fan button, so both handlers tell
 * buttons apart only by view id.
 */
public class FanRemoteActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private TextView ledTV, speedMinusTV, speedPlusTV, boostTV, timerTV, sleepTV;
    /**
     * Starts true and gates keys 15 to 29 in onClick; no shown code assigns it after this
     * initializer.
     */
    private boolean isPowerOn = true;
    /**
     * Only l1 to l7 are bound in initView, so l8 stays null here and initView checks it before
     * use.
     */
    private LinearLayout l1, l2, l3, l4, l5, l6, l7, l8;
    /**
     * The btn_ fields are bound by getExtraKeys each time the extra-key sheet is inflated, so they
     * stay null until the more button has been pressed once and afterwards point at the views of
     * the most recent sheet.
     */
    private TextView btn_08, btn_09, btn_10, btn_11, btn_12, btn_13, btn_14, btn_15;
    private TextView btn_16, btn_17, btn_18, btn_19, btn_20, btn_21, btn_22, btn_23;
    private TextView btn_24, btn_25, btn_26, btn_27, btn28, btn29;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RemoteUtil remoteUtil = new RemoteUtil();
    /**
     * Comes from the "remoteDetails" intent extra; initView and toolbarSettup call methods on it
     * without a null check, so the screen needs that extra.
     */
    private RemoteDetails remoteDetails;
    private ImageButton power_ib, more_ib;
    /**
     * Points at remoteKey1/<uid>/<IRId>/<remoteId>; every key press writes under its child named
     * by the key's keyid, and onDestroy removes the listener attached to it.
     */
    private DatabaseReference remotekeyRef;
    /**
     * Rebuilt from scratch on each snapshot; all handlers index it by fixed positions, so it must
     * hold the keys in the order the snapshot returns them, and a list shorter than an index makes
     * that button throw and fall into its handler's catch.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails;
    private ValueEventListener valueEventListener;
    /**
     * The node every command is written to; sendMessage and recordMessage use it without a null
     * check, so it must be set in onCreate before any click can arrive.
     */
    private DatabaseReference msgRef;
    /**
     * Progress spinner shared by sends, loads and recording; every use checks it for null first,
     * so while it is unset the show and dismiss calls do nothing.
     */
    private SimpleArcDialog dialog;
    /**
     * Validation node watched while a key is being recorded; created once on the first
     * checkRecordStatus call and reused after that.
     */
    private DatabaseReference reference;
    /**
     * Holds only the listener added by the latest checkRecordStatus call, so the removals in the
     * callbacks and in onDestroy detach that one listener.
     */
    private ValueEventListener listener;
    /**
     * Set true when the device answers a record request; the 30 second timer in checkRecordStatus
     * reads it to decide whether to show the no-response toast.
     */
    private boolean isRecorded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before initView and toolbarSettup, because both look up views
        // by id in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_remote);
        context = this;
        if (getIntent() != null && getIntent().getSerializableExtra("remoteDetails") != null) {
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        }
        // Built before initView so the message reference exists by the time any listener set up
        // there can fire.
        msgRef = remoteUtil.getMsgReference(remoteDetails);
        // initView binds power_ib before loadDataToView attaches the database listener, whose
        // callback sets the power icon through setPowerStatus.
        initView();
        toolbarSettup();
        loadDataToView();
    }

    /**
     * Writes one command string to msgRef for the device to pick up, showing the progress spinner
     * while the write is in flight.
     */
    private void sendMessage(String msg) {
        // Sends nothing when no user is signed in or when the signed-in uid equals this one fixed
        // account; in that case it only hides the spinner.
        if(FirebaseAuth.getInstance().getCurrentUser()!=null && (!FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1"))) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            // Hides the spinner after 700 ms whatever happens to the write, so a slow or failed
            // write does not leave it showing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 700);
            // On failure the exception text is shown as a toast; on success the spinner is
            // dismissed if the timer has not already done so.
            msgRef.setValue(msg)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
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
            // Queued right after the command write on the same reference, so once both writes
            // apply the node is left holding "aa" rather than the command.
            msgRef.setValue("aa");
        }
        else
        {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Same write sequence as sendMessage, but it is used for a record request and, on success,
     * hands the sent string to checkRecordStatus to wait for the device's reply.
     */
    private void recordMessage(final String msg) {
        if(FirebaseAuth.getInstance().getCurrentUser()!=null && (!FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1"))) {
            // There is no 700 ms timer here, so the spinner stays up until checkRecordStatus
            // dismisses it on a reply, on a missing answer, or after its 30 second wait.
            if (dialog != null && !dialog.isShowing())
                dialog.show();
            msgRef.setValue(msg)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Runs only after the server accepts the write, so validation
                                // listening never starts for a request that failed; a Wifinity ("I")
                                // remote is not waited on, as on the AC screen.
                                if (!remoteDetails.getIRId().startsWith("I"))
                                    checkRecordStatus("" + msg);
                                else
                                    Toast.makeText(context, "record command sent", Toast.LENGTH_SHORT).show();
                            } else if (task.getException() != null) {
                                Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // Leaves msgRef at "aa" after the record command, as sendMessage does.
            msgRef.setValue("aa");
        }
        else
        {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Sets the title from the remote's name, falling back to its type, and installs a back arrow
     * that onOptionsItemSelected turns into onBackPressed.
     */
    private void toolbarSettup() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.title_tv);
        if (remoteDetails != null && remoteDetails.getRemoteName() != null) {
            // convertToFirstCapital gets "" + name, so a name that is present is shown with its
            // first letter capitalized.
            toolbarTitle.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteName()));
        } else {
            // Reached when the name is null; remoteDetails itself is dereferenced here too, so it
            // must be present.
            toolbarTitle.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteType()));
        }
        // Clears the backgrounds of the layout holding the toolbar and of the app bar, leaving the
        // screen's own background showing through.
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        // The shared toolbar layout includes a save label that this screen has no use for, so it
        // is hidden.
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The arrow drawable is tinted with the black17 color using SRC_ATOP, then set as the up
        // indicator.
        Drawable mDrawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        mDrawable.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(mDrawable);

    }

    /**
     * Binds the fixed fan buttons and routes their clicks and long clicks to this activity; the
     * extra keys are bound later by getExtraKeys.
     */
    private void initView() {
        power_ib = (ImageButton) findViewById(R.id.power_ib);
        more_ib = (ImageButton) findViewById(R.id.more_ib);
        ledTV = (TextView) findViewById(R.id.led_tv);
        speedMinusTV = (TextView) findViewById(R.id.speed_minus_tv);
        speedPlusTV = (TextView) findViewById(R.id.speed_plus_tv);
        boostTV = (TextView) findViewById(R.id.boost_tv);
        timerTV = (TextView) findViewById(R.id.timer_tv);
        sleepTV = (TextView) findViewById(R.id.sleep_tv);
        l1 = (LinearLayout) findViewById(R.id.l1);
        l2 = (LinearLayout) findViewById(R.id.l2);
        l3 = (LinearLayout) findViewById(R.id.l3);
        l4 = (LinearLayout) findViewById(R.id.l4);
        l5 = (LinearLayout) findViewById(R.id.l5);
        l6 = (LinearLayout) findViewById(R.id.l6);
        l7 = (LinearLayout) findViewById(R.id.l7);
        // Remotes where isNewIR() is false hide rows l4 to l7; the buttons on the remaining rows
        // keep their listeners.
        if (!remoteDetails.isNewIR()) {
            l4.setVisibility(View.GONE);
            l5.setVisibility(View.GONE);
            l6.setVisibility(View.GONE);
            l7.setVisibility(View.GONE);
            // l8 and btn_15 are not bound on this screen yet
            if (l8 != null)
                l8.setVisibility(View.GONE);
            if (btn_15 != null)
                btn_15.setVisibility(View.GONE);
        }
        // The more button gets only a click listener, so long-pressing it never reaches
        // onLongClick.
        power_ib.setOnClickListener(this);
        more_ib.setOnClickListener(this);
        ledTV.setOnClickListener(this);
        speedMinusTV.setOnClickListener(this);
        speedPlusTV.setOnClickListener(this);
        boostTV.setOnClickListener(this);
        timerTV.setOnClickListener(this);
        sleepTV.setOnClickListener(this);
        // Long clicks on these views go to onLongClick, which prepares the rename and record sheet
        // for the matching key.
        power_ib.setOnLongClickListener(this);
        ledTV.setOnLongClickListener(this);
        speedMinusTV.setOnLongClickListener(this);
        speedPlusTV.setOnLongClickListener(this);
        boostTV.setOnLongClickListener(this);
        timerTV.setOnLongClickListener(this);
        sleepTV.setOnLongClickListener(this);
    }

    /**
     * Attaches a persistent listener on this remote's key node, so the key list and the labels
     * refresh on every change to the node, including renames and timestamp writes made by this
     * screen.
     */
    private void loadDataToView() {
        try {
            if (remoteDetails != null) {
                // Both ids must be present before the listener is attached; without them
                // remoteKeyDetails stays null and onClick and onLongClick ignore every tap.
                if (remoteDetails.getRemoteId() != null && remoteDetails.getIds() != null) {
                    // Built from the current user's uid, so a signed-out user makes
                    // getCurrentUser() return null and the resulting exception lands in this
                    // method's catch toast.
                    remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1").
                            child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                    child("" + remoteDetails.getIRId()).
                            child("" + remoteDetails.getRemoteId());
                    // The returned listener is kept so onDestroy can detach it; without that,
                    // callbacks could keep arriving after the views are gone.
                    valueEventListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // A missing node leaves the previous list in place, so the buttons
                            // keep working with the last keys loaded.
                            if (snapshot != null && snapshot.exists()) {
                                // A new list per snapshot, with its order following getChildren,
                                // so position N is the Nth stored key that passes the check below.
                                remoteKeyDetails = new ArrayList<>();
                                for (DataSnapshot ds : snapshot.getChildren()) {
                                    // Only entries that carry both remoteId and irid are read; a
                                    // partial entry holds its place as null, so later positions
                                    // do not shift.
                                    if (ds.exists() && ds.hasChild("remoteId") && ds.hasChild("irid")) {
                                        RemoteKeyDetails30 remoteKeyDetails30 = ds.getValue(RemoteKeyDetails30.class);
                                        remoteKeyDetails.add(remoteKeyDetails30);
                                    } else {
                                        // keep the position of an incomplete key entry
                                        remoteKeyDetails.add(null);
                                    }
                                }
                                // The power icon is set before the extra-key labels, so a label
                                // error caught in loadKeyToView cannot leave the power icon stale.
                                setPowerStatus();
                                loadKeyToView();
                            }
                        }

                        // Cancellation is ignored, so the spinner is not dismissed and the list
                        // keeps its last contents.
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "loadDataToView () :  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the power icon for the power key pressed most recently and stores a tag that
     * onLongClick later reads.
     */
    private void setPowerStatus() {
        try {
            // Needs at least two keys; with fewer, get(1) throws and the empty catch leaves the
            // icon and tag unchanged.
            if (remoteKeyDetails.get(0) != null && remoteKeyDetails.get(1) != null) {
                RemoteKeyDetails30 remoteKeyDetails = this.remoteKeyDetails.get(0);

                // Starts from key 0 and switches to key 1 when key 0 has never been pressed, or
                // when both have stamps and key 1's is later.
                if (remoteKeyDetails.getTimestamp() == null) {
                    remoteKeyDetails = this.remoteKeyDetails.get(1);
                } else if (this.remoteKeyDetails.get(1).getTimestamp() != null && remoteKeyDetails.getTimestamp() != null) {
                    Timestamp timestamp1 = new Timestamp(this.remoteKeyDetails.get(1).getTimestamp());
                    Timestamp timestamp2 = new Timestamp(remoteKeyDetails.getTimestamp());
                    // Example: key 0 stamped at 1000 and key 1 at 2000 gives timestamp1 after
                    // timestamp2, so key 1 decides the icon.
                    if (timestamp1.after(timestamp2)) {
                        remoteKeyDetails = this.remoteKeyDetails.get(1);
                    }
                }

                // A chosen key with no stamp means neither key has been pressed, and the icon
                // shows power_on with tag "00".
                if (remoteKeyDetails.getTimestamp() == null) {
                    power_ib.setImageResource(R.drawable.power_on);
                    power_ib.setTag("00");
                } else if (remoteKeyDetails.getTimestamp() != null && (remoteKeyDetails.getKeyid().equals("00") || remoteKeyDetails.getKeyid().equals("000"))) {
                    power_ib.setImageResource(R.drawable.power_on);
                    power_ib.setTag("00");
                } else {
                    power_ib.setTag("01");
                    power_ib.setImageResource(R.drawable.power_off);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Puts the stored custom names on the extra-key buttons, skipping buttons that are not bound
     * yet and names that are null or empty, which keep their layout text.
     */
    private void loadKeyToView() {
        try {
            // Before the sheet has been opened every btn_ field is null, so calls from the
            // database listener change nothing until then.
            if (btn_08 != null && remoteKeyDetails.get(8).getNewKeyName() != null && (!remoteKeyDetails.get(8).getNewKeyName().equals(""))) {
                btn_08.setText("" + remoteKeyDetails.get(8).getNewKeyName());
            }
            if (btn_09 != null && remoteKeyDetails.get(9).getNewKeyName() != null && (!remoteKeyDetails.get(9).getNewKeyName().equals(""))) {
                btn_09.setText("" + remoteKeyDetails.get(9).getNewKeyName());
            }
            if (btn_10 != null && remoteKeyDetails.get(10).getNewKeyName() != null && (!remoteKeyDetails.get(10).getNewKeyName().equals(""))) {
                btn_10.setText("" + remoteKeyDetails.get(10).getNewKeyName());
            }
            if (btn_11 != null && remoteKeyDetails.get(11).getNewKeyName() != null && (!remoteKeyDetails.get(11).getNewKeyName().equals(""))) {
                btn_11.setText("" + remoteKeyDetails.get(11).getNewKeyName());
            }
            if (btn_12 != null && remoteKeyDetails.get(12).getNewKeyName() != null && (!remoteKeyDetails.get(12).getNewKeyName().equals(""))) {
                btn_12.setText("" + remoteKeyDetails.get(12).getNewKeyName());
            }
            if (btn_13 != null && remoteKeyDetails.get(13).getNewKeyName() != null && (!remoteKeyDetails.get(13).getNewKeyName().equals(""))) {
                btn_13.setText("" + remoteKeyDetails.get(13).getNewKeyName());
            }
            if (btn_14 != null && remoteKeyDetails.get(14).getNewKeyName() != null && (!remoteKeyDetails.get(14).getNewKeyName().equals(""))) {
                btn_14.setText("" + remoteKeyDetails.get(14).getNewKeyName());
            }
            // btn_15 uses index 15 for its label even though its click may send key 25 when the
            // number keypad is recorded.
            if (btn_15 != null && remoteKeyDetails.get(15).getNewKeyName() != null && (!remoteKeyDetails.get(15).getNewKeyName().equals(""))) {
                btn_15.setText("" + remoteKeyDetails.get(15).getNewKeyName());
            }
            if (btn_16 != null && remoteKeyDetails.get(16).getNewKeyName() != null && (!remoteKeyDetails.get(16).getNewKeyName().equals(""))) {
                btn_16.setText("" + remoteKeyDetails.get(16).getNewKeyName());
            }
            if (btn_17 != null && remoteKeyDetails.get(17).getNewKeyName() != null && (!remoteKeyDetails.get(17).getNewKeyName().equals(""))) {
                btn_17.setText("" + remoteKeyDetails.get(17).getNewKeyName());
            }
            if (btn_18 != null && remoteKeyDetails.get(18).getNewKeyName() != null && (!remoteKeyDetails.get(18).getNewKeyName().equals(""))) {
                btn_18.setText("" + remoteKeyDetails.get(18).getNewKeyName());
            }
            if (btn_19 != null && remoteKeyDetails.get(19).getNewKeyName() != null && (!remoteKeyDetails.get(19).getNewKeyName().equals(""))) {
                btn_19.setText("" + remoteKeyDetails.get(19).getNewKeyName());
            }
            if (btn_20 != null && remoteKeyDetails.get(20).getNewKeyName() != null && (!remoteKeyDetails.get(20).getNewKeyName().equals(""))) {
                btn_20.setText("" + remoteKeyDetails.get(20).getNewKeyName());
            }
            if (btn_21 != null && remoteKeyDetails.get(21).getNewKeyName() != null && (!remoteKeyDetails.get(21).getNewKeyName().equals(""))) {
                btn_21.setText("" + remoteKeyDetails.get(21).getNewKeyName());
            }
            if (btn_22 != null && remoteKeyDetails.get(22).getNewKeyName() != null && (!remoteKeyDetails.get(22).getNewKeyName().equals(""))) {
                btn_22.setText("" + remoteKeyDetails.get(22).getNewKeyName());
            }
            if (btn_23 != null && remoteKeyDetails.get(23).getNewKeyName() != null && (!remoteKeyDetails.get(23).getNewKeyName().equals(""))) {
                btn_23.setText("" + remoteKeyDetails.get(23).getNewKeyName());
            }
            if (btn_24 != null && remoteKeyDetails.get(24).getNewKeyName() != null && (!remoteKeyDetails.get(24).getNewKeyName().equals(""))) {
                btn_24.setText("" + remoteKeyDetails.get(24).getNewKeyName());
            }
            if (btn_25 != null && remoteKeyDetails.get(25).getNewKeyName() != null && (!remoteKeyDetails.get(25).getNewKeyName().equals(""))) {
                btn_25.setText("" + remoteKeyDetails.get(25).getNewKeyName());
            }
            if (btn_26 != null && remoteKeyDetails.get(26).getNewKeyName() != null && (!remoteKeyDetails.get(26).getNewKeyName().equals(""))) {
                btn_26.setText("" + remoteKeyDetails.get(26).getNewKeyName());
            }
            if (btn_27 != null && remoteKeyDetails.get(27).getNewKeyName() != null && (!remoteKeyDetails.get(27).getNewKeyName().equals(""))) {
                btn_27.setText("" + remoteKeyDetails.get(27).getNewKeyName());
            }
            // btn28 and btn29 lack the underscore of the other fields but map to indexes 28 and 29
            // the same way.
            if (btn28 != null && remoteKeyDetails.get(28).getNewKeyName() != null && (!remoteKeyDetails.get(28).getNewKeyName().equals(""))) {
                btn28.setText("" + remoteKeyDetails.get(28).getNewKeyName());
            }
            if (btn29 != null && remoteKeyDetails.get(29).getNewKeyName() != null && (!remoteKeyDetails.get(29).getNewKeyName().equals(""))) {
                btn29.setText("" + remoteKeyDetails.get(29).getNewKeyName());
            }
        } catch (Exception ex) {
            Toast.makeText(context, "loadKeyToView() " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches both database listeners so their callbacks stop touching views, toasts and the
        // context once this activity is gone.
        super.onDestroy();
        if (remotekeyRef != null && valueEventListener != null) {
            remotekeyRef.removeEventListener(valueEventListener);
        }
        if (msgRef != null) {
            // Nulling msgRef makes any later sendMessage throw instead of writing; click handlers
            // catch that into their toast.
            msgRef = null;
        }
        if (remoteUtil != null) {
            remoteUtil = null;
        }
        // A spinner left showing is dismissed before the reference is dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // Only the latest validation listener is held, so only that one is removed here.
        if (reference != null && listener != null)
            reference.removeEventListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so other menu items are marked handled without any action.
        return true;
    }

    /**
     * Picks the key behind the long-pressed view and attaches a context-menu callback that opens
     * the edit sheet for that key.
     */
    @Override
    public boolean onLongClick(View v) {
        // Stays a blank key when the list is empty or the id matches no case, so the sheet then
        // opens with empty values.
        RemoteKeyDetails30 remoteKeyDetails = new RemoteKeyDetails30();
        try {
            if (this.remoteKeyDetails != null && this.remoteKeyDetails.size() > 0) {
                switch (v.getId()) {
                    default:
                        break;
                    case R.id.power_ib:
                        // Tag "01" is set by setPowerStatus when the latest power key is not "00"
                        // or "000"; in that case key 0 is edited, otherwise key 1.
                        if (power_ib.getTag().equals("01")) {
                            remoteKeyDetails = this.remoteKeyDetails.get(0);
                        } else {
                            remoteKeyDetails = this.remoteKeyDetails.get(1);
                        }
                        break;
                    case R.id.speed_minus_tv:
                        remoteKeyDetails = this.remoteKeyDetails.get(3);
                        break;
                    case R.id.speed_plus_tv:
                        remoteKeyDetails = this.remoteKeyDetails.get(4);
                        break;
                    case R.id.led_tv:
                        remoteKeyDetails = this.remoteKeyDetails.get(2);
                        break;
                    case R.id.boost_tv:
                        remoteKeyDetails = this.remoteKeyDetails.get(5);
                        break;
                    case R.id.timer_tv:
                        remoteKeyDetails = this.remoteKeyDetails.get(6);
                        break;
                    case R.id.sleep_tv:
                        remoteKeyDetails = this.remoteKeyDetails.get(7);
                        break;
                    case R.id.btn_08:
                        remoteKeyDetails = this.remoteKeyDetails.get(8);
                        break;
                    case R.id.btn_09:
                        remoteKeyDetails = this.remoteKeyDetails.get(9);
                        break;
                    case R.id.btn_10:
                        remoteKeyDetails = this.remoteKeyDetails.get(10);
                        break;
                    case R.id.btn_11:
                        remoteKeyDetails = this.remoteKeyDetails.get(11);
                        break;
                    case R.id.btn_12:
                        remoteKeyDetails = this.remoteKeyDetails.get(12);
                        break;
                    case R.id.btn_13:
                        remoteKeyDetails = this.remoteKeyDetails.get(13);
                        break;
                    case R.id.btn_14:
                        remoteKeyDetails = this.remoteKeyDetails.get(14);
                        break;
                    case R.id.btn_15:
                        remoteKeyDetails = this.remoteKeyDetails.get(15);
                        break;
                    case R.id.btn_16:
                        remoteKeyDetails = this.remoteKeyDetails.get(16);
                        break;
                    case R.id.btn_17:
                        remoteKeyDetails = this.remoteKeyDetails.get(17);
                        break;
                    case R.id.btn_18:
                        remoteKeyDetails = this.remoteKeyDetails.get(18);
                        break;
                    case R.id.btn_19:
                        remoteKeyDetails = this.remoteKeyDetails.get(19);
                        break;
                    case R.id.btn_20:
                        remoteKeyDetails = this.remoteKeyDetails.get(20);
                        break;
                    case R.id.btn_21:
                        remoteKeyDetails = this.remoteKeyDetails.get(21);
                        break;
                    case R.id.btn_22:
                        remoteKeyDetails = this.remoteKeyDetails.get(22);
                        break;
                    case R.id.btn_23:
                        remoteKeyDetails = this.remoteKeyDetails.get(23);
                        break;
                    case R.id.btn_24:
                        remoteKeyDetails = this.remoteKeyDetails.get(24);
                        break;
                    case R.id.btn_25:
                        remoteKeyDetails = this.remoteKeyDetails.get(25);
                        break;
                    case R.id.btn_26:
                        remoteKeyDetails = this.remoteKeyDetails.get(26);
                        break;
                    case R.id.btn_27:
                        remoteKeyDetails = this.remoteKeyDetails.get(27);
                        break;
                    case R.id.btn_28:
                        remoteKeyDetails = this.remoteKeyDetails.get(28);
                        break;
                    case R.id.btn_29:
                        remoteKeyDetails = this.remoteKeyDetails.get(29);
                        break;
                }
            }
            // get() can return a null element, so the sheet is only prepared for a real key.
            if (remoteKeyDetails != null) {
                // Copied into a local that is not reassigned so the anonymous listener can capture
                // it.
                RemoteKeyDetails30 finalRemoteKeyDetails = remoteKeyDetails;
                // Replaced on every long press, so the sheet always shows the key chosen by this
                // press rather than an earlier one.
                v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        getKeyEditDialog(v, finalRemoteKeyDetails).show();
                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(context, "onClick() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Returning false lets the view go on to show its context menu, and building that menu is
        // what calls the callback set above and opens the sheet.
        return false;
    }

    /**
     * Sends the power key pressed less recently, so repeated taps alternate between keys 0 and 1
     * through their stamps.
     */
    private void powerClickOperation() {
        // When neither key has a stamp yet, the first press sends key 1 and stamps it.
        if (remoteKeyDetails.get(0).getTimestamp() == null && remoteKeyDetails.get(1).getTimestamp() == null) {
            remotekeyRef.child("" + remoteKeyDetails.get(1).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
            sendMessage(remoteKeyDetails.get(1).getCommand());
        } else {
            // send the power key that was pressed less recently
            RemoteKeyDetails30 remoteKeyDetails = this.remoteKeyDetails.get(0);
            if (remoteKeyDetails.getTimestamp() == null) {
                remoteKeyDetails = this.remoteKeyDetails.get(0);
            } else if (this.remoteKeyDetails.get(1).getTimestamp() != null && remoteKeyDetails.getTimestamp() != null) {
                Timestamp timestamp1 = new Timestamp(this.remoteKeyDetails.get(1).getTimestamp());
                Timestamp timestamp2 = new Timestamp(remoteKeyDetails.getTimestamp());
                if (timestamp1.before(timestamp2)) {
                    remoteKeyDetails = this.remoteKeyDetails.get(1);
                }
            } else {
                remoteKeyDetails = this.remoteKeyDetails.get(1);
            }
            if (remoteKeyDetails != null) {
                // The stamp goes to the key's own child and is not awaited; the database listener
                // then reloads the list and setPowerStatus updates the icon.
                remotekeyRef.child("" + remoteKeyDetails.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                sendMessage(remoteKeyDetails.getCommand());
            }
        }
    }

    /**
     * Each key press first stamps that key's timestamp in the database and then sends its stored
     * command; the stamp is written even when sendMessage skips the send for the excluded account.
     */
    @Override
    public void onClick(View v) {
        try {
            // Taps that arrive before the first snapshot, including the more button, do nothing
            // because the list is still null or empty.
            if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
                switch (v.getId()) {
                    case R.id.power_ib:
                        // Power has two keys, so its choice is left to powerClickOperation instead
                        // of a fixed index.
                        powerClickOperation();
                        break;
                    case R.id.speed_minus_tv:
                        remotekeyRef.child("" + remoteKeyDetails.get(3).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(3).getCommand());
                        break;
                    case R.id.speed_plus_tv:
                        remotekeyRef.child("" + remoteKeyDetails.get(4).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(4).getCommand());

                        break;
                    case R.id.boost_tv:
                        remotekeyRef.child("" + remoteKeyDetails.get(5).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(5).getCommand());

                        break;
                    case R.id.led_tv:
                        remotekeyRef.child("" + remoteKeyDetails.get(2).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(2).getCommand());
                        break;
                    case R.id.timer_tv:
                        remotekeyRef.child("" + remoteKeyDetails.get(6).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(6).getCommand());
                        break;
                    case R.id.sleep_tv:
                        remotekeyRef.child("" + remoteKeyDetails.get(7).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(7).getCommand());
                        break;
                    case R.id.btn_08:
                        remotekeyRef.child("" + remoteKeyDetails.get(8).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(8).getCommand());
                        break;
                    case R.id.btn_09:
                        remotekeyRef.child("" + remoteKeyDetails.get(9).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(9).getCommand());
                        break;
                    case R.id.btn_10:
                        remotekeyRef.child("" + remoteKeyDetails.get(10).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(10).getCommand());
                        break;
                    case R.id.btn_11:
                        remotekeyRef.child("" + remoteKeyDetails.get(11).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(11).getCommand());
                        break;
                    case R.id.btn_12:
                        remotekeyRef.child("" + remoteKeyDetails.get(12).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(12).getCommand());
                        break;
                    case R.id.btn_13:
                        remotekeyRef.child("" + remoteKeyDetails.get(13).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(13).getCommand());
                        break;
                    case R.id.btn_14:
                        remotekeyRef.child("" + remoteKeyDetails.get(14).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                        sendMessage("" + remoteKeyDetails.get(14).getCommand());
                        break;
                    case R.id.btn_15:
                        // When the number keypad is recorded, buttons 15 to 19 send keys 25 to 29;
                        // otherwise they send their own indexes.
                        if (remoteDetails.isNumberKeypadRecorded()) {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(25).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(25).getCommand());
                            }
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(15).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(15).getCommand());
                            }
                        }
                        break;
                    case R.id.btn_16:
                        if (remoteDetails.isNumberKeypadRecorded()) {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(26).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(26).getCommand());
                            }
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(16).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(16).getCommand());
                            }
                        }
                        break;
                    case R.id.btn_17:
                        if (remoteDetails.isNumberKeypadRecorded()) {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(27).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(27).getCommand());
                            }
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(17).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(17).getCommand());
                            }
                        }
                        break;
                    case R.id.btn_18:
                        if (remoteDetails.isNumberKeypadRecorded()) {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(28).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(28).getCommand());
                            }
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(18).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(18).getCommand());
                            }
                        }
                        break;
                    case R.id.btn_19:
                        if (remoteDetails.isNumberKeypadRecorded()) {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(29).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(29).getCommand());
                            }
                        } else {
                            if (isPowerOn) {
                                remotekeyRef.child("" + remoteKeyDetails.get(19).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                                sendMessage("" + remoteKeyDetails.get(19).getCommand());
                            }
                        }
                        break;

                    case R.id.btn_20:
                        // Buttons 20 to 29 send only when the number keypad is not recorded, since
                        // keys 25 to 29 are then reached through buttons 15 to 19.
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(20).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(20).getCommand());
                        }
                        break;
                    case R.id.btn_21:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(21).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(21).getCommand());
                        }
                        break;
                    case R.id.btn_22:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(22).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(22).getCommand());
                        }
                        break;

                    case R.id.btn_23:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(23).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(23).getCommand());
                        }
                        break;
                    case R.id.btn_24:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(24).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(24).getCommand());
                        }
                        break;
                    case R.id.btn_25:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(25).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(25).getCommand());
                        }
                        break;
                    case R.id.btn_26:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(26).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(26).getCommand());
                        }
                        break;
                    case R.id.btn_27:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(27).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(27).getCommand());
                        }
                        break;
                    case R.id.btn_28:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(28).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(28).getCommand());
                        }
                        break;
                    case R.id.btn_29:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(29).getKeyid()).child("timestamp").setValue((System.currentTimeMillis()));
                            sendMessage("" + remoteKeyDetails.get(29).getCommand());
                        }
                        break;
                    case R.id.more_ib:
                        // A new sheet is inflated on each press, and getExtraKeys rebinds every
                        // btn_ field to its views.
                        LayoutInflater sheetInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View sheetView = sheetInflater.inflate(R.layout.fan_remote_extra_keys, null);
                        getExtraKeys(sheetView);
                        Dialog d = new Dialog(context, R.style.MaterialDialogSheet);
                        d.setContentView(sheetView);
                        d.setCancelable(true);
                        // Shown full width and pinned to the bottom, like the key edit sheet.
                        d.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        d.getWindow().setGravity(Gravity.BOTTOM);
                        d.show();
                        break;
                }
                // Runs after the switch, so the toast comes after any send that happened for this
                // view.
                if (isPowerOn == false && v.getId() != R.id.power_iv) {
                    Toast.makeText(context, "turn on first", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Index errors from a short key list and null references after onDestroy end up here
            // as a toast.
            Toast.makeText(context, "onClick() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the extra-key buttons of a freshly inflated sheet, routes their clicks and long clicks
     * to this activity, and loads their custom names.
     */
    private void getExtraKeys(final View remoteView) {
        try {
            btn_15 = (TextView) remoteView.findViewById(R.id.btn_15);
            btn_16 = (TextView) remoteView.findViewById(R.id.btn_16);
            btn_17 = (TextView) remoteView.findViewById(R.id.btn_17);
            btn_18 = (TextView) remoteView.findViewById(R.id.btn_18);
            btn_19 = (TextView) remoteView.findViewById(R.id.btn_19);
            btn_20 = (TextView) remoteView.findViewById(R.id.btn_20);
            btn_21 = (TextView) remoteView.findViewById(R.id.btn_21);
            btn_22 = (TextView) remoteView.findViewById(R.id.btn_22);
            btn_23 = (TextView) remoteView.findViewById(R.id.btn_23);
            btn_24 = (TextView) remoteView.findViewById(R.id.btn_24);
            btn_25 = (TextView) remoteView.findViewById(R.id.btn_25);
            btn_26 = (TextView) remoteView.findViewById(R.id.btn_26);
            btn_27 = (TextView) remoteView.findViewById(R.id.btn_27);
            btn28 = (TextView) remoteView.findViewById(R.id.btn_28);
            btn29 = (TextView) remoteView.findViewById(R.id.btn_29);
            btn_10 = (TextView) remoteView.findViewById(R.id.btn_10);
            btn_11 = (TextView) remoteView.findViewById(R.id.btn_11);
            btn_12 = (TextView) remoteView.findViewById(R.id.btn_12);
            btn_13 = (TextView) remoteView.findViewById(R.id.btn_13);
            btn_14 = (TextView) remoteView.findViewById(R.id.btn_14);
            btn_08 = (TextView) remoteView.findViewById(R.id.btn_08);
            btn_09 = (TextView) remoteView.findViewById(R.id.btn_09);
            // Buttons 10 to 14 are set visible explicitly; the others keep the visibility set in
            // the sheet layout.
            btn_10.setVisibility(View.VISIBLE);
            btn_11.setVisibility(View.VISIBLE);
            btn_12.setVisibility(View.VISIBLE);
            btn_13.setVisibility(View.VISIBLE);
            btn_14.setVisibility(View.VISIBLE);
            btn_08.setOnClickListener(this);
            btn_09.setOnClickListener(this);
            btn_10.setOnClickListener(this);
            btn_11.setOnClickListener(this);
            btn_12.setOnClickListener(this);
            btn_13.setOnClickListener(this);
            btn_14.setOnClickListener(this);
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
            btn_08.setOnLongClickListener(this);
            btn_09.setOnLongClickListener(this);
            btn_10.setOnLongClickListener(this);
            btn_11.setOnLongClickListener(this);
            btn_12.setOnLongClickListener(this);
            btn_13.setOnLongClickListener(this);
            btn_14.setOnLongClickListener(this);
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
            // Called last so the labels are filled only after every field points at the new
            // sheet's views.
            loadKeyToView();
        } catch (Exception e) {
            // A layout missing one of these ids throws at its first use, leaving the later buttons
            // without listeners.
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the bottom sheet for one key: a rename row that writes a new label, the key's stored
     * command, and a record action.
     */
    private Dialog getKeyEditDialog(View v, final RemoteKeyDetails30 remoteKeyDetails) {
        // This local dialog shadows the progress field, so the code below reaches the spinner
        // through FanRemoteActivity.this.dialog.
        final Dialog dialog = new Dialog(context, R.style.MaterialDialogSheet);
        try {
            LayoutInflater sheetInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View sheetView = sheetInflater.inflate(R.layout.rename_key1, null);
            final TextView renameTV = (TextView) sheetView.findViewById(R.id.rename_key_tv);
            final TextView recordKeyTV = (TextView) sheetView.findViewById(R.id.record_key_tv);
            final TextView cmdTV = (TextView) sheetView.findViewById(R.id.recorded_cmd_data_tv);
            final RelativeLayout renameUITV = (RelativeLayout) sheetView.findViewById(R.id.rename_ui_layout);
            // The rename row starts hidden and is shown by the rename label, then hidden again by
            // cancel or by a successful save.
            renameUITV.setVisibility(View.GONE);
            final EditText renameTVET = (EditText) sheetView.findViewById(R.id.rename_et);
            ImageView save = (ImageView) sheetView.findViewById(R.id.save_iv);
            ImageView cancel = (ImageView) sheetView.findViewById(R.id.cancel_iv);
            dialog.setContentView(sheetView);
            dialog.setCancelable(true);
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            renameTV.setEnabled(false);
            // Only text buttons can be renamed; the power ImageButton is not a TextView, so its
            // rename label stays disabled.
            if (v instanceof TextView) {
                renameTV.setEnabled(true);
            }
            renameTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameUITV.setVisibility(View.VISIBLE);
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameUITV.setVisibility(View.GONE);
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name is ignored without any message.
                    if (renameTVET.getText() != null && renameTVET.getText().toString().length() > 0) {
                        if (FanRemoteActivity.this.dialog != null && !FanRemoteActivity.this.dialog.isShowing()) {
                            FanRemoteActivity.this.dialog.show();
                        }
                        // Writes newKeyName under the key's own child, so the key listener from
                        // loadDataToView fires and loadKeyToView puts the new label on the button.
                        GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                child(remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId())
                                .child("" + remoteKeyDetails.getKeyid()).child("newKeyName").setValue("" + renameTVET.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The spinner is hidden before the result toast, whether
                                        // the write worked or not.
                                        if (FanRemoteActivity.this.dialog != null && FanRemoteActivity.this.dialog.isShowing())
                                            FanRemoteActivity.this.dialog.dismiss();
                                        if (task.isSuccessful()) {
                                            renameUITV.setVisibility(View.GONE);
                                            Toast.makeText(context, "change key successfully !!", Toast.LENGTH_SHORT).show();
                                        } else if (!task.isSuccessful()) {
                                            Toast.makeText(context, "key not change", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }
            });
            // Watches renameTVET, the rename field, and sets or clears an error on it depending on
            // that text's length.
            renameTVET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() <= 0) {
                        renameTVET.setError("enter key name");
                    } else {
                        renameTVET.setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Shows the stored command so the user can see what the key sends; "" + turns a null
            // command into the text "null".
            cmdTV.setText("" + remoteKeyDetails.getCommand());
            recordKeyTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (FanRemoteActivity.this.dialog != null && !FanRemoteActivity.this.dialog.isShowing()) {
                        FanRemoteActivity.this.dialog.show();
                    }
                    // Sends the key's record command through recordMessage, which starts
                    // checkRecordStatus once the write succeeds.
                    recordMessage(remoteKeyDetails.getKeyRecordCommand());
                }
            });
        } catch (Exception ex) {
            // Failures are only logged, and the dialog is still returned, possibly without its
            // content set.
            Log.d("tag", "exception: " + ex.getMessage());
        }
        return dialog;
    }

    /**
     * Waits on standAloneValidation/<IRId>/message for the device's reply to a record request sent
     * as msg.
     */
    public void checkRecordStatus(final String msg) {
        try {
            if (reference == null) {
                reference = GlobalApplication.firebaseRef.child("standAloneValidation").child(remoteDetails.getIRId()).child("message");
            }
            isRecorded = false;
            if (listener != null) {
                reference.removeEventListener(listener);
            }
            // Any listener from an earlier call is removed first, so only the newest one, kept in
            // the field, stays attached.
            listener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A missing node or the placeholder "aa" counts as no answer and goes to the
                    // "No validation available" branch.
                    if (snapshot != null && snapshot.exists() && !(snapshot.getValue(String.class).equals("aa"))) {
                        String checkedValue = snapshot.getValue(String.class);
                        // Drops the first four characters of msg; msg must be at least 12
                        // characters, because the next line reads 8 more, and this callback is
                        // outside this method's try.
                        String recordCode = msg.substring(4);
                        // Example: msg "abcd12345678zz" gives recordCode "12345678zz" and an expected
                        // prefix "I12345678F", which the reply must start with.
                        if (checkedValue.startsWith("I" + (recordCode.substring(0, 8) + "F"))) {
                            if (reference != null && listener != null) {
                                // The listener is removed before the node is cleared below, so
                                // that write does not call this callback again.
                                reference.removeEventListener(listener);
                            }
                            if (!checkedValue.equals("")) {
                                isRecorded = true;
                                // Clears the node so the next record request does not match this
                                // reply.
                                reference.setValue("");
                                Toast.makeText(context, "Press Key to record " + checkedValue, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A reply that does not match starts a 30 second wait that hides the
                            // spinner, stops listening and reports no response unless a match set
                            // isRecorded first; each non-matching update starts one more wait. A
                            // wait of an earlier request does nothing once a newer one listens.
                            final ValueEventListener currentListener = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != currentListener) {
                                        return;
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (reference != null && listener != null) {
                                        reference.removeEventListener(listener);
                                    }
                                    if (!isRecorded) {
                                        Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 30000);
                        }
                    } else {
                        // This branch does not remove the listener, so a later reply can still
                        // reach the match check above.
                        Toast.makeText(context, "No validation available", Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }

                // Cancellation is ignored, leaving the spinner as it is.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception ex) {
            Toast.makeText(context, "Exception () : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
