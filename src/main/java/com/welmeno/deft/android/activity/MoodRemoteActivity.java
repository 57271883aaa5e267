/*
 * Shows fifteen keys for one IR remote passed in the intent and writes key commands to a Firebase
 * database node obtained from RemoteUtil. A tap vibrates and writes a send command. A long press
 * opens a record dialog whose button writes a record command, then watches the user's
 * mqttValidation message node until a reply matching that command arrives or 30 seconds pass. One
 * progress dialog is shared by all paths: a pending write or record check shows it, and whichever
 * path finishes first dismisses it. The validation listener and its reference are kept in fields
 * so that a new check, a match, the timeout or onDestroy can detach it.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.RemoteUtil;
import com.welmeno.deft.android.fragment.MoodRemoteFragment;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.user.CommonMethods;

public class MoodRemoteActivity extends AppCompatActivity implements View.OnClickListener,View.OnLongClickListener {

    /**
     * Node that every command is written to; it is derived from remoteDetails once in onCreate, so
     * the send and record paths always target the same remote.
     */
    private DatabaseReference msgRef;
    private Context context;
    private RemoteDetails remoteDetails;
    private static final String ARG_PARAM1 = "param1";
    /**
     * Each button's tag from the layout is appended to the command as the key code, so the tag
     * strings, not these fields, decide which key is sent.
     */
    private Button btn_00 , btn_01 , btn_02 , btn_03 , btn_04 , btn_05 , btn_06 , btn_07 , btn_08  , btn_09 ;
    private Button btn_10 , btn_11 , btn_12 , btn_13 , btn_14  ;
    private RemoteUtil remoteUtil =  new RemoteUtil();
    private ProgressDialog pDialog;
    private Vibrator v;
    private MoodRemoteFragment.OnFragmentInteractionListener mListener;
    /**
     * Reset to false at the start of each record check and set to true when a matching reply
     * arrives; the 30 second timeout reads it to decide whether to show "No response".
     */
    boolean isRecorded = false;
    private DatabaseReference mqttValidationRef;
    private String TAG = MoodRemoteFragment.class.getSimpleName();
    private Boolean isInstanceOfImageView = false;
    /**
     * Tag of the last long-pressed key; the record button in the key dialog reads it, so it must
     * be set before that dialog opens.
     */
    private String contextSelectedKey = "";
    /**
     * Validation listener currently attached to mqttValidationRef; a pending timeout compares
     * itself against it to tell whether its own check is still the current one.
     */
    private ValueEventListener listener = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_remote);
        context = this;

        if (getIntent() != null) {
            // getMsgReference is called with this value right below, so the "remoteDetails" extra
            // is needed before anything else is set up.
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        }

        msgRef = remoteUtil.getMsgReference(remoteDetails);
        // The spinner is not cancelable, so only the code paths below can dismiss it.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(" please wait ");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setProgress(5);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.title_tv);
        // The title prefers the remote's name and falls back to its type when no name is set.
        if(remoteDetails!=null&&remoteDetails.getRemoteName() != null) {
            toolbarTitle.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteName()));
        }else{
            toolbarTitle.setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteType()));
        }
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);

        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable drawable= getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        initView();
    }

    /**
     * When there is no signed-in user, or the user id equals the one fixed id checked here,
     * nothing is written and a showing spinner is only dismissed. Otherwise the spinner is shown,
     * a 700 ms timer dismisses it even if the write has not completed, msg is written, and a
     * failed write shows the task's exception in a toast.
     */
    private void sendMessage(String msg) {

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } else {
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
            }, 700);
            msgRef.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(context, "" + task.getException(), Toast.LENGTH_SHORT).show();

                    }
                }
            });
            // Right after the command write, a second write of a fixed value to the same node is
            // started without waiting for the first to complete.
            msgRef.setValue("aa");
        }
    }


    /**
     * Uses the same user check as sendMessage but has no 700 ms timer: on a successful write the
     * spinner stays up and checkRecordStatus decides when to dismiss it, while a failed write
     * dismisses it and toasts the exception's message if there is one.
     */
    private void recordMessage(final String msg){

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }

        }else {
            if (pDialog != null && !pDialog.isShowing()) {
                pDialog.show();
            }
            msgRef.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {


                    if (task != null && task.isSuccessful()) {
                        checkRecordStatus("" + msg);
                    } else {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if(task.getException()!=null) {
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            msgRef.setValue("aa");
        }
    }

    /**
     * Every key is wired to this activity for both tap and long press, and the view's tag carries
     * the key code into onClick and onLongClick.
     */
    private void initView(){
        try{
            FirebaseAuth.getInstance().getCurrentUser();

            btn_00 = (Button) findViewById(R.id.button1);
            btn_01 = (Button) findViewById(R.id.button2);
            btn_02 = (Button) findViewById(R.id.button3);
            btn_03 = (Button) findViewById(R.id.button4);
            btn_04 = (Button) findViewById(R.id.button5);
            btn_05 = (Button) findViewById(R.id.button7);
            btn_06 = (Button) findViewById(R.id.button8);
            btn_07 = (Button) findViewById(R.id.button9);
            btn_08 = (Button) findViewById(R.id.button11);
            btn_09 = (Button) findViewById(R.id.button22);
            btn_10 = (Button) findViewById(R.id.button33);
            btn_11 = (Button) findViewById(R.id.button44);
            btn_12 = (Button) findViewById(R.id.button55);
            btn_13 = (Button) findViewById(R.id.button77);
            btn_14 = (Button) findViewById(R.id.button88);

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

        }catch(Exception e){

            if(pDialog!=null&&pDialog.isShowing()){
                pDialog.dismiss();
            }
             Log.d(TAG,"--- Exception  :  "+e.getMessage());
         }
    }


    @Override
    public void onClick(View v1) {
        try {

            // Key tag "13" is refused on remotes flagged as new IR. With IR id "5", remote id "2"
            // and tag "07", the command is "I012"+"5"+"1"+"2"+"07"+"00F" = "I0125120700F"; the
            // record command in getKeyEditDialog builds the same string with "0" in place of that
            // "1".
            if (v1.getTag().equals("13") && remoteDetails.isNewIR()) {
                Toast.makeText(context, "Not working in new IR", Toast.LENGTH_SHORT).show();
            } else {
                v.vibrate(500);
                sendMessage("I012" + remoteDetails.getIRId() + "1" + remoteDetails.getRemoteId() + v1.getTag() + "00F");
            }
        }
        catch(Exception e){
            Log.d(TAG,"--- Exception  :  "+e.getMessage());
         }
    }

    /**
     * Stores the key tag, sets a context-menu listener on the view and returns false. Returning
     * false lets Android go on to open the view's context menu, and the creation callback shows
     * the key dialog instead of filling a menu.
     */
    @Override
    public boolean onLongClick(View v) {
        contextSelectedKey = (String) v.getTag();

        isInstanceOfImageView = false;
        if(v instanceof ImageView){
            isInstanceOfImageView = true;
        }
        v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                getKeyEditDialog().show();
            }
        });
        return false;
    }

    /**
     * Reuses the rename_key layout but hides its save button and name field, leaving only the
     * record button and the message text.
     */
    private Dialog getKeyEditDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setTitle("Rename key");
        View convertView = inflater.inflate(R.layout.rename_key, null);
        Button saveBtn = (Button) convertView.findViewById(R.id.save_btn);
        EditText keyNameEt = (EditText) convertView.findViewById(R.id.nameEt);
        Button recordKeyBtn = (Button) convertView.findViewById(R.id.record_key_btn);
        TextView remoteMsgTv = (TextView) convertView.findViewById(R.id.remote_msg_tv);
        builder.setView(convertView);
        saveBtn.setVisibility(View.GONE);
        keyNameEt.setVisibility(View.GONE);
        remoteMsgTv.setVisibility(View.VISIBLE);
        AlertDialog dialog1 = builder.create();

        recordKeyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pDialog != null && !pDialog.isShowing()) {
                    pDialog.show();
                }
                // The key "13" rule from onClick applies here too; the spinner shown just above is
                // dismissed at once before the toast.
                if(contextSelectedKey.equals("13") && remoteDetails.isNewIR() ){
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Toast.makeText(context, "this is not record in New IR", Toast.LENGTH_SHORT).show();

                }else {
                    // With IR id "5", remote id "2" and key "07", this gives "I0125020700F".
                    String sendMsg = "I012" + remoteDetails.getIRId() + "0" + remoteDetails.getRemoteId() + contextSelectedKey + "00F";
                    recordMessage(sendMsg);

                }
                }
        });
        return dialog1;
    }

    /**
     * Attaches a listener to the user's mqttValidation/<uid>/message node and waits for a reply
     * whose prefix matches msg. A match dismisses the spinner, detaches the listener, clears the
     * node and reports the outcome. A non-matching value starts a 30 second timeout instead.
     */
    public void checkRecordStatus(final String msg){
        try {
            // Any listener left from an earlier check is detached first, so only one check is live
            // at a time.
            if(mqttValidationRef!=null&&listener!=null){
                mqttValidationRef.removeEventListener(listener);
            }
            isRecorded = false;
            // Reads the current user's id without a null check; recordMessage calls this only
            // after that user was found to be signed in.
            mqttValidationRef = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");

            // Firebase calls onDataChange once with the node's current value on attach and again
            // on every change, so an old reply already in the node is compared immediately.
            listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if(dataSnapshot!=null){
                        String str = null;
                        // A missing node becomes "", which cannot start with the non-empty prefix.
                        str = dataSnapshot.exists() ? dataSnapshot.getValue(String.class) : "";
                        int len = msg.length();
                        // The last two characters of msg are dropped before comparing. For msg
                        // "I0125020700F" (length 12) the prefix is "I012502070". A reply of
                        // "I0125020701F" matches and ends with "1F", so the "Press Key to record"
                        // toast is shown; any other ending reports that the key was not recorded.
                        if(str.startsWith(msg.substring(0,len-2))){
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if(mqttValidationRef!=null&&listener!=null){
                                mqttValidationRef.removeEventListener(listener);
                            }
                            isRecorded = true;
                            // The node is cleared after a match so that the next check does not
                            // see this reply as its own.
                            mqttValidationRef.setValue("");
                            if(str.endsWith("1F")){
                                Toast.makeText(context, "Press Key to record "+str, Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(context, "Key not recorded successfully : Response :  "+str, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                                // Each non-matching value starts its own 30 second timer that
                                // captures this listener. If a newer check has replaced the
                                // listener field, the timer returns early. After a match,
                                // isRecorded is true, so a timer still pending only dismisses and
                                // detaches again without showing the toast.
                                final ValueEventListener currentListener = this;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(listener!=currentListener){
                                            return;
                                        }
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        if(mqttValidationRef!=null&&listener!=null){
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
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    Toast.makeText(context, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }catch(Exception e){
         }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The validation listener is detached here so that no callbacks reach this activity after
        // it is destroyed.
        if(listener!=null&&mqttValidationRef!=null){
            mqttValidationRef.removeEventListener(listener);
        }
        if(remoteUtil!=null){
            remoteUtil = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, not only for the home button.
        return true;
    }
}
