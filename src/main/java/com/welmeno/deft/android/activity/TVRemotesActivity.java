/*
 * Shows a TV remote screen for one saved remote and turns key presses into command strings written
 * to a Firebase node obtained from RemoteUtil. onCreate reads the RemoteDetails extra and sets up
 * the progress dialog and message reference. initView then wires the fixed keys, a bottom sheet of
 * extra keys, and a live listener on the user's remoteKey node that relabels keys with names the
 * user saved. A short press sends a command built from the view's tag; a long press opens a dialog
 * that either renames the key under remoteKey or, through recordMessage and checkRecordStatus,
 * asks for the key to be recorded and waits up to 30 seconds for a matching reply on the
 * mqttValidation node. The shared progress dialog, keyList, contextSelectedKey and the two value
 * listeners tie these steps together, and onDestroy detaches both listeners.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.Util.RemoteUtil;
import com.welmeno.deft.android.fragment.RemotesFragment;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click and long-click handler for every key view, and it tells keys apart
 * only by their view tag strings.
 */
public class TVRemotesActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Log tag is taken from RemotesFragment, so this activity's log lines appear under that
     * fragment's name.
     */
    private String TAG = RemotesFragment.class.getSimpleName();
    private static final String ARG_PARAM1 = "param1";
    public Button moreBtn, btn_00, btn_01, btn_02, btn_03, btn_04, btn_05;
    private Button btn_15, btn_16, btn_17, btn_18, btn_19, btn_20, btn_21, btn_22, btn_23, btn_24, btn_25, btn_26, btn_27, btn28, btn29;
    public ImageView imgV_06, imgV_08, imgV_09, imgV_10, imgV_11, imgV_12, imgV_minus, imgV_plus;
    /**
     * Vibrator used for a 500 ms buzz on each accepted key press.
     */
    private Vibrator v;
    private RemotesFragment.OnFragmentInteractionListener mListener;
    public RelativeLayout rL_07;
    private TextView tv_07;
    private Context context;
    /**
     * Supplies the IR id, remote id, type and isNewIR flag used in every command string, key path
     * and filter below; it is read from the launching intent.
     */
    private RemoteDetails remoteDetails;

    /**
     * Node that each command string is written to, obtained from RemoteUtil for this remote;
     * onDestroy sets it to null.
     */
    private DatabaseReference msgRef;
    /**
     * Reply node watched while a key is being recorded; it is replaced on each checkRecordStatus
     * call.
     */
    private DatabaseReference mqttValidationRef;

    /**
     * Listener and reference for the user's remoteKey node, kept as fields so onDestroy can detach
     * the listener.
     */
    private ValueEventListener remoteKeyListener = null;
    private DatabaseReference remoteKeyRef;
    /**
     * Reset to false at the start of each record check and set true once a matching reply arrives;
     * the 30-second timeout reads it to decide whether to report no response.
     */
    boolean isRecorded = false;

    private RemoteUtil remoteUtil = new RemoteUtil();
    private DialogUtil dialogUtil = new DialogUtil();
    /**
     * Progress spinner shared by every network path in this class; callers check it for null
     * because onDestroy clears it.
     */
    private SimpleArcDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvremotes);

        context = TVRemotesActivity.this;
        if (getIntent() != null) {
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        }

        // The dialog and msgRef are created before initView because initView's listener and catch
        // block already use pDialog, and clicks use msgRef.
        pDialog = dialogUtil.getSimpleArcDialog(this);

        msgRef = remoteUtil.getMsgReference(remoteDetails);

        v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        initView();

        Toolbar toolbar = findViewById(R.id.toolbar);

        TextView toolbartitle = (TextView) findViewById(R.id.title_tv);
        View rl = findViewById(R.id.rl);
        View appBarLayout = findViewById(R.id.appbr);

        rl.setBackground(null);
        appBarLayout.setBackground(null);
        // Concatenating "" turns a null remote type into the text "null" before it is capitalised
        // for the title.
        toolbartitle.setText(CommonMethods.convertToFirstCapital(remoteDetails.getRemoteType() + ""));
        setSupportActionBar(toolbar);
        TextView toolbarBtnTv = (TextView) findViewById(R.id.save_tv);
        // The shared toolbar layout carries a save label that this screen does not use, so it is
        // hidden.
        toolbarBtnTv.setVisibility(View.GONE);

        // Enables the up arrow, which onOptionsItemSelected routes to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


    }

    private void sendMessage(final String message) {
        // Sends nothing when no user is signed in or when the signed-in uid equals one fixed uid;
        // any visible spinner is dismissed before returning.
        if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            return;
        }
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }

        // The spinner is dismissed after 700 ms whether or not the write has finished, so a slow
        // write never leaves the screen blocked.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (pDialog != null) {
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            }
        }, 700);

        // On success the spinner is dismissed if still showing; on failure the exception's string
        // form is shown in a toast.
        msgRef.setValue(message)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {
                            if (pDialog != null) {
                                if (pDialog.isShowing())
                                    pDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(context, "" + task.getException(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // Right after the command is written, the same node is written again with "aa"; the
        // completion listener above belongs only to the command write.
        msgRef.setValue("aa");
    }

    //record
    private void recordMessage(final String message) {
        // Same guard and spinner handling as sendMessage, but without the 700 ms timer: the
        // spinner stays up until checkRecordStatus gets a reply, times out, or the write fails.
        if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            return;
        }

        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }

        msgRef.setValue(message)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {

                            // Only a successful write starts waiting for the reply, and the exact
                            // message is passed on so the reply can be matched against it.
                            checkRecordStatus("" + message);

                        } else {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (task.getException() != null) {
                                Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

        // As in sendMessage, "aa" is written to the same node immediately after the record
        // command.
        msgRef.setValue("aa");
    }

    /**
     * All wiring sits in one try block, so an exception anywhere, such as a missing view or no
     * signed-in user at the remoteKey lookup, skips everything after it, including the click
     * listeners further down, and is only logged.
     */
    private void initView() {
        try {
            btn_00 = (Button) findViewById(R.id.btn_00);
            btn_01 = (Button) findViewById(R.id.btn_01);
            btn_02 = (Button) findViewById(R.id.btn_02);
            btn_03 = (Button) findViewById(R.id.btn_03);
            btn_04 = (Button) findViewById(R.id.btn_04);
            btn_05 = (Button) findViewById(R.id.btn_05);
            imgV_06 = (ImageView) findViewById(R.id.imgV_06);
            imgV_08 = (ImageView) findViewById(R.id.imgV_08);
            imgV_09 = (ImageView) findViewById(R.id.imgV_09);
            imgV_10 = (ImageView) findViewById(R.id.imgV_10);
            imgV_11 = (ImageView) findViewById(R.id.imgV_11);
            imgV_12 = (ImageView) findViewById(R.id.imgV_12);

            imgV_minus = (ImageView) findViewById(R.id.minus);
            imgV_plus = (ImageView) findViewById(R.id.plus);
            tv_07 = (TextView) findViewById(R.id.tv_7);


            // Every fixed key gets a long-click handler, which is how the rename or record dialog
            // is reached.
            imgV_minus.setOnLongClickListener(this);
            imgV_plus.setOnLongClickListener(this);
            imgV_06.setOnLongClickListener(this);
            imgV_08.setOnLongClickListener(this);
            imgV_09.setOnLongClickListener(this);
            imgV_10.setOnLongClickListener(this);
            imgV_11.setOnLongClickListener(this);
            imgV_12.setOnLongClickListener(this);

            btn_00.setOnLongClickListener(this);
            btn_01.setOnLongClickListener(this);
            btn_02.setOnLongClickListener(this);
            btn_03.setOnLongClickListener(this);
            btn_04.setOnLongClickListener(this);
            btn_05.setOnLongClickListener(this);
            tv_07.setOnLongClickListener(this);

            rL_07 = (RelativeLayout) findViewById(R.id.rL_07);

            moreBtn = (Button) findViewById(R.id.more_key);
            // Each tap inflates a fresh extra-key sheet, rebinds the btn_15 to btn29 fields to its
            // views, applies the saved names from keyList, and shows the sheet full width at the
            // bottom of the screen.
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View promptView = inflater.inflate(R.layout.remote_extra_key, null);

                    getExtraKeys(promptView);
                    bindExtraKeyData(keyList);
                    Dialog mBottomSheetDialog = new Dialog(context,
                            R.style.MaterialDialogSheet);

                    mBottomSheetDialog.setContentView(promptView);
                    mBottomSheetDialog.setCancelable(true);
                    // Window size and gravity can only be set after setContentView, because
                    // getWindow refers to the dialog's own window.
                    mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                    mBottomSheetDialog.show();
                }
            });

                // Names are stored per user under remoteKey/<uid>, and the snapshot below holds
                // entries for every remote, so it has to be filtered.
                remoteKeyRef = GlobalApplication.firebaseRef.child("remoteKey").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                // Fires once with the current data and again on every change, including the writes
                // from the rename dialog, so labels update as soon as a rename is saved.
                remoteKeyListener = remoteKeyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        // Any arriving snapshot ends a pending spinner, for example the one shown
                        // by a rename save.
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }

                        // A missing or empty node returns early, leaving keyList and the current
                        // labels unchanged.
                        if (dataSnapshot == null || !dataSnapshot.exists()) {
                            return;
                        }
                        keyList.clear();
                        keyList = new ArrayList<>();
                        Iterable<DataSnapshot> dataSnapshotChildrenITr=dataSnapshot.getChildren();
                        for(DataSnapshot dataSnapshotChildren:dataSnapshotChildrenITr)
                        {
                            RemoteKeyDetails remoteKeyDetails = dataSnapshotChildren.getValue(RemoteKeyDetails.class);
                            // Only entries whose IR id and remote id both match this remote are
                            // kept.
                            if (remoteKeyDetails.getIrId().equals(remoteDetails.getIRId()) && remoteKeyDetails.getRemoteId().equals(remoteDetails.getRemoteId())) {
                                // Entries with no oldTag are skipped because the tag is the only
                                // link between a saved name and a key view.
                                if (remoteKeyDetails.getOldTag() != null) {
                                    boolean isExtraKey = true;
                                    keyList.add(remoteKeyDetails);

                                    // Tags map to the fixed buttons as "00", "01" and "02" to the
                                    // buttons of the same number, "14" to btn_03, "08" to btn_04
                                    // and "13" to btn_05; for example, an entry with oldTag "14"
                                    // and newKey "Input" relabels btn_03 as Input.
                                    if (remoteKeyDetails.getOldTag().equals("00")) {
                                        isExtraKey = false;
                                        btn_00.setText("" + remoteKeyDetails.getNewKey());
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("01")) {
                                        isExtraKey = false;
                                        btn_01.setText("" + remoteKeyDetails.getNewKey());
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("02")) {
                                        isExtraKey = false;
                                        btn_02.setText("" + remoteKeyDetails.getNewKey());
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("14")) {
                                        isExtraKey = false;
                                        btn_03.setText("" + remoteKeyDetails.getNewKey());
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("08")) {
                                        isExtraKey = false;
                                        btn_04.setText("" + remoteKeyDetails.getNewKey());
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("13")) {
                                        isExtraKey = false;
                                        btn_05.setText("" + remoteKeyDetails.getNewKey());
                                    }

                                    // Every matching entry has already been added at the top of
                                    // this block; this line adds only entries not already present
                                    // and not mapped to a fixed button.
                                    if (isExtraKey && !keyList.contains(remoteKeyDetails)) {
                                        keyList.add(remoteKeyDetails);
                                    }
                                }
                            }
                        }

                        // Before the extra sheet has ever been opened the btn_15 to btn29 fields
                        // are null, and the exception is swallowed inside bindExtraKeyData, so
                        // extra labels are applied when the sheet is built.
                        bindExtraKeyData(keyList);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            // Short-press handlers are attached only after the remoteKey listener is in place, so
            // they are skipped if that step throws.
            btn_00.setOnClickListener(this);
            btn_01.setOnClickListener(this);
            btn_02.setOnClickListener(this);
            btn_03.setOnClickListener(this);
            btn_04.setOnClickListener(this);
            btn_05.setOnClickListener(this);
            imgV_06.setOnClickListener(this);
            imgV_08.setOnClickListener(this);
            imgV_09.setOnClickListener(this);
            imgV_10.setOnClickListener(this);
            imgV_11.setOnClickListener(this);
            imgV_12.setOnClickListener(this);
            tv_07.setOnClickListener(this);
            imgV_minus.setOnClickListener(this);
            imgV_plus.setOnClickListener(this);


        } catch (Exception e) {

            // Dismisses the spinner so a failed setup never leaves it covering the screen.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

            Log.d(TAG, "--- Exception : " + e.getMessage());
        }

    }

    /**
     * Rebinds the extra-key fields to the views of the sheet just inflated; earlier sheets'
     * buttons are no longer referenced, and any failure is silently ignored.
     */
    private void getExtraKeys(View promptsView) {
        try {
            btn_15 = (Button) promptsView.findViewById(R.id.btn_15);
            btn_16 = (Button) promptsView.findViewById(R.id.btn_16);
            btn_17 = (Button) promptsView.findViewById(R.id.btn_17);
            btn_18 = (Button) promptsView.findViewById(R.id.btn_18);

            btn_19 = (Button) promptsView.findViewById(R.id.btn_19);
            btn_20 = (Button) promptsView.findViewById(R.id.btn_20);
            btn_21 = (Button) promptsView.findViewById(R.id.btn_21);
            btn_22 = (Button) promptsView.findViewById(R.id.btn_22);
            btn_23 = (Button) promptsView.findViewById(R.id.btn_23);
            btn_24 = (Button) promptsView.findViewById(R.id.btn_24);
            btn_25 = (Button) promptsView.findViewById(R.id.btn_25);

            btn_26 = (Button) promptsView.findViewById(R.id.btn_26);
            btn_27 = (Button) promptsView.findViewById(R.id.btn_27);
            btn28 = (Button) promptsView.findViewById(R.id.btn_28);
            btn29 = (Button) promptsView.findViewById(R.id.btn_29);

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


        } catch (Exception e) {

        }
    }

    /**
     * Sets extra-key labels from keyList by oldTag, for example an entry with oldTag "21" and
     * newKey "Input" makes btn_21 read Input; tags without a case, such as the fixed-key ones, are
     * ignored, and exceptions are swallowed.
     */
    private void bindExtraKeyData(ArrayList<RemoteKeyDetails> keyList) {
        try {
            for (int i = 0, len = keyList.size(); i < len; i++) {
                switch (keyList.get(i).getOldTag()) {
                    case "15":
                        btn_15.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "16":
                        btn_16.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "17":
                        btn_17.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "18":
                        btn_18.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "19":
                        btn_19.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "20":
                        btn_20.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "21":
                        btn_21.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "22":
                        btn_22.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "23":
                        btn_23.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "24":
                        btn_24.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "25":
                        btn_25.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "26":
                        btn_26.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "27":
                        btn_27.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "28":
                        btn28.setText("" + keyList.get(i).getNewKey());
                        break;
                    case "29":
                        btn29.setText("" + keyList.get(i).getNewKey());
                        break;
                }
            }
        }catch (Exception e)
        {

        }

    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Both value listeners are removed so Firebase callbacks stop reaching this finished
        // activity and its views.
        super.onDestroy();
        if (listener != null) {
            if (mqttValidationRef != null) {
                mqttValidationRef.removeEventListener(listener);
            }
        }

        if (remoteKeyListener != null) {
            if (remoteKeyRef != null)
                remoteKeyRef.removeEventListener(remoteKeyListener);

        }

        if (msgRef != null)
            msgRef = null;

        if (remoteUtil != null)
            remoteUtil = null;

        if (dialogUtil != null)
            dialogUtil = null;

        // A dialog still showing when the activity is destroyed is dismissed first so its window
        // is not leaked.
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
        pDialog = null;
    }

    @Override
    public void onClick(View view) {
        try {

            // The key tagged "13" does nothing on a remote flagged as new IR; it returns before
            // the vibration or spinner. A view without a tag throws here, and the exception is
            // only logged.
            if (view.getTag().equals("13")) {
                if (remoteDetails.isNewIR()) {

                    return;
                }
            }
            v.vibrate(500);

            if (pDialog != null && !pDialog.isShowing())
                pDialog.show();

            // Send command layout: "I012", IR id, "1", remote id, key tag, "00", "F"; with IR id
            // "A", remote id "B" and tag "05" this gives "I012A1B0500F".
            String message = "I012" + remoteDetails.getIRId() + "1" +
                    remoteDetails.getRemoteId() + view.getTag() +
                    "00" + "F";

            // This check runs after the spinner is shown, so when no user is signed in the spinner
            // stays up until another path dismisses it.
            if (FirebaseAuth.getInstance() == null || FirebaseAuth.getInstance().getCurrentUser() == null)
                return;

            sendMessage(message);
        } catch (Exception e) {
            Log.d(TAG, "--- Exception :  " + e.getMessage());
        }
    }

    /**
     * Tag of the most recently long-pressed key; the rename and record handlers in the key dialog
     * read it when their buttons are pressed.
     */
    private String contextSelectedKey = "";
    /**
     * Saved names for this remote, rebuilt by the remoteKey listener and read by the extra sheet
     * and the rename dialog.
     */
    private ArrayList<RemoteKeyDetails> keyList = new ArrayList<>();

    /**
     * Set on each long press; image keys get a record-only dialog because they have no text label
     * to rename.
     */
    private Boolean isInstanceOfImageView = false;


    @Override
    public boolean onLongClick(View v) {

        // The tag cast assumes tags are strings, the same values used in command strings and in
        // the oldTag field.
        contextSelectedKey = (String) v.getTag();
        isInstanceOfImageView = false;
        if (v instanceof ImageView) {
            isInstanceOfImageView = true;
        }

        // A context-menu listener is installed on each long press; its only job is to show the key
        // dialog.
        v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                getKeyEditDialog().show();
            }
        });

        // Returning false leaves the long press unconsumed, so Android goes on to show the view's
        // context menu, which calls the listener installed just above and opens the dialog.
        return false;
    }

    /**
     * Current listener on the mqttValidation reply node; the 30-second timeout compares against it
     * to tell whether it belongs to the latest record attempt.
     */
    private ValueEventListener listener = null;

    /**
     * Builds, but does not show, the dialog for the key in contextSelectedKey: text keys get the
     * rename field, save button and record button, while image keys get the record button and a
     * message text.
     */
    private Dialog getKeyEditDialog() {

        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alertDialogBuilderUserInput.setTitle("Rename key");
        View promptsView = inflater.inflate(R.layout.rename_key, null);

        final Button button = (Button) promptsView.findViewById(R.id.save_btn);
        final EditText editText = (EditText) promptsView.findViewById(R.id.nameEt);
        final Button record_key_btn = (Button) promptsView.findViewById(R.id.record_key_btn);
        final TextView remote_msg_tv = (TextView) promptsView.findViewById(R.id.remote_msg_tv);

        alertDialogBuilderUserInput.setView(promptsView);

        if (isInstanceOfImageView) {
            button.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            remote_msg_tv.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
            remote_msg_tv.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        }

        final AlertDialog dialog = alertDialogBuilderUserInput.create();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty name is refused with a field error before anything is written or the
                // spinner is shown.
                if (editText.getText().toString() == null || editText.getText().toString().equals("")) {
                    editText.setError("please enter key name ");
                    return;
                }

                Map<String, Object> stringObjectMap = new HashMap<>();

                if (pDialog != null && !pDialog.isShowing()) {
                    pDialog.show();
                }
                String intialKeyName = "";
                // The key's previous name is looked up in keyList by tag and saved as oldKey; it
                // stays empty when the key was never renamed.
                if (keyList.size() > 0) {
                    for (RemoteKeyDetails keyDetails : keyList) {
                        if (keyDetails.getOldTag().equals(contextSelectedKey)) {
                            intialKeyName = keyDetails.getNewKey();
                            break;
                        }
                    }
                }

                if (editText.getText().toString().equals("") && intialKeyName != null && !intialKeyName.equals("")) {
                    editText.setText("" + intialKeyName);
                }
                if (editText.getText().toString() != null && !editText.getText().toString().equals("")) {
                    editText.setText("" + editText.getText().toString());
                }

                // The stored fields match the getters the remoteKey listener reads back through
                // RemoteKeyDetails.
                stringObjectMap.put("remoteId", remoteDetails.getRemoteId());
                stringObjectMap.put("irId", remoteDetails.getIRId());
                stringObjectMap.put("newKey", editText.getText().toString() + "");
                stringObjectMap.put("oldKey", intialKeyName + "");
                stringObjectMap.put("oldTag", contextSelectedKey);
                // The child key joins IR id, remote id and tag, for example "AB05", so renaming
                // the same key again overwrites one node instead of adding another.
                DatabaseReference keyRef = GlobalApplication.firebaseRef.child("remoteKey")
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child(remoteDetails.getIRId() + "" + remoteDetails.getRemoteId() + contextSelectedKey);

                // Completion closes both the spinner and the dialog whatever the outcome; only a
                // failure shows a toast, and the new label arrives through the remoteKey listener.
                keyRef.setValue(stringObjectMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (!task.isSuccessful()) {
                            Toast.makeText(context, "key not change", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        record_key_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The same new-IR rule as onClick: key "13" cannot be recorded on a remote flagged
                // as new IR.
                if (contextSelectedKey != null && contextSelectedKey.equals("13")) {
                    if (remoteDetails.isNewIR()) {

                        return;
                    }
                }

                if (pDialog != null && !pDialog.isShowing())
                    pDialog.show();

                // Record command differs from the send command only in the flag after the IR id:
                // with IR id "A", remote id "B" and tag "05" it is "I012A0B0500F".
                String message = "I012" + remoteDetails.getIRId() + "0" +
                        remoteDetails.getRemoteId() + contextSelectedKey +
                        "00" + "F";

                recordMessage(message);
            }
        });

        return dialog;
    }

    /**
     * Waits for a reply to a record command on mqttValidation/<uid>/message; any earlier wait is
     * detached first, so only one record attempt is tracked at a time. Exceptions, such as no
     * signed-in user, are swallowed.
     */
    public void checkRecordStatus(final String msg) {
        try {

            if (mqttValidationRef != null && listener != null) {
                mqttValidationRef.removeEventListener(listener);
            }
            isRecorded = false;
            mqttValidationRef = GlobalApplication.firebaseRef.child("mqttValidation")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");
            listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot == null)
                        return;

                    // A missing node reads as an empty string, which never matches the prefix and
                    // so takes the timeout path.
                    String responce = dataSnapshot.exists() ? dataSnapshot.getValue(String.class) : "";
                    //check for startwith
                    String msgStartwith = msg.substring(0, msg.length() - 2);
                    // The reply must start with the sent message minus its last two characters;
                    // for "I012A0B0500F" the prefix is "I012A0B050", so a reply such as
                    // "I012A0B0501F" matches.
                    if (!responce.startsWith(msgStartwith)) {
                        // Each non-matching update, including the first snapshot, schedules a
                        // 30-second timeout; the timeout acts only if this listener is still the
                        // current one, so a newer record attempt is not cancelled by an older
                        // timer.
                        final ValueEventListener currentListener = this;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (listener != currentListener) {
                                    return;
                                }
                                if (pDialog != null) {
                                    if (pDialog.isShowing())
                                        pDialog.dismiss();
                                }

                                if (mqttValidationRef != null && listener != null) {
                                    mqttValidationRef.removeEventListener(listener);
                                }
                                // No toast appears if a matching reply arrived during the wait.
                                if (!isRecorded) {
                                    Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 30000);
                        return;
                    }

                    if (pDialog != null) {
                        if (pDialog.isShowing())
                            pDialog.dismiss();
                    }

                    // The listener is removed before the node is cleared, so the write of "" does
                    // not call it back.
                    if (mqttValidationRef != null && listener != null) {
                        mqttValidationRef.removeEventListener(listener);
                    }

                    isRecorded = true;
                    mqttValidationRef.setValue("");

                    if (responce != null) {
                        // A reply ending in "1F" means the device is ready and the user should
                        // press the physical key; any other ending is reported as not recorded,
                        // together with the reply.
                        if (responce.endsWith("1F")) {
                            Toast.makeText(context, "Press Key to record " + responce, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Key not recorded successfully : Response :  " + responce, Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                // A cancelled read ends the wait at once with the database error message, and no
                // timeout is scheduled.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    Toast.makeText(context, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The toolbar up arrow behaves like the back button; the method returns true for every item,
     * so no item is passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Nested callback type with one method that receives a Uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
