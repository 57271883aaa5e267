/*
 * Runs a projector remote screen: each button writes a stored command string to a Firebase message
 * node and stamps that key's use time under the user's key list. onCreate reads RemoteDetails from
 * the intent, gets msgRef from RemoteUtil, sets up the toolbar and views, then attaches a live
 * listener that rebuilds remoteKeyDetails. That list is positional: entries 0 and 1 serve power, 2
 * to 9 the navigation, OK and volume keys, and 10 to 29 the buttons of the extra-keys sheet. Long
 * presses open a sheet that renames a key or sends its record command; for some IR ids
 * checkRecordStatus then waits up to 30 seconds for the device's reply on a validation node. One
 * shared loading dialog is shown and dismissed along all these paths, and onDestroy detaches both
 * Firebase listeners.
 */
package com.welmeno.deft.android.activity;

import android.annotation.SuppressLint;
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
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails30;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Acts as the click and long-click listener for every remote key view and dispatches on the view
 * id, so each key needs a case in both onClick and onLongClick.
 */
public class ProjectorActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    /**
     * Read once from the "remoteDetails" intent extra in onCreate; its IR id and remote id build
     * the key-list path, the validation path and the rename path.
     */
    private RemoteDetails remoteDetails;
    private RemoteUtil remoteUtil = new RemoteUtil();
    private DialogUtil dialogUtil = new DialogUtil();
    /**
     * Node that command strings are written to, obtained from RemoteUtil for this remote before
     * any click can reach sendMessage.
     */
    private DatabaseReference msgRef;
    /**
     * Key-list node for this user, IR id and remote id; besides being listened to, it is the
     * parent under which each pressed key's "timestamp" child is written, keyed by the key's id.
     */
    private DatabaseReference remotekeyRef;
    /**
     * Rebuilt as a new list on every data change; a child missing remoteId or irid becomes a null
     * entry, so later children keep their index and the fixed index-to-button mapping still lines
     * up.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Kept so onDestroy can remove the key-list listener from remotekeyRef.
     */
    private ValueEventListener valueEventListener;
    /**
     * Gates keys 15 to 29 and the "turn on first" toast in onClick; it starts true and this class
     * only reads it.
     */
    private boolean isPowerOn = true;
    /**
     * Shared busy indicator built in initView; loading, sending, recording and renaming all show
     * or dismiss it, always checking for null first because onDestroy sets it to null.
     */
    private SimpleArcDialog dialog;
    /**
     * Main-screen keys bound in initView; power_status_iv also carries a "00" or "01" tag that
     * onLongClick reads.
     */
    private ImageView left_iv, up_iv, right_iv, down_iv, more_iv, back_iv, power_status_iv;
    /**
     * Extra-key buttons; they stay null until getExtraKeys binds them to a freshly inflated sheet,
     * and each new sheet replaces the previous references.
     */
    private TextView btn_10, btn_11, btn_12,
            btn_13, btn_14, btn_15, btn_16, btn_17, btn_18, btn_19, btn_20, btn_21, btn_22,
            btn_23, btn_24, btn_25, btn_26, btn_27, btn28, btn29, ok_btn, vol_minus_tv, vol_plus_tv;

    /**
     * Validation node and its listener used by checkRecordStatus; held as fields so a new check
     * can drop the previous listener and onDestroy can detach the last one.
     */
    private DatabaseReference reference;
    private ValueEventListener listener;
    /**
     * Set to true when a matching validation reply arrives, so the 30-second timeout knows not to
     * show "No response".
     */
    boolean isRecorded = false;


    /**
     * Titles the toolbar with the remote name, capitalised by CommonMethods, falling back to the
     * remote type when the name is null, and installs a tinted up arrow; onCreate calls it only
     * after remoteDetails has been read.
     */
    private void toolbarSettup() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.title_tv);
        if (remoteDetails != null && remoteDetails.getRemoteName() != null) {
            toolbarTitle.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteName()));
        } else {
            // The name-null case falls back to getRemoteType, which still dereferences
            // remoteDetails.
            toolbarTitle.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteType()));
        }
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);

        setSupportActionBar(toolbar);
        // Hides the toolbar's save view, which this screen never uses.
        findViewById(R.id.save_tv).setVisibility(View.GONE);

        // The up arrow enabled here is handled in onOptionsItemSelected, which routes it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        // SRC_ATOP recolours the arrow's opaque pixels with black17 and leaves its transparent
        // area untouched.
        upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }


    /**
     * Order matters: msgRef must exist before any click can call sendMessage, and initView must
     * run before loadDataToView so that dialog and power_status_iv exist when the first snapshot
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projector);
        context = ProjectorActivity.this;
        if (getIntent() != null && getIntent().getSerializableExtra("remoteDetails") != null) {
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        }
        msgRef = remoteUtil.getMsgReference(remoteDetails);
        toolbarSettup();
        initView();
        loadDataToView();
    }

    /**
     * Writes one command string to msgRef and shows the busy dialog until the write succeeds or
     * 700 ms pass, whichever comes first; when nobody is signed in or the signed-in uid equals the
     * fixed value below, nothing is written and only the dialog is dismissed.
     */
    private void sendMessage(String msg) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (dialog != null && !dialog.isShowing())
                dialog.show();
            // Timer that dismisses the dialog after 700 ms whatever the write's outcome, so a slow
            // or failing write does not leave the indicator up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 700);
            // The listener only dismisses on success; a failure shows the exception text and
            // leaves the 700 ms timer to clear the dialog.
            msgRef.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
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
            // A second write of "aa" is issued right behind the command; writes from one client
            // apply in order, so once both finish the node holds "aa", the same value
            // checkRecordStatus treats as no reply.
            msgRef.setValue("aa");
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Sends a key's record command the same way as sendMessage but without the 700 ms timer, so
     * the dialog stays up while a record check runs; the uid test and the trailing "aa" write
     * match sendMessage.
     */
    private void recordMessage(String msg) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (dialog != null && !dialog.isShowing())
                dialog.show();
            msgRef.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // IR ids not starting with "I" get a reply check through checkRecordStatus
                        // with the sent command; ids starting with "I" only get a confirmation
                        // toast.
                        if (!remoteDetails.getIRId().startsWith("I"))
                            checkRecordStatus("" + msg);
                        else {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            Toast.makeText(context, "record command sent", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // A failed write with no exception attached shows nothing.
                        if (task.getException() != null)
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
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
     * Attaches a persistent listener to remoteKey1/<uid>/<IR id>/<remote id>; each change rebuilds
     * remoteKeyDetails and then refreshes the power icon and the extra-key labels. Nothing is
     * attached unless remoteDetails, its remote id and its ids are all non-null.
     */
    private void loadDataToView() {
        try {
            if (remoteDetails != null && remoteDetails.getRemoteId() != null && remoteDetails.getIds() != null) {
                // getCurrentUser() is null when nobody is signed in; the resulting exception lands
                // in the catch below and is shown as a toast.
                remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId());
                valueEventListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Dismisses the dialog that initView showed, on every update including the
                        // first.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        // A missing node leaves the previous list and views unchanged.
                        if (snapshot != null && snapshot.exists()) {
                            remoteKeyDetails = new ArrayList<>();
                            // Entries are added in the order getChildren yields the children, and
                            // every fixed index used by the click handlers depends on that order.
                            for (DataSnapshot snap : snapshot.getChildren()) {
                                if (snap.exists() && snap.hasChild("remoteId") && snap.hasChild("irid")) {
                                    remoteKeyDetails.add(snap.getValue(RemoteKeyDetails30.class));
                                } else {
                                    // A null placeholder keeps the positions of later keys;
                                    // handlers reaching this slot throw and report the error
                                    // through their own catch.
                                    remoteKeyDetails.add(null);
                                }
                            }
                            // Power status is computed before the labels so the icon and its tag
                            // are current before any long press reads the tag.
                            setPowerStatus();
                            loadKeyToView();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        // A cancelled read, such as a denied permission, is only reported; no
                        // retry is made.
                        Toast.makeText(context, "loadDataToView () :  " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            Toast.makeText(context, "loadDataToView () :  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Chooses, between entries 0 and 1, the one with the later timestamp and shows power on (tag
     * "00") or power off (tag "01") from it. For example, entry 0 at 1000 and entry 1 at 2000
     * picks entry 1; if its key id is "01" the icon becomes power_off with tag "01". It does
     * nothing when either entry is null, and any exception is ignored.
     */
    private void setPowerStatus() {
        try {
            if (remoteKeyDetails.get(0) != null && remoteKeyDetails.get(1) != null) {
                RemoteKeyDetails30 keyDetails = remoteKeyDetails.get(0);
                // A null timestamp on entry 0 picks entry 1 without comparing.
                if (keyDetails.getTimestamp() == null)
                    keyDetails = remoteKeyDetails.get(1);
                else if (remoteKeyDetails.get(1).getTimestamp() != null && keyDetails.getTimestamp() != null) {
                    // The Timestamp objects only serve the after() comparison of the two
                    // millisecond values; t1 is entry 1 and t2 is entry 0.
                    Timestamp t1 = new Timestamp(remoteKeyDetails.get(1).getTimestamp());
                    Timestamp t2 = new Timestamp(keyDetails.getTimestamp());
                    if (t1.after(t2)) {
                        keyDetails = remoteKeyDetails.get(1);
                    }
                }
                // No timestamp on the chosen entry means neither key has been pressed, which is
                // shown as power on.
                if (keyDetails.getTimestamp() == null) {
                    power_status_iv.setImageResource(R.drawable.power_on);
                    power_status_iv.setTag("00");
                } else if (keyDetails.getTimestamp() != null && (keyDetails.getKeyid().equals("00") || keyDetails.getKeyid().equals("000"))) {
                    power_status_iv.setImageResource(R.drawable.power_on);
                    power_status_iv.setTag("00");
                } else {
                    power_status_iv.setTag("01");
                    power_status_iv.setImageResource(R.drawable.power_off);
                }
            }
        } catch (Exception e) {

        }


    }

    /**
     * Copies each non-empty newKeyName for slots 10 to 29 onto the matching extra-key button, with
     * btn28 and btn29 using indexes 28 and 29. Null buttons are skipped, so calls before the sheet
     * exists change nothing; a null entry or a list shorter than the needed index throws, skipping
     * the remaining labels and showing a toast.
     */
    private void loadKeyToView() {
        try {
            if (btn_10 != null && remoteKeyDetails.get(10).getNewKeyName() != null && !remoteKeyDetails.get(10).getNewKeyName().equals(""))
                btn_10.setText("" + remoteKeyDetails.get(10).getNewKeyName());
            if (btn_11 != null && remoteKeyDetails.get(11).getNewKeyName() != null && !remoteKeyDetails.get(11).getNewKeyName().equals(""))
                btn_11.setText("" + remoteKeyDetails.get(11).getNewKeyName());
            if (btn_12 != null && remoteKeyDetails.get(12).getNewKeyName() != null && !remoteKeyDetails.get(12).getNewKeyName().equals(""))
                btn_12.setText("" + remoteKeyDetails.get(12).getNewKeyName());
            if (btn_13 != null && remoteKeyDetails.get(13).getNewKeyName() != null && !remoteKeyDetails.get(13).getNewKeyName().equals(""))
                btn_13.setText("" + remoteKeyDetails.get(13).getNewKeyName());
            if (btn_14 != null && remoteKeyDetails.get(14).getNewKeyName() != null && !remoteKeyDetails.get(14).getNewKeyName().equals(""))
                btn_14.setText("" + remoteKeyDetails.get(14).getNewKeyName());
            if (btn_15 != null && remoteKeyDetails.get(15).getNewKeyName() != null && !remoteKeyDetails.get(15).getNewKeyName().equals(""))
                btn_15.setText("" + remoteKeyDetails.get(15).getNewKeyName());
            if (btn_16 != null && remoteKeyDetails.get(16).getNewKeyName() != null && !remoteKeyDetails.get(16).getNewKeyName().equals(""))
                btn_16.setText("" + remoteKeyDetails.get(16).getNewKeyName());
            if (btn_17 != null && remoteKeyDetails.get(17).getNewKeyName() != null && !remoteKeyDetails.get(17).getNewKeyName().equals(""))
                btn_17.setText("" + remoteKeyDetails.get(17).getNewKeyName());
            if (btn_18 != null && remoteKeyDetails.get(18).getNewKeyName() != null && !remoteKeyDetails.get(18).getNewKeyName().equals(""))
                btn_18.setText("" + remoteKeyDetails.get(18).getNewKeyName());
            if (btn_19 != null && remoteKeyDetails.get(19).getNewKeyName() != null && !remoteKeyDetails.get(19).getNewKeyName().equals(""))
                btn_19.setText("" + remoteKeyDetails.get(19).getNewKeyName());
            if (btn_20 != null && remoteKeyDetails.get(20).getNewKeyName() != null && !remoteKeyDetails.get(20).getNewKeyName().equals(""))
                btn_20.setText("" + remoteKeyDetails.get(20).getNewKeyName());
            if (btn_21 != null && remoteKeyDetails.get(21).getNewKeyName() != null && !remoteKeyDetails.get(21).getNewKeyName().equals(""))
                btn_21.setText("" + remoteKeyDetails.get(21).getNewKeyName());
            if (btn_22 != null && remoteKeyDetails.get(22).getNewKeyName() != null && !remoteKeyDetails.get(22).getNewKeyName().equals(""))
                btn_22.setText("" + remoteKeyDetails.get(22).getNewKeyName());
            if (btn_23 != null && remoteKeyDetails.get(23).getNewKeyName() != null && !remoteKeyDetails.get(23).getNewKeyName().equals(""))
                btn_23.setText("" + remoteKeyDetails.get(23).getNewKeyName());
            if (btn_24 != null && remoteKeyDetails.get(24).getNewKeyName() != null && !remoteKeyDetails.get(24).getNewKeyName().equals(""))
                btn_24.setText("" + remoteKeyDetails.get(24).getNewKeyName());
            if (btn_25 != null && remoteKeyDetails.get(25).getNewKeyName() != null && !remoteKeyDetails.get(25).getNewKeyName().equals(""))
                btn_25.setText("" + remoteKeyDetails.get(25).getNewKeyName());
            if (btn_26 != null && remoteKeyDetails.get(26).getNewKeyName() != null && !remoteKeyDetails.get(26).getNewKeyName().equals(""))
                btn_26.setText("" + remoteKeyDetails.get(26).getNewKeyName());
            if (btn_27 != null && remoteKeyDetails.get(27).getNewKeyName() != null && !remoteKeyDetails.get(27).getNewKeyName().equals(""))
                btn_27.setText("" + remoteKeyDetails.get(27).getNewKeyName());
            // btn28 and btn29 omit the underscore but map to indexes 28 and 29 like the others.
            if (btn28 != null && remoteKeyDetails.get(28).getNewKeyName() != null && !remoteKeyDetails.get(28).getNewKeyName().equals(""))
                btn28.setText("" + remoteKeyDetails.get(28).getNewKeyName());
            if (btn29 != null && remoteKeyDetails.get(29).getNewKeyName() != null && !remoteKeyDetails.get(29).getNewKeyName().equals(""))
                btn29.setText("" + remoteKeyDetails.get(29).getNewKeyName());

        } catch (Exception e) {
            Toast.makeText(context, "loadKeyToView() " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds the main-screen keys, makes this activity their click and long-click listener, and
     * builds and shows the busy dialog that the first snapshot in loadDataToView dismisses; any
     * exception here is ignored.
     */
    private void initView() {
        try {


            left_iv = findViewById(R.id.left_iv);
            right_iv = findViewById(R.id.right_iv);
            up_iv = findViewById(R.id.up_iv);
            down_iv = findViewById(R.id.down_iv);
            ok_btn = findViewById(R.id.ok_tv);
            vol_minus_tv = findViewById(R.id.vol_minus_tv);
            vol_plus_tv = findViewById(R.id.vol_plus_tv);
            power_status_iv = findViewById(R.id.power_iv);
            more_iv = findViewById(R.id.more_key_iv);
            back_iv = findViewById(R.id.back_iv);
            left_iv.setOnLongClickListener(this);
            left_iv.setOnClickListener(this);
            up_iv.setOnLongClickListener(this);
            up_iv.setOnClickListener(this);
            right_iv.setOnLongClickListener(this);
            right_iv.setOnClickListener(this);
            down_iv.setOnLongClickListener(this);
            down_iv.setOnClickListener(this);
            ok_btn.setOnLongClickListener(this);
            ok_btn.setOnClickListener(this);
            vol_minus_tv.setOnLongClickListener(this);
            vol_minus_tv.setOnClickListener(this);
            vol_plus_tv.setOnLongClickListener(this);
            vol_plus_tv.setOnClickListener(this);
            // The more-keys icon gets a click listener only, so it never opens the edit sheet.
            more_iv.setOnClickListener(this);
            power_status_iv.setOnLongClickListener(this);
            power_status_iv.setOnClickListener(this);
            back_iv.setOnLongClickListener(this);
            back_iv.setOnClickListener(this);
            // Slow simple-arc loader with "Please wait..." text; it can be dismissed by back or by
            // touching outside, which does not cancel any write in progress.
            dialog = new SimpleArcDialog(ProjectorActivity.this);
            ArcConfiguration configuration = new ArcConfiguration(ProjectorActivity.this);
            configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
            configuration.setText("Please wait...");
            configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
            dialog.setConfiguration(configuration);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            // Shown before loadDataToView attaches its listener, so it covers the first load.
            dialog.show();
        } catch (Exception e) {

        }

    }


    /**
     * Detaches both Firebase listeners so their callbacks stop touching views once the activity is
     * gone, and dismisses the dialog so its window is not leaked; clearing dialog also turns
     * pending Handler timeouts into no-ops through their null checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each listener is removed only from the reference it was added to, and only if both were
        // set.
        if (remotekeyRef != null && valueEventListener != null)
            remotekeyRef.removeEventListener(valueEventListener);
        if (reference != null && listener != null)
            reference.removeEventListener(listener);
        if (msgRef != null)
            msgRef = null;
        if (remoteUtil != null)
            remoteUtil = null;
        if (dialogUtil != null)
            dialogUtil = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home item triggers an action, but every item is reported as consumed by
        // returning true.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Toggles power by sending the command of whichever power entry was pressed less recently and
     * stamping it with the current time. That stamp makes the key-list listener fire again, and
     * setPowerStatus then picks the just-pressed entry as the latest to update the icon.
     */
    private void powerClickOperation() {
        // With neither entry pressed yet, entry 1 is sent first.
        if (remoteKeyDetails.get(0).getTimestamp() == null && remoteKeyDetails.get(1).getTimestamp() == null) {
            // The timestamp write goes out before the command so the key list records the press
            // even if the command write is skipped.
            remotekeyRef.child("" + remoteKeyDetails.get(1).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetails.get(1).getCommand());
        } else {
            RemoteKeyDetails30 keyDetails = remoteKeyDetails.get(0);
            // A null timestamp on entry 0 keeps entry 0, since it has never been sent.
            if (keyDetails.getTimestamp() == null) {
                keyDetails = remoteKeyDetails.get(0);
            } else if (remoteKeyDetails.get(1).getTimestamp() != null && keyDetails.getTimestamp() != null) {
                // t1 is entry 1 and t2 entry 0; for example, entry 0 at 5000 and entry 1 at 3000
                // gives t1 before t2, so entry 1 is sent.
                Timestamp t1 = new Timestamp(remoteKeyDetails.get(1).getTimestamp());
                Timestamp t2 = new Timestamp(keyDetails.getTimestamp());
                if (t1.before(t2)) {
                    keyDetails = remoteKeyDetails.get(1);
                }
            } else {
                // Reached when entry 0 has a timestamp and entry 1 does not, so the unused entry 1
                // is sent.
                keyDetails = remoteKeyDetails.get(1);
            }
            if (keyDetails != null) {
                remotekeyRef.child("" + keyDetails.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                sendMessage(keyDetails.getCommand());
            }
        }
    }

    /**
     * Binds buttons 10 to 29 inside a newly inflated extra-keys view, registers this activity as
     * their click and long-click listener, and relabels them from the current key list; any
     * exception is shown as a toast.
     */
    private void getExtraKeys(View view) {
        try {
            btn_15 = view.findViewById(R.id.btn_15);
            btn_16 = view.findViewById(R.id.btn_16);
            btn_17 = view.findViewById(R.id.btn_17);
            btn_18 = view.findViewById(R.id.btn_18);
            btn_19 = view.findViewById(R.id.btn_19);
            btn_20 = view.findViewById(R.id.btn_20);
            btn_21 = view.findViewById(R.id.btn_21);
            btn_22 = view.findViewById(R.id.btn_22);
            btn_23 = view.findViewById(R.id.btn_23);
            btn_24 = view.findViewById(R.id.btn_24);
            btn_25 = view.findViewById(R.id.btn_25);
            btn_26 = view.findViewById(R.id.btn_26);
            btn_27 = view.findViewById(R.id.btn_27);
            btn28 = view.findViewById(R.id.btn_28);
            btn29 = view.findViewById(R.id.btn_29);

            // Fields now point at this sheet's views, so an earlier sheet's buttons are no longer
            // relabelled by loadKeyToView.
            btn_10 = view.findViewById(R.id.btn_10);
            btn_11 = view.findViewById(R.id.btn_11);
            btn_12 = view.findViewById(R.id.btn_12);
            btn_13 = view.findViewById(R.id.btn_13);
            btn_14 = view.findViewById(R.id.btn_14);
            // Buttons 10 to 14 are made visible here whatever the layout declares.
            btn_10.setVisibility(View.VISIBLE);
            btn_11.setVisibility(View.VISIBLE);
            btn_12.setVisibility(View.VISIBLE);
            btn_13.setVisibility(View.VISIBLE);
            btn_14.setVisibility(View.VISIBLE);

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

            // Labels are applied now because the listener-driven loadKeyToView calls skipped these
            // buttons while they were null.
            loadKeyToView();
        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Runs nothing until the key list has loaded. Each key first writes the current time to its
     * "timestamp" child under remotekeyRef and then sends its command; the mapping is back 2, up
     * 3, right 4, down 5, left 6, OK 7, volume up 8, volume down 9 and btn_N to index N. Each
     * timestamp write fires the key-list listener, which rebuilds the list.
     */
    @Override
    public void onClick(View view) {
        try {
            if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
                switch (view.getId()) {
                    case R.id.back_iv:
                        remotekeyRef.child("" + remoteKeyDetails.get(2).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(2).getCommand());
                        break;
                    case R.id.up_iv:
                        remotekeyRef.child("" + remoteKeyDetails.get(3).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(3).getCommand());
                        break;
                    case R.id.right_iv:
                        remotekeyRef.child("" + remoteKeyDetails.get(4).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(4).getCommand());
                        break;
                    case R.id.down_iv:
                        remotekeyRef.child("" + remoteKeyDetails.get(5).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(5).getCommand());
                        break;
                    case R.id.left_iv:
                        remotekeyRef.child("" + remoteKeyDetails.get(6).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(6).getCommand());
                        break;
                    case R.id.ok_tv:
                        remotekeyRef.child("" + remoteKeyDetails.get(7).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(7).getCommand());
                        break;
                    // Power does not use a fixed index; powerClickOperation picks entry 0 or 1.
                    case R.id.power_iv:
                        powerClickOperation();
                        break;
                    // Each tap inflates a new sheet and rebinds btn_10 to btn29 to it; the null
                    // root is fine because the view becomes the dialog's content, and the window
                    // is set to full width at the bottom of the screen.
                    case R.id.more_key_iv:
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        @SuppressLint("InflateParams") View view1 = inflater.inflate(R.layout.remote_extra_keys1, null);
                        getExtraKeys(view1);
                        final Dialog extraKeyDialog = new Dialog(context, R.style.MaterialDialogSheet);
                        extraKeyDialog.setContentView(view1);
                        extraKeyDialog.setCancelable(true);
                        extraKeyDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        extraKeyDialog.getWindow().setGravity(Gravity.BOTTOM);
                        extraKeyDialog.show();
                        break;
                    case R.id.btn_10:
                        remotekeyRef.child("" + remoteKeyDetails.get(10).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(10).getCommand());
                        break;
                    case R.id.btn_11:
                        remotekeyRef.child("" + remoteKeyDetails.get(11).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(11).getCommand());
                        break;
                    case R.id.btn_12:
                        remotekeyRef.child("" + remoteKeyDetails.get(12).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(12).getCommand());
                        break;
                    case R.id.btn_13:
                        remotekeyRef.child("" + remoteKeyDetails.get(13).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(13).getCommand());
                        break;
                    case R.id.btn_14:
                        remotekeyRef.child("" + remoteKeyDetails.get(14).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(14).getCommand());
                        break;
                    // Keys 15 to 19 are shifted by ten when the number keypad is recorded: btn_17
                    // then sends entry 27 instead of entry 17. With isPowerOn false neither branch
                    // runs.
                    case R.id.btn_15:
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(25).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(25).getCommand());
                        } else if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(15).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(15).getCommand());
                        }
                        break;
                    case R.id.btn_16:
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(26).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(26).getCommand());
                        } else if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(16).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(16).getCommand());
                        }
                        break;
                    case R.id.btn_17:
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(27).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(27).getCommand());
                        } else if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(17).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(17).getCommand());
                        }
                        break;
                    case R.id.btn_18:
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(28).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(28).getCommand());
                        } else if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(18).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(18).getCommand());
                        }
                        break;
                    case R.id.btn_19:
                        if (remoteDetails.isNumberKeypadRecorded() && isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(29).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(29).getCommand());
                        } else if (isPowerOn) {
                            remotekeyRef.child("" + remoteKeyDetails.get(19).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(19).getCommand());
                        }
                        break;
                    // Keys 20 to 29 only send when the number keypad is not recorded, since
                    // entries 25 to 29 are then used by keys 15 to 19.
                    case R.id.btn_20:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(20).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(20).getCommand());
                        }
                        break;
                    case R.id.btn_21:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(21).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(21).getCommand());
                        }
                        break;
                    case R.id.btn_22:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(22).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(22).getCommand());
                        }
                        break;
                    case R.id.btn_23:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(23).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(23).getCommand());
                        }
                        break;
                    case R.id.btn_24:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(24).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(24).getCommand());
                        }
                        break;
                    case R.id.btn_25:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(25).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(25).getCommand());
                        }
                        break;
                    case R.id.btn_26:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(26).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(26).getCommand());
                        }
                        break;
                    case R.id.btn_27:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(27).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(27).getCommand());
                        }
                        break;
                    case R.id.btn_28:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(28).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(28).getCommand());
                        }
                        break;
                    case R.id.btn_29:
                        if (isPowerOn && !remoteDetails.isNumberKeypadRecorded()) {
                            remotekeyRef.child("" + remoteKeyDetails.get(29).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                            sendMessage("" + remoteKeyDetails.get(29).getCommand());
                        }
                        break;
                    case R.id.vol_plus_tv:
                        remotekeyRef.child("" + remoteKeyDetails.get(8).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(8).getCommand());
                        break;
                    case R.id.vol_minus_tv:
                        remotekeyRef.child("" + remoteKeyDetails.get(9).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage("" + remoteKeyDetails.get(9).getCommand());
                        break;
                }
                // Runs after the switch, so keys without an isPowerOn check have already sent
                // their command when this toast appears.
                if (!isPowerOn && !(view.getId() == R.id.power_iv)) {
                    Toast.makeText(context, "turn on first", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // Index-out-of-range and null-entry errors from any case end up here as a toast.
            Toast.makeText(context, "onClick() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Picks the key entry using the same index mapping as onClick, then installs a context-menu
     * listener on the pressed view that opens the edit sheet for that entry. Returning false
     * leaves the long press unconsumed, so the view goes on to show its context menu and the
     * listener installed here fires on this same press.
     */
    @Override
    public boolean onLongClick(View view) {
        // Stays a blank entry when the list is not loaded, so the sheet then shows empty fields.
        RemoteKeyDetails30 finalKeyDetails = new RemoteKeyDetails30();
        try {
            if (remoteKeyDetails != null && remoteKeyDetails.size() > 0) {
                switch (view.getId()) {
                    case R.id.back_iv:
                        finalKeyDetails = remoteKeyDetails.get(2);
                        break;
                    case R.id.up_iv:
                        finalKeyDetails = remoteKeyDetails.get(3);
                        break;
                    case R.id.right_iv:
                        finalKeyDetails = remoteKeyDetails.get(4);
                        break;
                    case R.id.down_iv:
                        finalKeyDetails = remoteKeyDetails.get(5);
                        break;
                    case R.id.left_iv:
                        finalKeyDetails = remoteKeyDetails.get(6);
                        break;
                    case R.id.ok_tv:
                        finalKeyDetails = remoteKeyDetails.get(7);
                        break;
                    case R.id.power_iv:
                        // Tag "01" (shown as off) selects entry 0, any other tag entry 1; the tag
                        // comes from setPowerStatus.
                        if (power_status_iv.getTag().equals("01"))
                            finalKeyDetails = remoteKeyDetails.get(0);
                        else
                            finalKeyDetails = remoteKeyDetails.get(1);
                        break;
                    case R.id.btn_10:
                        finalKeyDetails = remoteKeyDetails.get(10);
                        break;
                    case R.id.btn_11:
                        finalKeyDetails = remoteKeyDetails.get(11);
                        break;
                    case R.id.btn_12:
                        finalKeyDetails = remoteKeyDetails.get(12);
                        break;
                    case R.id.btn_13:
                        finalKeyDetails = remoteKeyDetails.get(13);
                        break;
                    case R.id.btn_14:
                        finalKeyDetails = remoteKeyDetails.get(14);
                        break;
                    case R.id.btn_15:
                        finalKeyDetails = remoteKeyDetails.get(15);
                        break;
                    case R.id.btn_16:
                        finalKeyDetails = remoteKeyDetails.get(16);
                        break;
                    case R.id.btn_17:
                        finalKeyDetails = remoteKeyDetails.get(17);
                        break;
                    case R.id.btn_18:
                        finalKeyDetails = remoteKeyDetails.get(18);
                        break;
                    case R.id.btn_19:
                        finalKeyDetails = remoteKeyDetails.get(19);
                        break;
                    case R.id.btn_20:
                        finalKeyDetails = remoteKeyDetails.get(20);
                        break;
                    case R.id.btn_21:
                        finalKeyDetails = remoteKeyDetails.get(21);
                        break;
                    case R.id.btn_22:
                        finalKeyDetails = remoteKeyDetails.get(22);
                        break;
                    case R.id.btn_23:
                        finalKeyDetails = remoteKeyDetails.get(23);
                        break;
                    case R.id.btn_24:
                        finalKeyDetails = remoteKeyDetails.get(24);
                        break;
                    case R.id.btn_25:
                        finalKeyDetails = remoteKeyDetails.get(25);
                        break;
                    case R.id.btn_26:
                        finalKeyDetails = remoteKeyDetails.get(26);
                        break;
                    case R.id.btn_27:
                        finalKeyDetails = remoteKeyDetails.get(27);
                        break;
                    case R.id.btn_28:
                        finalKeyDetails = remoteKeyDetails.get(28);
                        break;
                    case R.id.btn_29:
                        finalKeyDetails = remoteKeyDetails.get(29);
                        break;
                    case R.id.vol_plus_tv:
                        finalKeyDetails = remoteKeyDetails.get(8);
                        break;
                    case R.id.vol_minus_tv:
                        finalKeyDetails = remoteKeyDetails.get(9);
                        break;
                }
            }
            if (finalKeyDetails != null) {
                // Copied into a local that is never reassigned so the anonymous listener can
                // capture it.
                RemoteKeyDetails30 finalKeyDetails1 = finalKeyDetails;
                view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                        getKeyEditDialog(view, finalKeyDetails1).show();
                    }
                });
            }

        } catch (Exception e) {
            Toast.makeText(context, "onClick() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Builds a bottom sheet for one key entry that offers renaming and recording. The parameter
     * shadows the remoteKeyDetails field, so everything inside refers to this single entry. Any
     * exception during setup is logged and the dialog is still returned, possibly without content.
     */
    private Dialog getKeyEditDialog(View view, RemoteKeyDetails30 remoteKeyDetails) {
        Dialog keyEditDialog = new Dialog(context, R.style.MaterialDialogSheet);
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.rename_key1, null);
            TextView rename_key_tv = (TextView) layout.findViewById(R.id.rename_key_tv);
            TextView record_key_tv = (TextView) layout.findViewById(R.id.record_key_tv);
            TextView recorded_cmd_data_tv = (TextView) layout.findViewById(R.id.recorded_cmd_data_tv);
            RelativeLayout rename_ui_layout = layout.findViewById(R.id.rename_ui_layout);
            // The rename row stays hidden until the rename action is tapped, and cancel hides it
            // again.
            rename_ui_layout.setVisibility(View.GONE);
            EditText rename_et = (EditText) layout.findViewById(R.id.rename_et);
            ImageView save_iv = (ImageView) layout.findViewById(R.id.save_iv);
            ImageView cancel_iv = (ImageView) layout.findViewById(R.id.cancel_iv);
            // Prefills with keyTag first; a non-empty newKeyName then overwrites it, so a custom
            // name wins.
            if (remoteKeyDetails.getKeyTag() != null && !remoteKeyDetails.getKeyTag().equals("")) {
                rename_et.setText("" + remoteKeyDetails.getKeyTag());
            }
            if (remoteKeyDetails.getNewKeyName() != null && !remoteKeyDetails.getNewKeyName().equals("")) {
                rename_et.setText("" + remoteKeyDetails.getNewKeyName());
            }
            keyEditDialog.setContentView(layout);
            keyEditDialog.setCancelable(true);
            keyEditDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            keyEditDialog.getWindow().setGravity(Gravity.BOTTOM);
            // Renaming is enabled only for keys bound as TextView (OK, volume and extra buttons);
            // the image keys can only be recorded.
            rename_key_tv.setEnabled(false);
            if (view instanceof TextView) {
                rename_key_tv.setEnabled(true);
            }
            rename_key_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rename_ui_layout.setVisibility(View.VISIBLE);
                }
            });
            cancel_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rename_ui_layout.setVisibility(View.GONE);
                }
            });
            save_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty input is ignored here; the TextWatcher below already marks the field
                    // with an error.
                    if (rename_et.getText() != null && rename_et.getText().toString().length() > 0) {
                        if (dialog != null && !dialog.isShowing())
                            dialog.show();
                        // Writes the new name to the key's newKeyName child; the loadDataToView
                        // listener then rebuilds the list, and loadKeyToView relabels the extra
                        // buttons if a sheet is bound.
                        GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId()).child("" + remoteKeyDetails.getKeyid()).child("newKeyName").setValue("" + rename_et.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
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

            rename_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Sets an error while the field is empty and clears it as soon as it has text.
                    if (s.length() <= 0) {
                        rename_et.setError("enter key name");
                    } else
                        rename_et.setError(null);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Shows the key's stored command text so the user can see what the key sends.
            recorded_cmd_data_tv.setText("" + remoteKeyDetails.getCommand());
            record_key_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && !dialog.isShowing())
                        dialog.show();
                    // Sends the key's record command rather than its normal command; recordMessage
                    // decides whether a reply check follows.
                    recordMessage(remoteKeyDetails.getKeyRecordCommand());
                }
            });

        } catch (Exception e) {
            Log.d("tag", "exception: " + e.getMessage());
        }
        return keyEditDialog;
    }

    /**
     * Listens on standAloneValidation/<IR id>/message for the device's reply to a record command.
     * A reply counts when it starts with "I", then the eight characters of sendCommand from index
     * 4, then "F"; for sendCommand "abcdWXYZ1234..." that is a prefix of "IWXYZ1234F". sendCommand
     * needs at least 12 characters for those substrings.
     */
    public void checkRecordStatus(String sendCommand) {
        try {
            // Created once per activity, since the IR id does not change while it runs.
            if (reference == null)
                reference = GlobalApplication.firebaseRef.child("standAloneValidation").child(remoteDetails.getIRId()).child("message");

            // Reset before attaching the new listener so a result left over from an earlier check
            // cannot suppress this check's timeout toast.
            isRecorded = false;
            // Only one validation listener is kept; the previous one is removed before the new one
            // replaces it in the field.
            if (listener != null)
                reference.removeEventListener(listener);
            listener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {

                    // A missing node or the value "aa" means no reply is available; that case ends
                    // the wait at once with a toast instead of starting a timeout.
                    if (snapshot != null && snapshot.exists() && !snapshot.getValue(String.class).equals("aa")) {
                        String data = snapshot.getValue(String.class);
                        String recodeCode = sendCommand.substring(4);

                        if (data.startsWith("I" + recodeCode.substring(0, 8) + "F")) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            // The listener is removed before the node is cleared, so writing ""
                            // below does not fire this callback again.
                            if (reference != null && listener != null) {
                                reference.removeEventListener(listener);
                            }
                            isRecorded = true;
                            // Clears the reply so a later check does not match this old value.
                            reference.setValue("");
                            if (!data.equals("")) {
                                Toast.makeText(context, "Press Key to record " + data, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Each non-matching value schedules its own 30-second timeout and
                            // captures this listener for comparison.
                            final ValueEventListener currentListener = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // If a newer checkRecordStatus call has replaced the listener,
                                    // this older timeout returns without touching the dialog or
                                    // the newer listener.
                                    if (listener != currentListener)
                                        return;
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (reference != null && listener != null) {
                                        reference.removeEventListener(listener);
                                    }
                                    // After a match isRecorded is true, so a timeout still pending
                                    // then only dismisses and removes without showing "No
                                    // response".
                                    if (!isRecorded) {
                                        Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }, 30000);
                        }
                    } else {
                        Toast.makeText(context, "No validation available", Toast.LENGTH_SHORT).show();
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                }

                // Read errors on the validation node are ignored, so the dialog stays until it is
                // dismissed by hand.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception e) {
            // Only errors raised while attaching the listener reach this catch; errors inside
            // onDataChange occur later, outside this try.
            Toast.makeText(context, "Exception () : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
