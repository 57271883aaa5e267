/*
 * Runs a 30-key air-conditioner remote screen backed by the Firebase Realtime Database. A value
 * listener on the user's key node fills a positional list, and the power, mode, speed and
 * temperature labels are drawn from whichever key in each group carries the newest timestamp.
 * Clicking a key writes the current time into that key's timestamp and hands its command to
 * RemoteUtil; the write fires the same listener, which rebuilds the list and redraws the status.
 * Every handler shares that list, and the fixed positions it uses must match the database's child
 * order: 0–1 power, 2 fan, 3–6 mode, 7 swing, 8–10 speed, 11–25 temperature, 26–39 extra keys. A
 * long press opens a bottom sheet for renaming a key or sending its record command, and
 * checkRecordStatus then waits for the device's reply.
 */
package com.welmeno.deft.android.activity;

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
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.Util.RemoteUtil;
import com.welmeno.deft.android.listener.DEFTMessageStatusInterface;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails30;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.SimpleArcDialog;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Acts as the click and long-click listener for every key view, including the views in the
 * extra-keys dialog. As a DEFTMessageStatusInterface it is told when a message update completes,
 * and it uses that call to close the loader.
 */
public class ACRemote30KeyActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, DEFTMessageStatusInterface {

    /**
     * Main-screen controls and status labels. temp_tv and temp_celcious are shown or hidden
     * together by setPowerStatus, along with the mode and speed status labels.
     */
    private TextView fan_tv, swing_tv, mode_tv, speed_tv, temp_tv, selected_mode_status_tv, selected_speed_status_tv, minus_temp_tv, plus_temp_tv, temp_celcious;
    private LinearLayout power__status_iv;    // power status
    private ImageView more_key_iv, power_iv; // power on/off
    /**
     * These views live in the extra-keys bottom sheet, not in the activity layout. They stay null
     * until getExtraKeys binds them, which is why loadKeyToView checks each one for null before
     * writing to it.
     */
    private TextView btn_15, btn_16, btn_17, btn_18, btn_19, btn_20, btn_21, btn_22, btn_23, btn_24, btn_25, btn_26, btn_27, btn28; // extra keys dialog views

    /**
     * Read from the "remoteDetails" intent extra and left null if that extra is absent. It
     * supplies the IR id and remote id that build every database path used here.
     */
    private RemoteDetails remoteDetails;
    /**
     * Holds the last tag read by the mode, speed and temperature click handlers. The long-click
     * handlers declare local variables of the same name instead.
     */
    private String tag;
    /**
     * onClick sets this to -1 to mean "nothing to send", and its switch replaces it with a list
     * position for keys that share the common send step.
     */
    private int index;
    private Context context;
    /**
     * remotekeyRef is remoteKey1/<uid>/<IRId>/<remoteId>, with one child per key. msgReference is
     * the node that commands are written to; it comes from RemoteUtil and is fetched again lazily
     * if it is null.
     */
    private DatabaseReference remotekeyRef, msgReference;
    /**
     * Kept so that onDestroy can detach the key listener.
     */
    private ValueEventListener remoteKeyValueEventListener;
    /**
     * Loader created and shown in initView. It is dismissed by the first data callback, by a
     * cancelled read, by messageUpdateCompleted, or when a record reply arrives or times out.
     */
    private SimpleArcDialog dialog;

    /**
     * isRecorded lets the record timeout tell whether a matching reply already arrived. isAcOn is
     * set by setPowerStatus and gates temperature, mode, speed and extra keys 30–39.
     */
    private boolean isRecorded = false, isAcOn = false;

    private String TAG = ACRemote30KeyActivity.class.getSimpleName();

    /**
     * Node where the device's reply to a record command appears. It is fetched from RemoteUtil on
     * first use.
     */
    private DatabaseReference mqttValidationRef;
    /**
     * The single listener currently waiting for a record reply, or null when none is waiting.
     * Pending timeouts compare against it to tell whether they are stale.
     */
    private ValueEventListener listener;

    /**
     * Entry i is the key built from the i-th child of remotekeyRef. Entries are null where a child
     * lacks remoteId or irid, so a bad child does not shift the positions of later keys.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails = new ArrayList<>();

    /**
     * Both helpers are set to null in onDestroy, so nothing may call sendMessage after the
     * activity is destroyed.
     */
    private DialogUtil dialogUtil = new DialogUtil();
    private RemoteUtil remoteUtil = new RemoteUtil();

    // initializing views
    private void initView() {
        // Must run after setContentView, because every lookup here targets the activity layout.
        // Any failure is shown as a toast instead of crashing the screen.
        try {

            selected_mode_status_tv = (TextView) findViewById(R.id.selected_mode_status_tv);
            selected_speed_status_tv = (TextView) findViewById(R.id.selected_speed_status_tv);
            temp_tv = (TextView) findViewById(R.id.temp_tv);

            power__status_iv = (LinearLayout) findViewById(R.id.power__status_iv);

            more_key_iv = (ImageView) findViewById(R.id.more_key_iv);

            plus_temp_tv = (TextView) findViewById(R.id.plus_temp_tv);
            minus_temp_tv = (TextView) findViewById(R.id.minus_temp_tv);
            speed_tv = (TextView) findViewById(R.id.speed_tv);
            mode_tv = (TextView) findViewById(R.id.mode_tv);
            fan_tv = (TextView) findViewById(R.id.fan_tv);
            swing_tv = (TextView) findViewById(R.id.swing_tv);
            temp_celcious = (TextView) findViewById(R.id.temp_tv1);
            power_iv = (ImageView) findViewById(R.id.power_iv);

            // set on click  listener
            power__status_iv.setOnClickListener(this);

            more_key_iv.setOnClickListener(this);

            plus_temp_tv.setOnClickListener(this);
            minus_temp_tv.setOnClickListener(this);
            speed_tv.setOnClickListener(this);
            mode_tv.setOnClickListener(this);

            fan_tv.setOnClickListener(this);
            swing_tv.setOnClickListener(this);

            //set on Long click listener
            power__status_iv.setOnLongClickListener(this);

            more_key_iv.setOnLongClickListener(this);

            plus_temp_tv.setOnLongClickListener(this);
            minus_temp_tv.setOnLongClickListener(this);
            speed_tv.setOnLongClickListener(this);
            mode_tv.setOnLongClickListener(this);

            fan_tv.setOnLongClickListener(this);
            swing_tv.setOnLongClickListener(this);

            // The loader stays up until loadDataToView's listener reports data or a cancellation.
            // If loadDataToView never attaches a listener, nothing here dismisses it.
            dialog = dialogUtil.getSimpleArcDialog(context);
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(context, "Exception() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The order of steps matters. The intent extra must be read before msgReference and the
     * database path can be built, and initView must run before loadDataToView, because the
     * listener's callbacks write to the views and dismiss the loader that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acremote30_key);

        this.context = ACRemote30KeyActivity.this;

        // A missing extra leaves remoteDetails null. In that case loadDataToView attaches no
        // listener and the title keeps the layout's text.
        if (getIntent() != null && getIntent().getSerializableExtra("remoteDetails") != null)
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");

        // RemoteUtil derives the message node from remoteDetails, so this call must come after the
        // extra is read.
        if (msgReference == null) msgReference = remoteUtil.getMsgReference(remoteDetails);

        initView();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title_tv_ = (TextView) findViewById(R.id.title_tv);
        // The remote's own name is preferred and its type is the fallback. Either value is
        // capitalised by CommonMethods before display.
        if (remoteDetails != null && remoteDetails.getRemoteName() != null) {
            title_tv_.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteName()));
        } else if (remoteDetails != null && remoteDetails.getRemoteType() != null) {
            title_tv_.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteType()));
        }

        setSupportActionBar(toolbar);

        // Clears the toolbar and container backgrounds and hides the save action. Renaming on this
        // screen is saved from the key dialog instead.
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);

            getSupportActionBar().setHomeAsUpIndicator(backArrow);
        }

        // Attaches the database listener last, once the views and the loader exist.
        loadDataToView();
    }

    // loading all data to view  and load keys
    private void loadDataToView() {
        // A listener is attached only when the remote id and the IR id are both known. If no user
        // is signed in, the user lookup fails, and the resulting exception is caught and shown as
        // a toast.
        try {
            if (remoteDetails != null && remoteDetails.getRemoteId() != null && remoteDetails.getIRId() != null) {
                remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("" + remoteDetails.getIRId())
                        .child("" + remoteDetails.getRemoteId());

                // addValueEventListener reports the current data once and then again on every
                // change. That includes the timestamp and newKeyName writes this activity makes
                // itself, so each click ends in a redraw from here.
                remoteKeyValueEventListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dialog != null && dialog.isShowing()) dialog.dismiss();

                        // If the node does not exist, the list is left as it was and the views
                        // keep their defaults, although the loader is still dismissed.
                        if (dataSnapshot.exists()) {
                            // Clearing and refilling the list keeps one list object while making
                            // sure stale entries from the previous snapshot cannot linger.
                            if (remoteKeyDetails == null) remoteKeyDetails = new ArrayList<>();
                            else remoteKeyDetails.clear();
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                // A child is accepted only if it has both remoteId and irid.
                                // Otherwise null is added in its place, so positions stay fixed.
                                // Example: if the third child lacks irid, position 2 is null and
                                // the fan label is left unchanged.
                                if (dataSnapshot1.exists() && dataSnapshot1.hasChild("remoteId") && dataSnapshot1.hasChild("irid"))
                                    remoteKeyDetails.add(dataSnapshot1.getValue(RemoteKeyDetails30.class));
                                else remoteKeyDetails.add(null);
                            }
                            // Redraws every label and status from the list that was just rebuilt.
                            loadKeyToView();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        Toast.makeText(context, "loadDataToView () :  " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(context, "loadDataToView () :  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // loading data to view
    private void loadKeyToView() {
        // Uses the custom newKeyName as the label when it is non-empty, and otherwise keeps the
        // layout text. A null entry or a list that is too short throws, and the catch only logs
        // the message, so the steps that follow the failing one are skipped.
        try {
            if (remoteKeyDetails.get(2).getNewKeyName() != null && !remoteKeyDetails.get(2).getNewKeyName().equals("")) {
                fan_tv.setText(remoteKeyDetails.get(2).getNewKeyName());
            }
            if (remoteKeyDetails.get(7).getNewKeyName() != null && !remoteKeyDetails.get(7).getNewKeyName().equals("")) {
                swing_tv.setText(remoteKeyDetails.get(7).getNewKeyName());
            }

            // The extra-key labels are updated only while the extra-keys dialog has bound its
            // views. Before the dialog opens, these fields are null and are passed over.
            if (btn_15 != null && remoteKeyDetails.get(26).getNewKeyName() != null && !remoteKeyDetails.get(26).getNewKeyName().equals("")) {
                btn_15.setText(remoteKeyDetails.get(26).getNewKeyName());
            }
            if (btn_16 != null && remoteKeyDetails.get(27).getNewKeyName() != null && !remoteKeyDetails.get(27).getNewKeyName().equals("")) {
                btn_16.setText(remoteKeyDetails.get(27).getNewKeyName());
            }
            if (btn_17 != null && remoteKeyDetails.get(28).getNewKeyName() != null && !remoteKeyDetails.get(28).getNewKeyName().equals("")) {
                btn_17.setText(remoteKeyDetails.get(28).getNewKeyName());
            }
            if (btn_18 != null && remoteKeyDetails.get(29).getNewKeyName() != null && !remoteKeyDetails.get(29).getNewKeyName().equals("")) {
                btn_18.setText(remoteKeyDetails.get(29).getNewKeyName());
            }

            // Each status method has its own try/catch, so a failure in one group does not stop
            // the others from being drawn.
            setPowerStatus();

            setModeStatus();

            setSpeedStatus();

            setTempStatus();

            // Extra keys 30–39 are offered only when the IR id starts with "I". Each one also
            // needs the list to reach its position and a non-empty name; otherwise its button is
            // made invisible rather than gone, which keeps the dialog's grid layout in place.
            if (remoteDetails != null && remoteDetails.getIRId().startsWith("I")) {
                if (btn_19 != null && remoteKeyDetails.size() > 30 && remoteKeyDetails.get(30).getNewKeyName() != null && !remoteKeyDetails.get(30).getNewKeyName().equals("")) {
                    btn_19.setText(remoteKeyDetails.get(30).getNewKeyName());
                } else if (btn_19 != null) btn_19.setVisibility(View.INVISIBLE);


                if (btn_20 != null && remoteKeyDetails.size() > 31 && remoteKeyDetails.get(31).getNewKeyName() != null && !remoteKeyDetails.get(31).getNewKeyName().equals("")) {
                    btn_20.setText(remoteKeyDetails.get(31).getNewKeyName());
                } else if (btn_20 != null) btn_20.setVisibility(View.INVISIBLE);


                if (btn_21 != null && remoteKeyDetails.size() > 32 && remoteKeyDetails.get(32).getNewKeyName() != null && !remoteKeyDetails.get(32).getNewKeyName().equals("")) {
                    btn_21.setText(remoteKeyDetails.get(32).getNewKeyName());
                } else if (btn_21 != null) btn_21.setVisibility(View.INVISIBLE);


                if (btn_22 != null && remoteKeyDetails.size() > 33 && remoteKeyDetails.get(33).getNewKeyName() != null && !remoteKeyDetails.get(33).getNewKeyName().equals("")) {
                    btn_22.setText(remoteKeyDetails.get(33).getNewKeyName());
                } else if (btn_22 != null) btn_22.setVisibility(View.INVISIBLE);


                if (btn_23 != null && remoteKeyDetails.size() > 34 && remoteKeyDetails.get(34).getNewKeyName() != null && !remoteKeyDetails.get(34).getNewKeyName().equals("")) {
                    btn_23.setText(remoteKeyDetails.get(34).getNewKeyName());
                } else if (btn_23 != null) btn_23.setVisibility(View.INVISIBLE);


                if (btn_24 != null && remoteKeyDetails.size() > 35 && remoteKeyDetails.get(35).getNewKeyName() != null && !remoteKeyDetails.get(35).getNewKeyName().equals("")) {
                    btn_24.setText(remoteKeyDetails.get(35).getNewKeyName());
                } else if (btn_24 != null) btn_24.setVisibility(View.INVISIBLE);


                if (btn_25 != null && remoteKeyDetails.size() > 36 && remoteKeyDetails.get(36).getNewKeyName() != null && !remoteKeyDetails.get(36).getNewKeyName().equals("")) {
                    btn_25.setText(remoteKeyDetails.get(36).getNewKeyName());
                } else if (btn_25 != null) btn_25.setVisibility(View.INVISIBLE);

                if (btn_26 != null && remoteKeyDetails.size() > 37 && remoteKeyDetails.get(37).getNewKeyName() != null && !remoteKeyDetails.get(37).getNewKeyName().equals("")) {
                    btn_26.setText(remoteKeyDetails.get(37).getNewKeyName());
                } else if (btn_26 != null) btn_26.setVisibility(View.INVISIBLE);

                if (btn_27 != null && remoteKeyDetails.size() > 38 && remoteKeyDetails.get(38).getNewKeyName() != null && !remoteKeyDetails.get(38).getNewKeyName().equals("")) {
                    btn_27.setText(remoteKeyDetails.get(38).getNewKeyName());
                } else if (btn_27 != null) btn_27.setVisibility(View.INVISIBLE);

                if (btn28 != null && remoteKeyDetails.size() > 39 && remoteKeyDetails.get(39).getNewKeyName() != null && !remoteKeyDetails.get(39).getNewKeyName().equals("")) {
                    btn28.setText(remoteKeyDetails.get(39).getNewKeyName());
                } else if (btn28 != null) btn28.setVisibility(View.INVISIBLE);

            } else {
                // For any other IR id, all ten of the higher extra buttons are hidden.
                btn_19.setVisibility(View.INVISIBLE);
                btn_20.setVisibility(View.INVISIBLE);
                btn_21.setVisibility(View.INVISIBLE);
                btn_22.setVisibility(View.INVISIBLE);
                btn_23.setVisibility(View.INVISIBLE);
                btn_24.setVisibility(View.INVISIBLE);
                btn_25.setVisibility(View.INVISIBLE);
                btn_26.setVisibility(View.INVISIBLE);
                btn_27.setVisibility(View.INVISIBLE);
                btn28.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.d("", "" + e.getMessage());
        }
    }

    // Temp status
    private void setTempStatus() {
        // Starts from position 11 and scans positions 12–25, keeping the key pressed most
        // recently. A candidate without a timestamp is replaced by the next key unconditionally.
        // Example: 11 has none, 12 is 300, 13 is 500 → 12 replaces 11, then 13 is after 12 →
        // result 13.
        try {
            RemoteKeyDetails30 remoteKeyDetails30 = remoteKeyDetails.get(11);
            for (int i = 12; i < 26; i++) {
                if (remoteKeyDetails30.getTimestamp() == null)
                    remoteKeyDetails30 = remoteKeyDetails.get(i);
                else if (remoteKeyDetails.get(i).getTimestamp() != null && remoteKeyDetails30.getTimestamp() != null && new Timestamp(remoteKeyDetails.get(i).getTimestamp()).after(new Timestamp(remoteKeyDetails30.getTimestamp()))) {
                    remoteKeyDetails30 = remoteKeyDetails.get(i);
                }
            }

            // If no temperature key was ever pressed, the label shows "16" with tag "11", so a
            // plus click starts from position 12.
            if (remoteKeyDetails30.getTimestamp() == null) {
                temp_tv.setText("16");
                temp_tv.setTag("11");
            } else {
                // The label shows the key's keyTag, and the view's tag holds its keyid. The plus
                // and minus handlers parse that tag back into a list position.
                temp_tv.setText(remoteKeyDetails30.getKeyTag());
                temp_tv.setTag("" + remoteKeyDetails30.getKeyid());
            }
        } catch (Exception e) {
            Toast.makeText(context, "setTempStatus() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // powerStatus
    private void setPowerStatus() {
        // Runs only when both power entries exist. It picks whichever of keys 0 and 1 was pressed
        // more recently. Example: key 0 at 500 and key 1 at 900 → key 1 wins; if key 1's keyid is
        // "01", the unit is shown off, tagged "01", and the temperature, mode and speed labels are
        // hidden.
        try {
            if (remoteKeyDetails.get(0) != null && remoteKeyDetails.get(1) != null) {
                RemoteKeyDetails30 remoteKeyDetails30 = remoteKeyDetails.get(0);

                if (remoteKeyDetails30.getTimestamp() == null)
                    remoteKeyDetails30 = remoteKeyDetails.get(1);
                else if (remoteKeyDetails.get(1).getTimestamp() != null && remoteKeyDetails30.getTimestamp() != null && new Timestamp(remoteKeyDetails.get(1).getTimestamp()).after(new Timestamp(remoteKeyDetails30.getTimestamp())))
                    remoteKeyDetails30 = remoteKeyDetails.get(1);

                temp_celcious.setVisibility(View.VISIBLE);
                temp_tv.setVisibility(View.VISIBLE);
                selected_mode_status_tv.setVisibility(View.VISIBLE);
                selected_speed_status_tv.setVisibility(View.VISIBLE);
                // The flag is set to on first and then reset only in the off branch, so a power
                // group with no recorded presses counts as on.
                isAcOn = true;
                // No press recorded yet, or the newest press was the key whose id is "00" or
                // "000", is shown as on with tag "00".
                if (remoteKeyDetails30.getTimestamp() == null) {
                    power_iv.setImageResource(R.drawable.power_on);
                    power__status_iv.setTag("00");
                } else if (remoteKeyDetails30.getTimestamp() != null && (remoteKeyDetails30.getKeyid().equals("00") || remoteKeyDetails30.getKeyid().equals("000"))) {
                    power_iv.setImageResource(R.drawable.power_on);
                    power__status_iv.setTag("00");
                } else {
                    isAcOn = false;
                    power__status_iv.setTag("01");
                    power_iv.setImageResource(R.drawable.power_off);
                    temp_tv.setVisibility(View.GONE);
                    temp_celcious.setVisibility(View.GONE);
                    selected_mode_status_tv.setVisibility(View.GONE);
                    selected_speed_status_tv.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "setPowerStatus() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Mode status
    private void setModeStatus() {
        try {
            // Chains three comparisons to find the newest of mode keys 3–6. Example: 3 has none, 4
            // is 200, 5 is 100, 6 has none → 4 replaces 3, 5 is not after 4, 6 has no time → key
            // 4. Exceptions are swallowed here, so a missing entry just leaves the mode label as
            // it was.
            if (remoteKeyDetails.get(3) != null && remoteKeyDetails.get(4) != null && remoteKeyDetails.get(5) != null && remoteKeyDetails.get(6) != null) {
                RemoteKeyDetails30 remoteKeyDetails30 = remoteKeyDetails.get(3);
                if (remoteKeyDetails30.getTimestamp() == null)
                    remoteKeyDetails30 = remoteKeyDetails.get(4);
                else if (remoteKeyDetails.get(4).getTimestamp() != null && remoteKeyDetails30.getTimestamp() != null && new Timestamp(remoteKeyDetails.get(4).getTimestamp()).after(new Timestamp(remoteKeyDetails30.getTimestamp())))
                    remoteKeyDetails30 = remoteKeyDetails.get(4);

                if (remoteKeyDetails30.getTimestamp() == null)
                    remoteKeyDetails30 = remoteKeyDetails.get(5);
                else if (remoteKeyDetails.get(5).getTimestamp() != null && remoteKeyDetails30.getTimestamp() != null && new Timestamp(remoteKeyDetails.get(5).getTimestamp()).after(new Timestamp(remoteKeyDetails30.getTimestamp())))
                    remoteKeyDetails30 = remoteKeyDetails.get(5);

                if (remoteKeyDetails30.getTimestamp() == null)
                    remoteKeyDetails30 = remoteKeyDetails.get(6);
                else if (remoteKeyDetails.get(6).getTimestamp() != null && remoteKeyDetails30.getTimestamp() != null && new Timestamp(remoteKeyDetails.get(6).getTimestamp()).after(new Timestamp(remoteKeyDetails30.getTimestamp())))
                    remoteKeyDetails30 = remoteKeyDetails.get(6);

                if (remoteKeyDetails30.getTimestamp() != null) {
                    // Prefers the custom name in upper case and falls back to the stored keyTag.
                    // The keyid goes into the tag, which is what modeClickOperation reads.
                    if (remoteKeyDetails30.getNewKeyName() != null && !remoteKeyDetails30.getNewKeyName().equals(""))
                        selected_mode_status_tv.setText("" + remoteKeyDetails30.getNewKeyName().toUpperCase());
                    else
                        selected_mode_status_tv.setText("" + remoteKeyDetails30.getKeyTag());

                    selected_mode_status_tv.setTag("" + remoteKeyDetails30.getKeyid());
                } else {
                    // With no mode ever pressed, the label shows "MODE 1" with tag "03", so the
                    // next mode click sends position 4.
                    selected_mode_status_tv.setText("MODE 1");
                    selected_mode_status_tv.setTag("03");
                }


            }
        } catch (Exception ignored) {

        }
    }

    // Speed Status
    private void setSpeedStatus() {
        try {
            // Uses the same newest-timestamp chain as the mode group, applied to speed keys 8–10.
            if (remoteKeyDetails.get(8) != null && remoteKeyDetails.get(9) != null && remoteKeyDetails.get(10) != null) {
                RemoteKeyDetails30 remoteKeyDetails30 = remoteKeyDetails.get(8);
                if (remoteKeyDetails30.getTimestamp() == null)
                    remoteKeyDetails30 = remoteKeyDetails.get(9);
                else if (remoteKeyDetails.get(9).getTimestamp() != null && remoteKeyDetails30.getTimestamp() != null && new Timestamp(remoteKeyDetails.get(9).getTimestamp()).after(new Timestamp(remoteKeyDetails30.getTimestamp())))
                    remoteKeyDetails30 = remoteKeyDetails.get(9);
                if (remoteKeyDetails30.getTimestamp() == null)
                    remoteKeyDetails30 = remoteKeyDetails.get(10);
                else if (remoteKeyDetails.get(10).getTimestamp() != null && remoteKeyDetails30.getTimestamp() != null && new Timestamp(remoteKeyDetails.get(10).getTimestamp()).after(new Timestamp(remoteKeyDetails30.getTimestamp())))
                    remoteKeyDetails30 = remoteKeyDetails.get(10);

                if (remoteKeyDetails30.getTimestamp() != null) {
                    if (remoteKeyDetails30.getNewKeyName() != null && !remoteKeyDetails30.getNewKeyName().equals(""))
                        selected_speed_status_tv.setText(remoteKeyDetails30.getNewKeyName().toUpperCase());
                    else
                        selected_speed_status_tv.setText(remoteKeyDetails30.getKeyTag());

                    selected_speed_status_tv.setTag("" + remoteKeyDetails30.getKeyid());
                } else {
                    // With no speed ever pressed, tag "08" makes the next speed click send
                    // position 9.
                    selected_speed_status_tv.setText("SPEED 1");
                    selected_speed_status_tv.setTag("08");
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // power click
    private void powerClickOperation() {
        // Alternates between the two power keys by sending whichever was pressed less recently, or
        // never. Example: key 0 at 100 and key 1 at 50 → key 1 is sent. Equal times make before()
        // false, so key 0 is sent. With neither key pressed, key 1 goes first. There is no try
        // here; exceptions reach onClick's catch.
        if (remoteKeyDetails.get(0).getTimestamp() == null && remoteKeyDetails.get(1).getTimestamp() == null) {
            // The timestamp is written before the command is sent. That write triggers the value
            // listener, which redraws the power status.
            remotekeyRef.child("" + remoteKeyDetails.get(1).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetails.get(1).getCommand());
        } else {
            RemoteKeyDetails30 remoteKeyDetails30 = remoteKeyDetails.get(0);
            if (remoteKeyDetails30.getTimestamp() == null) remoteKeyDetails30 = remoteKeyDetails.get(0);
            else if (remoteKeyDetails.get(1).getTimestamp() == null) remoteKeyDetails30 = remoteKeyDetails.get(1);
            else if (remoteKeyDetails.get(1).getTimestamp() != null && remoteKeyDetails30.getTimestamp() != null && new Timestamp(remoteKeyDetails.get(1).getTimestamp()).before(new Timestamp(remoteKeyDetails30.getTimestamp())))
                remoteKeyDetails30 = remoteKeyDetails.get(1);

            if (remoteKeyDetails30 != null) {
                remotekeyRef.child("" + remoteKeyDetails30.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                sendMessage(remoteKeyDetails30.getCommand());
            }
        }
    }

    // mode click
    private void modeClickOperation() {
        // Sends the mode after the current one and wraps from the last mode back to position 3.
        // parseInt ignores the leading zero, so tag "04" gives position 5, while "06" or "006"
        // gives 3.
        try {
            tag = (String) selected_mode_status_tv.getTag();
            int index = Integer.parseInt(tag) + 1;
            if (tag == null || tag.equals("null") || tag.equals("06") || tag.equals("006"))
                index = 3;
            // The timestamp write makes the chosen key the newest in its group, so the listener's
            // redraw moves the mode label to it.
            remotekeyRef.child("" + remoteKeyDetails.get(index).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetails.get(index).getCommand());
        } catch (Exception e) {
            Toast.makeText(context, "Exception () : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // speed click
    private void speedClickOperation() {
        // Cycles speed keys 8–10: the next position after the current tag, wrapping "10" or "010"
        // back to 8. Example: tag "08" → position 9.
        try {
            tag = (String) selected_speed_status_tv.getTag();
            int index = Integer.parseInt(tag) + 1;
            if (tag == null || tag.equals("null") || tag.equals("10") || tag.equals("010"))
                index = 8;
            remotekeyRef.child("" + remoteKeyDetails.get(index).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage("" + remoteKeyDetails.get(index).getCommand());
        } catch (Exception e) {
            Toast.makeText(context, "Exception () : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // plus temp click
    private void plusTempClickOperation() {
        // Tags above 13 are reduced by one before stepping, and tag 26 steps down to 25 instead of
        // up. Traced: "11" → 12, "13" → 14, "15" → 14 → 15, "26" → 25.
        try {
            tag = (String) temp_tv.getTag();
            int index = Integer.parseInt(tag);
            if (tag != null && (tag.equals("026") || tag.equals("26")))
                index--;
            else {
                if (index > 13)
                    index--;
                index++;
            }
            if (tag != null) {
                remotekeyRef.child("" + remoteKeyDetails.get(index).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                sendMessage("" + remoteKeyDetails.get(index).getCommand());
            }
        } catch (Exception e) {
            Toast.makeText(context, "plusTempClickOperation() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // minus temp click
    private void minusTempClickOperation() {
        try {
            tag = (String) temp_tv.getTag();
            // Tags above 13 are reduced by one before stepping down, and tag 11 keeps position 11.
            // Traced: "15" → 14 → 13, "13" → 12, "11" → 11.
            int index = Integer.parseInt(tag);
            if (tag != null && tag.equals("011") || tag.equals("11")) ;
            else {
                if (index > 13) index--;
                index--;
            }

            remotekeyRef.child("" + remoteKeyDetails.get(index).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());

            sendMessage("" + remoteKeyDetails.get(index).getCommand());
        } catch (Exception e) {
            Toast.makeText(context, "plusTempClickOperation() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // onClick() : sends the command of the clicked key and stores its timestamp
    @Override
    public void onClick(View view) {
        // Nothing happens until at least one snapshot has filled the list.
        try {
            if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
                // Reset on every click so that an earlier key's position is never resent.
                index = -1;
                switch (view.getId()) {
                    // Power is not gated by isAcOn, so it is the one control that works while the
                    // unit is shown off.
                    case R.id.power__status_iv:
                        powerClickOperation();
                        break;
                    // Only opens the extra-keys sheet. index stays -1, so the common send step
                    // below does nothing for this view.
                    case R.id.more_key_iv:
                        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view1 = li.inflate(R.layout.remote_extra_keys1, null);
                        getExtraKeys(view1);
                        Dialog mBottomSheetDialog1 = new Dialog(context, R.style.MaterialDialogSheet);
                        mBottomSheetDialog1.setContentView(view1);
                        mBottomSheetDialog1.setCancelable(true);
                        mBottomSheetDialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mBottomSheetDialog1.getWindow().setGravity(Gravity.BOTTOM);
                        mBottomSheetDialog1.show();
                        break;
                    case R.id.plus_temp_tv:
                        if (isAcOn)
                            plusTempClickOperation();
                        break;

                    case R.id.minus_temp_tv:
                        if (isAcOn)
                            minusTempClickOperation();
                        break;
                    case R.id.speed_tv:
                        if (isAcOn)
                            speedClickOperation();
                        break;
                    case R.id.mode_tv:
                        if (isAcOn)
                            modeClickOperation();
                        break;
                    // Fan, swing and extra keys 15–18 ignore isAcOn and send even while the unit
                    // is shown off.
                    case R.id.fan_tv:
                        index = 2;
                        break;
                    case R.id.swing_tv:
                        index = 7;
                        break;

                    case R.id.btn_15:
                        index = 26;
                        break;
                    case R.id.btn_16:
                        index = 27;
                        break;
                    case R.id.btn_17:
                        index = 28;
                        break;
                    case R.id.btn_18:
                        index = 29;
                        break;
                    case R.id.btn_19:
                        // Keys 30–39 need the unit on and a list long enough to hold their
                        // position. Otherwise index stays -1 and nothing is sent.
                        if (isAcOn && remoteKeyDetails.size() > 30)
                            index = 30;
                        break;
                    case R.id.btn_20:
                        if (isAcOn && remoteKeyDetails.size() > 31)
                            index = 31;
                        break;

                    case R.id.btn_21:
                        if (isAcOn && remoteKeyDetails.size() > 32)
                            index = 32;
                        break;

                    case R.id.btn_22:
                        if (isAcOn && remoteKeyDetails.size() > 33)
                            index = 33;
                        break;

                    case R.id.btn_23:
                        if (isAcOn && remoteKeyDetails.size() > 34)
                            index = 34;
                        break;
                    case R.id.btn_24:
                        if (isAcOn && remoteKeyDetails.size() > 35)
                            index = 35;
                        break;

                    case R.id.btn_25:
                        if (isAcOn && remoteKeyDetails.size() > 36)
                            index = 36;
                        break;

                    case R.id.btn_26:
                        if (isAcOn && remoteKeyDetails.size() > 37)
                            index = 37;
                        break;

                    case R.id.btn_27:
                        if (isAcOn && remoteKeyDetails.size() > 38)
                            index = 38;
                        break;
                    case R.id.btn_28:
                        if (isAcOn && remoteKeyDetails.size() > 39)
                            index = 39;
                        break;

                }

                // Shared send step for keys with fixed positions: it stamps the key's timestamp,
                // which drives the redraw, and then sends the stored command.
                if (index != -1) {
                    remotekeyRef.child("" + remoteKeyDetails.get(index).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                    sendMessage("" + remoteKeyDetails.get(index).getCommand());
                }
            }
        } catch (Exception e) {
            Toast.makeText(context, "onClick() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // initializing views for extra keys
    private void getExtraKeys(View view) {
        // Rebinds the extra-key fields to the views of the newly inflated sheet and calls
        // loadKeyToView to label them. Because the fields always point at the latest sheet, later
        // data changes relabel the sheet opened most recently.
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

            // Position 29 of the sheet's grid has no key in this 30-key layout, so its view is
            // hidden.
            view.findViewById(R.id.btn_29).setVisibility(View.INVISIBLE);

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

            btn_15.setOnClickListener(this);
            btn_16.setOnClickListener(this);
            btn_17.setOnClickListener(this);
            btn_18.setOnClickListener(this);

            btn_15.setVisibility(View.VISIBLE);
            btn_16.setVisibility(View.VISIBLE);
            btn_17.setVisibility(View.VISIBLE);
            btn_18.setVisibility(View.VISIBLE);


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

            // Fills in the custom names and hides keys 30–39 where loadKeyToView's rules require
            // it.
            loadKeyToView();

        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // onLongClick() : rename, record
    @Override
    public boolean onLongClick(View view) {
        // Resolves the key that a click on this view would act on, then attaches a context-menu
        // listener for it. Returning false leaves the long click unconsumed, so the view goes on
        // to show its context menu, and creating that menu opens the edit dialog instead.
        try {
            RemoteKeyDetails30 remoteKeyDetails30 = null;
            if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
                switch (view.getId()) {

                    case R.id.power__status_iv:
                        // Tag "01" selects key 0 and any other tag selects key 1. This matches
                        // powerClickOperation, which sends the power key pressed less recently.
                        if (power__status_iv.getTag().equals("01"))
                            remoteKeyDetails30 = remoteKeyDetails.get(0);
                        else
                            remoteKeyDetails30 = remoteKeyDetails.get(1);
                        break;
                    // A long press on the more-keys button opens the sheet from the
                    // remote_extra_key layout, whereas a click uses remote_extra_keys1. The
                    // selected key stays null, so no edit dialog is attached here.
                    case R.id.more_key_iv:
                        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view1 = li.inflate(R.layout.remote_extra_key, null);
                        getExtraKeys(view1);
                        Dialog mBottomSheetDialog1 = new Dialog(context, R.style.MaterialDialogSheet);
                        mBottomSheetDialog1.setContentView(view1);
                        mBottomSheetDialog1.setCancelable(true);
                        mBottomSheetDialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mBottomSheetDialog1.getWindow().setGravity(Gravity.BOTTOM);
                        mBottomSheetDialog1.show();
                        break;
                    case R.id.plus_temp_tv: {

                        // Uses the same index arithmetic as the plus click, but caps the result at
                        // 25. Traced: "12" → 13, "26" → 25 → kept at 25.
                        String tag = (String) temp_tv.getTag();
                        if (tag != null) {
                            int index = Integer.parseInt(tag);
                            if (index > 13)
                                index--;
                            if (index != 25)
                                index++;
                            remoteKeyDetails30 = remoteKeyDetails.get(index);
                        }
                        break;
                    }

                    case R.id.minus_temp_tv: {
                        // Mirrors the minus click, with 11 as the floor. Traced: "15" → 14 → 13,
                        // "11" → 11.
                        String tag = (String) temp_tv.getTag();
                        if (tag != null) {
                            int index = Integer.parseInt(tag);
                            if (index > 13)
                                index--;
                            if (index != 11)
                                index--;

                            remoteKeyDetails30 = remoteKeyDetails.get(index);
                        }
                        break;
                    }
                    case R.id.speed_tv: {
                        String tag = (String) selected_speed_status_tv.getTag();
                        // Here the null check runs before parseInt, so a missing tag starts the
                        // cycle at position 8.
                        int index = tag == null || tag.equals("10") || tag.equals("010") ? 8 : Integer.parseInt(tag) + 1;
                        remoteKeyDetails30 = remoteKeyDetails.get(index);
                        break;
                    }
                    case R.id.mode_tv: {
                        String tag = (String) selected_mode_status_tv.getTag();
                        int index = tag == null || tag.equals("06") || tag.equals("006") ? 3 : Integer.parseInt(tag) + 1;
                        remoteKeyDetails30 = remoteKeyDetails.get(index);
                        break;
                    }
                    case R.id.fan_tv:
                        remoteKeyDetails30 = remoteKeyDetails.get(2);
                        break;
                    case R.id.swing_tv:
                        remoteKeyDetails30 = remoteKeyDetails.get(7);
                        break;
                    case R.id.btn_15:
                        remoteKeyDetails30 = remoteKeyDetails.get(26);
                        break;
                    case R.id.btn_16:
                        remoteKeyDetails30 = remoteKeyDetails.get(27);
                        break;
                    case R.id.btn_17:
                        remoteKeyDetails30 = remoteKeyDetails.get(28);
                        break;
                    case R.id.btn_18:
                        remoteKeyDetails30 = remoteKeyDetails.get(29);
                        break;
                    case R.id.btn_19:
                        if (remoteKeyDetails.size() > 30)
                            remoteKeyDetails30 = remoteKeyDetails.get(30);
                        break;
                    case R.id.btn_20:
                        if (remoteKeyDetails.size() > 31)
                            remoteKeyDetails30 = remoteKeyDetails.get(31);
                        break;

                    case R.id.btn_21:
                        if (remoteKeyDetails.size() > 32)
                            remoteKeyDetails30 = remoteKeyDetails.get(32);
                        break;

                    case R.id.btn_22:
                        if (remoteKeyDetails.size() > 33)
                            remoteKeyDetails30 = remoteKeyDetails.get(33);
                        break;

                    case R.id.btn_23:
                        if (remoteKeyDetails.size() > 34)
                            remoteKeyDetails30 = remoteKeyDetails.get(34);
                        break;
                    case R.id.btn_24:
                        if (remoteKeyDetails.size() > 35)
                            remoteKeyDetails30 = remoteKeyDetails.get(35);
                        break;
                    case R.id.btn_25:
                        if (remoteKeyDetails.size() > 36)
                            remoteKeyDetails30 = remoteKeyDetails.get(36);
                        break;
                    case R.id.btn_26:
                        if (remoteKeyDetails.size() > 37)
                            remoteKeyDetails30 = remoteKeyDetails.get(37);
                        break;
                    case R.id.btn_27:
                        if (remoteKeyDetails.size() > 38)
                            remoteKeyDetails30 = remoteKeyDetails.get(38);
                        break;
                    case R.id.btn_28:
                        if (remoteKeyDetails.size() > 39)
                            remoteKeyDetails30 = remoteKeyDetails.get(39);
                        break;

                }
            }
            // This is only a warning; the edit dialog is still attached below even while the unit
            // is shown off.
            if (!isAcOn && view.getId() != R.id.power__status_iv)
                Toast.makeText(context, "turn on AC first", Toast.LENGTH_SHORT).show();

            if (remoteKeyDetails30 != null) {
                final RemoteKeyDetails30 finalKeyDetails = remoteKeyDetails30;
                // The listener is replaced on every long press, so the menu always opens the
                // dialog for the key chosen this time.
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        getKeyEditDialog(finalKeyDetails).show();
                    }
                });
            }
        } catch (Exception e) {

            Toast.makeText(context, "onClick() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    // showing options for edit key
    private Dialog getKeyEditDialog(final RemoteKeyDetails30 remoteKeyDetails) {

        // The dialog is created before the try block, so it is returned and shown even if building
        // its contents throws partway through.
        final Dialog mBottomSheetDialog = new Dialog(context, R.style.MaterialDialogSheet);
        try {

            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.rename_key1, null);
            TextView rename_key_tv = (TextView) view.findViewById(R.id.rename_key_tv);
            TextView record_key_tv = (TextView) view.findViewById(R.id.record_key_tv);
            final TextView recordedCmdDataTv = (TextView) view.findViewById(R.id.recorded_cmd_data_tv);
            final RelativeLayout renameUiRelativeLayout = (RelativeLayout) view.findViewById(R.id.rename_ui_layout);
            renameUiRelativeLayout.setVisibility(View.GONE);
            final EditText rename_et = (EditText) view.findViewById(R.id.rename_et);
            ImageView save_iv = (ImageView) view.findViewById(R.id.save_iv);
            ImageView cancel_iv = (ImageView) view.findViewById(R.id.cancel_iv);

            // Pre-fills the field with keyTag first and then lets a non-empty newKeyName overwrite
            // it, so the custom name takes precedence.
            if (remoteKeyDetails.getKeyTag() != null && !remoteKeyDetails.getKeyTag().equals("")) {
                rename_et.setText(remoteKeyDetails.getKeyTag());
            }
            if (remoteKeyDetails.getNewKeyName() != null && !remoteKeyDetails.getNewKeyName().equals("")) {
                rename_et.setText(remoteKeyDetails.getNewKeyName());
            }
            mBottomSheetDialog.setContentView(view);
            mBottomSheetDialog.setCancelable(true);
            mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

            // Renaming starts disabled and is enabled only above a keyid threshold: above 27 when
            // the number keypad is recorded, and above 17 otherwise. Example: keyid "20" can be
            // renamed only without a recorded keypad. A non-numeric keyid throws and is only
            // logged.
            rename_key_tv.setEnabled(false);
            if (remoteDetails.isNumberKeypadRecorded()) {
                if (Integer.parseInt("" + remoteKeyDetails.getKeyid()) > 27) {
                    rename_key_tv.setEnabled(true);
                }
            } else {

                if (Integer.parseInt("" + remoteKeyDetails.getKeyid()) > 17)
                    rename_key_tv.setEnabled(true);

            }

            rename_key_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameUiRelativeLayout.setVisibility(View.VISIBLE);
                }
            });

            cancel_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameUiRelativeLayout.setVisibility(View.GONE);
                }
            });


            save_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty name is ignored. The write goes to the same path as remotekeyRef,
                    // so the value listener relabels the key once the write lands.
                    if (rename_et.getText() != null && rename_et.getText().toString().length() > 0) {
                        GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child(remoteDetails.getIRId())
                                .child("" + remoteDetails.getRemoteId())
                                .child("" + remoteKeyDetails.getKeyid()).child("newKeyName")
                                .setValue("" + rename_et.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The rename row is closed only on success; on failure it
                                        // stays open so the user can retry.
                                        if (task.isSuccessful()) {
                                            renameUiRelativeLayout.setVisibility(View.GONE);
                                            Toast.makeText(context, "change key successfully !!", Toast.LENGTH_SHORT).show();
                                        } else if (!task.isSuccessful()) {
                                            Toast.makeText(context, "key not change", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    }
                }
            });

            rename_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Shows an inline error while the field is empty, matching the save handler's
                    // rule that blank names are not written.
                    if (s.length() <= 0) {
                        rename_et.setError("enter key name");
                    } else rename_et.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            recordedCmdDataTv.setText(remoteKeyDetails.getCommand());

            record_key_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // msgReference may have been cleared, so it is fetched again before writing.
                    if (msgReference == null)
                        msgReference = remoteUtil.getMsgReference(remoteDetails);

                    // Writes the key's record command to the message node. For IR ids that do not
                    // start with "I", success starts checkRecordStatus to wait for the device's
                    // reply.
                    msgReference.setValue(remoteKeyDetails.getKeyRecordCommand()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(context, "record command sent", Toast.LENGTH_SHORT).show();
                                if (remoteDetails != null && remoteDetails.getIRId() != null && !remoteDetails.getIRId().startsWith("I"))
                                    checkRecordStatus("" + remoteKeyDetails.getKeyRecordCommand());
                            } else {
                                if (task.getException() != null)
                                    Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    msgReference.setValue("aa");
                }
            });
        } catch (Exception e) {
            Log.d("tag", "exception: " + e.getMessage());
        }
        return mBottomSheetDialog;
    }

    // waits for the device's response to a record command

    public void checkRecordStatus(final String msg) {

        try {
            // The validation node is looked up once and then reused by later record attempts.
            if (mqttValidationRef == null)
                mqttValidationRef = remoteUtil.getRemoteKeyValidationRef();
            // Reset so that a timeout left over from an earlier run cannot read success from that
            // run.
            isRecorded = false;

            // Detaches any previous waiter, so only one listener is active for record replies at a
            // time.
            if (listener != null)
                mqttValidationRef.removeEventListener(listener);

                listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            final String response = dataSnapshot.getValue(String.class);
                            final int length = msg.length();
                            // Compares the reply with the command minus its last two characters.
                            // Example: a command of 8 characters matches any reply starting with
                            // its first 6.
                            if (response.startsWith(msg.substring(0, length - 2))) {

                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();

                                // Stops listening once a match is found, then clears the field so
                                // that the timeout can recognise this run as finished.
                                if (mqttValidationRef != null && listener != null)
                                    mqttValidationRef.removeEventListener(listener);
                                listener = null;

                                isRecorded = true;

                                // Clears the reply node so that this reply is not matched by the
                                // next record attempt.
                                mqttValidationRef.setValue("");

                                // A matching reply ending in "1F" is treated as the device being
                                // ready to learn; any other ending is reported as a failure, with
                                // the reply text included.
                                if (response.endsWith("1F")) {
                                    Toast.makeText(context, "Press Key to record " + response, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Key not recorded successfully : Response :  " + response, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Each non-matching change posts its own 30-second timer.
                                // Capturing this listener lets a timer act only if this same
                                // listener is still the one waiting.
                                final ValueEventListener learn = this;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // only the learn that posted this timer, while it still waits
                                        if (listener != learn) return;
                                        if (dialog != null && dialog.isShowing())
                                            dialog.dismiss();

                                        if (mqttValidationRef != null && listener != null)
                                            mqttValidationRef.removeEventListener(listener);
                                        listener = null;

                                        // The "No response" toast appears only when no matching
                                        // reply was recorded before the timer fired.
                                        if (!isRecorded)
                                            Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                    }
                                }, 30000);
                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
        } catch (Exception e) {
            Log.i(TAG, "" + e.getStackTrace());
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // click on the Arrow
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (the toolbar arrow) is routed through onBackPressed. Every item is reported as
        // handled, including any that is not home.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches both listeners so that database callbacks cannot touch the views or the dialog
        // of a destroyed activity. After this, the helpers are null and no command can be sent.
        super.onDestroy();
        if (remotekeyRef != null && remoteKeyValueEventListener != null)
            remotekeyRef.removeEventListener(remoteKeyValueEventListener);

        if (mqttValidationRef != null && listener != null)
            mqttValidationRef.removeEventListener(listener);

        if (dialogUtil != null) {
            dialogUtil = null;
        }

        if (dialog != null) {
            dialog = null;
        }
        if (msgReference != null) {
            msgReference = null;
        }

        if (remoteKeyDetails != null) {
            remoteKeyDetails = null;
        }

        if (remoteUtil != null) {
            remoteUtil = null;
        }

    }

    /**
     * Every command path goes through here. It hands RemoteUtil this activity's context, the
     * message node and the remote's details.
     */
    private void sendMessage(String message) {
        remoteUtil.sendRemoteMessage(context, message, msgReference, remoteDetails);
    }


    /**
     * Called through DEFTMessageStatusInterface when a message update completes; it closes the
     * loader if one is still showing.
     */
    @Override
    public void messageUpdateCompleted() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
