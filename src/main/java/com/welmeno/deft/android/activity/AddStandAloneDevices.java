/*
 * Walks the user through registering one stand-alone device on a single screen: a scanned code
 * fills in the hardware id and device kind, an embedded web view loads the device's local set-up
 * page, and the user then picks or creates a room, lists the appliances behind each switch, and
 * saves. onActivityResult sets deviceTypes, deviceConfiguration and applianceCount from the
 * scanned code, and the room spinner, the appliance builder in setUI and saveDetails all branch on
 * them later. Each page the web view starts is also fetched on a worker thread, and its text
 * decides whether isWifiSetupDone becomes true, which the SAVE action requires. SAVE reads the
 * device's keepAlive flag, validates the form, checks wifinityDevices for the hardware id, and
 * only then calls saveDetails, which writes the room, device, appliance and sensor records to the
 * Realtime Database.
 */
package com.welmeno.deft.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.model.Settings;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Activity whose fields carry the wizard's state from step to step; most views are looked up once
 * in initView and are later shown, hidden or enabled as the user moves from scan to Wi-Fi set-up,
 * room, appliance list and save.
 */
public class AddStandAloneDevices extends AppCompatActivity {
    /** Default SharedPreferences key of the Wifinity device's set-up page (default the string resource device_setup_url, http://192.168.4.1/). */
    public static final String DEVICE_SETUP_URL_KEY = "device_setup_url";

    /**
     * btn is the add-appliance button whose click handler is installed by setUI; connectWifiBtn
     * starts and restarts the web-view set-up and is relabelled "Reload Page" after most outcomes.
     */
    private Button btn, connectWifiBtn;
    /**
     * Its progress becomes each new appliance's minDimming in setUI, and it is visible only while
     * the dimmable box is checked.
     */
    private DiscreteSeekBar dimmingSeekbar;
    /**
     * connDetailsTV receives the join-network hint built from the scanned code; msgTV is hidden
     * once the controller details are submitted.
     */
    private TextView connDetailsTV, msgTV;
    /**
     * Recycler list given a linear layout manager and a divider in initApplianceList.
     */
    private RecyclerView listView;
    /**
     * Separator view, hidden at start and made visible when the first appliance is added in setUI.
     */
    private View view;
    private Context context;
    /**
     * Set only in onActivityResult to "Strip Light", "slave", "smartsensor", "curtain", "remote"
     * or "Lock"; it stays null until a code is scanned, and several handlers call equals on it
     * directly, so those steps need a scan first.
     */
    private String deviceTypes;
    private Button room_submit_Btn, btnApplianceSubmit, mControllerSubmitBtn;
    /**
     * mControllerType holds the readable kind such as "3 Switch Controller", "Rolling Curtain" or
     * "Smoke Detector"; saveDetails and the room handlers match on this text, so changing these
     * labels changes which save branch runs.
     */
    private EditText roomname_et, mCnameEt, mControllerHardwareIdEt, mControllerType, lock_password_et, extraEt;
    private MaterialSpinner applianceTypeSpinner, room_spinner;
    private CheckBox dimmableStatus;
    private RelativeLayout appliance_list_rl;
    /**
     * Index 0 is always "Add new room"; index i from 1 upward corresponds to
     * GlobalApplication.roomList index i - 1, which the room handlers rely on.
     */
    private ArrayList<String> roomNameList;
    /**
     * Filled by the add-button handler in setUI and capped at applianceCount; its size and entries
     * become the switch names, types and appliance records on save.
     */
    private ArrayList<RoomAppliance> applianceList = new ArrayList<>();
    private CardView mControllerDetailCv, appliance_list_cv, lock_pass_cv, room_add_cv, webViewCV, remote_record_type_cv;
    private TextView titleTV, dimmingMsgTv;
    private ImageView addREmoteIV;
    private String TAG = AddStandAloneDevices.class.getSimpleName();
    private ImageButton reader;
    /**
     * Links the reader launch in onCreate with the branch in onActivityResult that parses the
     * scanned code.
     */
    private int READER_SELECTION_REQUEST_CODE = 111;
    /**
     * Two characters of the scanned code that select the model: positions 1 and 2 normally,
     * positions 2 and 3 for a 17-character C code; btnApplianceSubmit writes nothing while it is
     * empty.
     */
    private String deviceConfiguration = "";
    private String selectedRoomName = "";
    private DatabaseReference localRef;
    private FirebaseAuth mAuth;
    /**
     * Room id for the device; for a new room it is the lowest unused positive number padded to two
     * digits, for an existing room the stored id, and "" when the spinner reports nothing
     * selected.
     */
    private String roomId;
    private SimpleArcDialog dialog;
    /**
     * Maximum number of appliances the list accepts and the switch count saved for switch and
     * strip devices; it stays 3 until a scan sets 1 for a strip light, 1 to 10 from the
     * configuration digits, or 10 for an IR device.
     */
    private int applianceCount = 3;
    /**
     * Flips on each connect tap; when it was true the label is reset to "Connect", and the page is
     * loaded again on every tap either way.
     */
    private boolean isConnectClick = false;
    /**
     * Counts pages the web view has started loading.
     */
    private int pageCount = 0;
    private MaterialSpinner remote_record_type_spinner;
    /**
     * Becomes true when the fetched device page contains either configured marker;
     * saveDeviceDetails refuses to save while it is false.
     */
    private boolean isWifiSetupDone = false;
    /**
     * Set true by the first database answer in isDeviceAddedByUser and read by the six-second
     * timer in saveDeviceDetails; once true it stays true for the life of the activity, so later
     * timers stay silent.
     */
    private boolean isInternetAvailable = false;
    /**
     * Read while the activity is constructed, so a signed-in user must already exist at that
     * point; the value is stored in every record written here and handed to the page script
     * through WebAppInterface.
     */
    private String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the discard dialog, whose Discard button finishes
        // the activity.
        getDialog().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through the same discard confirmation, and true is returned
        // for every item, so every menu item counts as handled here.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Makes the layout's toolbar the action bar, sets the title, removes the backgrounds of the
     * bars and shows a tinted back arrow.
     */
    private void toolbarSettup() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.title_tv);
        title.setText(CommonMethods.convertToFirstCapital(" Add device "));
        (findViewById(R.id.rl)).setBackground(null);
        (findViewById(R.id.appbr)).setBackground(null);
        setSupportActionBar(toolbar);// Setting toolbar as the ActionBar with setSupportActionBar() call
        // The layout's own save text is hidden because saving goes through the SAVE action view
        // built in onCreateOptionsMenu.
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //show back icon on action bar
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            // SRC_ATOP recolours the arrow's shape with black17 while keeping its transparency.
            upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stand_alone_devices);
        localRef = FirebaseDatabase.getInstance().getReference().getRoot();
        mAuth = FirebaseAuth.getInstance();
        context = this;
        toolbarSettup();
        setDialog();
        initView();
        initApplianceList();
        // Looked up here rather than in initView; its click handler is only installed later by
        // setUI once a code is scanned.
        btn = findViewById(R.id.btnAdd);
        setRoomSpinner();

        // Each tap reloads the set-up page, adds the bridge object again and installs a new
        // WebViewClient, so the progressDialog below starts null again for every tap.
        connectWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // Only the label is reset here; the page is reloaded on every tap whatever the
                    // flag says.
                    if (isConnectClick) {
                        connectWifiBtn.setText("Connect");
                    }
                    isConnectClick = (!isConnectClick);

                    // Looked up on each tap instead of being cached in a field.
                    WebView webView = findViewById(R.id.webview);
                    webView.getSettings().setJavaScriptEnabled(true);
                    // The URL comes from default shared preferences on each tap, falling back to
                    // the device_setup_url string resource, so a changed preference applies on the
                    // next tap.
                    webView.loadUrl(PreferenceManager.getDefaultSharedPreferences(context).getString(DEVICE_SETUP_URL_KEY, context.getString(R.string.device_setup_url)));
                    // Page scripts can then call Android.showToast(...) and Android.showuid() on
                    // the inner WebAppInterface.
                    webView.addJavascriptInterface(new WebAppInterface(context), "Android");
                    webView.setWebViewClient(new WebViewClient() {
                        // Shared by this client's callbacks: created and shown on the first
                        // resource load, dismissed in onPageFinished or on the configured
                        // branches; because it is only created while null, later loads in the same
                        // client reuse the dismissed dialog and do not show it again.
                        ProgressDialog progressDialog;

                        @Override
                        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            // WebResourceError.getErrorCode exists only from API 23, so older
                            // devices get no toast for load errors.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Toast.makeText(AddStandAloneDevices.this, error.getErrorCode() + "", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);

                            // Fetch the device page separately to inspect its configuration state
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    URL url1 = null;
                                    String output = "";
                                    HttpURLConnection urlConnection = null;
                                    try {
                                        url1 = new URL(url);
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    }
                                    // If no connection can be opened, the user gets the
                                    // connection-issue prompt and the worker ends without reading.
                                    try {
                                        urlConnection = (HttpURLConnection) url1.openConnection();
                                    } catch (IOException e) {
                                        showDeviceConnectionIssue();
                                        e.printStackTrace();
                                        return;
                                    }
                                    try {
                                        // getInputStream sends the request; any IOException from
                                        // here on lands in the catch below and shows the same
                                        // connection-issue prompt.
                                        BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                                        BufferedReader bufferedReader = null;
                                        bufferedReader = new BufferedReader(new InputStreamReader(in));
                                        String line;
                                        // The whole body is kept as one string with a newline
                                        // after each line, so the marker searches below can match
                                        // anywhere on the page.
                                        while ((line = bufferedReader.readLine()) != null) {
                                            output += line + "\n";
                                        }
                                        bufferedReader.close();
                                        // Copied into a final local so the UI runnable can capture
                                        // it; views and dialogs may only be touched on the main
                                        // thread, hence runOnUiThread.
                                        final String result = output;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Configured page: set-up counts as done and the
                                                // room card appears, or for a Lock the password card
                                                // appears instead, since locks take no room.
                                                if (result.contains("StandAlone Configuration")) {
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    isWifiSetupDone = true;
                                                    room_add_cv.setVisibility(View.VISIBLE);
                                                    if (deviceTypes.equalsIgnoreCase("Lock")) {
                                                        room_add_cv.setVisibility(View.GONE);
                                                        lock_pass_cv.setVisibility(View.VISIBLE);
                                                    }
                                                } else if (result.contains("192.168.")) {
                                                    connectWifiBtn.setText("Reload Page");
                                                    connectWifiBtn.setEnabled(true);
                                                    getMessageDialog("Connection Issue ", "please turn off router to which sensor connected,click reload page!! ").show();
                                                } else if (result.contains("0.0")) {
                                                    connectWifiBtn.setText("Reload Page");
                                                    connectWifiBtn.setEnabled(true);
                                                    getMessageDialog("Connection Issue ", "Reset the sensor Hardware,click reload page!! ").show();
                                                } else if (result.contains("Successfully Configured")) {
                                                    isWifiSetupDone = true;
                                                    room_add_cv.setVisibility(View.VISIBLE);
                                                    if (deviceTypes.equalsIgnoreCase("Lock")) {
                                                        room_add_cv.setVisibility(View.GONE);
                                                        lock_pass_cv.setVisibility(View.VISIBLE);
                                                    }
                                                    getAlertDialog("Please connect to internet !!", "Alert Message ").show();

                                                } else if (result.contains("This site can't be reached") || result.contains("Web page ")) {
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                    getMessageDialog("Connection Issue ", "please Connect to SmartSense router, click reload page!! ").show();
                                                    connectWifiBtn.setText("Reload Page");
                                                    connectWifiBtn.setEnabled(true);

                                                } else {
                                                    getMessageDialog("Connection Issue ", "please Connect to SmartSense router, click reload page!! ").show();
                                                    connectWifiBtn.setText("Reload Page");
                                                    connectWifiBtn.setEnabled(true);
                                                }

                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        showDeviceConnectionIssue();
                                    } finally {
                                        // Disconnects whether reading succeeded or failed; the
                                        // earlier return on a failed open skips this block,
                                        // leaving nothing to close.
                                        if (urlConnection != null) {
                                            urlConnection.disconnect();
                                        }
                                    }
                                }
                            }).start();

                            // These logs run on the callback thread right after the worker starts,
                            // not after the fetch finishes.
                            Log.d(TAG, "msg : " + view.getContentDescription());

                            pageCount = (pageCount + 1);
                            Log.d(TAG, "exception ");
                        }

                        @Override
                        public void onLoadResource(WebView view, String url) {
                            if (progressDialog == null) {
                                progressDialog = new ProgressDialog(view.getContext());
                                progressDialog.setMessage("Loading...");
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    connectWifiBtn.setText("Reload Page");
                                    connectWifiBtn.setEnabled(true);

                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                } catch (Exception exception) {
                    // Any failure while setting up the web view is logged and swallowed, so the
                    // tap simply does nothing visible.
                    Log.d(TAG, "exception : " + exception.getMessage());
                }

            }
        });
        addREmoteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only remote devices get a hint toast; for every other type the tap does nothing.
                if (deviceTypes.equals("remote")) {
                    Toast.makeText(context, "Please go to remote section to add remotes. ", Toast.LENGTH_SHORT).show();
                }

            }
        });
        reader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ReaderActivity returns the code under the "QRCodeDetails" extra, which
                // onActivityResult parses.
                Intent readerIntent = new Intent(context, ReaderActivity.class);
                readerIntent.putExtra("calledFrom", "AddControllerActivity");
                startActivityForResult(readerIntent, READER_SELECTION_REQUEST_CODE);
            }
        });
        mControllerSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabling the button keeps this step from repeating; hiding the scan button
                // stops a new code replacing the one shown, and the web-view card holding the
                // connect button appears.
                mControllerSubmitBtn.setEnabled(false);
                reader.setVisibility(View.GONE);
                msgTV.setVisibility(View.GONE);
                webViewCV.setVisibility(View.VISIBLE);

            }
        });
        room_submit_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Submitting the new room name reveals the appliance area; curtain and "Smart
                // Sense" types hide the appliance card since they have no switch list, while
                // others show it.
                room_submit_Btn.setEnabled(false);
                appliance_list_rl.setVisibility(View.VISIBLE);
                if (mControllerType.getText().toString().equalsIgnoreCase("curtain") || mControllerType.getText().toString().equalsIgnoreCase("Smart Sense")) {
                    appliance_list_cv.setVisibility(View.GONE);
                    getAlertDialog("Please connect to internet before save", "Alert Message ").show();
                } else {
                    // Compared to the type text ignoring case; when it equals "IR" the remote
                    // record-type card is shown as well.
                    if (mControllerType.getText().toString().equalsIgnoreCase("IR")) {
                        remote_record_type_cv.setVisibility(View.VISIBLE);

                    }
                    appliance_list_cv.setVisibility(View.VISIBLE);
                    getAlertDialog("Please connect to internet before save", "Alert Message ").show();
                }
                // The room card is disabled rather than hidden, so the entered name stays visible.
                room_add_cv.setEnabled(false);

            }
        });

        btnApplianceSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every one of these values must be present and non-empty; if any is missing the
                // click does nothing and shows no message.
                if (deviceTypes != null && !deviceTypes.isEmpty() && deviceConfiguration != null && !deviceConfiguration.isEmpty() && mControllerHardwareIdEt != null && !mControllerHardwareIdEt.getText().toString().isEmpty() && mCnameEt != null && !mCnameEt.getText().toString().isEmpty() && mControllerType != null && !mControllerType.getText().toString().isEmpty() && roomname_et != null && !roomname_et.getText().toString().isEmpty()) {
                    // Written at the root wifinityDevices/<hardwareId>, not under the user id, and
                    // without waiting for the result.
                    final DatabaseReference myWifinityDeviceReference = localRef.child("wifinityDevices").child(mControllerHardwareIdEt.getText().toString());
                    Map wifinityDeviceInfoMap = new HashMap();
                    wifinityDeviceInfoMap.put("globalOffState", "false");
                    wifinityDeviceInfoMap.put("id", mControllerHardwareIdEt.getText().toString());
                    wifinityDeviceInfoMap.put("room", roomname_et.getText().toString());
                    // Both "switches" and "type" receive the same type text.
                    wifinityDeviceInfoMap.put("switches", mControllerType.getText().toString());
                    wifinityDeviceInfoMap.put("type", mControllerType.getText().toString());
                    wifinityDeviceInfoMap.put("uid", uid);
                    myWifinityDeviceReference.setValue(wifinityDeviceInfoMap);
                    // One record per listed appliance under applianceDetails/<hardwareId>/<i>,
                    // with i counting from 0; e.g. three listed appliances give children "0", "1"
                    // and "2", each with an empty name and the current time in milliseconds as
                    // lastOperated.
                    for (int i = 0; i < applianceList.size(); i++) {
                        final DatabaseReference appliance = localRef.child("applianceDetails").child(mControllerHardwareIdEt.getText().toString()).child(String.valueOf(i));
                        Map applianceDetailsInfoMap = new HashMap<>();
                        applianceDetailsInfoMap.put("dimValue", "0");
                        applianceDetailsInfoMap.put("dimmable", true);
                        applianceDetailsInfoMap.put("id", String.valueOf(i));
                        applianceDetailsInfoMap.put("lastOperated", String.valueOf(System.currentTimeMillis()));
                        applianceDetailsInfoMap.put("name", "");
                        applianceDetailsInfoMap.put("room", roomname_et.getText().toString());
                        applianceDetailsInfoMap.put("state", "false");
                        applianceDetailsInfoMap.put("uid", uid);
                        appliance.setValue(applianceDetailsInfoMap);
                    }
                }
            }
        });
    }

    public void setDialog() {
        // Non-cancelable "Please wait..." spinner shown during saving; it is closed by the save
        // completion callbacks, by a duplicate-id result or by the six-second timeout in
        // saveDeviceDetails.
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // SAVE is an action view, so its own click listener handles taps; clicks on an action view
        // do not reach onOptionsItemSelected.
        final TextView tv = new TextView(this);
        tv.setText(" SAVE ");
        tv.setTextColor(getResources().getColor(R.color.home_card_gray));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks repeat taps while the checks and writes run; the failure paths below and
                // in saveDeviceDetails and isDeviceAddedByUser make it clickable again.
                tv.setClickable(false);

                // Reads keepAlive/<hardwareId>/online once: when the node exists its value is
                // passed on as the device's online status, and when it is absent the device has
                // not reported yet, so the user is told to connect it to the router.
                GlobalApplication.firebaseRef.child("keepAlive").child("" + mControllerHardwareIdEt.getText().toString()).child("online").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // The stored value is read as a Boolean and unboxed, so the node is
                            // expected to hold a boolean.
                            boolean status = snapshot.getValue(Boolean.class);
                            saveDeviceDetails(tv, status);
                        } else {
                            tv.setClickable(true);
                            Toast.makeText(context, "didn't get keep alive, connect " + deviceTypes + " to router ", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        tv.setClickable(true);
                        Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        tv.setPadding(5, 0, 30, 0);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextSize(18);
        // Item id 11 at order 1, always shown in the bar and drawn by the TextView above.
        menu.add(0, 11, 1, "SAVE").setActionView(tv).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs after the duplicate check: first a new room record when "Add new room" was chosen, then
     * for non-Lock devices with a room a device record at wifinityDevices/<uid>/<hardwareId> whose
     * fields depend on the type, and for a Lock a record at wifinityDevices/<hardwareId>; any
     * exception becomes a toast.
     */
    private void saveDetails(Boolean isOnline) {
        try {
            // The room record goes to roomDetails/<uid>/<roomId>, and the device writes below
            // start without waiting for it to finish.
            if (roomId != null && room_spinner.getSelectedItem().equals("Add new room") && deviceTypes != null && !deviceTypes.equalsIgnoreCase("Lock")) {
                final Map roomDetailMap = new HashMap();
                roomDetailMap.put("roomId", "" + roomId);
                roomDetailMap.put("roomName", "" + roomname_et.getText().toString());
                GlobalApplication.firebaseRef.child("roomDetails").child(uid).child("" + roomId).setValue(roomDetailMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (task.isSuccessful()) {
                            // Clearing only empties the local map after the write has succeeded.
                            roomDetailMap.clear();
                        } else {
                            Toast.makeText(context, "room Not added Success fully", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                // Runs for any non-Lock case where the room-create condition is false, e.g. when
                // an existing room is selected; saving still continues below.
                if (deviceTypes != null && !deviceTypes.equalsIgnoreCase("Lock")) {
                    Toast.makeText(context, "select room", Toast.LENGTH_SHORT).show();
                }

            }
            if (roomId != null && deviceTypes != null && !deviceTypes.equalsIgnoreCase("Lock")) {
                DatabaseReference wifininityDevices;
                // Non-Lock devices are stored under the user id, which matches the two-level scan
                // in isDeviceAddedByUser.
                wifininityDevices = GlobalApplication.firebaseRef.child("wifinityDevices").child(uid).child(mControllerHardwareIdEt.getText().toString());
                final Map wifinityDeviceDetailsMap = new HashMap();
                wifinityDeviceDetailsMap.put("id", mControllerHardwareIdEt.getText().toString());
                wifinityDeviceDetailsMap.put("name", "" + mCnameEt.getText().toString());
                // The typed room name is used when present; otherwise the spinner's selected item,
                // as a string, is stored, since both inner branches store the same value.
                if (roomname_et.getText() != null && !roomname_et.getText().toString().equals("")) {
                    wifinityDeviceDetailsMap.put("roomName", roomname_et.getText().toString());
                } else {
                    if (room_spinner.getSelectedItem() != null && !room_spinner.getSelectedItem().equals("Add new room")) {
                        wifinityDeviceDetailsMap.put("roomName", "" + room_spinner.getSelectedItem());
                    } else {
                        wifinityDeviceDetailsMap.put("roomName", "" + room_spinner.getSelectedItem());
                    }
                }
                wifinityDeviceDetailsMap.put("roomId", roomId);
                wifinityDeviceDetailsMap.put("uid", "" + uid);
                wifinityDeviceDetailsMap.put("online", isOnline);
                // Remote: stores record type, controller type, a filter such as "<uid>_03_IR" for
                // room 03, and the number of listed remotes as switches; the screen finishes only
                // when the write succeeds.
                if (deviceTypes != null && deviceTypes.equals("remote")) {
                    wifinityDeviceDetailsMap.put("recordType", "" + remote_record_type_spinner.getSelectedItem());
                    wifinityDeviceDetailsMap.put("controllerType", "" + mControllerType.getText().toString());
                    wifinityDeviceDetailsMap.put("filter", "" + uid + "_" + roomId + "_IR");
                    wifinityDeviceDetailsMap.put("switches", applianceList.size());
                    wifininityDevices.setValue(wifinityDeviceDetailsMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (task.isSuccessful()) {
                                finish();
                                wifinityDeviceDetailsMap.clear();
                            } else {
                                Toast.makeText(context, "Device Not Added successfully", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                } else if (deviceTypes != null && deviceTypes.equals("smartsensor")) {
                    wifinityDeviceDetailsMap.put("lastMotion", "NA");
                    wifinityDeviceDetailsMap.put("lightIntensity", "NA");
                    wifinityDeviceDetailsMap.put("state", false);
                    wifinityDeviceDetailsMap.put("syncToggle", 0);
                    wifinityDeviceDetailsMap.put("filter", "" + uid + "_" + roomId + "_smartsensor");
                    wifinityDeviceDetailsMap.put("currentTemp", "NA");
                    if (mControllerType.getText().toString().equals("Smoke Detector")) {
                        wifinityDeviceDetailsMap.put("controllerType", "Smoke Detector");
                        wifinityDeviceDetailsMap.put("smokeThreshold", 0);
                        wifinityDeviceDetailsMap.put("co2Threshold", 0);
                        wifinityDeviceDetailsMap.put("lpgThreshold", 0);
                    } else if (mControllerType.getText().toString().equals("Thermal Sensor")) {
                        wifinityDeviceDetailsMap.put("controllerType", "Thermal Sensor");
                    } else {
                        wifinityDeviceDetailsMap.put("controllerType", "smartsensor");
                    }
                    // The first write to this path has no listener; the next write to the same
                    // reference carries the callback that closes the dialog and finishes.
                    GlobalApplication.firebaseRef.child("wifinityDevices").child(uid).child(mControllerHardwareIdEt.getText().toString()).setValue(wifinityDeviceDetailsMap);
                    wifininityDevices.setValue(wifinityDeviceDetailsMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // Finishes whatever the result; on failure the exception message
                            // dialog and toast are raised while the activity is finishing.
                            finish();
                            if (task.isSuccessful()) {

                                wifinityDeviceDetailsMap.clear();
                            } else {
                                getAlertDialog("" + task.getException().getMessage(), "").show();
                                Toast.makeText(context, "Device Not Added successfully", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                    // Fixed starting settings for the sensor, written to
                    // wifinitySensorSetting/<hardwareId> without waiting for the result.
                    Settings settings = new Settings();
                    settings.setMotionLightState(1);
                    settings.setMotionNotificateState(2);
                    settings.setSirenState(1);
                    settings.setSirenTimeout(1);
                    settings.setMotionLightTimeout(1);
                    settings.setLightIntensityLimit(500);

                    FirebaseDatabase.getInstance().getReference().getRoot().child("wifinitySensorSetting").child("" + mControllerHardwareIdEt.getText().toString()).setValue(settings);

                    // Stores only the user id under wifinitySensorDeviceToken/<hardwareId>.
                    Map deviceSetting = new HashMap();
                    deviceSetting.put("uid", uid);
                    FirebaseDatabase.getInstance().getReference().getRoot().child("wifinitySensorDeviceToken").child("" + mControllerHardwareIdEt.getText().toString()).setValue(deviceSetting);

                } else if (mControllerType.getText().toString().endsWith("Curtain")) {
                    wifinityDeviceDetailsMap.put("controllerType", "" + mControllerType.getText().toString());
                    wifinityDeviceDetailsMap.put("filter", "" + uid + "_" + roomId + "_curtain");
                    wifinityDeviceDetailsMap.put("voice_filter", "" + uid + "_curtain");
                    if (mControllerType.getText().toString().startsWith("Rolling")) {
                        wifinityDeviceDetailsMap.put("type", "Rolling");
                    } else if (mControllerType.getText().toString().startsWith("Sliding")) {
                        wifinityDeviceDetailsMap.put("type", "Sliding");
                    }
                    wifinityDeviceDetailsMap.put("level", 0);
                    wifininityDevices.setValue(wifinityDeviceDetailsMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            finish();
                            if (task.isSuccessful()) {

                                wifinityDeviceDetailsMap.clear();
                            } else {
                                Toast.makeText(context, "Device Not Added successfully", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (deviceTypes != null && deviceTypes.equals("slave") || deviceTypes.equalsIgnoreCase("Strip Light")) {
                    // Built from the cap rather than the list size: applianceCount 3 gives
                    // "3-switch" and switches 3 even if only two appliances were listed.
                    wifinityDeviceDetailsMap.put("controllerType", applianceCount + "-switch");
                    wifinityDeviceDetailsMap.put("type", mControllerType.getText().toString());
                    wifinityDeviceDetailsMap.put("filter", "" + uid + "_" + roomId);
                    wifinityDeviceDetailsMap.put("switches", applianceCount);
                    final HashMap workingApplianceMap = new HashMap();
                    ArrayList workingapplianceList = new ArrayList();
                    // workingAppliances.appliances holds the ids parsed to integers; for switch
                    // devices setUI assigns "0", "1", ... so parsing succeeds.
                    for (int i = 0; i < applianceList.size(); i++) {
                        workingapplianceList.add(Integer.parseInt(applianceList.get(i).getId()));
                    }
                    workingApplianceMap.put("appliances", workingapplianceList);
                    wifinityDeviceDetailsMap.put("workingAppliances", workingApplianceMap);
                    // One map serves every appliance: each pass fills it, hands it to setValue and
                    // clears it before the next index.
                    final Map applianceDetailsInfoMap = new HashMap<>();
                    wifininityDevices.setValue(wifinityDeviceDetailsMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {

                                wifinityDeviceDetailsMap.clear();
                                workingApplianceMap.clear();
                                workingapplianceList.clear();
                            } else {
                                Toast.makeText(context, "Device Not Added successfully", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    final ArrayList appName = new ArrayList();
                    final ArrayList appType = new ArrayList();

                    for (int i = 0; i < applianceList.size(); i++) {
                        appName.add(applianceList.get(i).getApplianceName());
                        appType.add(applianceList.get(i).getApplianceType());

                        // Each appliance gets its own key ApplianceDetails/<uid>/<hardwareId>_<i>;
                        // for hardware id H the second appliance is stored at H_1.
                        final DatabaseReference appliance = GlobalApplication.firebaseRef.child("ApplianceDetails").child(uid).child(mControllerHardwareIdEt.getText().toString() + "_" + i);
                        applianceDetailsInfoMap.put("applianceName", "" + applianceList.get(i).getApplianceName());
                        applianceDetailsInfoMap.put("applianceType", "" + applianceList.get(i).getApplianceType());
                        applianceDetailsInfoMap.put("applianceTypeId", "" + applianceList.get(i).getApplianceTypeId());
                        // New appliances start with dimableValue 5, energy "00", lastOperated 0,
                        // unlocked, off, and the keepAlive online flag as status.
                        applianceDetailsInfoMap.put("dimableValue", 5);
                        applianceDetailsInfoMap.put("dimmable", applianceList.get(i).isDimmable());
                        applianceDetailsInfoMap.put("energy", "00");
                        applianceDetailsInfoMap.put("minDimming", applianceList.get(i).getMinDimming());
                        applianceDetailsInfoMap.put("hardwareId", "" + mControllerHardwareIdEt.getText().toString());
                        applianceDetailsInfoMap.put("id", "" + i);
                        applianceDetailsInfoMap.put("lastOperated", 0L);
                        applianceDetailsInfoMap.put("lock", false);
                        applianceDetailsInfoMap.put("uid", "" + uid);
                        applianceDetailsInfoMap.put("processing", false);
                        applianceDetailsInfoMap.put("roomId", "" + roomId);
                        applianceDetailsInfoMap.put("state", false);
                        applianceDetailsInfoMap.put("status", isOnline);
                        appliance.setValue(applianceDetailsInfoMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                            }
                        });
                        applianceDetailsInfoMap.clear();
                    }
                    // Name and type arrays follow list order; the dialog closes and the screen
                    // finishes only when the switchType write succeeds, so a failed write leaves
                    // the screen and dialog open.
                    wifininityDevices.child("switchName").setValue(appName);
                    wifininityDevices.child("switchType").setValue(appType).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task != null && task.isSuccessful()) {
                                appName.clear();
                                appType.clear();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                finish();
                            }
                        }
                    });

                } else {
                    // Any other type text gets the error dialog that offers to discard.
                    showMessage();
                }

            } else {
                // Locks take no room and are stored at wifinityDevices/<hardwareId> without the
                // user-id level, with toggle 1, state false and the typed password or an empty
                // string.
                if (deviceTypes != null && deviceTypes.equalsIgnoreCase("Lock")) {
                    final DatabaseReference wifininityDevices = GlobalApplication.firebaseRef.child("wifinityDevices").child(mControllerHardwareIdEt.getText().toString());
                    Map wifinityDeviceDetailsMap = new HashMap();
                    wifinityDeviceDetailsMap.put("id", mControllerHardwareIdEt.getText().toString());
                    wifinityDeviceDetailsMap.put("hardwareId", mControllerHardwareIdEt.getText().toString());
                    wifinityDeviceDetailsMap.put("name", "" + mCnameEt.getText().toString());
                    wifinityDeviceDetailsMap.put("uid", "" + uid);
                    wifinityDeviceDetailsMap.put("online", isOnline);
                    wifinityDeviceDetailsMap.put("state", false);
                    wifinityDeviceDetailsMap.put("toggle", 1);
                    if (lock_password_et.getText() != null && lock_password_et.getText().toString().length() > 0) {
                        wifinityDeviceDetailsMap.put("lockPassword", "" + lock_password_et.getText().toString());
                    } else {
                        wifinityDeviceDetailsMap.put("lockPassword", "");
                    }
                    wifinityDeviceDetailsMap.put("controllerType", "" + mControllerType.getText().toString());
                    wifinityDeviceDetailsMap.put("filter", "" + uid + "_lock");
                    wifinityDeviceDetailsMap.put("voice_filter", "" + uid + "_lock");
                    // Final alias so the completion callback can clear the map it captured.
                    final Map finalWifininityDeviceDetailsMap = wifinityDeviceDetailsMap;
                    wifininityDevices.setValue(wifinityDeviceDetailsMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            finish();
                            if (task.isSuccessful()) {
                                finalWifininityDeviceDetailsMap.clear();
                            } else {
                                Toast.makeText(context, "Device Not Added successfully", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                }
            }


        } catch (Exception e) {
            // Any failure inside saving becomes a toast prefixed with the method name; the SAVE
            // text stays unclickable in that case.
            Toast.makeText(context, "saveDetails() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Gatekeeper for SAVE: requires finished Wi-Fi set-up, then builds a message naming missing
     * fields; an empty message starts the spinner, a six-second internet timeout and the
     * duplicate-id check.
     */
    private void saveDeviceDetails(TextView tv, boolean isOnline) {
        try {
            if (!isWifiSetupDone) {
                getAlertDialog("Please Connect to the router First !!", "Missing WIFI settup ").show();
                tv.setClickable(true);

            } else {
                String msg = "";
                if (mCnameEt.getText() == null || mCnameEt.getText().toString().equals("")) {
                    msg = "please enter Controller name";
                }

                if (room_spinner != null && !room_spinner.isSelected() && room_spinner.getSelectedItemPosition() == -1 && !deviceTypes.equalsIgnoreCase("Lock")) {
                    // A message longer than two characters means the name was already reported, so
                    // the room part is appended, e.g. "please enter Controller name, room name".
                    if (msg.length() > 2) {
                        msg += ", room name";
                    } else {
                        msg = "please select room ";
                    }

                } else if (room_spinner != null && room_spinner.getSelectedItem() != null && ((room_spinner.getSelectedItem().equals("Add new room")) || (roomNameList != null && roomNameList.size() > 0 && roomNameList.size() > (room_spinner.getSelectedItemPosition() - 1) && roomNameList.get(room_spinner.getSelectedItemPosition() - 1).equals("Add new room"))) && (roomname_et.getText() == null || roomname_et.getText().toString().equals("")) && !deviceTypes.equalsIgnoreCase("Lock")) {
                    if (msg.length() > 2) {
                        msg += ", room name";
                    } else {
                        msg = "please enter room name";
                    }
                }

                // An empty message means validation passed.
                if (msg == null || msg.equals("") || msg.length() <= 2) {
                    if (dialog != null && dialog.isShowing() == false) {
                        dialog.show();
                    }
                    // Treat a missing database answer within the delay as no internet connection
                    (new Handler()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The timer always fires after six seconds, but only warns when no
                            // database answer has arrived by then.
                            if (isInternetAvailable == false) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                getAlertDialog("Please connect to internet !!", "Alert Message ").show();
                                tv.setClickable(true);
                            }
                        }
                    }, 6000);
                    // The id checked is the scanned hardware id shown in the disabled field.
                    isDeviceAddedByUser(tv, mControllerHardwareIdEt.getText().toString(), isOnline);

                } else {
                    // Validation failed: SAVE becomes clickable again and the collected message is
                    // shown.
                    tv.setClickable(true);
                    getAlertDialog(msg, "Missing Parameters ").show();
                }
            }

        } catch (Exception e) {
            tv.setClickable(true);
            Toast.makeText(context, "saveDeviceDetails() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Reads the whole wifinityDevices node once and looks two levels down for a key equal to
     * deviceId with a non-empty uid, matching records stored as wifinityDevices/<uid>/<deviceId>;
     * a match stops the save, otherwise saveDetails runs.
     */
    private void isDeviceAddedByUser(TextView tv, String deviceId, boolean status) {
        try {

            GlobalApplication.firebaseRef.child("wifinityDevices").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Any answer, even an empty one, shows the database is reachable and silences
                    // the six-second warning.
                    isInternetAvailable = true;
                    boolean isDeviceNotExist = true;
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                            if (snapshot.exists()) {
                                for (DataSnapshot child : snapshot.getChildren()) {
                                    // A record whose uid is an empty string counts as unowned, so
                                    // the same hardware id can be saved again.
                                    if (child.exists() && child.getKey() != null && child.getKey().equals(deviceId) && child.hasChild("uid") && !((child.child("uid").getValue(String.class)).equals(""))) {
                                        isDeviceNotExist = false;
                                        break;
                                    }
                                }

                            }
                        }
                    }
                    if (isDeviceNotExist == false) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        getAlertDialog(mControllerHardwareIdEt.getText().toString() + " hardware id already added", "Alert Message").show();
                        tv.setClickable(true);
                    } else {
                        // Saving starts first; the spinner is shown again if the timeout had
                        // already closed it.
                        saveDetails(status);
                        if (dialog != null && dialog.isShowing() == false) {
                            dialog.show();
                        }
                    }
                }

                // On cancel nothing is done here; the dialog stays up until the six-second timer,
                // which warns since isInternetAvailable is still false.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {

        }
    }

    public void initApplianceList() {
        // Vertical list with the shared divider; fixed size means item changes do not resize the
        // RecyclerView itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);
        SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(context);
        listView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Caches the views used across steps and sets starting visibility: separator and dimming
     * controls hidden, dimming controls shown while the dimmable box is checked, remote
     * record-type spinner ready.
     */
    private void initView() {
        listView = findViewById(R.id.list);
        view = findViewById(R.id.view);
        view.setVisibility(View.GONE);
        reader = findViewById(R.id.reader);
        msgTV = findViewById(R.id.msg_tv);
        dimmingMsgTv = findViewById(R.id.dimming_msg_tv);
        dimmingSeekbar = findViewById(R.id.seekBar);
        dimmingMsgTv.setVisibility(View.GONE);
        dimmingSeekbar.setVisibility(View.GONE);
        connDetailsTV = findViewById(R.id.connection_msg_tv1);
        room_submit_Btn = findViewById(R.id.room_submit_Btn);
        roomname_et = findViewById(R.id.roomname_et);
        btnApplianceSubmit = findViewById(R.id.btnApplianceSubmit);
        room_spinner = findViewById(R.id.room_spinner);
        mControllerDetailCv = findViewById(R.id.controller_add_cv);
        mCnameEt = findViewById(R.id.cname_et);
        mControllerHardwareIdEt = findViewById(R.id.controller_hardwareid_et);
        mControllerSubmitBtn = findViewById(R.id.controller_submit_Btn);
        mControllerType = findViewById(R.id.controller_type_et);
        appliance_list_rl = findViewById(R.id.appliance_list_rl);
        appliance_list_cv = findViewById(R.id.appliance_list_cardview);
        room_add_cv = findViewById(R.id.room_add_cv);
        applianceTypeSpinner = findViewById(R.id.appliance_type_spinner);
        dimmableStatus = findViewById(R.id.dimmable_cb);
        // Applies the box's state from the layout before any click, since the listener below only
        // reacts to later taps.
        if (dimmableStatus.isChecked()) {
            dimmingMsgTv.setVisibility(View.VISIBLE);
            dimmingSeekbar.setVisibility(View.VISIBLE);
        }
        dimmableStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dimmableStatus.isChecked()) {
                    dimmingMsgTv.setVisibility(View.VISIBLE);
                    dimmingSeekbar.setVisibility(View.VISIBLE);
                } else {
                    dimmingMsgTv.setVisibility(View.GONE);
                    dimmingSeekbar.setVisibility(View.GONE);
                }
            }
        });
        extraEt = findViewById(R.id.extra_et);
        lock_pass_cv = findViewById(R.id.lock_password_cv);
        lock_password_et = findViewById(R.id.lock_password_et);
        remote_record_type_cv = findViewById(R.id.remote_record_type_cv);
        remote_record_type_spinner = findViewById(R.id.remote_record_type_spinner);
        remote_record_type_spinner.setVisibility(View.VISIBLE);
        // Options come from GlobalApplication.REMOTE_RECORD_TYPE; the selected item's text is
        // saved as recordType for remotes.
        ArrayAdapter remoteRecordTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, GlobalApplication.REMOTE_RECORD_TYPE);
        remoteRecordTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        remote_record_type_spinner.setAdapter(remoteRecordTypeAdapter);
        remote_record_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A position of -1 shows a prompt on the spinner; any other position clears it.
                if (i == -1) {
                    remote_record_type_spinner.setError("Select record type");

                } else {
                    remote_record_type_spinner.setError(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        titleTV = findViewById(R.id.title);
        addREmoteIV = findViewById(R.id.add_remote);
        webViewCV = findViewById(R.id.connection_cv);
        connectWifiBtn = findViewById(R.id.wifi_connect_btn);
    }

    public Dialog getMessageDialog(String title, String msg) {
        // Dialog titles from here always start with "Sensor ", and the single ok button only
        // closes the dialog.
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Sensor " + title);
        builder.setMessage("" + msg);
        builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return builder.create();
    }

    /**
     * Called after a switch or IR code is scanned; sets the appliance-type options and the
     * add-button handler that builds applianceList up to applianceCount entries.
     */
    public void setUI() {

        try {
            ArrayAdapter applianceTypeAdapter;

            // Both branches use the same GlobalApplication.APPLIANCE_TYPE array, so remotes and
            // switches offer the same types.
            if (deviceTypes.equals("remote")) {
                applianceTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, GlobalApplication.APPLIANCE_TYPE);
            } else {
                applianceTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, GlobalApplication.APPLIANCE_TYPE);
            }
            applianceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //Setting the ArrayAdapter data on the Spinner
            applianceTypeSpinner.setAdapter(applianceTypeAdapter);
            applianceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == -1) {
                        if (deviceTypes.equals("remote")) {
                            applianceTypeSpinner.setError("select remote type");
                        } else {
                            applianceTypeSpinner.setError("select appliance type");
                        }
                    } else {
                        applianceTypeSpinner.setError(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

            View.OnClickListener clickListner = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Looked up on each click, and each click registers another TextWatcher on the
                    // same field.
                    final EditText edit = (EditText) findViewById(R.id.txtItem);
                    dimmingSeekbar.setVisibility(View.GONE);
                    dimmingMsgTv.setVisibility(View.GONE);
                    edit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            // Clearing the field, including the reset after each add, fires this
                            // watcher and shows the "enter ... name" error.
                            if (charSequence.length() > 0) {
                                edit.setError(null);
                            } else {
                                if (deviceTypes.equals("remote")) {
                                    edit.setError("enter remote name");
                                } else {
                                    edit.setError("enter appliance name");
                                }
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    });
                    try {

                        // Only adds while below the cap; at the cap the add controls are hidden
                        // and a toast states the limit.
                        if (applianceList.size() < applianceCount) {


                            if (edit.getText() != null && !edit.getText().toString().equals("")) {
                                // -1 means no type chosen; position 0 is also skipped by the check
                                // below, so no entry is added and no error is shown.
                                if (applianceTypeSpinner.getSelectedItemPosition() == -1) {
                                    if (deviceTypes.equals("remote")) {
                                        edit.setError("select remote type");
                                    } else {
                                        edit.setError("select appliance type");
                                    }
                                } else {
                                    if (edit.getText() != null && !edit.getText().toString().equals("") && applianceTypeSpinner.getSelectedItemPosition() != 0) {
                                        RoomAppliance appliance = new RoomAppliance();
                                        if (deviceTypes.equals("remote")) {
                                            // Remote ids are two-digit zero-padded list positions:
                                            // the third remote gets "02".
                                            appliance.setId("" + String.format("%02d", applianceList.size()));
                                            appliance.setApplianceName(edit.getText().toString());
                                        } else {
                                            appliance.setId("" + applianceList.size());
                                            appliance.setApplianceName(edit.getText().toString());
                                            // The type text is APPLIANCE_TYPE[position - 1] and
                                            // applianceTypeId stores that same index; position 2
                                            // gives index 1, and a bad index falls to the
                                            // ArrayIndexOutOfBoundsException catch that shows
                                            // "Please Select type".
                                            appliance.setApplianceType(GlobalApplication.APPLIANCE_TYPE[(applianceTypeSpinner.getSelectedItemPosition() - 1)]);
                                            appliance.setDimmable(dimmableStatus.isChecked());
                                            // The seekbar's progress is stored as minDimming
                                            // whether or not the appliance was marked dimmable.
                                            appliance.setMinDimming(dimmingSeekbar.getProgress());
                                            appliance.setApplianceTypeId("" + (applianceTypeSpinner.getSelectedItemPosition() - 1));
                                        }
                                        extraEt.getText();
                                        applianceList.add(appliance);
                                        view.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (deviceTypes.equals("remote")) {
                                    edit.setError("enter remote name");
                                } else {
                                    edit.setError("enter appliance name");
                                }
                            }

                            // Inputs are reset after every attempt below the cap, successful or
                            // not, so a rejected entry must be typed again.
                            extraEt.setText("");
                            edit.setText("");
                            dimmableStatus.setChecked(false);
                            applianceTypeSpinner.setSelection(-1);
                        } else {
                            applianceTypeSpinner.setVisibility(View.GONE);
                            dimmableStatus.setVisibility(View.GONE);
                            btn.setVisibility(View.GONE);
                            edit.setVisibility(View.GONE);
                            Toast.makeText(context, "you can add only " + applianceCount + " appliance", Toast.LENGTH_SHORT).show();
                        }


                        // After an add that reaches the cap, e.g. the second add with
                        // applianceCount 2, the add controls are hidden.
                        if (applianceList.size() == applianceCount) {
                            applianceTypeSpinner.setVisibility(View.GONE);
                            dimmableStatus.setVisibility(View.GONE);
                            btn.setVisibility(View.GONE);
                            edit.setVisibility(View.GONE);
                            extraEt.setVisibility(View.GONE);

                        }
                        // For remotes the add controls are hidden after any click, matching the
                        // state set when the IR code was scanned.
                        if (deviceTypes.equals("remote")) {
                            applianceTypeSpinner.setVisibility(View.GONE);
                            btn.setVisibility(View.GONE);
                            findViewById(R.id.txtItem).setVisibility(View.GONE);
                            extraEt.setVisibility(View.GONE);
                        }

                    } catch (ArrayIndexOutOfBoundsException e) {
                        Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            btn.setOnClickListener(clickListner);
        } catch (Exception exception) {

        }

    }


    /**
     * Builds the room list from GlobalApplication.roomList behind the "Add new room" entry and
     * sets roomId and the visible room, appliance and record-type sections as the selection
     * changes.
     */
    public void setRoomSpinner() {
        try {
            roomNameList = new ArrayList<>();
            roomNameList.add("Add new room");
            for (int i = 0; i < GlobalApplication.roomList.size(); i++) {
                roomNameList.add(GlobalApplication.roomList.get(i).getRoomName());

            }
            ArrayAdapter roomAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, roomNameList);
            roomAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //Setting the ArrayAdapter data on the Spinner
            room_spinner.setAdapter(roomAdapter);
            room_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    room_spinner.setError(null);
                    // New room: the id is the lowest positive number not used by existing rooms,
                    // padded below 10; rooms "01", "02" and "04" give "03", and ids 1 to 11 in use
                    // give "12". Existing ids must parse as integers.
                    if (i != -1 && roomNameList.get(i) != null && roomNameList.get(i).equals("Add new room")) {
                        room_submit_Btn.setVisibility(View.VISIBLE);
                        roomname_et.setVisibility(View.VISIBLE);
                        ArrayList<Integer> roomIds = new ArrayList<>();
                        for (int r = 0; r < GlobalApplication.roomList.size(); r++) {
                            roomIds.add(Integer.parseInt(GlobalApplication.roomList.get(r).getRoomId()));
                        }
                        int roomcount = 1;
                        while (roomIds.contains(roomcount)) {
                            roomcount++;
                        }
                        if (roomcount >= 10) {
                            roomId = "" + roomcount;
                        } else {
                            roomId = "0" + roomcount;
                        }
                    } else if (i != -1) {
                        room_submit_Btn.setVisibility(View.GONE);
                        roomname_et.setVisibility(View.GONE);
                        // i comes from the adapter, so it is within the list.
                        if (roomNameList != null && i <= roomNameList.size()) {
                            selectedRoomName = roomNameList.get(i);
                        }
                        // The entry at roomList index i - 1 must carry the same name before its id
                        // is taken; otherwise roomId keeps its previous value and the user is
                        // asked to choose again.
                        if (selectedRoomName != null && (GlobalApplication.roomList.size() > (i - 1)) && GlobalApplication.roomList.get(i - 1) != null && GlobalApplication.roomList.get(i - 1).getRoomName().equals(selectedRoomName)) {
                            roomId = GlobalApplication.roomList.get(i - 1).getRoomId();
                        } else {
                            Toast.makeText(context, "select room again", Toast.LENGTH_SHORT).show();
                        }
                        // Choosing an existing room disables the new-room fields and reveals the
                        // appliance area; curtains and smart sensors hide the appliance list, and
                        // an "IR" type text also shows the record-type card.
                        room_submit_Btn.setEnabled(false);
                        roomname_et.setEnabled(false);
                        appliance_list_rl.setVisibility(View.VISIBLE);
                        if (mControllerType.getText().toString().endsWith("Curtain") || deviceTypes.equals("smartsensor")) {
                            appliance_list_cv.setVisibility(View.GONE);

                        } else {
                            if (mControllerType.getText().toString().equalsIgnoreCase("IR")) {
                                remote_record_type_cv.setVisibility(View.VISIBLE);
                            }
                            appliance_list_cv.setVisibility(View.VISIBLE);
                        }

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // With nothing selected, roomId becomes "" and the new-room fields are hidden.
                    room_spinner.setError("select room ");
                    room_submit_Btn.setVisibility(View.GONE);
                    roomname_et.setVisibility(View.GONE);
                    roomId = "";
                    selectedRoomName = "";
                }
            });

        } catch (Exception exception) {
            Log.d(TAG, "setRoomSpinner() : " + exception.getMessage());
        }

    }

    private void hideKeyboard() {
        // Hides the soft keyboard for whichever view holds focus; without a focused view nothing
        // happens, and any exception is ignored.
        try {
            // Check if no view has focus:
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception exception) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == READER_SELECTION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String str = data.getStringExtra("QRCodeDetails");
                    // Codes shorter than three characters cannot hold a kind and model, so the
                    // error dialog appears and no field is changed.
                    if (str == null || str.length() < 3) {
                        showMessage();
                        return;
                    }
                    // These substrings need at least three characters, which the length check
                    // above guarantees.
                    String controllerType = str.substring(0, 1);
                    deviceConfiguration = str.substring(1, 3);
                    mControllerDetailCv.setVisibility(View.VISIBLE);
                    // The full code becomes the hardware id used for every database path, and the
                    // field is locked so it cannot be edited.
                    mControllerHardwareIdEt.setText(str);
                    mControllerSubmitBtn.setEnabled(true);
                    mControllerHardwareIdEt.setEnabled(false);
                    // Tells the user to join the device's own network, named after the scanned
                    // code.
                    connDetailsTV.setText(" Connect to " + str + " Wifi. Passwod : 12345678 ");
                    // Tested before the generic "C" branch, which would otherwise also match a
                    // code starting with "CL".
                    if (str != null && !str.equals("") && str.length() > 2 && str.startsWith("CL")) {
                        applianceCount = 1;
                        deviceTypes = "Strip Light";
                        mControllerType.setText("Strip Light");
                    } else if (controllerType.equalsIgnoreCase("C")) {
                        deviceTypes = "slave";
                        // setUI runs before applianceCount is set below; its click handler reads
                        // applianceCount when clicked, so the new value still applies.
                        setUI();
                        // A 17-character code carries the model in positions 2 and 3; e.g.
                        // "CX05..." of that length reads "05".
                        if (str.length() == 17) {
                            deviceConfiguration = str.substring(2, 4);
                        }
                        switch (deviceConfiguration) {
                            case "01":
                                mControllerSubmitBtn.setEnabled(true);
                                applianceCount = 1;
                                mControllerType.setText("Mono Switch Controller");
                                break;
                            case "02":
                                mControllerSubmitBtn.setEnabled(true);
                                applianceCount = 2;
                                mControllerType.setText("2 Switch Controller");

                                break;
                            case "03":
                                mControllerSubmitBtn.setEnabled(true);
                                applianceCount = 3;
                                mControllerType.setText("3 Switch Controller");
                                break;
                            case "04":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("4 Switch Controller");
                                applianceCount = 4;
                                break;
                            case "05":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("5 Switch Controller");
                                applianceCount = 5;
                                break;
                            case "06":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("6 Switch Controller");
                                applianceCount = 6;
                                break;
                            case "07":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("7 Switch Controller");
                                applianceCount = 7;
                                break;
                            case "08":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("8 Switch Controller");
                                applianceCount = 8;
                                break;
                            case "09":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("9 Switch Controller");
                                applianceCount = 9;
                                break;
                            case "10":
                                mControllerSubmitBtn.setEnabled(true);
                                applianceCount = 10;
                                mControllerType.setText("10 Switch Controller");
                                break;
                            // An unknown model disables the submit button and labels the type "No
                            // Controller Found".
                            default:
                                mControllerSubmitBtn.setEnabled(false);
                                mControllerType.setText("No Controller Found");
                        }
                        mCnameEt.setText(mControllerType.getText() + str.substring(str.length() - 4));

                    } else if (controllerType.equalsIgnoreCase("s")) {
                        // Model 00, 01 or 02 picks the sensor label; any other value leaves the
                        // type text as it was, while the submit button stays enabled from above.
                        if (deviceConfiguration.equals("00")) {
                            mControllerType.setText("Smart Sense");

                        } else if (deviceConfiguration.equals("01")) {
                            mControllerType.setText("Smoke Detector");

                        } else if (deviceConfiguration.equals("02")) {
                            mControllerType.setText("Thermal Sensor");

                        }
                        deviceTypes = "smartsensor";
                        mCnameEt.setText(mControllerType.getText() + str.substring(str.length() - 4));

                    } else if (controllerType.equalsIgnoreCase("M")) {
                        // Curtain models: 00 rolling, 01 sliding; saveDetails later reads
                        // "Rolling" or "Sliding" back from this text.
                        deviceTypes = "curtain";
                        switch (deviceConfiguration) {
                            case "00":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("Rolling Curtain");
                                break;
                            case "01":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("Sliding Curtain");
                                break;
                            default:
                                mControllerSubmitBtn.setEnabled(false);
                                mControllerType.setText("No Controller Found");
                        }
                        mCnameEt.setText(mControllerType.getText() + str.substring(str.length() - 4));

                    } else if (controllerType.equalsIgnoreCase("I")) {
                        extraEt.setVisibility(View.GONE);
                        dimmableStatus.setVisibility(View.GONE);
                        titleTV.setText("Remote List");
                        // "IR" is set first and then replaced by the model label, or by "No
                        // Controller Found" for an unknown model.
                        mControllerType.setText("IR");
                        switch (deviceConfiguration) {
                            case "00":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("STM IR");
                                break;
                            case "01":
                                mControllerSubmitBtn.setEnabled(true);
                                mControllerType.setText("CC IR");
                                break;
                            default:
                                mControllerSubmitBtn.setEnabled(false);
                                mControllerType.setText("No Controller Found");
                        }
                        deviceTypes = "remote";
                        ((EditText) findViewById(R.id.txtItem)).setHint("Enter remote name ");
                        applianceTypeSpinner.setHint("Select remote type");
                        // IR devices accept up to ten remotes, and their add controls are hidden
                        // from the start.
                        applianceCount = 10;
                        applianceTypeSpinner.setVisibility(View.GONE);
                        btn.setVisibility(View.GONE);
                        findViewById(R.id.txtItem).setVisibility(View.GONE);
                        extraEt.setVisibility(View.GONE);
                        setUI();

                        mCnameEt.setText(mControllerType.getText() + str.substring(str.length() - 4));
                    } else if (controllerType.equalsIgnoreCase("L")) {
                        // Locks get no model check; the submit button stays enabled from above.
                        mControllerType.setText("Lock");
                        deviceTypes = "Lock";
                        mCnameEt.setText(mControllerType.getText() + str.substring(str.length() - 4));
                    } else {
                        // Any other leading character shows the error dialog that offers to
                        // discard the screen.
                        showMessage();
                    }
                    // The type field is locked for every recognised or unrecognised code once
                    // scanning finishes.
                    mControllerType.setEnabled(false);
                }
            }
        }
    }

    private void showDeviceConnectionIssue() {
        // Safe to call from the worker thread because the dialog and button changes are posted to
        // the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMessageDialog("Connection Issue ", "please Connect to SmartSense router, click reload page!! ").show();
                connectWifiBtn.setText("Reload Page");
                connectWifiBtn.setEnabled(true);
            }
        });
    }

    public void showMessage() {
        // Discard finishes the activity; No only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error");
        builder.setMessage("Wrong the Device Type");
        builder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Empties the shared lists once the activity is destroyed.
        super.onDestroy();
        if (roomNameList != null) {
            roomNameList.clear();
        }
        if (applianceList != null) {
            applianceList.clear();
        }
    }


    public Dialog getDialog() {
        // Backs both the back key and the toolbar arrow; only Discard leaves the screen.
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("Discard Changes ");
        builder.setMessage("Would you like to diacard changes ?");
        builder.setPositiveButton("Discard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return builder.create();
    }

    /**
     * Takes the message first and the title second, the reverse of getMessageDialog; the Ok button
     * only closes the dialog.
     */
    public Dialog getAlertDialog(String msg, String title) {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        return builder.create();
    }

    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Show a toast from the web page
         */
        @JavascriptInterface
        public void showToast(String toast) {
            // Shows the text passed by the page script as a short toast using the context given at
            // creation.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String showuid() {
            // Returns the signed-in user's id as a string to the page script.
            return "" + uid;
        }
    }
}
