/*
 * Shows a remote-control screen for one remote and drives it by writing command strings into the
 * signed-in user's nodes in a Firebase Realtime Database. Custom key labels are read live from the
 * user's remoteKey node, kept only when they match the IR id and remote id passed to newInstance,
 * and painted onto the six main buttons and the fifteen bottom-sheet buttons. A tap builds a
 * command from those ids and the tapped view's tag and writes it to the mqtt message node. A long
 * press opens a dialog that either renames the key under remoteKey or sends a record command and
 * then watches the mqttValidation node for a matching reply, giving up after thirty seconds.
 * Database listeners are attached in onViewCreated, detached in onStop and re-attached in onStart,
 * and both listeners are detached in onDestroyView.
 */
package com.welmeno.deft.android.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click and long-click listener for every key view, so both handlers tell keys apart
 * only by the view's tag string, which is spliced directly into commands and database keys.
 */
public class RemotesFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Bundle key under which newInstance stores the remote and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";
    private OnFragmentInteractionListener mListener;
    /**
     * Remote whose IR id and remote id filter the labels and go into every command; later code
     * calls it without a null check, so the fragment expects to be built through newInstance.
     */
    private RemoteDetails mParam1;
    /**
     * Main keys; the label listener maps tags 00, 01 and 02 to the first three, then 14, 08 and 13
     * to the last three.
     */
    public Button btn_00, btn_01, btn_02, btn_03, btn_04, btn_05;

    /**
     * Extra keys inside the bottom sheet; they stay unset until the sheet is first opened and are
     * reassigned each time it opens, so they always point at the most recent sheet.
     */
    private Button btn_15, btn_16, btn_17, btn_18, btn_19, btn_20, btn_21, btn_22, btn_23, btn_24, btn_25, btn_26, btn_27, btn28, btn29;
    public Button moreBtn;
    private String TAG = RemotesFragment.class.getSimpleName();
    private ProgressDialog pDialog;
    public ImageView imgV_06, imgV_08, imgV_09, imgV_10, imgV_11, imgV_12,imgV_minus,imgV_plus;
    private TextView tv_07;
    public RelativeLayout rL_07;
    /**
     * Live listener on remoteKeyRef; both stay null if onViewCreated fails before registering,
     * which makes the lifecycle methods skip them.
     */
    private ValueEventListener remoteKeyListener = null;
    private DatabaseReference remoteKeyRef;
    /**
     * Set true once a matching record reply arrives, so a pending timeout for the same listener
     * shows no toast.
     */
    boolean isRecorded = false;
    /**
     * Tag of the most recently long-pressed view; the rename and record dialog reads it when its
     * buttons are tapped, not when it is built.
     */
    private String contextSelectedKey = "";
    /**
     * Replaced on every remoteKey change and holds only entries for this remote with a non-null
     * oldTag; it feeds the bottom-sheet labels and the oldKey value of a rename.
     */
    private ArrayList<RemoteKeyDetails> keyList = new ArrayList<>();
    private Context context;
    /**
     * Recorded at long press because getKeyEditDialog has no view of its own: image keys get a
     * message instead of a name field and save button.
     */
    private Boolean isInstanceOfImageView = false;
    /**
     * Listener on the mqttValidation message node; checkRecordStatus removes any earlier one
     * before adding a new one, and its timeout compares against this field to tell whether it is
     * still current.
     */
    ValueEventListener listener = null;
    /**
     * Obtained in onCreateView and used for the 500 ms buzz on each accepted tap.
     */
    private Vibrator v;

    public RemotesFragment() {
    }


    /**
     * Stores the remote as a Serializable argument so that onCreate can read it back when the
     * fragment is created.
     */
    public static RemotesFragment newInstance(RemoteDetails param1) {
        RemotesFragment fragment = new RemotesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mParam1 stays null.
            mParam1 = (RemoteDetails) getArguments().getSerializable(ARG_PARAM1);
        }
        // Cached so the toasts in asynchronous database callbacks can still use the activity.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // The views are looked up later in onViewCreated, which receives this inflated layout.
        return inflater.inflate(R.layout.remote_screen, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing before adding keeps a single registration; on the first start the listener
        // added in onViewCreated is already live, so a plain add would attach it twice.
        if (remoteKeyListener != null && remoteKeyRef != null) {
            remoteKeyRef.removeEventListener(remoteKeyListener);
            remoteKeyRef.addValueEventListener(remoteKeyListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops label updates while the fragment is not visible; onStart attaches the listener
        // again.
        if (remoteKeyListener != null && remoteKeyRef != null)
            remoteKeyRef.removeEventListener(remoteKeyListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (remoteKeyListener != null && remoteKeyRef != null)
            remoteKeyRef.removeEventListener(remoteKeyListener);
        // Rebuilds the mqttValidation path from the current user, so it expects a signed-in user
        // at this point.
        if (listener != null)
            GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message").removeEventListener(listener);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every lookup and registration below shares one try; if any step throws, for example when
        // no user is signed in, the error is logged and the later steps are skipped.
        try {
            btn_00 = (Button) view.findViewById(R.id.btn_00);
            btn_01 = (Button) view.findViewById(R.id.btn_01);
            btn_02 = (Button) view.findViewById(R.id.btn_02);
            btn_03 = (Button) view.findViewById(R.id.btn_03);
            btn_04 = (Button) view.findViewById(R.id.btn_04);
            btn_05 = (Button) view.findViewById(R.id.btn_05);
            imgV_06 = (ImageView) view.findViewById(R.id.imgV_06);
            imgV_08 = (ImageView) view.findViewById(R.id.imgV_08);
            imgV_09 = (ImageView) view.findViewById(R.id.imgV_09);
            imgV_10 = (ImageView) view.findViewById(R.id.imgV_10);
            imgV_11 = (ImageView) view.findViewById(R.id.imgV_11);
            imgV_12 = (ImageView) view.findViewById(R.id.imgV_12);
            imgV_minus = (ImageView) view.findViewById(R.id.minus);
            imgV_plus = (ImageView) view.findViewById(R.id.plus);
            tv_07 = (TextView) view.findViewById(R.id.tv_7);
            // Every main key view gets a long-press handler, which prepares the rename and record
            // dialog through the context menu.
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


            rL_07 = (RelativeLayout) view.findViewById(R.id.rL_07);
            moreBtn = (Button) view.findViewById(R.id.more_key);
            // Each tap inflates a fresh sheet, rebinds the extra-button fields to it and fills
            // their labels from the cached keyList, so labels that arrived while the sheet was
            // closed still appear.
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View bottomSheetLayout = inflater.inflate(R.layout.remote_extra_key, null);
                    getExtraKeys(bottomSheetLayout);
                    bindExtraKeyData(keyList);

                    // A plain Dialog styled as a sheet, stretched to full width and pinned to the
                    // bottom of the window.
                    final Dialog mBottomSheetDialog = new Dialog(getActivity(),
                            R.style.MaterialDialogSheet);
                    mBottomSheetDialog.setContentView(bottomSheetLayout);
                    mBottomSheetDialog.setCancelable(true);
                    mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                    mBottomSheetDialog.show();

                }
            });

            // Labels are stored per user under remoteKey/<uid>; the children are then filtered by
            // IR id and remote id in onDataChange.
            remoteKeyRef = GlobalApplication.firebaseRef.child("remoteKey").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            remoteKeyListener = remoteKeyRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Any label update also clears the progress dialog if one is showing.
                    if (pDialog != null && pDialog.isShowing())
                        pDialog.dismiss();
                    if (snapshot != null && snapshot.exists()) {
                        // The list is cleared and then replaced, so each snapshot rebuilds the
                        // labels from scratch rather than merging them into the old list.
                        keyList.clear();
                        boolean isFound = false;
                        keyList = new ArrayList<>();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            RemoteKeyDetails remoteKeyDetails = dataSnapshot.getValue(RemoteKeyDetails.class);
                            // Keeps only entries for this fragment's remote; both ids must match,
                            // and a null id on a stored entry would throw inside this callback.
                            if (remoteKeyDetails.getIrId().equals(mParam1.getIRId()) && remoteKeyDetails.getRemoteId().equals(mParam1.getRemoteId())) {
                                // Entries without an oldTag are skipped and never reach keyList,
                                // which lets bindExtraKeyData switch on the tag without a null
                                // check.
                                if (remoteKeyDetails.getOldTag() != null) {
                                    isFound = false;
                                    keyList.add(remoteKeyDetails);
                                    // Independent ifs rather than else-if, but because the tags
                                    // are distinct at most one button is relabelled per entry;
                                    // tags not listed here are handled only by bindExtraKeyData.
                                    if (remoteKeyDetails.getOldTag().equals("00")) {
                                        btn_00.setText(remoteKeyDetails.getNewKey() + "");
                                        isFound = true;
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("01")) {
                                        btn_01.setText(remoteKeyDetails.getNewKey() + "");
                                        isFound = true;
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("02")) {
                                        btn_02.setText(remoteKeyDetails.getNewKey() + "");
                                        isFound = true;
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("14")) {
                                        btn_03.setText(remoteKeyDetails.getNewKey() + "");
                                        isFound = true;
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("08")) {
                                        btn_04.setText(remoteKeyDetails.getNewKey() + "");
                                        isFound = true;
                                    }
                                    if (remoteKeyDetails.getOldTag().equals("13")) {
                                        btn_05.setText(remoteKeyDetails.getNewKey() + "");
                                        isFound = true;
                                    }
                                }

                            }

                        }
                        // Before the sheet is first opened the extra-button fields are unset, so
                        // this call throws on the first extra tag and its own catch ends it; the
                        // labels are applied when the sheet opens.
                        bindExtraKeyData(keyList);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            // Taps on every main key view go to onClick, which reads the view's tag.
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
            // Clears any progress dialog so that a failed setup does not leave it on screen.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            Log.d(TAG, "--- Exception : " + e.getMessage());
        }
    }

    /**
     * Binds the extra-button fields to a newly inflated sheet and routes their taps and long
     * presses to the same handlers as the main keys.
     */
    private void getExtraKeys(View view) {

        try {
            btn_15 = (Button) view.findViewById(R.id.btn_15);
            btn_16 = (Button) view.findViewById(R.id.btn_16);
            btn_17 = (Button) view.findViewById(R.id.btn_17);
            btn_18 = (Button) view.findViewById(R.id.btn_18);
            btn_19 = (Button) view.findViewById(R.id.btn_19);
            btn_20 = (Button) view.findViewById(R.id.btn_20);
            btn_21 = (Button) view.findViewById(R.id.btn_21);
            btn_22 = (Button) view.findViewById(R.id.btn_22);
            btn_23 = (Button) view.findViewById(R.id.btn_23);
            btn_24 = (Button) view.findViewById(R.id.btn_24);
            btn_25 = (Button) view.findViewById(R.id.btn_25);
            btn_26 = (Button) view.findViewById(R.id.btn_26);
            btn_27 = (Button) view.findViewById(R.id.btn_27);
            btn28 = (Button) view.findViewById(R.id.btn_28);
            btn29 = (Button) view.findViewById(R.id.btn_29);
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
     * Matches each entry's oldTag against 15 to 29 and sets that button's text to newKey; other
     * tags are ignored, and if two entries share a tag the later one wins.
     */
    private void bindExtraKeyData(ArrayList<RemoteKeyDetails> keyList) {
        try {
            for (int i = 0; i < keyList.size(); i++) {
                switch (keyList.get(i).getOldTag()) {
                    case "15":
                        btn_15.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "16":
                        btn_16.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "17":
                        btn_17.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "18":
                        btn_18.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "19":
                        btn_19.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "20":
                        btn_20.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "21":
                        btn_21.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "22":
                        btn_22.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "23":
                        btn_23.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "24":
                        btn_24.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "25":
                        btn_25.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "26":
                        btn_26.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "27":
                        btn_27.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "28":
                        btn28.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "29":
                        btn29.setText(keyList.get(i).getNewKey() + "");
                        break;
                }

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Passes the uri to the host only when a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * Writes a command to mqtt/<uid>/applianceData/message and closes any progress dialog after
     * 700 ms, whether or not the write has finished.
     */
    private void sendMessage(String message) {
        // A Handler made here uses the current thread's looper, which is the UI thread when this
        // is called from onClick.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            }
        }, 700);
        // On failure the exception text is shown as a toast; on success nothing further happens.
        GlobalApplication.firebaseRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").child("message").setValue(message).
                addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@androidx.annotation.NonNull Task<Void> task) {
                        if (task != null && task.isSuccessful()) {

                        } else {
                            Toast.makeText(getActivity(), task.getException() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // A second write of "aa" to the same node follows straight away, without waiting for the
        // command write to complete.
        GlobalApplication.firebaseRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").child("message").setValue("aa");
    }

    @Override
    public void onClick(View v) {

        try {
            // Tag 13 on a remote flagged as a new IR is ignored entirely, with no vibration and no
            // command; the record button in the dialog skips the same case.
            if (v.getTag().equals("13") && mParam1.isNewIR()) {
            } else {
                // Vibrates for 500 ms before sending the command.
                this.v.vibrate(500);
                if (pDialog != null && !pDialog.isShowing())
                    pDialog.show();
                // Plain concatenation: with IR id A1, remote id R2 and tag 05 this gives
                // I012A11R20500F; the record path builds the same string with 0 in place of the 1.
                String command = "I012" + mParam1.getIRId() + "1" + mParam1.getRemoteId() + "" + v.getTag() + "00F";
                // Only signed-in users send a command, since the target node is keyed by the
                // user's uid.
                if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
                    sendMessage(command);
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "--- Exception :  " + ex.getMessage());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The tag must be a String here, because the cast sits outside any try.
        contextSelectedKey = (String) v.getTag();

        isInstanceOfImageView = false;
        if (v instanceof ImageView) {
            isInstanceOfImageView = true;
        }


        // Returning false below leaves the long press unconsumed, so the view then opens its
        // context menu, which this listener turns into the rename and record dialog.
        v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                getKeyEditDialog().show();
            }
        });

        return false;
    }

    /**
     * Builds a new dialog for contextSelectedKey each time; save writes a label and record starts
     * a capture, and each shows the progress dialog while its write is pending.
     */
    private Dialog getKeyEditDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setTitle("Rename key");
        View renameKeyView = inflater.inflate(R.layout.rename_key, null);
        Button saveBtn = (Button) renameKeyView.findViewById(R.id.save_btn);
        EditText nameEt = (EditText) renameKeyView.findViewById(R.id.nameEt);
        Button recordBtn = (Button) renameKeyView.findViewById(R.id.record_key_btn);
        TextView tv_msg = (TextView) renameKeyView.findViewById(R.id.remote_msg_tv);

        builder.setView(renameKeyView);
        // Image keys cannot be renamed, so their dialog offers only the record button and a
        // message.
        if (isInstanceOfImageView) {
            saveBtn.setVisibility(View.GONE);
            nameEt.setVisibility(View.GONE);
            tv_msg.setVisibility(View.VISIBLE);
        } else {
            saveBtn.setVisibility(View.VISIBLE);
            tv_msg.setVisibility(View.GONE);
            nameEt.setVisibility(View.VISIBLE);
        }
        final AlertDialog dialog = builder.create();

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name is rejected with a field error and nothing is written.
                if (nameEt.getText().toString() == null || nameEt.getText().toString().equals("")) {
                    nameEt.setError("please enter key name ");
                } else {
                    Map<String, String> data = new HashMap<>();
                    if (pDialog != null && !pDialog.isShowing())
                        pDialog.show();
                    String key = "";
                    // oldKey is taken from the last keyList entry whose oldTag equals the selected
                    // tag, or stays empty when the key was never renamed.
                    if(keyList.size()>0){
                        for (RemoteKeyDetails keyDetails : keyList) {
                            if(keyDetails.getOldTag().equals(contextSelectedKey)){
                                key = keyDetails.getNewKey();
                            }
                        }
                    }
                    data.put("remoteId", mParam1.getRemoteId());
                    data.put("irId", mParam1.getIRId());
                    data.put("newKey", nameEt.getText().toString() + "");
                    data.put("oldKey", key + "");
                    data.put("oldTag", contextSelectedKey);
                    // The child key joins IR id, remote id and tag, for example A1 + R2 + 05 gives
                    // A1R205, so renaming the same key again overwrites its earlier entry.
                    DatabaseReference keyRef = GlobalApplication.firebaseRef.child("remoteKey").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(mParam1.getIRId() + mParam1.getRemoteId() + contextSelectedKey);
                    keyRef.setValue(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();

                            // The rename dialog closes when the write completes, whether it
                            // succeeded or failed.
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();

                            // Only a failed write shows a toast; a successful one is reflected
                            // when the remoteKey listener delivers the new label.
                            if (!task.isSuccessful())
                                Toast.makeText(context, "key not change", Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors onClick: tag 13 on a new-IR remote sends nothing; every other tag sends
                // a record command.
                if (contextSelectedKey == null || !contextSelectedKey.equals("13") || !mParam1.isNewIR()) {
                    if (pDialog != null && !pDialog.isShowing())
                        pDialog.show();
                    // Same layout as the tap command but with 0 after the IR id, for example
                    // I012A10R20500F.
                    String msg = "I012" + mParam1.getIRId() + "0" + mParam1.getRemoteId() + contextSelectedKey + "00F";

                    GlobalApplication.firebaseRef.child("mqtt").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").
                            child("message").setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            if (task != null && task.isSuccessful()) {
                                // Watching for a reply starts only after the command write
                                // succeeds; a failed write shows its error message instead.
                                checkRecordStatus(msg);
                            } else if (task.getException() != null) {
                                Toast.makeText(context, task.getException().getMessage() + "", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

        return dialog;
    }

    /**
     * Watches mqttValidation/<uid>/message for a reply to msg; a reply that matches removes the
     * listener, clears the node and reports the result, and one that does not starts a
     * thirty-second timeout.
     */
    public void checkRecordStatus(String msg) {
        try {
            DatabaseReference dbRef = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");
            // Dropping the previous watcher keeps only one active, and it also makes that
            // watcher's pending timeout return early.
            if (listener != null) {
                dbRef.removeEventListener(listener);
            }
            isRecorded = false;
            listener = dbRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null) {
                        // A missing node counts as an empty reply, which never matches and so
                        // starts the timeout.
                        String response = snapshot.exists() ? snapshot.getValue(String.class) : "";
                        int len = msg.length();
                        // Compares everything except the last two characters: for msg
                        // I012A10R20500F (14 characters) the prefix is I012A10R2050, so the reply
                        // I012A10R20501F matches.
                        if (response.startsWith(msg.substring(0, len - 2))) {
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();
                            if (dbRef != null && listener != null) {
                                dbRef.removeEventListener(listener);
                            }
                            isRecorded = true;
                            // The node is emptied so that a later record attempt does not read
                            // this reply again.
                            dbRef.setValue("");

                            // A matching reply ending in 1F reports success and prompts the user
                            // to press the key; any other ending reports failure along with the
                            // raw reply.
                            if (response.endsWith("1F")) {
                                Toast.makeText(context, "Press Key to record " + response, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Key not recorded successfully : Response :  " + response, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Every non-matching change posts its own timer; each one captures
                            // this listener so it can tell whether a newer watcher has replaced
                            // it.
                            final ValueEventListener currentListener = this;
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A newer checkRecordStatus call has replaced this listener,
                                    // so this timeout leaves the newer watch alone.
                                    if (listener != currentListener)
                                        return;
                                    if (pDialog != null && pDialog.isShowing())
                                        pDialog.dismiss();
                                    if (dbRef != null && listener != null) {
                                        dbRef.removeEventListener(listener);
                                    }
                                    // Reports no response only if no matching reply has set
                                    // isRecorded since this watch began.
                                    if (isRecorded) {

                                    } else {
                                        Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, 30000);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        } catch (Exception e) {

        }
    }


    /**
     * Callback the host can use to receive a uri from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
