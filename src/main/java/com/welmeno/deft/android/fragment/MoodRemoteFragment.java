/*
 * Turns a screen of fifteen remote-control keys into messages written to the user's Firebase
 * "mqtt/<uid>/applianceData/message" node. A tap sends a key-press message built from the
 * RemoteDetails argument and the button's tag. A long press opens a dialog whose record button
 * sends a record-mode message. checkRecordStatus then listens on "mqttValidation/<uid>/message"
 * for a matching reply or gives up after 30 seconds. The progress dialog, the selected key tag,
 * the listener and its reference are shared between these callbacks. Any live listener is removed
 * when the fragment is destroyed.
 */
package com.welmeno.deft.android.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class MoodRemoteFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    private Button btn_00;
    private Button btn_01;
    private Button btn_02;
    private Button btn_03;
    private Button btn_04;
    private Button btn_05;
    private Button btn_06;
    private Button btn_07;
    private Button btn_08;
    private Button btn_09;
    private Button btn_10;
    private Button btn_11;
    private Button btn_12;
    private Button btn_13;
    private Button btn_14;

    /**
     * This dialog cannot be cancelled by the user, so it closes only through the dismiss calls in
     * sendMessage, the record flow, checkRecordStatus and the error handlers.
     */
    private ProgressDialog pDialog;
    private RemoteDetails mParam1;

    private String TAG = MoodRemoteFragment.class.getSimpleName();

    private Boolean isInstanceOfImageView = false;
    /**
     * Set on each long press to the pressed button's tag. The record button in getKeyEditDialog
     * reads it later to decide which key to record.
     */
    private String contextSelectedKey = "";
    private Context context;
    /**
     * isRecorded is set once a matching reply arrives, and suppresses the "No response" toast when
     * a pending timeout runs.
     */
    boolean isRecorded = false;
    /**
     * listener and recordRef together track the single active validation listener.
     * checkRecordStatus swaps them, and onDestroy clears them.
     */
    ValueEventListener listener = null;
    private DatabaseReference recordRef = null;


    public MoodRemoteFragment() {
        // Required empty public constructor
    }

    private static final String ARG_PARAM1 = "param1";


    /**
     * The RemoteDetails is stored as a Serializable argument, so it survives fragment recreation.
     * onCreate reads it back into mParam1.
     */
    public static MoodRemoteFragment newInstance(RemoteDetails param1) {
        MoodRemoteFragment fragment = new MoodRemoteFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = (RemoteDetails) getArguments().getSerializable(ARG_PARAM1);
        }
        // The activity is kept as context for the Toasts shown from asynchronous Firebase
        // callbacks.
        context = getActivity();
    }

    /**
     * A delayed task closes the progress dialog after 700 ms if it is showing, whether or not the
     * write below has finished.
     */
    private void sendMessage(String message) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        }, 700);
        // The current user's uid selects the node, so this throws if no user is signed in. Callers
        // catch and log that exception. A failed write shows the task's exception as a Toast.
        GlobalApplication.firebaseRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").child("message")
                .setValue(message).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task != null && task.isSuccessful()) {
                } else {
                    Toast.makeText(getActivity(), task.getException() + "", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This second write of "aa" to the same node is issued right after the message write,
        // without waiting for it to complete.
        GlobalApplication.firebaseRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").child("message").setValue("aa");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog is built here and shown only by the record button. The vibrator service is
        // fetched here too, for tap feedback in onClick.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(" please wait ");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setProgress(5);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.mood_remote, container, false);
    }

    private Vibrator v;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If any button id is missing from the layout, the exception skips the rest of the wiring.
        // Buttons not yet reached get no listeners, and the error is only logged.
        try {
            FirebaseAuth.getInstance().getCurrentUser();

            btn_00 = view.findViewById(R.id.button1);
            btn_01 = view.findViewById(R.id.button2);
            btn_02 = view.findViewById(R.id.button3);
            btn_03 = view.findViewById(R.id.button4);
            btn_04 = view.findViewById(R.id.button5);
            btn_05 = view.findViewById(R.id.button7);
            btn_06 = view.findViewById(R.id.button8);
            btn_07 = view.findViewById(R.id.button9);
            btn_08 = view.findViewById(R.id.button11);
            btn_09 = view.findViewById(R.id.button22);
            btn_10 = view.findViewById(R.id.button33);
            btn_11 = view.findViewById(R.id.button44);
            btn_12 = view.findViewById(R.id.button55);
            btn_13 = view.findViewById(R.id.button77);
            btn_14 = view.findViewById(R.id.button88);
            btn_00.setOnClickListener(this);
            btn_01.setOnClickListener(this);
            btn_02.setOnClickListener(this);
            btn_03.setOnClickListener(this);
            btn_04.setOnClickListener(this);
            btn_05.setOnClickListener(this);
            btn_06.setOnClickListener(this);
            btn_07.setOnClickListener(this);
            btn_08.setOnClickListener(this);
            btn_09.setOnClickListener(this);
            btn_10.setOnClickListener(this);
            btn_11.setOnClickListener(this);
            btn_12.setOnClickListener(this);
            btn_13.setOnClickListener(this);
            btn_14.setOnClickListener(this);

            btn_00.setOnLongClickListener(this);
            btn_01.setOnLongClickListener(this);
            btn_02.setOnLongClickListener(this);
            btn_03.setOnLongClickListener(this);
            btn_04.setOnLongClickListener(this);
            btn_05.setOnLongClickListener(this);
            btn_06.setOnLongClickListener(this);
            btn_07.setOnLongClickListener(this);
            btn_08.setOnLongClickListener(this);
            btn_09.setOnLongClickListener(this);
            btn_10.setOnLongClickListener(this);
            btn_11.setOnLongClickListener(this);
            btn_12.setOnLongClickListener(this);
            btn_13.setOnLongClickListener(this);
            btn_14.setOnLongClickListener(this);
        } catch (Exception e) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Log.d(TAG, "--- Exception  :  " + e.getMessage());
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onClick(View v) {
        String msg;

        try {
            // The key tagged "13" is refused on new-style IR units. A null tag or a missing
            // RemoteDetails throws here and is only logged.
            if (v.getTag().equals("13") && mParam1.isNewIR()) {
                Toast.makeText(context, "Not working in new IR", Toast.LENGTH_SHORT).show();
            } else {
                this.v.vibrate(500);
                // The message joins the prefix, IR id, digit "1", remote id, key tag and "00F".
                // For example, with IR id "A", remote id "B" and tag "05", this gives
                // "I012A1B0500F".
                msg = "I012" + mParam1.getIRId() + "1" + mParam1.getRemoteId() + v.getTag() + "00F";
                sendMessage(msg);

            }

        } catch (Exception e) {
            Log.d(TAG, "--- Exception  :  " + e.getMessage());
        }
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This removes the listener if a validation check is still waiting when the fragment goes
        // away, so no callback reaches a dead fragment.
        if (recordRef != null && listener != null) {
            recordRef.removeEventListener(listener);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public boolean onLongClick(final View btn) {
        // The tag is cast to String, so every key button must carry a String tag.
        contextSelectedKey = (String) btn.getTag();
        isInstanceOfImageView = false;
        if (btn instanceof ImageView)
            isInstanceOfImageView = true;

        // Returning false below leaves the long click unhandled, so the view then opens its
        // context menu. That triggers this listener, which shows the key dialog instead of filling
        // the menu.
        btn.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                Dialog mDialog = getKeyEditDialog();
                mDialog.show();

            }
        });
        return false;
    }

    /**
     * The rename_key layout is reused with its save button and name field hidden. Only the message
     * text and the record button stay in use, so the dialog serves as a record prompt.
     */
    private Dialog getKeyEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setTitle("Rename key");
        final View layout = inflater.inflate(R.layout.rename_key, null);
        final Button saveBtn = layout.findViewById(R.id.save_btn);
        final EditText nameEt = layout.findViewById(R.id.nameEt);
        final Button recordKeyBtn = layout.findViewById(R.id.record_key_btn);
        final TextView name_tv = layout.findViewById(R.id.remote_msg_tv);

        builder.setView(layout);
        saveBtn.setVisibility(View.GONE);
        nameEt.setVisibility(View.GONE);
        name_tv.setVisibility(View.VISIBLE);
        final AlertDialog mDialog = builder.create();

        recordKeyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spinner is shown before the check because the refusal branch below closes it
                // again right away.
                if (pDialog != null && !pDialog.isShowing()) {
                    pDialog.show();
                }

                if (contextSelectedKey.equals("13") && mParam1.isNewIR()) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Toast.makeText(context, "this is not record in New IR", Toast.LENGTH_SHORT).show();
                } else {
                    // This has the same layout as the tap message but with digit "0" after the IR
                    // id. For example, "A", "B" and tag "05" give "I012A0B0500F".
                    final String msg = "I012" + mParam1.getIRId() + "0" + mParam1.getRemoteId() + contextSelectedKey + "00F";

                    GlobalApplication.firebaseRef.child("mqtt").child("" + (FirebaseAuth.getInstance().getCurrentUser()).getUid()).child("applianceData").child("message")
                            .setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task != null && task.isSuccessful()) {
                                // Validation starts only after Firebase confirms the write. A
                                // failed write closes the spinner and reports the task's exception
                                // message, if there is one.
                                checkRecordStatus(msg);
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
                }
            }
        });
        return mDialog;
    }


    /**
     * Watches the validation node until a value arrives whose start matches msg without its last
     * two characters. On success or timeout the listener is removed.
     */
    public void checkRecordStatus(final String msg) {
        try {
            final DatabaseReference reference = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");

            isRecorded = false;
            // Any earlier check's listener is removed before the fields are replaced, so only one
            // check stays active. The earlier check's pending timeouts then return early.
            if (recordRef != null && listener != null) {
                recordRef.removeEventListener(listener);
            }
            recordRef = reference;
            listener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null) {
                        // A value listener first fires with whatever the node already holds, so a
                        // stale reply also reaches this branch. A missing node is treated as an
                        // empty string.
                        String msgReceived = snapshot.exists() ? snapshot.getValue(String.class) : "";
                        // the response repeats the sent message except its last two characters
                        if (msgReceived.startsWith(msg.substring(0, msg.length() - 2))) {
                            // For the sent "I012A0B0500F", the prefix is "I012A0B050", so a reply
                            // of "I012A0B0501F" matches. Because that reply ends in "1F", it
                            // produces the "Press Key to record" Toast.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (reference != null && listener != null) {
                                reference.removeEventListener(listener);
                            }
                            isRecorded = true;
                            // Clearing the node stops this reply from matching again on a later
                            // check.
                            reference.setValue("");
                            if (msgReceived.endsWith("1F")) {
                                Toast.makeText(context, "Press Key to record " + msgReceived, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Key not recorded successfully : " + "Response :  " + msgReceived, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Each non-matching value starts its own 30-second timeout, so several
                            // timeouts can be pending for one check.
                            final ValueEventListener currentListener = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A timeout acts only if this listener is still the current
                                    // one. A newer checkRecordStatus call makes older timeouts do
                                    // nothing.
                                    if (listener != currentListener) {
                                        return;
                                    }
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                    if (reference != null && listener != null) {
                                        reference.removeEventListener(listener);
                                    }
                                    // After a successful match, isRecorded is true, so a later
                                    // timeout closes the spinner and detaches the listener without
                                    // the "No response" Toast.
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
                    // A cancelled read closes the spinner and reports the error, but leaves
                    // listener and recordRef in place until the next check or onDestroy.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });
        } catch (Exception e) {

        }
    }
}
