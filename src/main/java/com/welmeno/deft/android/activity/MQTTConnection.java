/*
 * Lets a signed-in user bind their account to a master device and then send it Wi-Fi credentials,
 * all by writing to and watching the Firebase Realtime Database. Connect writes the master id plus
 * the user's uid into mqtt/<uid>/applianceData/message, then watches mqttMaster/<uid>/online; when
 * that turns true it seeds mqttRouterDetails/<uid> and sets isUidAssigned/<uid> true. Send clears
 * three command flags, writes three framed messages one second apart, then watches
 * mqttRouterDetails/<uid> until all flags are true or a two-second timer gives up. One static
 * handler and progress dialog serve both flows, so onDestroy clears them with the listeners.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.HashMap;
import java.util.Map;

public class MQTTConnection extends AppCompatActivity {

    /**
     * Which message the send runnable writes next: 0 writes W, 1 writes X, 2 writes Y, and 3 stops
     * and hands over to checkResponse. It is reset to 0 at that point so a later send starts over.
     */
    int sendStep = 0;

    private Runnable runnable = null;
    private String TAG = MQTTConnection.class.getSimpleName();
    /**
     * Static so the static routerRunnable can dismiss it. The same non-cancellable dialog covers
     * the initial lookup, the connect wait and the send wait.
     */
    private static SimpleArcDialog dialog;
    /**
     * Carries every delayed task in this activity: the send ticks, the five-second connect
     * timeout, routerRunnable and runable. A removeCallbacksAndMessages(null) on it therefore
     * cancels all of them at once.
     */
    private static Handler dialogHandler = new Handler();
    private TextInputLayout harwareidTIL;
    private Button sendBtn, connectBtn;
    private TextInputLayout ssidTIL;
    private TextInputLayout passTIL;

    /**
     * Set by checkResponse and read by routerRunnable and onDestroy to detach the listener. The
     * send button builds its own local reference with the same name.
     */
    private static DatabaseReference routerDataRef;
    private static ValueEventListener routerDataListener;
    /**
     * Read from the isUserSetting extra. True shows the Wi-Fi card and hides the master-id card;
     * false or absent does the opposite.
     */
    private boolean isUserOperate = false;
    private CardView ssidCV, hCv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mqttconnection);
        // Kept in the static context field so routerRunnable, which has no activity reference, can
        // still show its toast.
        context = this;
        if (getIntent() != null) {
            isUserOperate = getIntent().getBooleanExtra("isUserSetting", false);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.title_tv);
        title.setText("Master Configuration ");
        this.setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Get arrow at this place
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        dialog = new SimpleArcDialog(MQTTConnection.this);
        ArcConfiguration configuration = new ArcConfiguration(MQTTConnection.this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Stays up until the isUidAssigned lookup below answers, and it cannot be cancelled.
        dialog.show();

        sendBtn = findViewById(R.id.send);
        connectBtn = findViewById(R.id.connect);

        harwareidTIL = findViewById(R.id.hardware_id);
        harwareidTIL.setHint("Master ID");

        ssidTIL = findViewById(R.id.ssidwrapper);
        ssidTIL.setHint("SSID");

        passTIL = findViewById(R.id.passWrapper);
        passTIL.setHint("Password");

        ssidCV = findViewById(R.id.ssid_cardView);
        hCv = findViewById(R.id.hardware_card);

        if (isUserOperate) {
            ssidCV.setVisibility(View.VISIBLE);
        } else {
            ssidCV.setVisibility(View.GONE);
        }

        if (isUserOperate) {
            hCv.setVisibility(View.GONE);
        } else {
            hCv.setVisibility(View.VISIBLE);
        }

        // One-shot read of isUidAssigned/<uid>. True hides the master-id card because the account
        // is already bound, whatever the mode chose. A missing node is created as false, so later
        // reads find a value. A stored false leaves the cards as set above.
        GlobalApplication.firebaseRef
                .child("isUidAssigned")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (dataSnapshot.exists()) {
                            if (dataSnapshot.getValue(Boolean.class)) {
                                hCv.setVisibility(View.GONE);
                                if (!isUserOperate)
                                    Toast.makeText(MQTTConnection.this, "Uid already assigned", Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            GlobalApplication.firebaseRef
                                    .child("isUidAssigned")
                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .setValue(false);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });

        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                String macAddress = harwareidTIL.getEditText().getText().toString();
                // Only an empty id is rejected; the text is not trimmed, so an id of spaces
                // passes.
                if (macAddress == null || macAddress.equals("")) {
                    harwareidTIL.setError("Master id not valid");
                    return;
                }
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                // The button and field stay disabled until listenToConection's timeout or a false
                // online value enables them again.
                connectBtn.setEnabled(false);

                harwareidTIL.setEnabled(false);
                harwareidTIL.setErrorEnabled(false);
                mqttConnect(macAddress);
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // The three flags are cleared before any message goes out, so a true left over
                    // from an earlier send cannot count as success in checkResponse.
                    DatabaseReference routerDataRef = GlobalApplication.firebaseRef
                            .child("mqttRouterDetails")
                            .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                    routerDataRef.child("wCommand").setValue(false);
                    routerDataRef.child("xCommand").setValue(false);
                    routerDataRef.child("yCommand").setValue(false);

                    String ssid = ssidTIL.getEditText().getText().toString().trim();
                    String password = passTIL.getEditText().getText().toString().trim();

                    // The value is trimmed first, so a whitespace-only SSID is rejected here too.
                    if (ssid == null || ssid.equals("")) {
                        ssidTIL.setError("Invalid SSID ");
                        passTIL.setEnabled(true);
                        return;
                    }

                    if (password == null || password.equals("")) {
                        passTIL.setError("Invalid password ");
                        ssidTIL.setEnabled(true);
                        return;
                    }

                    sendBtn.setEnabled(false);
                    ssidTIL.setEnabled(false);
                    passTIL.setEnabled(false);

                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }

                    // The fields are enabled again at once; only sendBtn stays disabled until the
                    // last tick.
                    ssidTIL.setErrorEnabled(false);
                    passTIL.setErrorEnabled(false);
                    passTIL.setEnabled(true);
                    ssidTIL.setEnabled(true);
                    // Each message is a one-letter prefix, the fixed text 012, a payload and the
                    // fixed suffix 0F1. For example, an SSID of home gives W012home0F1. X carries
                    // the password and Y a fixed colon-separated address string.
                    final String messageW = "W012" + ssid + "0F1";
                    final String messageX = "X012" + password + "0F1";
                    final String messageY = "Y012192.168.0.1:192.168.0.112:2000:0F1";

                    // Sends the SSID, password and address messages one per second, then waits for the reply
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The first run comes 1 s after the click. Ticks at 1 s, 2 s and 3 s
                            // write W, X and Y. The tick at 4 s writes only aa and then stops.
                            if (sendStep == 0) {
                                GlobalApplication.firebaseRef
                                        .child("mqtt")
                                        .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .child("applianceData")
                                        .child("message")
                                        .setValue(messageW);
                            }
                            if (sendStep == 1) {
                                GlobalApplication.firebaseRef
                                        .child("mqtt")
                                        .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .child("applianceData")
                                        .child("message")
                                        .setValue(messageX);
                            }
                            if (sendStep == 2) {
                                GlobalApplication.firebaseRef
                                        .child("mqtt")
                                        .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .child("applianceData")
                                        .child("message")
                                        .setValue(messageY);
                            }
                            // Written on every tick right after that tick's message, so each
                            // message is replaced by aa at once and the node holds aa between
                            // ticks.
                            GlobalApplication.firebaseRef
                                    .child("mqtt")
                                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .child("applianceData")
                                    .child("message")
                                    .setValue("aa");

                            // Fourth tick: stops rescheduling, resets the counter, enables send
                            // again and starts listening for the device's acknowledgement.
                            if (sendStep == 3 && runnable != null) {
                                dialogHandler.removeCallbacks(runnable);
                                sendStep = 0;
                                sendBtn.setEnabled(true);
                                checkResponse();
                                return;
                            }
                            sendStep++;
                            // Reposts itself one second later until the step count reaches 3.
                            dialogHandler.postDelayed(this, 1000);
                        }
                    };
                    dialogHandler.postDelayed(runnable, 1000);
                }
            }
        });
    }

    /**
     * Timeout for checkResponse. It dismisses the dialog and detaches the router listener only
     * while the dialog is still showing, so a run after success, which has already dismissed it,
     * does nothing. It shows Not Done while isDone is false.
     */
    private static Runnable routerRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                routerDataRef.removeEventListener(routerDataListener);
                if (!isDone) {
                    Toast.makeText(context, "Not Done", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private static boolean isDone = false;

    private static Context context;

    /**
     * Listens to mqttRouterDetails/<uid> for the device's acknowledgement. Every snapshot that
     * exists posts another routerRunnable two seconds ahead, so the first snapshot starts the
     * timeout. On success, removeCallbacks drops every pending post of it at once. Success needs
     * all three flags to be true; the typed credentials are then stored under temp and the
     * listener is removed.
     */
    private void checkResponse() {
        try {
            routerDataRef = GlobalApplication.firebaseRef
                    .child("mqttRouterDetails")
                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            routerDataListener = routerDataRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        dialogHandler.postDelayed(routerRunnable, 2000);
                        boolean wCommand, xCommand, yCommand;
                        wCommand = dataSnapshot.child("wCommand").getValue(Boolean.class);
                        xCommand = dataSnapshot.child("xCommand").getValue(Boolean.class);
                        yCommand = dataSnapshot.child("yCommand").getValue(Boolean.class);

                        if (wCommand && xCommand && yCommand) {
                            Toast.makeText(MQTTConnection.this, "Done Sucussesfully !!", Toast.LENGTH_SHORT).show();
                            Map temp = new HashMap();
                            temp.put("password", passTIL.getEditText().getText().toString().trim());
                            temp.put("ssid", ssidTIL.getEditText().getText().toString().trim());
                            // The credentials are read back from the fields at the moment of
                            // success, not captured when the messages were sent.
                            routerDataRef.child("temp").setValue(temp);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            routerDataRef.removeEventListener(routerDataListener);
                            dialogHandler.removeCallbacks(routerRunnable);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        } catch (Exception e) {
            // Any exception in the reference chain, such as no signed-in user, becomes a toast
            // instead of a crash.
            Toast.makeText(this, "checkResponse () : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Publishes <masterId>$U<uid> to the user's message node; for example, id AB12 and uid u1 give
     * AB12$Uu1. listenToConection starts only when that write completes, whether it succeeded or
     * failed. The aa write that follows goes to the same node and replaces the id message. Nothing
     * is sent when no user is signed in.
     */
    private void mqttConnect(String macAddress) {
        try {
            // Rebuilds the root reference if GlobalApplication holds none.
            if (GlobalApplication.firebaseRef == null) {
                GlobalApplication.firebaseRef = FirebaseDatabase.getInstance().getReference().getRoot();
            }
            if (FirebaseAuth.getInstance() != null) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    if (FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
                        String message = macAddress + "$U" + FirebaseAuth.getInstance().getCurrentUser().getUid();
                        GlobalApplication.firebaseRef
                                .child("mqtt")
                                .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("applianceData")
                                .child("message")
                                .setValue(message)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        listenToConection();
                                    }
                                });

                        GlobalApplication.firebaseRef
                                .child("mqtt")
                                .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("applianceData")
                                .child("message")
                                .setValue("aa");
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "mqttConnect() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Detaches the online listener. It is posted 30 seconds after the user dismisses the restart
     * prompt, so the master can still come online in that window.
     */
    private Runnable runable = new Runnable() {
        @Override
        public void run() {
            if (onlineListener != null && onlineReference != null) {
                onlineReference.removeEventListener(onlineListener);
            }

        }
    };

    private ValueEventListener onlineListener;
    private DatabaseReference onlineReference;

    /**
     * Shows the message with a single Ok button. Only pressing Ok schedules runable, and any
     * failure while building the dialog is ignored.
     */
    private void getMessageDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialogObj = builder.setMessage("" + message)
                    .setPositiveButton(" Ok ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialogHandler.postDelayed(runable, 30 * 1000);
                        }
                    }).create();
            dialogObj.show();
        } catch (Exception e) {
        }
    }

    /**
     * Waits for mqttMaster/<uid>/online. A five-second timer enables the form again and asks the
     * user to restart the master, but the listener stays attached. A true value that arrives
     * before runable detaches it still completes the binding. A false value only enables the form
     * again.
     */
    private void listenToConection() {
        try {
            onlineReference = GlobalApplication.firebaseRef.child("mqttMaster").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("online");
            dialogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    connectBtn.setEnabled(true);
                    harwareidTIL.setEnabled(true);
                    getMessageDialog("Please restart the Master");
                }
            }, 5 * 1000);

            onlineListener = onlineReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        Boolean a = dataSnapshot.getValue(Boolean.class);
                        if (a) {
                            // Disables the master-id card and the connect button so the id cannot
                            // be sent again during this visit.
                            hCv.setEnabled(false);
                            connectBtn.setEnabled(false);
                            dialogHandler.removeCallbacks(runable);
                            // Clears everything on the shared handler, including the five-second
                            // restart prompt, which would otherwise still fire after success.
                            dialogHandler.removeCallbacksAndMessages(null);
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            if (onlineListener != null && onlineReference != null) {
                                onlineReference.removeEventListener(onlineListener);
                            }
                            // Seeds the router node for the send flow: current holds fixed default
                            // credentials, temp is blank, masterId is the typed id, and all three
                            // command flags start false.
                            Map current = new HashMap();
                            current.put("ssid", "DEFT");
                            current.put("password", "DEFTDEMO");

                            Map temp = new HashMap();
                            temp.put("ssid", "");
                            temp.put("password", "");

                            Map data = new HashMap();
                            data.put("current", current);
                            data.put("temp", temp);
                            data.put("masterId", harwareidTIL.getEditText().getText().toString() + "");

                            data.put("wCommand", false);
                            data.put("xCommand", false);
                            data.put("yCommand", false);

                            GlobalApplication.firebaseRef
                                    .child("mqttRouterDetails")
                                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .setValue(data);
                            // Marks the account as bound, so the next visit hides the master-id
                            // card.
                            GlobalApplication.firebaseRef
                                    .child("isUidAssigned")
                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .setValue(true);
                            Toast.makeText(MQTTConnection.this, "ID Assign to master", Toast.LENGTH_SHORT).show();
                        } else {
                            connectBtn.setEnabled(true);
                            harwareidTIL.setEnabled(true);
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "listenToConection () : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus. With no focused view there is nothing
     * to hide, and errors are ignored.
     */
    private void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dialog, handler and router listener are static and outlive this instance, so every pending
     * task and listener is cancelled here. The one-shot isUidAssigned read is not detached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dialogHandler.removeCallbacksAndMessages(null);
        if (onlineListener != null && onlineReference != null) {
            onlineReference.removeEventListener(onlineListener);
        }
        if (routerDataListener != null && routerDataRef != null) {
            routerDataRef.removeEventListener(routerDataListener);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
