/*
 * Drives an on-screen air-conditioner remote for the RemoteDetails passed in through the fragment
 * arguments. onClick turns each tap into a command string, "I012" + IR id + "1" + remote id + key
 * code + "00F", and sendMessage writes it to mqtt/<uid>/applianceData/message; temperature taps
 * also store the new temperature in the remote's brand field. A long press opens a dialog that
 * either renames the key under remoteKey/<uid> or sends a record command, with "0" in place of the
 * "1", and then has checkRecordStatus watch mqttValidation/<uid>/message for a matching reply. A
 * value listener on remoteKey/<uid> keeps button labels in step with renamed keys, and the
 * lifecycle methods detach and reattach it. The temp field holds the current temperature and is
 * shared by tap handling and the record dialog.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Gravity;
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
import com.welmeno.deft.android.model.RemoteKeyDetails;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks and long clicks for every remote button itself, so one onClick and one
 * onLongClick tell buttons apart by view id and tag.
 */
public class AcRemoteFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Bundle key under which newInstance stores the serialized RemoteDetails and onCreate reads it
     * back.
     */
    private static final String ARG_PARAM1 = "param1";

    private String TAG = AcRemoteFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;
    private Vibrator v;
    private ProgressDialog pDialog;
    private SimpleArcDialog sDialog;

    private Context context;
    /**
     * Current temperature in whole degrees. Zero means it has not yet been loaded from the
     * remote's stored brand value, which onClick does on the first tap.
     */
    private int temp = 0;
    private DatabaseReference remoteRef;

    public ImageView plus_IV;
    private DatabaseReference remoteKeyRef;
    private ValueEventListener remoteKeyListener = null;
    /**
     * Set by onStop after it detaches remoteKeyListener, so that onStart reattaches only a
     * listener that was really removed and never adds a second copy on the first start.
     */
    private boolean remoteKeyStopped = false;
    private Button moreBtn;
    public Button btn_00, btn_01, btn_02, btn_03, btn_04, btn_05, btn_06, btn_07;
    private Button btn_15, btn_16, btn_17, btn_18, btn_19, btn_20, btn_21, btn_22, btn_23, btn_24, btn_25, btn_26, btn_27, btn28, btn29;

    /**
     * True when the last long-pressed view was an ImageView (the plus or minus control);
     * getKeyEditDialog then hides renaming and shows only recording.
     */
    private Boolean isInstanceOfImageView = false;
    /**
     * Set by checkRecordStatus once a matching reply arrives, so that its 30 second timeout knows
     * not to report "No response".
     */
    boolean isRecorded = false;
    public ImageView minus_IV;
    public TextView temp_TV;
    private TextView tempText;
    /**
     * The remote this screen controls. Its IR id and remote id go into every command and key path,
     * and its brand holds the last temperature sent.
     */
    private RemoteDetails remoteDetails;
    /**
     * Tag of the view last long-pressed. getKeyEditDialog uses it as the key code to record and as
     * part of the node path when renaming.
     */
    private String contextSelectedKey = "";
    /**
     * Renamed-key records for this remote, rebuilt on each remoteKey change and used to label
     * buttons and to look up a key's previous name.
     */
    private ArrayList<RemoteKeyDetails> keyList = new ArrayList<>();
    /**
     * Listener on the mqttValidation reply node, held so it can be swapped out by
     * checkRecordStatus and removed in onDestroyView.
     */
    ValueEventListener listener = null;

    /**
     * Factory that puts the remote into the arguments bundle, so the fragment framework can
     * recreate the fragment with the same remote.
     */
    public static AcRemoteFragment newInstance(RemoteDetails remoteDetails) {
        AcRemoteFragment fragment = new AcRemoteFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, remoteDetails);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds and sends one command per tap. The key code comes from the view: plus, minus and the
     * temperature label map a temperature to a code, and other buttons use their tag. Every
     * exception is caught and logged, so a bad tap sends nothing and does not crash.
     */
    @Override
    public void onClick(View v) {
        // Gives a 500 ms vibration as feedback on each tap, before any command is built.
        this.v.vibrate(500);
        // The progress dialog shown here is dismissed later by sendMessage or by the brand write's
        // completion.
        if (this.pDialog != null && !this.pDialog.isShowing()) {
            this.pDialog.show();
        }

        try {
            try {
                // Lazily seeds temp from the stored brand string. For example a brand of "24"
                // gives 24; a non-numeric brand throws and the catch below sets 18.
                if (this.temp == 0) {
                    this.temp = Integer.parseInt(this.remoteDetails.getBrand());
                }

                // Forces odd values onto the even steps the mapping uses: odd values below 18
                // become 18, odd values above 30 become 30, and any other odd value drops by one,
                // so 25 becomes 24. Even values outside 18 to 30 pass unchanged and are clamped
                // further down.
                if (this.temp % 2 != 0) {
                    if (this.temp < 18) {
                        this.temp = 18;
                    } else if (this.temp > 30) {
                        this.temp = 30;
                    } else {
                        this.temp--;
                    }
                }
            } catch (Exception ex) {
                this.temp = 18;
            }


            String readyMSG = "";
            // Only remotes typed "AC" are handled; for any other type readyMSG stays empty and
            // nothing is sent.
            if (this.remoteDetails.getRemoteType().equals("AC")) {
                String brand = null;
                // Read once here because the 28–29 and 30 ranges pick a code one higher when the
                // remote uses the newer IR table.
                boolean isNewIR = this.remoteDetails.isNewIR();

                // In every branch readyMSG is set only when brand is non-null, so the later
                // brand.equals call cannot see null once the readyMSG check has passed.
                switch (v.getId()) {
                    case R.id.minus:
                        // Steps down by 2 but never below 18, then maps the result to a code two
                        // degrees at a time. For example 24 becomes 22 and code "10"; at 18 temp
                        // stays 18 and code "08".
                        if (this.temp != 0) {
                            if (this.temp > 18) {
                                this.temp -= 2;
                            }
                            if (this.temp == 18 || this.temp == 19) {
                                brand = "08";
                                if (this.temp == 19) {
                                    this.temp = 18;
                                }
                            } else if (this.temp == 20 || this.temp == 21) {
                                brand = "09";
                                if (this.temp == 21) {
                                    this.temp = 20;
                                }
                            } else if (this.temp == 22 || this.temp == 23) {
                                brand = "10";
                                if (this.temp == 23) {
                                    this.temp = 22;
                                }
                            } else if (this.temp == 24 || this.temp == 25) {
                                brand = "11";
                                if (this.temp == 25) {
                                    this.temp = 24;
                                }
                            } else if (this.temp == 26 || this.temp == 27) {
                                brand = "12";
                                if (this.temp == 27) {
                                    this.temp = 26;
                                }
                            } else if (this.temp == 28 || this.temp == 29) {
                                brand = "13";
                                if (isNewIR) {
                                    brand = "14";
                                }
                                if (this.temp == 29) {
                                    this.temp = 28;
                                }
                            } else if (this.temp == 30) {
                                brand = "14";
                                if (isNewIR) {
                                    brand = "15";
                                }
                            } else {
                                // Reached only for values outside 18 to 30. An even value below 18
                                // such as 16 is first clamped to 18 and sent as "08"; an even
                                // value above 30 is sent as "14" and keeps its value.
                                brand = "14";
                                if (this.temp < 18) {
                                    this.temp = 18;
                                    brand = "08";
                                }
                            }
                        }
                        // The label only changes when a code was chosen, so a temp of zero leaves
                        // both the label and the message unchanged.
                        if (!(brand == null || brand.equals(""))) {
                            this.tempText.setText(this.temp + " ℃");
                            readyMSG = "I012" + this.remoteDetails.getIRId() + "1" + this.remoteDetails.getRemoteId() + brand + "00F";
                            break;
                        }
                        break;
                    // Mirror of the minus branch: steps up by 2, stopping at 30. For example 26
                    // becomes 28 and code "13", or "14" on the newer IR table; at 30 it stays 30
                    // and sends "14" or "15".
                    case R.id.plus:
                        if (this.temp != 0) {
                            if (this.temp < 30) {
                                this.temp += 2;
                            }
                            if (this.temp == 18 || this.temp == 19) {
                                brand = "08";
                                if (this.temp == 19) {
                                    this.temp = 18;
                                }
                            } else if (this.temp == 20 || this.temp == 21) {
                                brand = "09";
                                if (this.temp == 21) {
                                    this.temp = 20;
                                }
                            } else if (this.temp == 22 || this.temp == 23) {
                                brand = "10";
                                if (this.temp == 23) {
                                    this.temp = 22;
                                }
                            } else if (this.temp == 24 || this.temp == 25) {
                                brand = "11";
                                if (this.temp == 25) {
                                    this.temp = 24;
                                }
                            } else if (this.temp == 26 || this.temp == 27) {
                                brand = "12";
                                if (this.temp == 27) {
                                    this.temp = 26;
                                }
                            } else if (this.temp == 28 || this.temp == 29) {
                                brand = "13";
                                if (isNewIR) {
                                    brand = "14";
                                }
                                if (this.temp == 29) {
                                    this.temp = 28;
                                }
                            } else if (this.temp == 30) {
                                brand = "14";
                                if (isNewIR) {
                                    brand = "15";
                                }
                            } else {
                                // Below 18 the code is "08" and temp keeps its value, while above
                                // 30 it is clamped to 30 with the same code as the 30 branch. An
                                // odd value cannot reach here because the seeding step already
                                // evened it.
                                brand = "08";
                                if (this.temp > 30) {
                                    this.temp = 30;
                                    brand = isNewIR ? "15" : "14";
                                }
                            }
                        }
                        if (!(brand == null || brand.equals(""))) {
                            this.tempText.setText(this.temp + " ℃");
                            readyMSG = "I012" + this.remoteDetails.getIRId() + "1" + this.remoteDetails.getRemoteId() + brand + "00F";
                            break;
                        }
                        break;
                    // Tapping the temperature label resends the temperature it shows without
                    // changing it, using the first two characters of its text; for example "24 ℃"
                    // gives 24 and code "11".
                    case R.id.temp_tv:
                        if (this.temp_TV.getText().toString().length() > 0) {
                            try {
                                // A label shorter than two characters makes substring throw, and
                                // text that is not digits makes parseInt throw; both end in the
                                // "wrong temp" toast and no message.
                                this.temp = Integer.parseInt(this.temp_TV.getText().toString().substring(0, 2));
                                if (this.temp == 0) {
                                    brand = "";
                                } else if (this.temp == 18 || this.temp == 19) {
                                    brand = "08";
                                } else if (this.temp == 20 || this.temp == 21) {
                                    brand = "09";
                                } else if (this.temp == 22 || this.temp == 23) {
                                    brand = "10";
                                } else if (this.temp == 24 || this.temp == 25) {
                                    brand = "11";
                                } else if (this.temp == 26 || this.temp == 27) {
                                    brand = "12";
                                } else if (this.temp == 28 || this.temp == 29) {
                                    brand = "13";
                                    if (this.remoteDetails.isNewIR()) {
                                        brand = "14";
                                    }
                                } else if (this.temp == 30) {
                                    brand = "14";
                                    if (this.remoteDetails.isNewIR()) {
                                        brand = "15";
                                    }
                                } else {
                                    // Any other non-zero value, for example 17 or 31, is sent with
                                    // the same code as 30.
                                    brand = "14";
                                    if (this.remoteDetails.isNewIR()) {
                                        brand = "15";
                                    }
                                }
                                // Zero leaves brand empty, so readyMSG stays empty and nothing is
                                // sent.
                                if (!brand.equals("")) {
                                    readyMSG = "I012" + this.remoteDetails.getIRId() + "1" + this.remoteDetails.getRemoteId() + brand + "00F";
                                    break;
                                }
                            } catch (Exception e) {
                                Toast.makeText(this.context, "wrong temp", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        break;
                    default:
                        // every other key sends its own tag as the key code
                        brand = "";
                        readyMSG = "I012" + this.remoteDetails.getIRId() + "1" + this.remoteDetails.getRemoteId() + v.getTag() + "00F";
                        break;
                }
                // Sending needs a signed-in user and a built message; without them the tap only
                // vibrates and shows the progress dialog.
                if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null && !readyMSG.equals("")) {
                    sendMessage(readyMSG);
                    // Only temperature taps persist their value. Other keys set brand to "", so
                    // the remote's brand field keeps the last temperature, which later seeds temp
                    // on a fresh fragment.
                    if (!brand.equals("") && this.temp != 0) {
                        // Writes the temperature as a string to remote/<uid>/<ids>/brand. The
                        // write's completion dismisses the progress dialog, as sendMessage's own
                        // timer also does.
                        GlobalApplication.firebaseRef.child("remote").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child(this.remoteDetails.getIds()).child("brand").setValue(this.temp + "").addOnCompleteListener(new OnCompleteListener<Void>() {
                            public void onComplete(@NonNull Task<Void> task) {
                                if (AcRemoteFragment.this.pDialog != null && AcRemoteFragment.this.pDialog.isShowing()) {
                                    AcRemoteFragment.this.pDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception ex2) {
            Log.d(this.TAG, "----    exception :  " + ex2.getMessage());
        }
    }

    /**
     * Reattaches the key listener dropped in onStop. On the first start the flag is still false,
     * because onViewCreated has already attached the listener.
     */
    public void onStart() {
        super.onStart();
        if (this.remoteKeyStopped && this.remoteKeyListener != null && this.remoteKeyRef != null) {
            this.remoteKeyRef.addValueEventListener(this.remoteKeyListener);
            this.remoteKeyStopped = false;
        }
    }

    /**
     * Stops label updates while the fragment is not visible and records that onStart must reattach
     * the listener.
     */
    public void onStop() {
        super.onStop();
        if (!(this.remoteKeyListener == null || this.remoteKeyRef == null)) {
            this.remoteKeyRef.removeEventListener(this.remoteKeyListener);
            this.remoteKeyStopped = true;
        }
    }

    /**
     * Publishes one command string for the signed-in user. The caller must already have checked
     * that a current user exists, since getUid is called on it directly.
     */
    private void sendMessage(String message) {
        // Posts to the calling thread's looper, so when called from onClick the progress dialog
        // closes after 700 ms even if the write has not completed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (AcRemoteFragment.this.pDialog != null && AcRemoteFragment.this.pDialog.isShowing()) {
                    AcRemoteFragment.this.pDialog.dismiss();
                }
            }
        }, 700);
        // On failure the completion shows the task's exception as a toast; on success it dismisses
        // the progress dialog if the 700 ms timer has not already done so.
        GlobalApplication.firebaseRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").child("message").setValue(message).addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(@NonNull Task<Void> task) {
                if (task == null || !task.isSuccessful()) {
                    Toast.makeText(AcRemoteFragment.this.getActivity(), task.getException() + "", Toast.LENGTH_SHORT).show();
                } else if (AcRemoteFragment.this.pDialog != null && AcRemoteFragment.this.pDialog.isShowing()) {
                    AcRemoteFragment.this.pDialog.dismiss();
                }
            }
        });
        // Issued right after the command, to the same path, so the value left at
        // applianceData/message once both writes apply is "aa".
        GlobalApplication.firebaseRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("applianceData").child("message").setValue("aa");
    }

    /**
     * Reads the remote from the arguments set by newInstance; without arguments remoteDetails
     * stays null and the later setup calls that use it throw.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            remoteDetails = (RemoteDetails) getArguments().getSerializable(ARG_PARAM1);
        }
        this.context = getActivity();
    }

    /**
     * Prepares the arc loader used while recording a key and gets the vibrator that onClick uses,
     * then inflates the remote layout.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.sDialog = new SimpleArcDialog(this.context);
        ArcConfiguration configuration = new ArcConfiguration(this.context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        this.sDialog.setConfiguration(configuration);
        this.sDialog.setCanceledOnTouchOutside(true);
        this.sDialog.setCancelable(true);
        // Assumes the fragment is attached, since getActivity is used directly here.
        this.v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (!(FirebaseAuth.getInstance().getCurrentUser() == null || this.remoteRef == null)) {
        }
        return inflater.inflate(R.layout.ac_remote, container, false);
    }

    /**
     * Detaches both database listeners so no callback touches the destroyed views. The key
     * listener is attached again in onViewCreated when a new view is built.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (!(this.remoteKeyListener == null || this.remoteKeyRef == null)) {
            this.remoteKeyRef.removeEventListener(this.remoteKeyListener);
        }
        // Reset so that a later onStart does not add the listener a second time while the view is
        // gone.
        this.remoteKeyStopped = false;
        // Removal needs the current user's uid to rebuild the reply path. The field is then
        // cleared, so checkRecordStatus starts without an old listener.
        if (this.listener != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
            GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message").removeEventListener(this.listener);
            this.listener = null;
        }
        if (this.keyList != null) {
            this.keyList.clear();
        }
    }

    /**
     * Binds the eight main key buttons, the plus and minus controls and the temperature label, and
     * attaches the remoteKey listener that relabels them. All of it is in one try, so any
     * exception, such as no signed-in user when the path is built, skips every binding after it
     * and is only logged.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            this.temp_TV = (TextView) view.findViewById(R.id.temp_tv);
            this.plus_IV = (ImageView) view.findViewById(R.id.plus);
            this.minus_IV = (ImageView) view.findViewById(R.id.minus);
            this.moreBtn = (Button) view.findViewById(R.id.more_key);

            this.btn_00 = (Button) view.findViewById(R.id.btn_00);
            this.btn_01 = (Button) view.findViewById(R.id.btn_01);
            this.btn_02 = (Button) view.findViewById(R.id.btn_02);
            this.btn_03 = (Button) view.findViewById(R.id.btn_03);
            this.btn_04 = (Button) view.findViewById(R.id.btn_04);
            this.btn_05 = (Button) view.findViewById(R.id.btn_05);
            this.btn_06 = (Button) view.findViewById(R.id.btn_06);
            this.btn_07 = (Button) view.findViewById(R.id.btn_07);
            // Each tap inflates a new extra-key sheet. getExtraKeys points the btn_15…btn29 fields
            // at that sheet's buttons, and bindExtraKeyData labels them from the current keyList
            // before the bottom sheet is shown.
            this.moreBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    View moreView = ((LayoutInflater) AcRemoteFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.remote_extra_key, null);
                    AcRemoteFragment.this.getExtraKeys(moreView);
                    AcRemoteFragment.this.bindExtraKeyData(AcRemoteFragment.this.keyList);
                    Dialog dialog = new Dialog(AcRemoteFragment.this.getActivity(), R.style.MaterialDialogSheet);
                    dialog.setContentView(moreView);
                    dialog.setCancelable(true);
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    dialog.show();
                }
            });
            // Watches the user's whole remoteKey node. Entries for other remotes are filtered out
            // in the callback by IR id and remote id.
            this.remoteKeyRef = GlobalApplication.firebaseRef.child("remoteKey").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            // addValueEventListener returns the listener it was given, so remoteKeyListener holds
            // the same object that onStop and onDestroyView later remove.
            this.remoteKeyListener = this.remoteKeyRef.addValueEventListener(new ValueEventListener() {
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (AcRemoteFragment.this.pDialog != null && AcRemoteFragment.this.pDialog.isShowing()) {
                        AcRemoteFragment.this.pDialog.dismiss();
                    }
                    // Each change rebuilds keyList from scratch. An absent node leaves both the
                    // list and the button labels as they were.
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        AcRemoteFragment.this.keyList.clear();
                        AcRemoteFragment.this.keyList = new ArrayList<>();
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            if (!(data == null || !data.exists())) {
                                RemoteKeyDetails remoteKeyDetails = data.getValue(RemoteKeyDetails.class);
                                // Keeps only entries for this remote that carry an old tag, which
                                // is why bindExtraKeyData can switch on getOldTag without a null
                                // check.
                                if (!(remoteKeyDetails == null || !remoteKeyDetails.getIrId().equals(AcRemoteFragment.this.remoteDetails.getIRId()) || !remoteKeyDetails.getRemoteId().equals(AcRemoteFragment.this.remoteDetails.getRemoteId()) || remoteKeyDetails.getOldTag() == null)) {
                                    boolean isSkip = true;
                                    AcRemoteFragment.this.keyList.add(remoteKeyDetails);


                                    // Tags "00" to "07" rename the main buttons directly. Other
                                    // tags are left for bindExtraKeyData, which covers "15" to
                                    // "29" on the extra sheet.
                                    if (remoteKeyDetails.getOldTag().equals("00")) {
                                        AcRemoteFragment.this.btn_00.setText(remoteKeyDetails.getNewKey() + "");
                                        isSkip = false;
                                    } else if (remoteKeyDetails.getOldTag().equals("01")) {
                                        AcRemoteFragment.this.btn_01.setText(remoteKeyDetails.getNewKey() + "");
                                        isSkip = false;
                                    } else if (remoteKeyDetails.getOldTag().equals("02")) {
                                        AcRemoteFragment.this.btn_02.setText(remoteKeyDetails.getNewKey() + "");
                                        isSkip = false;
                                    } else if (remoteKeyDetails.getOldTag().equals("03")) {
                                        AcRemoteFragment.this.btn_03.setText(remoteKeyDetails.getNewKey() + "");
                                        isSkip = false;
                                    } else if (remoteKeyDetails.getOldTag().equals("04")) {
                                        AcRemoteFragment.this.btn_04.setText(remoteKeyDetails.getNewKey() + "");
                                        isSkip = false;
                                    } else if (remoteKeyDetails.getOldTag().equals("05")) {
                                        AcRemoteFragment.this.btn_05.setText(remoteKeyDetails.getNewKey() + "");
                                        isSkip = false;
                                    } else if (remoteKeyDetails.getOldTag().equals("06")) {
                                        AcRemoteFragment.this.btn_06.setText(remoteKeyDetails.getNewKey() + "");
                                        isSkip = false;
                                    } else if (remoteKeyDetails.getOldTag().equals("07")) {
                                        AcRemoteFragment.this.btn_07.setText(remoteKeyDetails.getNewKey() + "");
                                        isSkip = false;
                                    }
                                    // The entry was already added above, so this contains check
                                    // keeps it from being listed twice.
                                    if (isSkip && !AcRemoteFragment.this.keyList.contains(remoteKeyDetails)) {
                                        AcRemoteFragment.this.keyList.add(remoteKeyDetails);
                                    }

                                }
                            }
                            // Runs once per child, so the extra buttons are relabelled as the list
                            // grows. The more button repeats the call after inflating the sheet,
                            // which labels a newly opened sheet.
                            AcRemoteFragment.this.bindExtraKeyData(AcRemoteFragment.this.keyList);
                        }
                    }
                }

                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
            // Taps and long presses on all these views go to this fragment's onClick and
            // onLongClick.
            this.plus_IV.setOnClickListener(this);
            this.minus_IV.setOnClickListener(this);
            this.btn_00.setOnClickListener(this);
            this.btn_01.setOnClickListener(this);
            this.btn_02.setOnClickListener(this);
            this.btn_03.setOnClickListener(this);
            this.btn_04.setOnClickListener(this);
            this.btn_05.setOnClickListener(this);
            this.btn_06.setOnClickListener(this);
            this.btn_07.setOnClickListener(this);
            // tempText and temp_TV refer to the same label; onClick writes the new temperature
            // through tempText and reads it back through temp_TV.
            this.tempText = this.temp_TV;
            this.tempText.setOnClickListener(this);

            this.plus_IV.setOnLongClickListener(this);
            this.minus_IV.setOnLongClickListener(this);
            this.btn_00.setOnLongClickListener(this);
            this.btn_01.setOnLongClickListener(this);
            this.btn_02.setOnLongClickListener(this);
            this.btn_03.setOnLongClickListener(this);
            this.btn_04.setOnLongClickListener(this);
            this.btn_05.setOnLongClickListener(this);
            this.btn_06.setOnLongClickListener(this);
            this.btn_07.setOnLongClickListener(this);


            // Shows the stored temperature until the first tap rewrites the label as "<temp> ℃".
            this.temp_TV.setText(this.remoteDetails.getBrand() + "oC");
        } catch (Exception ex) {
            Log.d(this.TAG, "--- Exception :  " + ex.getMessage());
        }
    }

    /**
     * Forwards a URI to the host if it registered as a listener; does nothing when mListener is
     * null.
     */
    public void onButtonPressed(Uri uri) {
        if (this.mListener != null) {
            this.mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Rebinds the fifteen extra-key fields to the sheet just inflated and routes their clicks and
     * long presses through this fragment. An exception leaves the fields bound so far in place and
     * is ignored.
     */
    private void getExtraKeys(View moreView) {
        try {
            this.btn_15 = (Button) moreView.findViewById(R.id.btn_15);
            this.btn_16 = (Button) moreView.findViewById(R.id.btn_16);
            this.btn_17 = (Button) moreView.findViewById(R.id.btn_17);
            this.btn_18 = (Button) moreView.findViewById(R.id.btn_18);
            this.btn_19 = (Button) moreView.findViewById(R.id.btn_19);
            this.btn_20 = (Button) moreView.findViewById(R.id.btn_20);
            this.btn_21 = (Button) moreView.findViewById(R.id.btn_21);
            this.btn_22 = (Button) moreView.findViewById(R.id.btn_22);
            this.btn_23 = (Button) moreView.findViewById(R.id.btn_23);
            this.btn_24 = (Button) moreView.findViewById(R.id.btn_24);
            this.btn_25 = (Button) moreView.findViewById(R.id.btn_25);
            this.btn_26 = (Button) moreView.findViewById(R.id.btn_26);
            this.btn_27 = (Button) moreView.findViewById(R.id.btn_27);
            this.btn28 = (Button) moreView.findViewById(R.id.btn_28);
            this.btn29 = (Button) moreView.findViewById(R.id.btn_29);
            this.btn_15.setOnClickListener(this);
            this.btn_16.setOnClickListener(this);
            this.btn_17.setOnClickListener(this);
            this.btn_18.setOnClickListener(this);
            this.btn_19.setOnClickListener(this);
            this.btn_20.setOnClickListener(this);
            this.btn_21.setOnClickListener(this);
            this.btn_22.setOnClickListener(this);
            this.btn_23.setOnClickListener(this);
            this.btn_24.setOnClickListener(this);
            this.btn_25.setOnClickListener(this);
            this.btn_26.setOnClickListener(this);
            this.btn_27.setOnClickListener(this);
            this.btn28.setOnClickListener(this);
            this.btn29.setOnClickListener(this);
            this.btn_15.setOnLongClickListener(this);
            this.btn_16.setOnLongClickListener(this);
            this.btn_17.setOnLongClickListener(this);
            this.btn_18.setOnLongClickListener(this);
            this.btn_19.setOnLongClickListener(this);
            this.btn_20.setOnLongClickListener(this);
            this.btn_21.setOnLongClickListener(this);
            this.btn_22.setOnLongClickListener(this);
            this.btn_23.setOnLongClickListener(this);
            this.btn_24.setOnLongClickListener(this);
            this.btn_25.setOnLongClickListener(this);
            this.btn_26.setOnLongClickListener(this);
            this.btn_27.setOnLongClickListener(this);
            this.btn28.setOnLongClickListener(this);
            this.btn29.setOnLongClickListener(this);
        } catch (Exception ex) {
        }
    }

    /**
     * Applies each stored name to the extra button with the matching tag. Tags outside "15" to
     * "29" fall through the switch, and the first exception stops the loop silently.
     */
    private void bindExtraKeyData(ArrayList<RemoteKeyDetails> keyList) {
        try {
            int totalRecords = keyList.size();
            for (int i = 0; i < totalRecords; i++) {
                // Duplicate tags are applied in list order, so the last one for a tag sets the
                // label.
                switch (keyList.get(i).getOldTag()) {
                    case "15":
                        this.btn_15.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "16":
                        this.btn_16.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "17":
                        this.btn_17.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "18":
                        this.btn_18.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "19":
                        this.btn_19.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "20":
                        this.btn_20.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "21":
                        this.btn_21.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "22":
                        this.btn_22.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "23":
                        this.btn_23.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "24":
                        this.btn_24.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "25":
                        this.btn_25.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "26":
                        this.btn_26.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "27":
                        this.btn_27.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "28":
                        this.btn28.setText(keyList.get(i).getNewKey() + "");
                        break;
                    case "29":
                        this.btn29.setText(keyList.get(i).getNewKey() + "");
                        break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Remembers which key was pressed and whether it is an image control, then installs a
     * context-menu listener that opens the key dialog instead of building a menu.
     */
    public boolean onLongClick(View v) {
        // The tag is cast to String, so it is the key code later used in record commands and
        // rename paths.
        this.contextSelectedKey = (String) v.getTag();
        this.isInstanceOfImageView = false;
        if (v instanceof ImageView) {
            this.isInstanceOfImageView = true;
        }
        v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                AcRemoteFragment.this.getKeyEditDialog().show();
            }
        });
        // Returning false lets the view carry on with its default long-press handling, which shows
        // the context menu and so calls the listener set above.
        return false;
    }

    /**
     * Menu titles are compared as text: "Rename" opens the key dialog and "Record" is only logged.
     * The menu then goes on to the superclass handler.
     */
    public boolean onContextItemSelected(MenuItem item) {
        try {
            if (item.getTitle().equals("Rename")) {
                Log.d(this.TAG, item.getTitle() + "");
                getKeyEditDialog().show();
            } else if (item.getTitle().equals("Record")) {
                Log.d(this.TAG, item.getTitle() + "");
            }
        } catch (Exception e) {
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds a new dialog on each call with two actions. Record sends a record command for
     * contextSelectedKey and hands the reply to checkRecordStatus; Save writes a new name for that
     * key under remoteKey.
     */
    private Dialog getKeyEditDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
        dialogBuilder.setTitle("Rename key");
        View view = inflater.inflate(R.layout.rename_key, null);
        Button save_btn = (Button) view.findViewById(R.id.save_btn);
        EditText nameEt = (EditText) view.findViewById(R.id.nameEt);
        Button record_key_btn = (Button) view.findViewById(R.id.record_key_btn);
        TextView remote_msg_tv = (TextView) view.findViewById(R.id.remote_msg_tv);

        dialogBuilder.setView(view);
        // The plus and minus image controls cannot be renamed, so their dialog shows a message and
        // the record button only.
        if (this.isInstanceOfImageView) {
            save_btn.setVisibility(View.GONE);
            nameEt.setVisibility(View.GONE);
            remote_msg_tv.setVisibility(View.VISIBLE);
        } else {
            save_btn.setVisibility(View.VISIBLE);
            remote_msg_tv.setVisibility(View.GONE);
            nameEt.setVisibility(View.VISIBLE);
        }
        final AlertDialog dialog = dialogBuilder.create();
        // Builds the record command like a key press but with "0" after the IR id, and shows the
        // arc loader until checkRecordStatus gets a reply or its 30 second timeout ends.
        record_key_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AcRemoteFragment.this.sDialog != null && !AcRemoteFragment.this.sDialog.isShowing()) {
                    AcRemoteFragment.this.sDialog.show();
                }
                String msg = "";
                // A tagged key records its own tag. Only an untagged view takes the path below,
                // which derives a code from the shown temperature.
                if (AcRemoteFragment.this.contextSelectedKey != null) {
                    msg = "I012" + AcRemoteFragment.this.remoteDetails.getIRId() + "0" + AcRemoteFragment.this.remoteDetails.getRemoteId() + AcRemoteFragment.this.contextSelectedKey + "00F";
                } else {
                    // Text longer than three characters, such as "24 ℃", gives its first two
                    // characters; shorter text is parsed whole, so "24" gives 24.
                    if (AcRemoteFragment.this.temp_TV.getText().toString() != null) {
                        if (AcRemoteFragment.this.temp_TV.getText().toString().length() > 3) {
                            String tempDigits = AcRemoteFragment.this.temp_TV.getText().toString().substring(0, 2);
                            AcRemoteFragment.this.temp = Integer.parseInt(tempDigits);
                        } else {
                            AcRemoteFragment.this.temp = Integer.parseInt(AcRemoteFragment.this.temp_TV.getText().toString());
                        }
                    }
                    // Same temperature-to-code table as onClick. The code is stored in
                    // contextSelectedKey, so a later Save in this dialog renames that temperature
                    // code.
                    if (AcRemoteFragment.this.temp == 18 || AcRemoteFragment.this.temp == 19) {
                        AcRemoteFragment.this.contextSelectedKey = "08";
                    } else if (AcRemoteFragment.this.temp == 20 || AcRemoteFragment.this.temp == 21) {
                        AcRemoteFragment.this.contextSelectedKey = "09";
                    } else if (AcRemoteFragment.this.temp == 22 || AcRemoteFragment.this.temp == 23) {
                        AcRemoteFragment.this.contextSelectedKey = "10";
                    } else if (AcRemoteFragment.this.temp == 24 || AcRemoteFragment.this.temp == 25) {
                        AcRemoteFragment.this.contextSelectedKey = "11";
                    } else if (AcRemoteFragment.this.temp == 26 || AcRemoteFragment.this.temp == 27) {
                        AcRemoteFragment.this.contextSelectedKey = "12";
                    } else if (AcRemoteFragment.this.temp == 28 || AcRemoteFragment.this.temp == 29) {
                        AcRemoteFragment.this.contextSelectedKey = "13";
                        if (AcRemoteFragment.this.remoteDetails.isNewIR()) {
                            AcRemoteFragment.this.contextSelectedKey = "14";
                        }
                    } else if (AcRemoteFragment.this.temp == 30) {
                        AcRemoteFragment.this.contextSelectedKey = "14";
                        if (AcRemoteFragment.this.remoteDetails.isNewIR()) {
                            AcRemoteFragment.this.contextSelectedKey = "15";
                        }
                    }
                    msg = "I012" + AcRemoteFragment.this.remoteDetails.getIRId() + "0" + AcRemoteFragment.this.remoteDetails.getRemoteId() + AcRemoteFragment.this.contextSelectedKey + "00F";
                }
                // Copied into a final local because msg is reassigned above, and the anonymous
                // listener below may only capture effectively final variables.
                final String msg2 = msg;
                // Replies are watched only after this write succeeds. On failure a toast shows the
                // exception message when there is one, and the loader stays open.
                GlobalApplication.firebaseRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child("applianceData").child("message").setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task == null || !task.isSuccessful()) {
                            if (task.getException() != null) {
                                Toast.makeText(AcRemoteFragment.this.context, task.getException().getMessage() + "", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            return;
                        }
                        AcRemoteFragment.this.checkRecordStatus(msg2);
                    }
                });
            }
        });
        // Validates the name, then overwrites the key's node with a fresh record. The remoteKey
        // listener in onViewCreated picks up that write and relabels the button.
        save_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An empty name shows an inline error and writes nothing.
                if (nameEt.getText().toString() == null || nameEt.getText().toString().equals("")) {
                    nameEt.setError("please enter key name ");
                    return;
                }
                String oldKey = "";
                Map<String, Object> taskMap = new HashMap<>();
                if (AcRemoteFragment.this.pDialog != null && !AcRemoteFragment.this.pDialog.isShowing()) {
                    AcRemoteFragment.this.pDialog.show();
                }
                // Finds the key's current name so it can be saved as oldKey. With no earlier
                // rename it stays "", and with several matches the last one wins.
                for (RemoteKeyDetails keyDetails : AcRemoteFragment.this.keyList) {
                    if (keyDetails.getOldTag().equals(AcRemoteFragment.this.contextSelectedKey)) {
                        oldKey = keyDetails.getNewKey();
                    }
                }
                taskMap.put("remoteId", AcRemoteFragment.this.remoteDetails.getRemoteId());
                taskMap.put("irId", AcRemoteFragment.this.remoteDetails.getIRId());
                taskMap.put("newKey", nameEt.getText().toString() + "");
                taskMap.put("oldKey", oldKey + "");
                taskMap.put("oldTag", AcRemoteFragment.this.contextSelectedKey);
                // The node name joins IR id, remote id and tag, so each key of a remote has one
                // node and a second rename overwrites the first. For example IR id "5", remote id
                // "7" and tag "03" give node "5703".
                DatabaseReference keyRef = GlobalApplication.firebaseRef.child("remoteKey").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(AcRemoteFragment.this.remoteDetails.getIRId() + AcRemoteFragment.this.remoteDetails.getRemoteId() + AcRemoteFragment.this.contextSelectedKey);
                keyRef.setValue(taskMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    public void onComplete(@NonNull Task<Void> task) {
                        if (AcRemoteFragment.this.pDialog != null && AcRemoteFragment.this.pDialog.isShowing()) {
                            AcRemoteFragment.this.pDialog.dismiss();
                        }
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (!task.isSuccessful()) {
                            Toast.makeText(AcRemoteFragment.this.context, "key not change", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Waits for the device's reply to a record command on mqttValidation/<uid>/message. A reply
     * matches when it begins with the sent command minus its last two characters. For example
     * "I0125070800F" is compared on "I012507080", so a reply "I0125070801F" matches and, ending in
     * "1F", shows the "Press Key to record" toast.
     */
    public void checkRecordStatus(final String msg) {
        try {
            final DatabaseReference mqttValidation = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");
            // Drops the listener left from a previous record attempt so that only one attempt is
            // watched at a time.
            if (this.listener != null) {
                mqttValidation.removeEventListener(this.listener);
            }
            // Cleared before the new listener is added, because the listener may fire straight
            // away with the node's current value.
            this.isRecorded = false;
            this.listener = mqttValidation.addValueEventListener(new ValueEventListener() {
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        String dataStatus = dataSnapshot.getValue(String.class);
                        // Anything not matching, including an empty or stale value, falls through
                        // to the timeout below rather than ending the wait.
                        if (dataStatus != null && dataStatus.startsWith(msg.substring(0, msg.length() - 2))) {
                            if (AcRemoteFragment.this.sDialog != null && AcRemoteFragment.this.sDialog.isShowing()) {
                                AcRemoteFragment.this.sDialog.dismiss();
                            }
                            // The listener is removed before the node is cleared, so the empty
                            // value written next is not delivered to it.
                            if (!(mqttValidation == null || AcRemoteFragment.this.listener == null)) {
                                mqttValidation.removeEventListener(AcRemoteFragment.this.listener);
                            }
                            AcRemoteFragment.this.isRecorded = true;
                            // Clears the reply so a later attempt does not match this old answer.
                            mqttValidation.setValue("");
                            // Both outcomes end the wait. A reply ending in "1F" prompts the user
                            // to press the key; any other matching reply is reported as a failure,
                            // with the raw response in the toast.
                            if (dataStatus.endsWith("1F")) {
                                Toast.makeText(AcRemoteFragment.this.context, "Press Key to record " + dataStatus, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Toast.makeText(AcRemoteFragment.this.context, "Key not recorded successfully : Response :  " + dataStatus, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Each non-matching value schedules its own 30 second timeout, which is
                        // tied to this listener instance.
                        final ValueEventListener currentListener = this;
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                // A newer checkRecordStatus call has replaced the listener, so
                                // this stale timeout does nothing and cannot close the newer
                                // attempt's loader.
                                if (AcRemoteFragment.this.listener != currentListener) {
                                    return;
                                }
                                if (AcRemoteFragment.this.sDialog != null && AcRemoteFragment.this.sDialog.isShowing()) {
                                    AcRemoteFragment.this.sDialog.dismiss();
                                }
                                if (!(mqttValidation == null || AcRemoteFragment.this.listener == null)) {
                                    mqttValidation.removeEventListener(AcRemoteFragment.this.listener);
                                }
                                // After a match isRecorded is true, so a timeout still pending
                                // from an earlier value only tidies up and shows no toast.
                                if (!AcRemoteFragment.this.isRecorded) {
                                    Toast.makeText(AcRemoteFragment.this.context, " No response : ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 30000);
                    }
                }

                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Callback a host can implement to receive a URI from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
