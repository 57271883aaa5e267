/*
 * Guides the user through resetting a Wifinity controller's Wi-Fi, showing step text built from
 * the intent extras. Pressing reset loads a device setup page in a WebView. On each page start, a
 * background thread fetches the same URL and matches its text to decide which guidance dialog to
 * show. As a second path, the SSID and password are sent as timed Firebase messages by
 * MessageRunnable. checkResponse then watches the router flags, and RouterRunnable acts as a
 * two-second timeout. These static pieces share handlers, the listener and reference fields, and
 * the isDone flag, all of which onDestroy cancels and clears. A rename dialog writes the
 * controller name to Firebase.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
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
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ResetWifinityController extends AppCompatActivity {
    private TextView step4NoTV,step4Tv;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Context context;
    private WebView webView;
    private ProgressDialog progressDialog;
    private Button resetBtn,reloadBtn,sendBtn;
    private TextInputLayout ssidTIL, passTIL;
    private String controllerType, hardwareId, deviceName;
    private TextView deviceNameTitle,deviceNameTV ;
    private ImageView deviceNameEditIV ;
    /**
     * Flipped on every loadWebView call. When it is already true on entry, the reset button's
     * label is changed before the flip.
     */
    private boolean isConnectClick = false;
    private String TAG = ResetWifinityController.class.getSimpleName();
    private String step1 = "";
    private String step2 = "";
    private String step3 = "";
    private String step4 = "";
    /**
     * Static so the static MessageRunnable can check it and onDestroy can cancel it. It holds the
     * latest chain started by changeSsidAndPasswordByCommand.
     */
    private static Runnable runnable = null;
    private CardView webViewCV, msgCV,nameCV;
    /**
     * Cleared when checkResponse starts listening and set once all three router flags read true.
     * RouterRunnable reads it to decide whether to toast "Not Done".
     */
    private static boolean isDone=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_wifinity_controller);
        context = this;
        // The extras feed the titles, step texts and Firebase paths. controllerType is
        // dereferenced right below, so the launching intent must supply it.
        Intent intent = getIntent();
        if (intent != null) {
            controllerType = intent.getStringExtra("controllerType");
            hardwareId = intent.getStringExtra("hardwareId");
            deviceName = intent.getStringExtra("controllerName");
        }

        // Matched without regard to case, so "lock" and "LOCK" both reveal the lock PIN card.
        if (controllerType.equalsIgnoreCase("Lock")) {
            findViewById(R.id.lock_pin_cv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lock_pin_cv).setVisibility(View.GONE);
        }

        sendBtn = findViewById(R.id.send);
        ssidTIL = findViewById(R.id.ssidwrapper);
        ssidTIL.setHint("SSID");
        passTIL = findViewById(R.id.passWrapper);
        passTIL.setHint("Password");
        ssidTIL.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error appears as soon as the field is emptied and clears on the first typed
                // character. changeSsidAndPasswordByCommand still runs its own check on send.
                if (s.length() < 1) {
                    ssidTIL.setError("enter ssid !!");
                } else ssidTIL.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passTIL.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same live empty-field check as for the SSID, applied to the password field.
                if (s.length() < 1) {
                    passTIL.setError("enter password !!");
                } else passTIL.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // controller name
        deviceNameTitle = findViewById(R.id.name_tv) ;
        deviceNameTV = findViewById(R.id.name_value) ;
        deviceNameEditIV = findViewById(R.id.edit) ;
        deviceNameTitle.setText(controllerType+" controller name ");
        deviceNameTV.setText(""+deviceName);
        // Tapping the edit icon builds a fresh rename dialog each time.
        deviceNameEditIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRenameControllerDialog().show();
            }
        });

        // Step texts combine controllerType and hardwareId. The second step names hardwareId as
        // the Wi-Fi network the controller broadcasts once restarted.
        step1 = "Turn off router to which Wifinity " + controllerType + " Controller is connected.";
        step2 = "Once restarted connect to " + hardwareId + " Wifi, password : 12345678";
        step3 = "Restart the Wifinity " + controllerType + " Controller";
        step4 = "Once all configuration done restart Wifinity " + controllerType + " controller and connect to internet";

        TextView step1Tv = findViewById(R.id.ml_tv);
        TextView step3Tv = findViewById(R.id.step3_tv);
        TextView step2Tv = findViewById(R.id.step2_tv);
        step4Tv = findViewById(R.id.step5_tv);
        step4NoTV = findViewById(R.id.step6);
        webViewCV = findViewById(R.id.webview_card);
        msgCV = findViewById(R.id.msg_card);
        nameCV = findViewById(R.id.name_cv);

        // The web view card stays hidden until reset is pressed, and the message card until the
        // fetched page reports success.
        webViewCV.setVisibility(View.GONE);
        msgCV.setVisibility(View.GONE);
        // Exact, case-sensitive match, so only "IR" hides the name card. Any other type shows it.
        if (controllerType.equals("IR")) {
            nameCV.setVisibility(View.GONE);
        } else nameCV.setVisibility(View.VISIBLE);
        reloadBtn = findViewById(R.id.reload_btn);

        // step2 and step3 go to the views with ids step3_tv and step2_tv respectively, so
        // on-screen order follows the layout, not the variable names.
        step1Tv.setText(step1);
        step3Tv.setText(step2);
        step2Tv.setText(step3);
        step4Tv.setText(step4);
        // The final restart instruction stays hidden until a fetched page contains "Successfully
        // Configured".
        step4NoTV.setVisibility(View.GONE);
        step4Tv.setVisibility(View.GONE);

        // One cancelable progress dialog is created per activity and shared by the reload, reset,
        // send and rename flows. onDestroy nulls it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(true);

        }

        resetBtn = findViewById(R.id.reset);
        webView = findViewById(R.id.webview);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows progress before reloading. The background fetch in loadWebView dismisses
                // it when it finishes or fails.
                if (progressDialog != null && !isFinishing()) {
                    progressDialog.show();
                }
                loadWebView();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSsidAndPasswordByCommand();
            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset button is disabled and hidden so the first load runs once. After that,
                // only the reload button triggers further loads.
                resetBtn.setEnabled(false);
                resetBtn.setVisibility(View.GONE);
                webViewCV.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.show();
                }

                reloadBtn.setVisibility(View.VISIBLE);
                loadWebView();
            }
        });
        setToolBarDetails();
    }


    private void setToolBarDetails() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        // The toolbar title reads "Reset <controllerType>". The layout's save action is hidden
        // because this screen has nothing to save.
        toolbarTitle.setText("Reset " + controllerType);
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The back arrow drawable is tinted with SRC_ATOP so it takes the black17 colour while
        // keeping its shape.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        drawable.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

    /**
     * Subscribes to routerDetails/<hardwareId>. Every data change arms a two-second RouterRunnable
     * timeout. When wCommand, xCommand and yCommand all read true, it writes the credentials under
     * temp, hides progress, and stops both the listener and the pending timeout. Exceptions thrown
     * while registering are swallowed.
     */
    private static void checkResponse(String  hardwareId,ProgressDialog progressDialog,String ssid ,String pass) {
        try {
            isDone = false ;
            // Kept in static fields so RouterRunnable and onDestroy can remove this same listener
            // later.
            routerDataRef = GlobalApplication.firebaseRef.child("routerDetails")
                    .child("" + hardwareId);
           routerDataListener = routerDataRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        routerRunnable = new RouterRunnable(progressDialog);
                        // If progress is still showing two seconds after this change,
                        // RouterRunnable dismisses it and reports failure.
                        dialogHandler.postDelayed(routerRunnable,2000);
                        if (snapshot.child("wCommand").getValue(Boolean.class) &&
                                snapshot.child("xCommand").getValue(Boolean.class) &&
                                snapshot.child("yCommand").getValue(Boolean.class)) {
                            // Set before dismissing and detaching, so a RouterRunnable that still
                            // runs sees success and stays silent.
                            isDone = true ;
                            Toast.makeText(GlobalApplication.context, "Done Sucussesfully !!", Toast.LENGTH_SHORT).show();
                            Map map = new HashMap();
                            map.put("password", pass);
                            map.put("ssid", ssid);
                            // The submitted ssid and password are stored under
                            // routerDetails/<hardwareId>/temp only after all three flags confirm.
                            routerDataRef.child("temp").setValue(map);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            routerDataRef.removeEventListener(routerDataListener);
                            dialogHandler.removeCallbacks(routerRunnable);
                        }

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }

            });
        }catch(Exception e)
        {

        }
    }
    /**
     * Runs the MessageRunnable steps one second apart. It is static so the static nested runnables
     * can post to it.
     */
    static final Handler handler = new Handler();
    private static DatabaseReference routerDataRef ;
    private static ValueEventListener routerDataListener ;
    /**
     * Carries the RouterRunnable timeouts posted from checkResponse.
     */
    private  static Handler dialogHandler = new Handler() ;
    private  static RouterRunnable routerRunnable ;
    private void loadWebView() {
        try {
            // Example: the first call sees false, leaves the label and sets true. The second call
            // sees true, relabels the button " RESET SENSOR " and sets false.
            if (isConnectClick) {
                resetBtn.setText(" RESET SENSOR ");
            }
            if(!isConnectClick) isConnectClick = true ;
            else isConnectClick = false ;

            webView.getSettings().setJavaScriptEnabled(true);
            // The setup URL comes from the default shared preferences under
            // AddStandAloneDevices.DEVICE_SETUP_URL_KEY. When that key is absent, the
            // device_setup_url string resource is used.
            webView.loadUrl(PreferenceManager.getDefaultSharedPreferences(context).getString(AddStandAloneDevices.DEVICE_SETUP_URL_KEY, context.getString(R.string.device_setup_url)));

            // Exposes WebAppInterface to the page's JavaScript under the name "Android".
            webView.addJavascriptInterface(new WebAppInterface(context), "Android");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);

                    // The page text is fetched again on a separate thread, because Android rejects
                    // network I/O on the main thread. Only this fetched copy is inspected, not the
                    // WebView's rendered content.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            URL url1 = null;
                            try {
                                url1 = new URL(url);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            HttpURLConnection urlConnection = null;
                            try {
                                urlConnection = (HttpURLConnection) url1.openConnection();
                                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());

                                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                StringBuilder stringBuilder = new StringBuilder();

                                String line = null;
                                // Lines are joined with "\n", so later substring checks see the
                                // full body regardless of line breaks.
                                while ((line = reader.readLine()) != null) {
                                    stringBuilder.append(line + "\n");
                                }
                                reader.close();

                                String result = stringBuilder.toString();
                                // Update the UI from this line
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog !=null && progressDialog.isShowing()){
                                            progressDialog.dismiss();
                                        }
                                        if (result.contains("StandAlone Configuration")) {
                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                                }
                                            } else if (result.contains("192.168.")) {
                                                reloadBtn.setText("Reload Page");
                                                reloadBtn.setVisibility(View.VISIBLE);
                                                reloadBtn.setEnabled(true);
                                                getMessageDialog("Connection Issue ", "please turn off router to which " + controllerType + " controller connected,click reload page!! ").show();
                                        } else if (result.contains("0.0")) {
                                            reloadBtn.setText("Reload Page");
                                            reloadBtn.setVisibility(View.VISIBLE);
                                            reloadBtn.setEnabled(true);
                                            getMessageDialog("Connection Issue ", "Reset the " + controllerType + " controller,click reload page!! ").show();
                                        } else if (result.contains("Successfully Configured")) {
                                            Toast.makeText(getApplicationContext(), "Sucessfully Done", Toast.LENGTH_SHORT).show();
                                            msgCV.setVisibility(View.VISIBLE);
                                            step4Tv.setVisibility(View.VISIBLE);
                                        } else if (result.contains("This site can't be reached") || result.contains("Web page ") || result.contains("page not")) {
                                            reloadBtn.setText("Reload Page");
                                            reloadBtn.setVisibility(View.VISIBLE);
                                            reloadBtn.setEnabled(true);
                                            getMessageDialog("Connection Issue ", "please Connect to " + hardwareId + " WiFi, click reload !! ").show();

                                        } else if (result.contains("ALL READY CONNECTED") || result.contains("CONNECTED")) {
                                            reloadBtn.setText("Reload Page");
                                            reloadBtn.setVisibility(View.VISIBLE);
                                            reloadBtn.setEnabled(true);
                                            getMessageDialog("Alert Message ", "please restart to Wifinity " + hardwareId + " controller, click reload !! ").show();
                                        }


                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (!isFinishing()) {
                                            getMessageDialog("Connection Issue ", "please Connect to " + hardwareId + " WiFi, click reload !! ").show();
                                        }
                                    }
                                });
                            } finally {
                                // Runs on both success and failure paths, so each fetch releases
                                // its connection.
                                if (urlConnection != null)
                                    urlConnection.disconnect();

                            }
                        }
                    });
                    thread.start();
                    Log.d(TAG, "msg : " + view.getContentDescription());
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

            });
        } catch (Exception e) {
            Log.d(TAG, "exception : " + e.getMessage());
        }
    }

    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();

        }

        /**
         * ** this method called from js function Android.showuid()***
         *
         * @return user id using firebase instance
         */

        @JavascriptInterface
        public String showuid() {
            // Returns the signed-in Firebase user's uid to the page. A signed-in user is required,
            // because getCurrentUser() is dereferenced directly.
            return "" + FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
    }


    /**
     * Prefills the field with the current name. On save, a non-empty name is written to
     * wifinityDevices/<uid>/<hardwareId>/name. On success the stored name and label update. On
     * failure the field reverts to the old name. Either way the dialog and progress close.
     */
    private Dialog getRenameControllerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.rename_wifinity_controller, null);
        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the input and its
        // buttons stay visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        EditText editText = dialogLayout.findViewById(R.id.nameEt);
        TextView saveTv = dialogLayout.findViewById(R.id.save_tv);
        TextView cancelTv = dialogLayout.findViewById(R.id.cancel_tv);
        TextView msgTV =dialogLayout.findViewById(R.id.name_tv);

        msgTV.setText("Enter "+controllerType+" controller name");

        editText.setText(""+deviceName);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()>0){
                    editText.setError(null);
                }else editText.setError("Enter "+controllerType+" controller name");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(progressDialog !=null && !progressDialog.isShowing() && !isFinishing()){
                    progressDialog.show();
                }
                // An empty name writes nothing and only hides progress. The dialog stays open and
                // the field keeps its error.
                if (editText.getText()!=null && !editText.getText().toString().equals("")){
                    GlobalApplication.firebaseRef.child("wifinityDevices").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(""+hardwareId).child("name")
                            .setValue(""+editText.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if(task!=null && task.isSuccessful()){
                                // deviceName changes only after the write succeeds, so the label
                                // and later prefills reflect the stored value.
                                deviceName = editText.getText().toString();
                                deviceNameTV.setText(""+deviceName);
                            }else {
                                editText.setText(""+deviceName);
                            }
                            if (dialog!=null){
                                dialog.dismiss();
                            }
                            if(progressDialog !=null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    });
                }else {
                    if(progressDialog !=null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(progressDialog !=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if(dialog !=null){
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Builds a framework AlertDialog whose single "ok" button only closes it. The caller must call
     * show().
     */
    public Dialog getMessageDialog(String title, String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("" + title);
        builder.setMessage("" + message);
        builder.setNeutralButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        return builder.create();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the activity after the default back handling, which makes onDestroy run its
        // cleanup.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves like back. true is returned for every item, so no menu
        // selection is passed on.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return true;
    }

    /**
     * Sends the credentials as a chain of writes to wifinityMessage/<uid>_<hardwareId>/message,
     * one run per second. Steps 0, 1 and 2 write a fixed command, "W"+ssid+"0F1", and
     * "X"+password+"0F1", each followed at once by "aa". Step 3 writes only "aa" and hands over to
     * checkResponse. Example: posted at 1 s, step 3 runs at about 4 s.
     */
    private static class MessageRunnable implements Runnable{
        private int step = 0;
        private String ssid ="", password ="";
        private DatabaseReference topicRef;
        private  String hardwareID ="" ;
        /**
         * A weak reference keeps this long-lived static runnable from holding the progress dialog,
         * and through it the activity, in memory.
         */
        private final WeakReference<ProgressDialog> progressDialogWeakReference;
        public MessageRunnable(ProgressDialog progressDialog,String ssid ,String password ,String hardwareId){
            this.ssid = ssid;
            this.password =password ;
            progressDialogWeakReference = new WeakReference<>(progressDialog) ;
            this.hardwareID = hardwareId ;
            // The topic path is fixed at construction and needs a signed-in user.
            topicRef = GlobalApplication.firebaseRef.child("wifinityMessage")
                    .child(""+FirebaseAuth.getInstance().getCurrentUser().getUid()+"_"+hardwareId)
                    .child("message");
        }
        @Override
        public void run() {

           if (step==0){
               topicRef.setValue("Y0120F");
           }
            if (step==1){
                // Example: ssid "Home" gives the message "WHome0F1".
                String msg = "W"+ssid+"0F1";
                topicRef.setValue(msg);

            }
            if (step==2){
                String msg = "X"+password+"0F1";
                topicRef.setValue(msg);
            }

            // Written after every step's value, so each command is followed by "aa" on the same
            // node.
            topicRef.setValue("aa");

            // Ends the chain at step 3 and starts watching for the router's confirmation.
            // Otherwise the step advances and the same instance reposts itself one second later.
            if (step == 3 && runnable!=null) {
                handler.removeCallbacks(runnable);
                ResetWifinityController.checkResponse(hardwareID,progressDialogWeakReference.get(),ssid,password) ;

            } else {
                step++;
                handler.postDelayed(this, 1000);
            }
        }
    }
    /**
     * Acts as the timeout for checkResponse. It does nothing if the dialog is gone or already
     * dismissed. Otherwise it dismisses progress, detaches the router listener, and toasts "Not
     * Done" unless isDone was set.
     */
    private  static class RouterRunnable implements Runnable{
        private final WeakReference<ProgressDialog> progressDialogWeakReference ;
        public RouterRunnable(ProgressDialog progressDialog){
            this.progressDialogWeakReference = new WeakReference<>(progressDialog) ;
        }
        @Override
        public void run() {
            // The dialog may already have been collected once the activity is gone. In that case
            // get() returns null and the run does nothing.
            ProgressDialog progressDialog = progressDialogWeakReference.get();
            if (progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
                routerDataRef.removeEventListener(routerDataListener);
                if (!isDone){
                    Toast.makeText(GlobalApplication.context, "Not Done", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Clears the three router flags first, so a later all-true read in checkResponse reflects the
     * new attempt. It then validates the trimmed inputs and starts a MessageRunnable one second
     * later. The flags are cleared even when validation fails.
     */
    private void changeSsidAndPasswordByCommand() {
        try {

            DatabaseReference globalCommandRef =GlobalApplication.firebaseRef.child("routerDetails")
                    .child(""+hardwareId) ;
            globalCommandRef.child("wCommand").setValue(false);
            globalCommandRef.child("xCommand").setValue(false);
            globalCommandRef.child("yCommand").setValue(false);


            String ssid =ssidTIL.getEditText().getText().toString().trim();
            String password = passTIL.getEditText().getText().toString().trim();
            // Input made only of spaces trims to "" and is rejected like empty input.
            if (ssid == null || ssid.equals("")) {
                ssidTIL.setError("Invalid SSID ");
                passTIL.setEnabled(true);
            } else if (password == null || password.equals("")) {
                passTIL.setError("Invalid password ");
                ssidTIL.setEnabled(true);
            } else {
                if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.show();
                }
                ssidTIL.setErrorEnabled(false);
                passTIL.setErrorEnabled(false);
                passTIL.setEnabled(true);
                ssidTIL.setEnabled(true);
                // Stored in the static field so MessageRunnable's step-3 check and onDestroy can
                // reach this chain.
                runnable = new MessageRunnable(progressDialog,""+ssid,password,hardwareId);
                handler.postDelayed(runnable, 1000);
            }
        } catch (Exception e) {
            // Any failure while writing or starting the chain hides progress and shows the
            // exception message in a toast.
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            Toast.makeText(this, "changeSsidAndPasswordByCommand() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.d("dialog ---- ", "" + e.getMessage());
        }
    }

    /**
     * Dismisses progress, cancels both pending runnables, detaches the router listener and clears
     * the static references. This keeps timers and Firebase callbacks from acting after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        Log.d("dialog ---- ","distroyee");
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(context!=null){
            context=null;
        }

        if(dialogHandler!=null){
            if(routerRunnable!=null){
                dialogHandler.removeCallbacks(routerRunnable);

            }
        }

        if(handler!=null){
            if(runnable!=null){
                handler.removeCallbacks(runnable);
            }
        }
        if(routerDataRef!=null){
            if (routerDataListener!=null){
                routerDataRef.removeEventListener(routerDataListener);

            }
        }

        if(routerDataRef!=null){
            routerDataRef=null;

        }
        if(routerDataListener!=null){
            routerDataListener =null;
        }
        super.onDestroy();
    }


}
