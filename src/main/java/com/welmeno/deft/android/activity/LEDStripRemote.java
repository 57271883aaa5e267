/*
 * Runs a remote-control screen for an LED strip whose keys are stored in the Firebase Realtime
 * Database under remoteKey1, grouped by user id, IR id and remote id. A value listener loads the
 * keys into remoteKeyDetails and then calls setPowerStatus and loadKeyToView to refresh the power
 * icon and the key labels. Every later change to that node repeats the refresh. A tap stores the
 * key's timestamp and writes its command to the message node from RemoteUtil; the timestamp write
 * comes back through the same listener. A long press opens a sheet for renaming or recording a
 * key, and recording then watches mqttValidation for a reply.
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
import android.view.WindowManager;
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
import com.welmeno.deft.android.Util.RemoteUtil;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails30;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.SimpleArcDialog;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Acts as the click and long-click listener for every key view. onClick and onLongClick both
 * switch on the view id and map it to a fixed position in remoteKeyDetails: 0 and 1 are the two
 * power keys, 2 to 7 the main keys, and 8 to 22 the extra keys btn_15 to btn_29.
 */
public class LEDStripRemote extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Main key views, bound in initView. Their layout text is replaced by a stored custom name
     * when the key has one.
     */
    private TextView ledTV, sleepTV, speedMinusTV, speedPlusTV, boostTV, timerTV;
    private ImageView powerIV, moreKeyIV;
    private Context context;
    /**
     * mqttValidationRef is set by checkRecordStatus, msgRef in onCreate for key taps, remotekeyRef
     * in loadDataToView for the key list, and msgReference lazily by the record button in the edit
     * sheet.
     */
    private DatabaseReference mqttValidationRef,msgRef,remotekeyRef, msgReference;
    private RemoteDetails remoteDetails;
    /**
     * Rebuilt from scratch on every database change, in the order the snapshot returns its
     * children. Each position is read by one fixed view, so that order decides which stored key
     * each view uses.
     */
    private ArrayList<RemoteKeyDetails30> remoteKeyDetails;
    /**
     * valueEventListener watches the key list and is removed in onDestroy. listener watches the
     * validation message and is removed when a matching reply arrives, when its 30 second timer
     * fires, when the next recording starts or in onDestroy.
     */
    private ValueEventListener valueEventListener,listener;
    /**
     * Only ever assigned true in this class, so the isPowerOn checks in onClick pass whenever a
     * key list has loaded.
     */
    private boolean isPowerOn = true;
    private RemoteUtil remoteUtil = new RemoteUtil();
    /**
     * Progress dialog. Every path shows or dismisses it only after checking that it is non-null.
     */
    private SimpleArcDialog dialog;
    /**
     * Extra key views stay null until getExtraKeys inflates the more-keys sheet, and loadKeyToView
     * skips them while they are null. Each newly opened sheet replaces all fifteen references.
     */
    private TextView btn_15,btn_16,btn_17,btn_18,btn_19,btn_20,btn_21,btn_22,btn_23,btn_24,btn_25,btn_26,btn_27,btn28,btn29;
    /**
     * Set when a matching record reply arrives, so the 30 second timeout does not also report "No
     * response".
     */
    private boolean isRecorded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ledstrip_remote);
        context = this;
        // The remote comes from the "remoteDetails" serializable extra. If that extra is absent,
        // remoteDetails stays null.
        if(getIntent()!=null && getIntent().getSerializableExtra("remoteDetails")!=null){
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        }

        // Resolves the message node for key commands once, before any view is wired and so before
        // any tap can use it.
        msgRef =  remoteUtil.getMsgReference(remoteDetails);
        // initView must run before loadDataToView because the listener callbacks write into
        // powerIV and the label views.
        initView();
        loadDataToView();
    }

    /**
     * Writes one key command to msgRef, but only when a user is signed in and that user's id
     * differs from the hard-coded id in the condition; otherwise it only dismisses the progress
     * dialog. The dialog closes after 700 ms or when the write succeeds, whichever comes first,
     * and a failed write shows the exception in a toast.
     */
    private void sendMessage(String value){

        if(FirebaseAuth.getInstance().getCurrentUser()!=null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")){
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }

            // Closes the dialog after 700 ms even if the database write has not finished, so the
            // screen never waits on the network.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }, 700);

            // The completion callback only closes the dialog or reports the error; the reset write
            // below is issued without waiting for it.
            msgRef.setValue(value).addOnCompleteListener(new OnCompleteListener<Void>() {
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

            // Issued right after the command write, so once both writes apply the node holds "aa"
            // again. The command is always written first.
            msgRef.setValue("aa");
        }else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }


    }

    /**
     * Uses the same signed-in check as sendMessage. A successful write passes the value to
     * checkRecordStatus, which watches for the device's reply; the dialog stays open until that
     * reply or its timeout closes it.
     */
    private void recordMessage(final String value){

        if(FirebaseAuth.getInstance().getCurrentUser()!=null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }


            msgRef.setValue(value).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        checkRecordStatus("" + value);
                    } else {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (task.getException() != null) {
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Resets the node to "aa" right after the record command, in the same order as
            // sendMessage.
            msgRef.setValue("aa");
        }else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Sets up the toolbar and registers this activity as both click and long-click listener on the
     * power image, the six main keys and the more-keys image.
     */
    private void initView(){
        Toolbar toolbar         =   findViewById(R.id.toolbar);
        TextView titleTV        =   findViewById(R.id.title_tv);
        View rl = findViewById(R.id.rl);
        rl.setBackground(null);
        // Uses the remote name as the title when it is present and the remote type otherwise; both
        // go through CommonMethods.convertToFirstCapital.
        if(remoteDetails!=null && remoteDetails.getRemoteName()!=null){
            titleTV.setText(CommonMethods.convertToFirstCapital(""+remoteDetails.getRemoteName()));
        }else if(remoteDetails!=null){
            titleTV.setText(CommonMethods.convertToFirstCapital(""+remoteDetails.getRemoteType()));
        }
        setSupportActionBar(toolbar);

        // The shared toolbar layout has a save action, which this screen hides.
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        ledTV       =   findViewById(R.id.led_tv);
        sleepTV     =   findViewById(R.id.sleep_tv);
        speedMinusTV =  findViewById(R.id.speed_minus_tv);
        speedPlusTV  =  findViewById(R.id.speed_plus_tv);
        boostTV      =   findViewById(R.id.boost_tv);
        timerTV    =   findViewById(R.id.timer_tv);
        powerIV      =   findViewById(R.id.power_iv);
        moreKeyIV    =   findViewById(R.id.more_key_iv);

        powerIV.setOnClickListener(this);
        ledTV.setOnClickListener(this);
        sleepTV.setOnClickListener(this);
        speedMinusTV.setOnClickListener(this);
        speedPlusTV.setOnClickListener(this);
        boostTV.setOnClickListener(this);
        timerTV.setOnClickListener(this);
        moreKeyIV.setOnClickListener(this);

        //setting Long click
        powerIV.setOnLongClickListener(this);
        ledTV.setOnLongClickListener(this);
        sleepTV.setOnLongClickListener(this);
        speedMinusTV.setOnLongClickListener(this);
        speedPlusTV.setOnLongClickListener(this);
        boostTV.setOnLongClickListener(this);
        timerTV.setOnLongClickListener(this);
        moreKeyIV.setOnLongClickListener(this);

    }

    /**
     * Attaches a persistent listener to remoteKey1/uid/IRId/remoteId. It fires once with the
     * current data and again after every change, including the timestamp and name writes this
     * screen makes. Without a remote or remote id nothing is attached, remoteKeyDetails stays
     * null, and onClick ignores every tap. If no user is signed in, getCurrentUser() returns null;
     * the resulting exception is caught and shown in a toast.
     */
    private void loadDataToView(){
        try {
            if(remoteDetails!=null && remoteDetails.getRemoteId()!=null){
                remotekeyRef = GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId());
                valueEventListener = remotekeyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // When the node is absent, the previous list and views are left as they
                        // are.
                        if(snapshot!=null && snapshot.exists()){
                            remoteKeyDetails = new ArrayList<>();
                            for(DataSnapshot ds : snapshot.getChildren()){
                                // Each child becomes one RemoteKeyDetails30 at the next position,
                                // so child order decides which view shows which key.
                                remoteKeyDetails.add(ds.getValue(RemoteKeyDetails30.class));
                            }
                            // Refreshes the power icon first, then the labels; both read the list
                            // just built.
                            setPowerStatus();
                            loadKeyToView();
                        }
                    }

                    // Database errors are ignored, so the screen keeps the last list it received.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }

        }catch (Exception e){
            Toast.makeText(context, "loadDataToView () :  "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks whichever of the two power keys at positions 0 and 1 has the later timestamp and shows
     * the icon for it. Example: key 0 stamped 1000 and key 1 stamped 2000 selects key 1; if key
     * 1's id is not "00", the icon becomes power_off with tag "01". A missing timestamp on key 0
     * selects key 1 outright. A list with fewer than two entries throws, and the message is shown
     * in a toast.
     */
    private void setPowerStatus(){
        try {
            // If either power entry is null, the icon is left unchanged.
            if(remoteKeyDetails.get(0)!=null && remoteKeyDetails.get(1)!=null){
                RemoteKeyDetails30 remoteKeyDetail;


                remoteKeyDetail = remoteKeyDetails.get(0);
                if(remoteKeyDetail.getTimestamp()==null){
                    remoteKeyDetail = remoteKeyDetails.get(1);
                }else {
                    if(remoteKeyDetails.get(1).getTimestamp()!=null && remoteKeyDetail.getTimestamp()!=null){
                        if(new Timestamp(remoteKeyDetails.get(1).getTimestamp()).after(new Timestamp(remoteKeyDetail.getTimestamp()))){
                            remoteKeyDetail = remoteKeyDetails.get(1);
                        }
                    }
                }

                isPowerOn = true;
                // The selected key has no timestamp only when neither power key has ever been
                // pressed, and that case shows power_on.
                if(remoteKeyDetail.getTimestamp()==null){
                    powerIV.setImageResource(R.drawable.power_on);
                    powerIV.setTag("00");
                }else if(remoteKeyDetail.getTimestamp()!=null && remoteKeyDetail.getKeyid().equals("00")){
                    powerIV.setImageResource(R.drawable.power_on);
                    powerIV.setTag("00");
                }else {
                    // The tag tells onLongClick which power key to edit: "01" selects position 0,
                    // and any other tag selects position 1.
                    powerIV.setTag("01");
                    powerIV.setImageResource(R.drawable.power_off);
                }
            }
        }catch (Exception e){
            Toast.makeText(context, "setPowerStatus() : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each stored newKeyName onto its view: positions 2 to 7 go to the main keys and 8 to
     * 22 to btn_15 to btn_29. A null or empty name leaves the view's current text. Null views,
     * such as the extra keys before their sheet opens, are skipped. Any exception, for example
     * from a list shorter than a position, is swallowed and ends the pass, so the remaining views
     * keep their old text.
     */
    private void loadKeyToView(){
        try{
            if (ledTV!=null && remoteKeyDetails.get(2).getNewKeyName()!=null && !remoteKeyDetails.get(2).getNewKeyName().equals("")){
                ledTV.setText(""+remoteKeyDetails.get(2).getNewKeyName());
            }

            if (sleepTV!=null && remoteKeyDetails.get(3).getNewKeyName()!=null && !remoteKeyDetails.get(3).getNewKeyName().equals("")){
                sleepTV.setText(""+remoteKeyDetails.get(3).getNewKeyName());
            }

            if (speedMinusTV!=null && remoteKeyDetails.get(5).getNewKeyName()!=null && !remoteKeyDetails.get(5).getNewKeyName().equals("")){
                speedMinusTV.setText(""+remoteKeyDetails.get(5).getNewKeyName());
            }

            if (speedPlusTV!=null && remoteKeyDetails.get(4).getNewKeyName()!=null && !remoteKeyDetails.get(4).getNewKeyName().equals("")){
                speedPlusTV.setText(""+remoteKeyDetails.get(4).getNewKeyName());
            }

            if (boostTV!=null && remoteKeyDetails.get(6).getNewKeyName()!=null && !remoteKeyDetails.get(6).getNewKeyName().equals("")){
                boostTV.setText(""+remoteKeyDetails.get(6).getNewKeyName());
            }

            if (timerTV!=null && remoteKeyDetails.get(7).getNewKeyName()!=null && !remoteKeyDetails.get(7).getNewKeyName().equals("")){
                timerTV.setText(""+remoteKeyDetails.get(7).getNewKeyName());
            }

            //Extra Keys
            if (btn_15!=null && remoteKeyDetails.get(8).getNewKeyName()!=null && !remoteKeyDetails.get(8).getNewKeyName().equals("")){
                btn_15.setText(""+remoteKeyDetails.get(8).getNewKeyName());
            }

            if (btn_16!=null && remoteKeyDetails.get(9).getNewKeyName()!=null && !remoteKeyDetails.get(9).getNewKeyName().equals("")){
                btn_16.setText(""+remoteKeyDetails.get(9).getNewKeyName());
            }

            if (btn_17!=null && remoteKeyDetails.get(10).getNewKeyName()!=null && !remoteKeyDetails.get(10).getNewKeyName().equals("")){
                btn_17.setText(""+remoteKeyDetails.get(10).getNewKeyName());
            }
            if (btn_18!=null && remoteKeyDetails.get(11).getNewKeyName()!=null && !remoteKeyDetails.get(11).getNewKeyName().equals("")){
                btn_18.setText(""+remoteKeyDetails.get(11).getNewKeyName());
            }
            if (btn_19!=null && remoteKeyDetails.get(12).getNewKeyName()!=null && !remoteKeyDetails.get(12).getNewKeyName().equals("")){
                btn_19.setText(""+remoteKeyDetails.get(12).getNewKeyName());
            }
            if (btn_20!=null && remoteKeyDetails.get(13).getNewKeyName()!=null && !remoteKeyDetails.get(13).getNewKeyName().equals("")){
                btn_20.setText(""+remoteKeyDetails.get(13).getNewKeyName());
            }
            if (btn_21!=null && remoteKeyDetails.get(14).getNewKeyName()!=null && !remoteKeyDetails.get(14).getNewKeyName().equals("")){
                btn_21.setText(""+remoteKeyDetails.get(14).getNewKeyName());
            }

            if (btn_22!=null && remoteKeyDetails.get(15).getNewKeyName()!=null && !remoteKeyDetails.get(15).getNewKeyName().equals("")){
                btn_22.setText(""+remoteKeyDetails.get(15).getNewKeyName());
            }
            if (btn_23!=null && remoteKeyDetails.get(16).getNewKeyName()!=null && !remoteKeyDetails.get(16).getNewKeyName().equals("")){
                btn_23.setText(""+remoteKeyDetails.get(16).getNewKeyName());
            }
            if (btn_24!=null && remoteKeyDetails.get(17).getNewKeyName()!=null && !remoteKeyDetails.get(17).getNewKeyName().equals("")){
                btn_24.setText(""+remoteKeyDetails.get(17).getNewKeyName());
            }
            if (btn_25!=null && remoteKeyDetails.get(18).getNewKeyName()!=null && !remoteKeyDetails.get(18).getNewKeyName().equals("")){
                btn_25.setText(""+remoteKeyDetails.get(18).getNewKeyName());
            }
            if (btn_26!=null && remoteKeyDetails.get(19).getNewKeyName()!=null && !remoteKeyDetails.get(19).getNewKeyName().equals("")){
                btn_26.setText(""+remoteKeyDetails.get(19).getNewKeyName());
            }
            if (btn_27!=null && remoteKeyDetails.get(20).getNewKeyName()!=null && !remoteKeyDetails.get(20).getNewKeyName().equals("")){
                btn_27.setText(""+remoteKeyDetails.get(20).getNewKeyName());
            }
            if (btn28!=null && remoteKeyDetails.get(21).getNewKeyName()!=null && !remoteKeyDetails.get(21).getNewKeyName().equals("")){
                btn28.setText(""+remoteKeyDetails.get(21).getNewKeyName());
            }
            if (btn29!=null && remoteKeyDetails.get(22).getNewKeyName()!=null && !remoteKeyDetails.get(22).getNewKeyName().equals("")){
                btn29.setText(""+remoteKeyDetails.get(22).getNewKeyName());
            }
        }catch (Exception e){
        }
    }

    /**
     * Ignores every tap until the key list has loaded. For an ordinary key it first stores the
     * current time as that key's timestamp and then sends the key's command. The timestamp write
     * returns through the key-list listener and re-runs setPowerStatus and loadKeyToView.
     */
    @Override
    public void onClick(View v) {
        // This check also covers the power key and the more-keys image, both of which read the
        // list by position.
        if(remoteKeyDetails!=null && remoteKeyDetails.size()>0){
            switch (v.getId()){

                case R.id.led_tv:
                    if(isPowerOn){
                        // The database child is the key's own id, not its list position. Here
                        // position 2 holds the key shown on ledTV.
                        remotekeyRef.child("" + remoteKeyDetails.get(2).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(2).getCommand());
                    }
                    break;

                case R.id.sleep_tv:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(3).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(3).getCommand());
                    }
                    break;

                case R.id.speed_minus_tv:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(5).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(5).getCommand());
                    }
                    break;

                case R.id.speed_plus_tv:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(4).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(4).getCommand());
                    }
                    break;

                case R.id.boost_tv:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(6).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(6).getCommand());
                    }
                    break;

                case R.id.timer_tv:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(7).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(7).getCommand());
                    }
                    break;

                case R.id.power_iv:
                    // Power taps alternate between the two power keys instead of using one fixed
                    // position.
                    powerClickOperation();
                    break;

                // Extra keys follow the same pattern as the main keys, at position button number
                // minus 7.
                case R.id.btn_15:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(8).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(8).getCommand());
                    }
                    break;

                    case R.id.btn_16:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(9).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(9).getCommand());
                    }
                    break;

                    case R.id.btn_17:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(10).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(10).getCommand());
                    }
                    break;

                    case R.id.btn_18:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(11).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(11).getCommand());
                    }
                    break;

                    case R.id.btn_19:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(12).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(12).getCommand());
                    }
                    break;

                    case R.id.btn_20:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(13).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(13).getCommand());
                    }
                    break;

                    case R.id.btn_21:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(14).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(14).getCommand());
                    }
                    break;

                    case R.id.btn_22:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(15).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(15).getCommand());
                    }
                    break;

                case R.id.btn_23:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(16).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(16).getCommand());
                    }
                    break;

                case R.id.btn_24:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(17).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(17).getCommand());
                    }
                    break;

                case R.id.btn_25:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(18).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(18).getCommand());
                    }
                    break;

                case R.id.btn_26:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(19).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(19).getCommand());
                    }
                    break;

                case R.id.btn_27:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(20).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(20).getCommand());
                    }
                    break;

                case R.id.btn_28:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(21).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(21).getCommand());
                    }
                    break;

                case R.id.btn_29:
                    if(isPowerOn){
                        remotekeyRef.child("" + remoteKeyDetails.get(22).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
                        sendMessage(""+remoteKeyDetails.get(22).getCommand());
                    }
                    break;

                case R.id.more_key_iv:

                    // Inflates a fresh extra-keys sheet on every tap. getExtraKeys rebinds the btn
                    // fields to the new views and applies the stored names before the sheet is
                    // shown.
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = layoutInflater.inflate(R.layout.remote_extra_keys1, null);
                    getExtraKeys(view);
                    final Dialog mBottomSheetDialog = new Dialog(context, R.style.MaterialDialogSheet);
                    mBottomSheetDialog.setContentView(view);
                    mBottomSheetDialog.setCancelable(true);
                    // Full width, sized to its content and pinned to the bottom, so the dialog
                    // appears as a bottom sheet.
                    mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                    mBottomSheetDialog.show();

                    break;
            }
        }
    }

    /**
     * Rebinds all fifteen extra key fields to the given sheet and registers this activity as their
     * click and long-click listener, so onClick and onLongClick handle them by id. If any view is
     * missing, the first call on it throws, the message is shown in a toast, and the buttons after
     * it are left unwired.
     */
    private void getExtraKeys(View view){
        try{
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
            btn28  = view.findViewById(R.id.btn_28);
            btn29  = view.findViewById(R.id.btn_29);

            // All fifteen buttons are made visible first; the isNewIR check below then hides the
            // upper eight where needed.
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

            // Only remotes flagged isNewIR show btn_22 to btn_29. For other remotes these buttons
            // are INVISIBLE, which keeps their space in the layout but hides them and blocks taps.
            if(remoteDetails.isNewIR()){
                btn_22.setVisibility(View.VISIBLE);
                btn_23.setVisibility(View.VISIBLE);
                btn_24.setVisibility(View.VISIBLE);
                btn_25.setVisibility(View.VISIBLE);
                btn_26.setVisibility(View.VISIBLE);
                btn_27.setVisibility(View.VISIBLE);
                btn28.setVisibility(View.VISIBLE);
                btn29.setVisibility(View.VISIBLE);

            }else {
                btn_22.setVisibility(View.INVISIBLE);
                btn_23.setVisibility(View.INVISIBLE);
                btn_24.setVisibility(View.INVISIBLE);
                btn_25.setVisibility(View.INVISIBLE);
                btn_26.setVisibility(View.INVISIBLE);
                btn_27.setVisibility(View.INVISIBLE);
                btn28.setVisibility(View.INVISIBLE);
                btn29.setVisibility(View.INVISIBLE);
            }

            // The names must be applied again because these buttons were just inflated with their
            // layout text.
            loadKeyToView();

        }catch (Exception e){
            Toast.makeText(context, "Exception : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the key for the pressed view using the same position map as onClick and installs a
     * context-menu listener on that view. Returning false lets the view go on to show its context
     * menu for this same press, and building that menu opens the edit sheet for the chosen key.
     * Before the list loads, an empty RemoteKeyDetails30 is used.
     */
    @Override
    public boolean onLongClick(View v) {

        RemoteKeyDetails30 remoteKeyDetails30 = new RemoteKeyDetails30();
        if(remoteKeyDetails!=null && remoteKeyDetails.size()>0){
            switch (v.getId()){
                case R.id.led_tv:
                    remoteKeyDetails30 = remoteKeyDetails.get(2);
                    break;

                case R.id.sleep_tv:
                    remoteKeyDetails30 = remoteKeyDetails.get(3);
                    break;

                case R.id.speed_minus_tv:
                    remoteKeyDetails30 = remoteKeyDetails.get(5);
                    break;

                case R.id.speed_plus_tv:
                    remoteKeyDetails30 = remoteKeyDetails.get(4);
                    break;

                case R.id.boost_tv:
                    remoteKeyDetails30 = remoteKeyDetails.get(6);
                    break;

                case R.id.timer_tv:
                    remoteKeyDetails30 = remoteKeyDetails.get(7);
                    break;

                case R.id.power_iv:
                    // The tag is set by setPowerStatus, so the power key edited here follows the
                    // icon currently shown.
                    if(powerIV.getTag().equals("01")){
                        remoteKeyDetails30 = remoteKeyDetails.get(0);
                    }else {
                        remoteKeyDetails30 = remoteKeyDetails.get(1);
                    }
                    break;

                case R.id.btn_15:
                    remoteKeyDetails30 = remoteKeyDetails.get(8);
                    break;

                case R.id.btn_16:
                    remoteKeyDetails30 = remoteKeyDetails.get(9);
                    break;

                case R.id.btn_17:
                    remoteKeyDetails30 = remoteKeyDetails.get(10);
                    break;

                case R.id.btn_18:
                    remoteKeyDetails30 = remoteKeyDetails.get(11);
                    break;

                case R.id.btn_19:
                    remoteKeyDetails30 = remoteKeyDetails.get(12);
                    break;

                case R.id.btn_20:
                    remoteKeyDetails30 = remoteKeyDetails.get(13);
                    break;

                case R.id.btn_21:
                    remoteKeyDetails30 = remoteKeyDetails.get(14);
                    break;

                case R.id.btn_22:
                    remoteKeyDetails30 = remoteKeyDetails.get(15);
                    break;

                case R.id.btn_23:
                    remoteKeyDetails30 = remoteKeyDetails.get(16);
                    break;

                case R.id.btn_24:
                    remoteKeyDetails30 = remoteKeyDetails.get(17);
                    break;

                case R.id.btn_25:
                    remoteKeyDetails30 = remoteKeyDetails.get(18);
                    break;


                case R.id.btn_26:
                    remoteKeyDetails30 = remoteKeyDetails.get(19);
                    break;
                case R.id.btn_27:
                    remoteKeyDetails30 = remoteKeyDetails.get(20);
                    break;

                case R.id.btn_28:
                    remoteKeyDetails30 = remoteKeyDetails.get(21);
                    break;

                case R.id.btn_29:
                    remoteKeyDetails30 = remoteKeyDetails.get(22);
                    break;
            }
        }

        // This is null only when the list holds a null entry at the chosen position.
        if(remoteKeyDetails30!=null){
            final RemoteKeyDetails30 finalKeyDetails = remoteKeyDetails30;
            v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // The sheet is built anew each time the menu is created, so it shows the key
                    // captured at this long press.
                    Dialog dialog = getKeyEditDialog(finalKeyDetails);
                    dialog.show();
                }
            });

        }
        return false;
    }

    /**
     * Builds the bottom sheet for one key: a rename field prefilled with the key's name, the key's
     * command text and a record button. All steps run inside one try. An exception, such as a key
     * id that is not a number, skips the remaining setup, but the dialog is still returned with
     * whatever was already set.
     */
    private Dialog getKeyEditDialog(RemoteKeyDetails30 remoteKeyDetails30){
        final Dialog mBottomSheetDialog = new Dialog (context, R.style.MaterialDialogSheet);
        try{
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.rename_key1, null);
            TextView renameLabelTV = view.findViewById(R.id.rename_key_tv);
            TextView recordKeyTV = view.findViewById(R.id.record_key_tv);
            TextView codeTV = view.findViewById(R.id.recorded_cmd_data_tv);
            final RelativeLayout renameUILayout = view.findViewById(R.id.rename_ui_layout);
            renameUILayout.setVisibility(View.GONE);
            final EditText renameET = view.findViewById(R.id.rename_et);
            ImageView saveIV = view.findViewById(R.id.save_iv);
            ImageView cancelIV = view.findViewById(R.id.cancel_iv);

            if(remoteKeyDetails30.getKeyTag()!=null && !remoteKeyDetails30.getKeyTag().equals("")){
                renameET.setText(remoteKeyDetails30.getKeyTag());
            }

            // A non-empty newKeyName replaces keyTag because it is applied second, so a custom
            // name wins over the tag.
            if(remoteKeyDetails30.getNewKeyName()!=null && !remoteKeyDetails30.getNewKeyName().equals("")){
                renameET.setText(remoteKeyDetails30.getNewKeyName());
            }

            mBottomSheetDialog.setContentView(view);
            mBottomSheetDialog.setCancelable(true);
            mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);


            // Renaming stays disabled unless the key id passes the threshold below.
            renameLabelTV.setEnabled(false);

            //Select key for enabling key rename
            if(remoteDetails.isNumberKeypadRecorded()){
                int keyId = Integer.parseInt(""+remoteKeyDetails30.getKeyid());
                if(keyId>27){
                    renameLabelTV.setEnabled(true);
                }
            }else {
                int keyId = Integer.parseInt(""+remoteKeyDetails30.getKeyid());
                if(keyId>17){
                    renameLabelTV.setEnabled(true);
                }
            }



            renameLabelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameUILayout.setVisibility(View.VISIBLE);
                }
            });

            cancelIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renameUILayout.setVisibility(View.GONE);

                }
            });
            
            // Writes the new name to the key's newKeyName child, under the same path the key-list
            // listener watches. A successful save therefore updates the labels through
            // loadKeyToView. An empty field writes nothing.
            saveIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(renameET.getText()!=null && renameET.getText().toString().length()>0){
                        GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId()).child(""+remoteKeyDetails30.getKeyid()).child("newKeyName").setValue(""+renameET.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    renameUILayout.setVisibility(View.GONE);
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
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if(charSequence.length()<=0){
                        renameET.setError("enter key name");
                    }else{
                        renameET.setError(null);
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Shows the command a tap on this key sends, for reference next to the record button.
            codeTV.setText(remoteKeyDetails30.getCommand());


            // Sends the key's record command, which is separate from its tap command, to the
            // message node and then resets the node to "aa" as sendMessage does. The node
            // reference is created from the remote on first use and reused after that.
            recordKeyTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(msgReference==null){
                        msgReference= remoteUtil.getMsgReference(remoteDetails);
                    }
                    msgReference.setValue(remoteKeyDetails30.getKeyRecordCommand()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                Toast.makeText(context, "record command sent", Toast.LENGTH_SHORT).show();

                                // Reply watching starts only when the IR id does not begin with
                                // "I". For other devices the "record command sent" toast is the
                                // only feedback.
                                if(remoteDetails!=null && remoteDetails.getIRId()!=null && !remoteDetails.getIRId().startsWith("I")){
                                    checkRecordStatus(""+remoteKeyDetails30.getKeyRecordCommand());
                                }

                            } else {

                                if(task.getException()!=null){
                                    Toast.makeText(context, ""+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                    msgReference.setValue("aa");
                }
            });


        }catch (Exception e){
            Log.d("tag", "exception: "+e.getMessage());
        }
        return mBottomSheetDialog;
    }

    /**
     * Listens on mqttValidation/uid/message for a reply that starts with the record command minus
     * its last two characters. Example: command "AB12CD" (length 6) matches any message starting
     * "AB12". On a match it closes the dialog, removes the listener, sets isRecorded and clears
     * the node. It then shows "Press Key to record" when the message ends in "1F" and a failure
     * toast otherwise.
     */
    public void checkRecordStatus(final String recordCommand){
        try {
            isRecorded = false;
            // The path depends only on the signed-in user, so every recording check shares one
            // message node.
            if(mqttValidationRef!=null && listener!=null){
                mqttValidationRef.removeEventListener(listener);
            }
            mqttValidationRef = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");
            // Each call removes the listener kept from an earlier call before storing its new one.
            listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot!=null){
                        String message = snapshot.exists() ? snapshot.getValue(String.class) : "";
                        int length = recordCommand.length();
                        if(message.startsWith(recordCommand.substring(0,length-2))){
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if(mqttValidationRef!=null && listener!=null){
                                mqttValidationRef.removeEventListener(listener);
                            }
                            isRecorded = true;
                            // The listener is removed before this write, so the empty value does
                            // not come back into this callback.
                            mqttValidationRef.setValue("");
                            if(message.endsWith("1F")){
                                Toast.makeText(context, "Press Key to record "+message, Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(context, "Key not recorded successfully : Response :  "+message, Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // Every non-matching update, including the first snapshot, posts its
                            // own 30 second timer. When one fires while its listener is still the
                            // current one, it closes the dialog, removes the listener and shows
                            // "No response" unless a match has already set isRecorded.
                            final ValueEventListener currentListener = this;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(listener!=currentListener){
                                        return;
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if(mqttValidationRef!=null && listener!=null){
                                        mqttValidationRef.removeEventListener(listener);
                                    }

                                    if(!isRecorded){
                                        Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }, 30000);
                        }
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }catch (Exception e){

        }
    }

    /**
     * Chooses which power command to send so that taps alternate between the two power keys. When
     * neither key has a timestamp, key 1 is sent. Otherwise key 0 is sent unless key 1 has the
     * strictly earlier timestamp. Example: key 0 at 2000 and key 1 at 1000 sends key 1, and its
     * fresh timestamp makes key 0 the older one for the next tap. A key 0 that was never pressed
     * is sent.
     */
    private void powerClickOperation(){
        //no power key has been used yet
        if(remoteKeyDetails.get(0).getTimestamp()==null && remoteKeyDetails.get(1).getTimestamp()==null){
            remotekeyRef.child(""+remoteKeyDetails.get(1).getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetails.get(1).getCommand());
            return;
        }
        //compare the timestamp of power and power1
        RemoteKeyDetails30 remoteKeyDetail;
        remoteKeyDetail = remoteKeyDetails.get(0);
        if(remoteKeyDetail.getTimestamp()==null){
            remoteKeyDetail = remoteKeyDetails.get(0);
        }else {
            if(remoteKeyDetails.get(1).getTimestamp()!=null && remoteKeyDetail.getTimestamp()!=null){
                if(new Timestamp(remoteKeyDetails.get(1).getTimestamp()).before(new Timestamp(remoteKeyDetail.getTimestamp()))){
                    remoteKeyDetail = remoteKeyDetails.get(1);
                }
            }else {
                remoteKeyDetail = remoteKeyDetails.get(1);
            }
        }
        if(remoteKeyDetail !=null){
            // Stores the timestamp before sending, in the same order as ordinary keys, so the
            // listener refreshes the power icon.
            remotekeyRef.child(""+remoteKeyDetail.getKeyid()).child("timestamp").setValue(System.currentTimeMillis());
            sendMessage(remoteKeyDetail.getCommand());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the key-list and recording listeners, so later database changes no longer reach
        // this activity's views.
        if(remotekeyRef!=null && valueEventListener!=null){
            remotekeyRef.removeEventListener(valueEventListener);
        }
        if(mqttValidationRef!=null && listener!=null){
            mqttValidationRef.removeEventListener(listener);
        }
        if(msgRef!=null){
            msgRef=null;
        }

        // Clears the message reference, RemoteUtil and progress dialog after the listener is
        // removed.
        if(remoteUtil!=null){
            remoteUtil = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the toolbar up arrow as a back press. The method returns true for every item, so
        // no item is passed on to other handlers.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
