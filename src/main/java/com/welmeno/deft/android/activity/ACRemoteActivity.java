/*
 * Shows an air-conditioner remote screen and turns taps into command strings, which it writes to a
 * per-remote message node in Firebase Realtime Database. onCreate reads the RemoteDetails extra
 * and then calls initView. initView binds the eight main buttons and the temperature controls, and
 * it registers a listener on the user's remoteKey node that relabels buttons with user-chosen
 * names. onClick normalises the shared temp field, picks a two-digit key, builds the command,
 * hands it to sendMessage and saves the temperature back to the remote's record. A long press
 * stores the view's tag in contextSelectedKey and opens a dialog that either renames that key or
 * sends a record command, whose device reply checkRecordStatus watches for.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.welmeno.deft.android.fragment.AcRemoteFragment;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This activity is the click and long-click listener for every key, so a single onClick and a
 * single onLongClick tell keys apart by view id or tag. The main and extra buttons are fields
 * because both the remoteKey listener and bindExtraKeyData relabel them after the views have been
 * looked up.
 */
public class ACRemoteActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Points at the user's whole remoteKey node, which remoteKeyListener watches. onDestroy uses
     * it to detach the listener.
     */
    private DatabaseReference remoteKeyRef;
    /**
     * Reply node under mqttValidation for this user, where the device's answer to a record command
     * appears. checkRecordStatus sets it and resets it to an empty string once a matching reply
     * arrives.
     */
    private DatabaseReference mqttValidationRef;
    /**
     * Set once a matching record reply arrives, so that the 30-second timeout in checkRecordStatus
     * skips its no-response toast.
     */
    boolean isRecorded = false;
    /**
     * Command node for this remote, obtained from RemoteUtil in onCreate. Both sendMessage and
     * sendRecordCommand write their command strings here.
     */
    private DatabaseReference msgReference;
    private String TAG = AcRemoteFragment.class.getSimpleName();
    public TextView temp_TV;
    public ImageView plus_IV;
    public ImageView minus_IV;
    /**
     * Last temperature used for a command. A value of 0 means it has not been read yet, and
     * onClick then seeds it from the remote's stored temperature. After that the value carries
     * over between presses.
     */
    private int temp = 0;
    private TextView tempText;
    private RelativeLayout tempOperationRL;
    /**
     * Kept so that onDestroy can detach the listener registered in initView.
     */
    private ValueEventListener remoteKeyListener = null;


    private RemoteDetails remoteDetails;
    /**
     * Shared loader dialog. Every action shows it and whichever callback finishes the work closes
     * it. It is set to null in onDestroy, which is why every use checks for null.
     */
    private SimpleArcDialog sDialog;
    private Context context;
    private Vibrator v;
    private Button moreBtn;
    /**
     * True when the long-pressed view is an ImageView, such as the plus and minus icons.
     * getKeyEditDialog then hides the name field and save button and shows only the message and
     * the record option.
     */
    private Boolean isInstanceOfImageView = false;
    /**
     * Tag of the view that was last long-pressed. It is used as the key code in record commands
     * and as the oldTag of a renamed key; it is null when that view has no tag.
     */
    private String contextSelectedKey = "";
    /**
     * Renamed-key records that belong to this IR device and remote. The list is rebuilt on every
     * remoteKey change, and bindExtraKeyData and the rename dialog read it.
     */
    private ArrayList<RemoteKeyDetails> keyList = new ArrayList<>();
    /**
     * Listener on the mqttValidation reply node, kept so that the reply handler or its timeout can
     * remove it.
     */
    private ValueEventListener listener = null;
    private DialogUtil dialogUtil = new DialogUtil();
    private RemoteUtil remoteUtil = new RemoteUtil();

    private static final String ARG_PARAM1 = "param1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acremote);
        context = this;
        // remoteDetails stays null if the extra is missing, and the lines below dereference it, so
        // the activity must be started with a serializable RemoteDetails under the key
        // remoteDetails.
        if (getIntent() != null) {
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        }

        // The command reference and the loader are created before initView runs, because the
        // remoteKey listener and every click handler use them.
        msgReference = remoteUtil.getMsgReference(remoteDetails);
        sDialog = dialogUtil.getSimpleArcDialog(ACRemoteActivity.this);
        v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        ((TextView) findViewById(R.id.title_tv)).setText(CommonMethods.convertToFirstCapital("" + remoteDetails.getRemoteType()));
        // The toolbar must be installed as the action bar before getSupportActionBar is called
        // below; otherwise those calls would return null.
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        initView();
    }


    /**
     * Binds views and listeners in a fixed order. Lookups come first, then the Daikin/Misty layout
     * change, then the remoteKey listener, whose callback relabels btn_00 to btn_07, so those
     * fields must already be assigned when it fires. Any exception, for example from getUid when
     * no user is signed in, is only logged. The listeners after the failing step are then never
     * attached.
     */
    private void initView() {

        try {
            temp_TV = (TextView) findViewById(R.id.temp_tv);
            plus_IV = (ImageView) findViewById(R.id.plus);
            minus_IV = (ImageView) findViewById(R.id.minus);
            tempOperationRL = (RelativeLayout) findViewById(R.id.rel2);
            moreBtn = (Button) findViewById(R.id.more_key);


            btn_00 = (Button) findViewById(R.id.btn_00);
            btn_01 = (Button) findViewById(R.id.btn_01);
            btn_02 = (Button) findViewById(R.id.btn_02);
            btn_03 = (Button) findViewById(R.id.btn_03);
            btn_04 = (Button) findViewById(R.id.btn_04);
            btn_05 = (Button) findViewById(R.id.btn_05);
            btn_06 = (Button) findViewById(R.id.btn_06);
            btn_07 = (Button) findViewById(R.id.btn_07);
            // New-IR remotes do not offer the bottom sheet of extra keys.
            if (remoteDetails != null && remoteDetails.isNewIR()) {
                moreBtn.setVisibility(View.GONE);
            }
            // Daikin remotes whose source is Misty keep only btn_00, btn_01 and btn_02. btn_02 is
            // retagged 06 and labelled FEEL, so onClick's default branch sends key 06 for it. The
            // temperature panel gets a 20 px left margin and a 100 px bottom margin.
            if (remoteDetails.getBrand() != null && remoteDetails.getBrand().equalsIgnoreCase("Daikin")) {
                if (remoteDetails.getSource() != null && remoteDetails.getSource().equalsIgnoreCase("Misty")) {
                    btn_02.setTag("06");
                    btn_02.setText("FEEL");
                    btn_03.setVisibility(View.GONE);
                    btn_04.setVisibility(View.GONE);
                    btn_06.setVisibility(View.GONE);
                    btn_07.setVisibility(View.GONE);
                    btn_05.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempOperationRL.getLayoutParams();
                    layoutParams.setMargins(20, 0, 0, 100);
                    tempOperationRL.setLayoutParams(layoutParams);
                }
            }
            // Each press inflates a fresh bottom-sheet layout. getExtraKeys therefore rebinds
            // btn_15 to btn29 to the new views, and bindExtraKeyData relabels them from the
            // current keyList before the sheet is shown.
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.remote_extra_key, null);
                    getExtraKeys(v);
                    bindExtraKeyData(keyList);
                    // Full width, wrap-content height and bottom gravity make the dialog sit as a
                    // sheet along the bottom edge of the screen.
                    Dialog mBottomSheetDialog = new Dialog(context, R.style.MaterialDialogSheet);
                    mBottomSheetDialog.setContentView(v);
                    mBottomSheetDialog.setCancelable(true);
                    mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
                    mBottomSheetDialog.show();
                }
            });

            // Watches every renamed key of the signed-in user. addValueEventListener returns the
            // listener it was given, which is kept so that onDestroy can remove it.
            remoteKeyRef = GlobalApplication.firebaseRef.child("remoteKey").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
            remoteKeyListener = remoteKeyRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Any change, including the one caused by a rename write, closes the loader.
                    if (sDialog != null && sDialog.isShowing()) {
                        sDialog.dismiss();
                    }
                    // When the node does not exist, keyList and the button labels are left
                    // unchanged. Otherwise the list is rebuilt from scratch, so records that were
                    // removed no longer label anything.
                    if (snapshot.exists()) {
                        keyList.clear();
                        keyList = new ArrayList<>();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            if (dataSnapshot != null && dataSnapshot.exists()) {
                                RemoteKeyDetails remoteKeyDetails = dataSnapshot.getValue(RemoteKeyDetails.class);
                                // Only records whose irId and remoteId match this remote and that
                                // carry an oldTag are applied. The oldTag names the button that
                                // receives newKey as its label.
                                if (remoteKeyDetails != null && remoteKeyDetails.getIrId().equals(remoteDetails.getIRId()) && remoteKeyDetails.getRemoteId().equals(remoteDetails.getRemoteId()) && remoteKeyDetails.getOldTag()!=null) {
                                    boolean isNeedToAdd = true;
                                        keyList.add(remoteKeyDetails);

                                        // Tags 00 to 07 map one to one onto btn_00 to btn_07,
                                        // which show the new name directly. For example, oldTag 03
                                        // with newKey Turbo relabels btn_03 as Turbo.
                                        if (remoteKeyDetails.getOldTag().equals("00")) {
                                            isNeedToAdd = false;
                                            btn_00.setText(""+remoteKeyDetails.getNewKey());
                                        }
                                        if (remoteKeyDetails.getOldTag().equals("01")) {
                                            isNeedToAdd = false;
                                            btn_01.setText(""+remoteKeyDetails.getNewKey());
                                        }

                                        if (remoteKeyDetails.getOldTag().equals("02")) {
                                            isNeedToAdd = false;
                                            btn_02.setText(""+remoteKeyDetails.getNewKey());
                                        }

                                        if (remoteKeyDetails.getOldTag().equals("03")) {
                                            isNeedToAdd = false;
                                            btn_03.setText(""+remoteKeyDetails.getNewKey());
                                        }
                                        if (remoteKeyDetails.getOldTag().equals("04")) {
                                            isNeedToAdd = false;
                                            btn_04.setText(""+remoteKeyDetails.getNewKey());
                                        }
                                        if (remoteKeyDetails.getOldTag().equals("05")) {
                                            isNeedToAdd = false;
                                            btn_05.setText(""+remoteKeyDetails.getNewKey());
                                        }
                                        if (remoteKeyDetails.getOldTag().equals("06")) {
                                            isNeedToAdd = false;
                                            btn_06.setText(""+remoteKeyDetails.getNewKey());
                                        }
                                        if (remoteKeyDetails.getOldTag().equals("07")) {
                                            isNeedToAdd = false;
                                            btn_07.setText(""+remoteKeyDetails.getNewKey());
                                        }
                                    if (isNeedToAdd && !keyList.contains(remoteKeyDetails))
                                        keyList.add(remoteKeyDetails);
                                }
                            }
                            // Runs after each child so that extra-key labels for tags 15 to 29
                            // follow keyList. Until the bottom sheet has been opened the extra
                            // buttons are still null, and bindExtraKeyData swallows the resulting
                            // exception. Those labels are applied the next time moreBtn opens the
                            // sheet.
                            bindExtraKeyData(keyList);
                        }
                    }
                }

                // Cancellation is ignored, so a refused read leaves the default labels in place.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            // All keys share this activity as their click handler. onClick identifies the
            // temperature controls by view id and every other key by its tag.
            plus_IV.setOnClickListener(ACRemoteActivity.this);
            minus_IV.setOnClickListener(ACRemoteActivity.this);


            btn_00.setOnClickListener(ACRemoteActivity.this);
            btn_01.setOnClickListener(ACRemoteActivity.this);
            btn_02.setOnClickListener(ACRemoteActivity.this);
            btn_03.setOnClickListener(ACRemoteActivity.this);
            btn_04.setOnClickListener(ACRemoteActivity.this);
            btn_05.setOnClickListener(ACRemoteActivity.this);
            btn_06.setOnClickListener(ACRemoteActivity.this);
            btn_07.setOnClickListener(ACRemoteActivity.this);
            tempText = temp_TV;
            temp_TV.setOnClickListener(this);





            // Long-click handlers give every key access to the rename/record dialog, including the
            // plus and minus icons.
            plus_IV.setOnLongClickListener(this);
            minus_IV.setOnLongClickListener(this);


            btn_00.setOnLongClickListener(this);
            btn_01.setOnLongClickListener(this);
            btn_02.setOnLongClickListener(this);
            btn_03.setOnLongClickListener(this);
            btn_04.setOnLongClickListener(this);
            btn_05.setOnLongClickListener(this);
            btn_06.setOnLongClickListener(this);
            btn_07.setOnLongClickListener(this);

            // Shows the stored temperature followed by the degree Celsius sign. onClick and the
            // record dialog later parse the leading digits of this text, for example 24 from "24
            // ℃".
            temp_TV.setText("" + remoteDetails.getTemperature() + " " + '\u2103');
        } catch (Exception e) {
            Log.d(TAG, "--- Exception :  " + e.getMessage());

        }

    }
    /**
     * Main keys. Their view tags are the key codes that onClick's default branch sends, and
     * remoteKey records with oldTag 00 to 07 relabel them.
     */
    public Button btn_00;
    public Button btn_01;
    public Button btn_02;
    public Button btn_03;
    public Button btn_04;
    public Button btn_05;
    public Button btn_06;
    public Button btn_07;
    /**
     * Extra keys in the bottom sheet. They are null until moreBtn first inflates the sheet, and
     * they are reassigned on every later press.
     */
    private Button btn_15;
    private Button btn_16;
    private Button btn_17;
    private Button btn_18;
    private Button btn_19;
    private Button btn_20;
    private Button btn_21;
    private Button btn_22;
    private Button btn_23;
    private Button btn_24;
    private Button btn_25;
    private Button btn_26;
    private Button btn_27;
    private Button btn28;
    private Button btn29;


    /**
     * Looks up the fifteen extra buttons inside the given inflated sheet and wires them to the
     * same click and long-click handlers as the main keys. Their tags therefore also go through
     * onClick's default branch. A missing id throws on first use; the message is shown as a toast,
     * and the buttons after it stay unwired.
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


            btn_15.setOnClickListener(ACRemoteActivity.this);
            btn_16.setOnClickListener(ACRemoteActivity.this);
            btn_17.setOnClickListener(ACRemoteActivity.this);
            btn_18.setOnClickListener(ACRemoteActivity.this);
            btn_19.setOnClickListener(ACRemoteActivity.this);
            btn_20.setOnClickListener(ACRemoteActivity.this);
            btn_21.setOnClickListener(ACRemoteActivity.this);
            btn_22.setOnClickListener(ACRemoteActivity.this);
            btn_23.setOnClickListener(ACRemoteActivity.this);
            btn_24.setOnClickListener(ACRemoteActivity.this);
            btn_25.setOnClickListener(ACRemoteActivity.this);
            btn_26.setOnClickListener(ACRemoteActivity.this);
            btn_27.setOnClickListener(ACRemoteActivity.this);
            btn28.setOnClickListener(ACRemoteActivity.this);
            btn29.setOnClickListener(ACRemoteActivity.this);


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
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * Labels the extra button whose number equals each record's oldTag. For example, a record with
     * oldTag 17 and newKey Swing sets btn_17 to Swing. Tags 00 to 07 and unknown tags match no
     * case and are skipped. Any exception, including a null oldTag, which makes the string switch
     * throw, is swallowed and ends the loop.
     */
    private void bindExtraKeyData(ArrayList<RemoteKeyDetails> data) {
        try {
            for (int k = 0; k < data.size(); k++) {
                switch (data.get(k).getOldTag()) {
                    case "15":
                        btn_15.setText("" + data.get(k).getNewKey());
                        break;
                    case "16":
                        btn_16.setText("" + data.get(k).getNewKey());
                        break;
                    case "17":
                        btn_17.setText("" + data.get(k).getNewKey());
                        break;
                    case "18":
                        btn_18.setText("" + data.get(k).getNewKey());
                        break;
                    case "19":
                        btn_19.setText("" + data.get(k).getNewKey());
                        break;
                    case "20":
                        btn_20.setText("" + data.get(k).getNewKey());
                        break;
                    case "21":
                        btn_21.setText("" + data.get(k).getNewKey());
                        break;
                    case "22":
                        btn_22.setText("" + data.get(k).getNewKey());
                        break;
                    case "23":
                        btn_23.setText("" + data.get(k).getNewKey());
                        break;
                    case "24":
                        btn_24.setText("" + data.get(k).getNewKey());
                        break;
                    case "25":
                        btn_25.setText("" + data.get(k).getNewKey());
                        break;
                    case "26":
                        btn_26.setText("" + data.get(k).getNewKey());
                        break;
                    case "27":
                        btn_27.setText("" + data.get(k).getNewKey());
                        break;
                    case "28":
                        btn28.setText("" + data.get(k).getNewKey());
                        break;
                    case "29":
                        btn29.setText("" + data.get(k).getNewKey());
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works in three stages. It first normalises the shared temp to an even value from 18 to 30.
     * It then builds a command string based on which view was pressed. Finally it writes the
     * command through sendMessage and saves the temperature. Only remotes of type AC get past the
     * second stage.
     */
    @Override
    public void onClick(View view) {
        // Each press vibrates for 500 ms and shows the loader, which sendMessage or the
        // temperature write closes later.
        v.vibrate(500);
        if (sDialog != null && !sDialog.isShowing()) {
            sDialog.show();
        }
        // Both strings start empty. A branch that cannot build a command leaves sendableMsg empty,
        // and the send is skipped further down.
        String sendableMsg = "";
        String key = "";
        try {

            // temp is read from the stored value only while it is still 0; after that the field
            // keeps the last setting.
            if (temp == 0) {
                temp = Integer.parseInt("" + remoteDetails.getTemperature());
            }
            // A stored temperature of 0 becomes 1, so that the odd-value branch below lifts it to
            // 18.
            if (temp == 0) {
                temp = 1;
            }

            // Odd values are forced to an even setting: 17 becomes 18, 31 becomes 30 and 25
            // becomes 24. Even values pass through unchanged. A non-numeric stored temperature
            // throws in parseInt, lands in the catch and becomes 18.
            if (temp % 2 != 0) {
                if (temp < 18) {
                    temp = 18;
                } else if (temp > 30) {
                    temp = 30;
                } else {
                    temp = temp - 1;
                }
            }
        } catch (Exception e) {
            temp = 18;
        }

        try {


            // The remote type is compared exactly with AC.
            if (remoteDetails.getRemoteType().equals("AC")) {

                switch (view.getId()) {
                    // Tapping the temperature text resends the displayed setting. The first two
                    // characters are parsed, and each pair of degrees maps to one key code: 18–19
                    // gives 08, 20–21 gives 09, and so on up to 26–27, which gives 12.
                    case R.id.temp_tv:
                        if (temp_TV.getText().toString().length() > 0) {
                            try {
                                temp = Integer.parseInt(temp_TV.getText().toString().substring(0, 2));
                                if (temp != 0 && (temp == 18 || temp == 19)) {
                                    key = "08";
                                } else if (temp != 0 && (temp == 20 || temp == 21)) {
                                    key = "09";
                                } else if (temp != 0 && (temp == 22 || temp == 23)) {
                                    key = "10";
                                } else if (temp != 0 && (temp == 24 || temp == 25)) {
                                    key = "11";
                                } else if (temp != 0 && (temp == 26 || temp == 27)) {
                                    key = "12";
                                } else if (temp != 0 && (temp == 28 || temp == 29)) {
                                    if (remoteDetails.isNewIR()) {
                                        key = "14";
                                    } else {
                                        key = "13";
                                    }
                                } else if (temp != 0) {
                                    // 30 and any other reading use the highest key
                                    if (remoteDetails.isNewIR()) {
                                        key = "15";
                                    } else {
                                        key = "14";
                                    }
                                }
                                if (!key.equals("")) {
                                    // The command is the fixed prefix I012, then the IR id, the
                                    // flag 1, the remote id, the two-digit key, 00 and a closing
                                    // F. Record commands in getKeyEditDialog use the same layout
                                    // with flag 0.
                                    sendableMsg = "I012" + remoteDetails.getIRId() + "1" + remoteDetails.getRemoteId() + key + "00" + "F";
                                }
                            } catch (Exception e) {
                                // Text shorter than two characters, or text that does not start
                                // with two digits, throws inside the try. The user sees the wrong
                                // temp toast and no command is sent.
                                Toast.makeText(context, "wrong temp", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // Plus raises temp by 2 while it is below 30 and snaps it to the even value of
                    // its pair before choosing the key. For example, 24 becomes 26 and sends 12,
                    // while 30 stays 30 and resends 14, or 15 on new-IR remotes.
                    case R.id.plus:

                        if (temp != 0) {
                            if (temp < 30) {
                                temp = temp + 2;
                            }
                            if (temp != 0 && (temp == 18 || temp == 19)) {
                                key = "08";
                                temp = 18;
                            } else if (temp != 0 && (temp == 20 || temp == 21)) {
                                key = "09";
                                temp = 20;

                            } else if (temp != 0 && (temp == 22 || temp == 23)) {
                                key = "10";
                                temp = 22;
                            } else if (temp != 0 && (temp == 24 || temp == 25)) {
                                key = "11";
                                temp = 24;
                            } else if (temp != 0 && (temp == 26 || temp == 27)) {
                                key = "12";
                                temp = 26;
                            } else if (temp != 0 && (temp == 28 || temp == 29)) {
                                temp = 28;
                                if (remoteDetails.isNewIR()) {
                                    key = "14";
                                } else {

                                    key = "13";
                                }

                            } else if (temp != 0 && temp == 30) {
                                if (!remoteDetails.isNewIR()) {
                                    key = "14";
                                } else {
                                    key = "15";
                                }

                            } else {
                                if (temp > 30) {
                                    temp = 30;
                                    key = remoteDetails.isNewIR() ? "15" : "14";
                                } else {
                                    key = "08";
                                }
                            }
                            if (!key.equals("")) {
                                // The label is updated only when a key was chosen, which keeps the
                                // text and temp in step for the next tap on the temperature text.
                                temp_TV.setText("" + temp + " " + '\u2103');

                                sendableMsg = "I012" + remoteDetails.getIRId() + "1" + remoteDetails.getRemoteId() + key + "00" + "F";
                            }
                        }
                        break;
                    // Minus mirrors plus: temp drops by 2 while it is above 18. So 26 becomes 24
                    // and sends 11, and 18 stays 18 and resends 08.
                    case R.id.minus:
                        if (temp != 0) {
                            if (temp > 18) {
                                temp = temp - 2;
                            }
                            if (temp != 0 && (temp == 18 || temp == 19)) {
                                key = "08";
                                temp = 18;
                            } else if (temp != 0 && (temp == 20 || temp == 21)) {
                                key = "09";
                                temp = 20;

                            } else if (temp != 0 && (temp == 22 || temp == 23)) {
                                key = "10";
                                temp = 22;
                            } else if (temp != 0 && (temp == 24 || temp == 25)) {
                                key = "11";
                                temp = 24;
                            } else if (temp != 0 && (temp == 26 || temp == 27)) {
                                key = "12";
                                temp = 26;
                            } else if (temp != 0 && (temp == 28 || temp == 29)) {
                                temp = 28;
                                if (remoteDetails.isNewIR()) {
                                    key = "14";
                                } else {
                                    key = "13";
                                }
                            } else if (temp != 0 && temp == 30) {
                                if (!remoteDetails.isNewIR()) {
                                    key = "14";
                                } else {
                                    key = "15";
                                }

                            } else {
                                remoteDetails.isNewIR();
                                if (temp < 18) {
                                    temp = 18;
                                    key = "08";
                                } else {
                                    key = "14";
                                }
                            }

                            if (!key.equals("")) {
                                temp_TV.setText("" + temp + " " + '\u2103');
                                sendableMsg = "I012" + remoteDetails.getIRId() + "1" + remoteDetails.getRemoteId() + key + "00" + "F";

                            }

                        }


                        break;
                    // Every other key sends its own view tag as the key code; for example, btn_02
                    // on a Daikin Misty remote sends 06. key stays empty in this branch, so no
                    // temperature is saved afterwards.
                    default:
                        sendableMsg = "I012" + remoteDetails.getIRId() + "1" + remoteDetails.getRemoteId() + "" + view.getTag() + "00" + "F";
                        break;
                }
            } else {
                if (sDialog != null && sDialog.isShowing()) {
                    sDialog.dismiss();
                }
                return;
            }
            // Nothing is sent without a signed-in user or a built command.
            if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                return;
            }
            if (sendableMsg.equals("")) {
                if (sDialog != null && sDialog.isShowing()) {
                    sDialog.dismiss();
                }
                return;
            }
            // For one hard-coded user id the loader is closed and nothing is written.
            if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
                if (sDialog != null && sDialog.isShowing()) {
                    sDialog.dismiss();
                }
                return;
            }
            sendMessage(sendableMsg);

            // Only temperature keys reach this write, which saves the even setting on the remote's
            // record. Its completion also closes the loader if sendMessage has not already done
            // so.
            if (!key.equals("") && temp != 0) {
                // store the selected temperature for this remote
                GlobalApplication.firebaseRef.child("remote").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(remoteDetails.getIds()).child("temperature").setValue(temp).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (sDialog != null && sDialog.isShowing()) {
                            sDialog.dismiss();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.d(TAG, "----    exception :  " + e.getMessage());

        }
    }

    /**
     * Records which key was pressed and whether it is an icon, then attaches a context-menu
     * listener to the view. Returning false lets the framework continue its long-click handling,
     * which shows the view's context menu; that runs the listener just attached and opens the edit
     * dialog. The listener stays on the view for later long presses.
     */
    @Override
    public boolean onLongClick(View v) {

        contextSelectedKey = (String) v.getTag();
        isInstanceOfImageView = false;
        if (v instanceof ImageView) {
            isInstanceOfImageView = true;
        }

        v.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                Dialog dialog = getKeyEditDialog();

                dialog.show();
            }
        });
        return false;
    }

    /**
     * Builds the dialog from rename_key but does not show it. The record button is always visible.
     * Text keys also get a name field with a save button, while icon keys get a message text
     * instead. Record sends a flag-0 command for contextSelectedKey. Save writes a rename record,
     * which the remoteKey listener then applies to the button label.
     */
    private Dialog getKeyEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        builder.setTitle("Rename key");
        View layout = inflater.inflate(R.layout.rename_key, null);
        Button okBtn = (Button) layout.findViewById(R.id.save_btn);
        final EditText editText = (EditText) layout.findViewById(R.id.nameEt);
        Button recordBtn = (Button) layout.findViewById(R.id.record_key_btn);
        TextView rMsgTv = (TextView) layout.findViewById(R.id.remote_msg_tv);

        builder.setView(layout);
        if (isInstanceOfImageView) {
            okBtn.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            rMsgTv.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.VISIBLE);
            rMsgTv.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        }
        // The dialog is created before the listeners are attached, so the save callback can close
        // it once the write completes.
        Dialog dialog = builder.create();
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    if (sDialog != null && !sDialog.isShowing())
                        sDialog.show();
                    String sendableMsg = "";
                    // A tagged key is recorded under its own tag. For a view without a tag, the
                    // key is derived from the temperature text instead.
                    if (contextSelectedKey != null) {
                        sendableMsg = "I012" + remoteDetails.getIRId() + "0" + remoteDetails.getRemoteId() + contextSelectedKey + "00" + "F";
                    } else {
                        // Text longer than three characters, such as "24 ℃", is cut to its first
                        // two digits. Shorter text is parsed whole, so a plain "24" also works.
                        if (temp_TV.getText().toString() != null) {
                            if (temp_TV.getText().toString().length() > 3)
                                temp = Integer.parseInt(temp_TV.getText().toString().substring(0, 2));
                            else
                                temp = Integer.parseInt(temp_TV.getText().toString());
                        }
                        // Uses the same pairing as onClick. 18–19 gives 08, rising to 28–29, which
                        // gives 13, or 14 on new-IR remotes. 30 gives 14, or 15 on new-IR remotes.
                        if (temp != 0 && (temp == 18 || temp == 19)) {
                            contextSelectedKey = "08";
                        } else if (temp != 0 && (temp == 20 || temp == 21)) {
                            contextSelectedKey = "09";

                        } else if (temp != 0 && (temp == 22 || temp == 23)) {
                            contextSelectedKey = "10";
                        } else if (temp != 0 && (temp == 24 || temp == 25)) {
                            contextSelectedKey = "11";
                        } else if (temp != 0 && (temp == 26 || temp == 27)) {
                            contextSelectedKey = "12";
                        } else if (temp != 0 && (temp == 28 || temp == 29)) {
                            contextSelectedKey = "13";

                            if (remoteDetails.isNewIR()) {
                                contextSelectedKey = "14";
                            }
                        } else if (temp != 0 && temp == 30) {
                            contextSelectedKey = "14";
                            if (remoteDetails.isNewIR()) {
                                contextSelectedKey = "15";
                            }
                        }
                        sendableMsg = "I012" + remoteDetails.getIRId() + "0" + remoteDetails.getRemoteId() + contextSelectedKey + "00" + "F";
                    }
                    // sendRecordCommand writes this command. On success it starts watching for the
                    // device's reply.
                    sendRecordCommand(sendableMsg);


                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name only sets an error on the field, and the dialog stays open.
                if (editText.getText().toString() != null && !editText.getText().toString().equals("")) {

                    Map<String, Object> map = new HashMap<>();
                    String oldKey;
                    if (sDialog != null && !sDialog.isShowing())
                        sDialog.show();
                    // oldKey is the name of the keyList entry whose oldTag equals the pressed
                    // key, and it stays empty when there is none.
                    oldKey = "";
                    for (RemoteKeyDetails keyDetails : keyList) {
                        if (keyDetails.getOldTag().equals(contextSelectedKey)) {
                            oldKey = keyDetails.getNewKey();
                            break;
                        }
                    }
                    if (editText.getText().toString() != null && !editText.getText().toString().equals("")) {
                        editText.setText("" + editText.getText().toString());
                    }
                    // The record's fields match what the remoteKey listener reads through
                    // RemoteKeyDetails. remoteId and irId select the remote, oldTag selects the
                    // button and newKey is the label.
                    map.put("remoteId", remoteDetails.getRemoteId());
                    map.put("irId", remoteDetails.getIRId());
                    map.put("newKey", "" + editText.getText().toString());
                    map.put("oldKey", "" + oldKey);
                    map.put("oldTag", contextSelectedKey);
                    // The child key is the IR id, the remote id and the tag joined together.
                    // Renaming the same key again therefore overwrites its record instead of
                    // adding a second one.
                    DatabaseReference keyRef = GlobalApplication.firebaseRef.child("remoteKey").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(remoteDetails.getIRId() + remoteDetails.getRemoteId() + contextSelectedKey);
                    keyRef.setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (sDialog != null && sDialog.isShowing()) {
                                sDialog.dismiss();
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Both the loader and the dialog close on completion whatever the
                            // outcome; only a failure shows a toast.
                            if (!task.isSuccessful()) {
                                Toast.makeText(context, "key not change", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    editText.setError("please enter key name ");
                }
            }
        });

        return dialog;
    }

    /**
     * Writes the record command to the command node unless no user is signed in or the user is the
     * hard-coded id. In those two cases it only closes the loader. A successful write starts
     * checkRecordStatus, and a failed one shows the error message.
     */
    private void sendRecordCommand(String sendableMsg) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

            msgReference.setValue(sendableMsg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        checkRecordStatus(sendableMsg);
                    } else {
                        if (sDialog != null && sDialog.isShowing()) {
                            sDialog.dismiss();
                        }
                        if (task.getException() != null) {
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
            }
        }
    }

    /**
     * Listens on the user's mqttValidation message for a reply that starts with the sent command
     * minus its last two characters. For example, a command ending 0600F is matched by a reply
     * that shares the text up to 060, such as one ending 0601F. Such a reply ends in 1F and so
     * produces the press-key prompt.
     */
    public void checkRecordStatus(String sendableMsg) {
        isRecorded = false;
        try {
            if (mqttValidationRef != null && listener != null) {
                mqttValidationRef.removeEventListener(listener);
            }
            mqttValidationRef = GlobalApplication.firebaseRef.child("mqttValidation").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");

            listener = mqttValidationRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // A node that does not exist yet reads as null and is handled as a
                    // non-matching value below, so the timeout also starts then.
                    String reply = snapshot.getValue(String.class);
                    int lengthOfMsg = sendableMsg.length();
                    String commandPrefix = sendableMsg.substring(0, lengthOfMsg - 2);
                    if (reply != null && reply.startsWith(commandPrefix)) {
                        if (sDialog != null && sDialog.isShowing()) {
                            sDialog.dismiss();
                        }
                        // The listener is removed before the node is reset to an empty string,
                        // so that reset is not handled as another reply.
                        if (mqttValidationRef != null && listener != null) {
                            mqttValidationRef.removeEventListener(listener);
                        }
                        isRecorded = true;
                        mqttValidationRef.setValue("");
                        // A reply ending in 1F tells the user to press the physical key. Any
                        // other matching reply is reported as a failure, together with the raw
                        // reply text.
                        if (reply.endsWith("1F")) {
                            Toast.makeText(context, "Press Key to record " + reply, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Key not recorded successfully : Response :  " + reply, Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        // A non-matching value starts a 30-second timeout, which removes the
                        // listener and closes the loader. The toast is skipped if a matching
                        // reply set isRecorded in the meantime. Each non-matching change posts
                        // its own timeout. A timeout of an earlier record attempt does nothing.
                        final ValueEventListener currentListener = this;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != currentListener) {
                                    return;
                                }
                                if (sDialog != null && sDialog.isShowing()) {
                                    sDialog.dismiss();
                                }
                                if (mqttValidationRef != null && listener != null) {
                                    mqttValidationRef.removeEventListener(listener);
                                }
                                if (!isRecorded) {
                                    Toast.makeText(context, " No response : ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 30000);

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    if (sDialog != null && sDialog.isShowing()) {
                        sDialog.dismiss();
                    }
                    Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Writes the command to the command node for any signed-in user except the hard-coded id. The
     * loader is closed either by a 700 ms timer or by the write's success, whichever runs first. A
     * failed write shows its exception as a toast.
     */
    private void sendMessage(final String message) {
        if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (sDialog != null && sDialog.isShowing()) {
                        sDialog.dismiss();
                    }
                }
            }, 700);
            // The completion listener belongs to this command write, not to the overwrite below.
            msgReference.setValue(message).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    if (task.isSuccessful()) {
                        if (sDialog != null && sDialog.isShowing()) {
                            sDialog.dismiss();
                        }
                    } else {
                        Toast.makeText(context, "" + task.getException(), Toast.LENGTH_SHORT).show();

                    }
                }
            });
            // Issued right after the command without waiting for it, so the node ends up holding
            // aa. The next command, even an identical one, is therefore a real change of value.
            msgReference.setValue("aa");
        } else {
            if (sDialog != null && sDialog.isShowing()) {
                sDialog.dismiss();
            }
        }
    }

    /**
     * Detaches the remoteKey listener, closes and drops the loader and helpers, and empties
     * keyList. Callbacks that arrive later see sDialog as null, and every dismiss check allows for
     * that.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (remoteKeyListener != null && remoteKeyRef != null) {
            remoteKeyRef.removeEventListener(remoteKeyListener);
        }
        if (mqttValidationRef != null && listener != null) {
            mqttValidationRef.removeEventListener(listener);
        }
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        sDialog = null;
        if (remoteUtil != null) {
            remoteUtil = null;
        }
        if (dialogUtil != null) {
            dialogUtil = null;
        }
        if (keyList != null) {
            keyList.clear();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * The up arrow goes through onBackPressed. Every item returns true, which marks it as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return true;
    }
}
