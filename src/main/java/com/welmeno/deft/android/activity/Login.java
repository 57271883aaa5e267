/*
 * Runs the sign-in screen: it collects an email and password (typed, picked from saved profiles,
 * or the fixed demo pair) and signs in through FirebaseAuth. On success, loginTo syncs this
 * device's registration token into the sensor token nodes and the per-user notification token
 * lists, stores or clears the remembered profile, resets the local Customer row when a different
 * account signs in, then opens HomeActivity and finishes. The loading dialog, the demo button and
 * the reset link are disabled or shown while an async call runs and restored in its completion
 * callback. On API 23 and above the local ReActiveAndroid database is set up only after storage
 * permission is granted, guarded by a flag in GlobalApplication.
 */
package com.welmeno.deft.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.WifinityDevicesReference;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.model.Customer;
import com.welmeno.deft.android.model.EnergyNotification;
import com.welmeno.deft.android.model.GlobalOffNotification;
import com.welmeno.deft.android.model.InformationNotification;
import com.welmeno.deft.android.model.LockNotification;
import com.welmeno.deft.android.model.MotionNotification;
import com.welmeno.deft.android.model.NotificationActivatedDeviceList;
import com.welmeno.deft.android.model.RegistrationToken;
import com.welmeno.deft.android.model.SchedularNotification;
import com.welmeno.deft.android.model.UserDetails;
import com.welmeno.deft.android.model.UserNotificationDetails;
import com.welmeno.deft.android.user.ComplexPreferences;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.ReActiveConfig;
import com.reactiveandroid.query.Delete;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Registers as an internet connection listener only between onResume and onPause; the callback
 * itself takes no action.
 */
public class Login extends AppCompatActivity implements CheckInternetConnections.InternetConnectionListener {
    /**
     * When checked after a successful sign-in, the credentials are saved as a profile; when
     * unchecked, any saved profile for that email is removed.
     */
    private CheckBox chk_rememberMe;
    private EditText etCustomerEmail;
    /*using simple arc loader libs for loading dialog */
    private SimpleArcDialog dialog;
    private EditText etCustomerPassword;
    private Button loginBtn;
    private Button demoBtn;
    /**
     * Set to this activity in onCreate so that callbacks and static helpers receive an Activity
     * context for toasts, dialogs and preferences.
     */
    private Context context;
    private Snackbar offlineModeSnackBar;
    private TextView changeTV;
    /**
     * Saved profiles read in onCreate from the keys starting with "user". The item at spinner
     * position p is allEmails.get(p - 1), because position 0 holds the prompt text.
     */
    private ArrayList<UserDetails> allEmails;
    private Spinner userProfileSpinner;
    /**
     * These two values are passed to rememberMeOperation when storage permission is granted.
     */
    boolean flag = false;
    boolean emailFlag = false;

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already granted. Any other result of the
     * check, including denied, gives false.
     */
    public static boolean isExternalWriteAllowed(Context context) {
        if ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            // reaching here shows we have permission
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, because the
        // window decor is created once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        //translucent status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login1);
        // Built with an indefinite duration, so once shown it stays visible until it is dismissed
        // in code.
        this.offlineModeSnackBar = Snackbar.make((RelativeLayout) findViewById(R.id.ll), "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);

        // One shared loading dialog for sign-in and password reset. Each flow shows it before its
        // async call and dismisses it in that call's completion callback.
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        // Touches outside the dialog are ignored, but the back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        context = Login.this;
        chk_rememberMe = findViewById(R.id.checkBox_rememberMe);
        userProfileSpinner = findViewById(R.id.spinner);
        this.etCustomerEmail = findViewById(R.id.etCustomerEmail);
        this.etCustomerPassword = findViewById(R.id.etCustomerPassword);

        /*getting reference of button*/
        loginBtn = findViewById(R.id.btnLogin);
        demoBtn = findViewById(R.id.btnDemo);

        // The button is disabled before the sign-in starts so a second tap cannot start a parallel
        // sign-in. Both branches of loginTo's completion callback enable it again. Unlike the
        // login button, this path does not show the loading dialog.
        demoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                demoBtn.setEnabled(false);
                // Uses fixed demo credentials and skips the format check. If remember-me is
                // ticked, these credentials are saved like any other profile.
                loginTo("sample.user@example.com","DEMO_ACCOUNT_PASSWORD");
            }
        });
        // Despite its id, this is a separate button that opens the sign-up screen, AddUserDetails,
        // with no checks.
        Button btnSignup = (Button) findViewById(R.id.btnLogin1);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login.this, AddUserDetails.class));
            }
        });

        // Sets or clears the inline error on every edit, so deleting the last character shows
        // "Enter email" right away.
        etCustomerEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the length is checked here. The format is checked when the login button is
                // pressed.
                if (charSequence.length() > 0) {
                    etCustomerEmail.setError(null);
                } else {
                    etCustomerEmail.setError("Enter email ");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Works like the email watcher: an empty password field shows an error, and any text
        // clears it.
        etCustomerPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    etCustomerPassword.setError(null);
                } else {
                    etCustomerPassword.setError("Enter password ");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Password-reset link. It needs a non-empty email field but does not check the email
        // format.
        changeTV = (TextView) findViewById(R.id.change_pwd);
        changeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is disabled before the request, so repeated taps cannot send several
                // reset emails. sendPasswordResetEmail enables it again and closes the dialog when
                // Firebase answers.
                if (etCustomerEmail.getText() != null && !etCustomerEmail.getText().toString().equals("")) {
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                    changeTV.setEnabled(false);
                    sendPasswordResetEmail(etCustomerEmail.getText().toString());

                } else {
                    etCustomerEmail.setError("Please enter email ");
                }

            }
        });
        // On API 23 and above the storage permission is checked at runtime. If it is missing, the
        // database setup waits until onRequestPermissionsResult reports a grant. Below API 23 this
        // block is skipped and no database setup happens here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!isExternalWriteAllowed(context)) {

                requestStoragePermission();

            } else {
                // The global flag makes ReActiveAndroid.init run once per process, even when this
                // activity is recreated.
                if (!GlobalApplication.isActiveAndroidinitiat) {

                    try {
                        // If init throws, the exception is only logged and the flag below is still
                        // set, so no later attempt to initialise is made.
                        ReActiveAndroid.init(
                                new ReActiveConfig.Builder(getApplicationContext())
                                        .addDatabaseConfigs(GlobalApplication.appDatabase)
                                        .build());
                    } catch (Exception e) {
                        Log.i("", "" + e.getStackTrace());
                    }
                    GlobalApplication.isActiveAndroidinitiat = true;
                }

            }
        }
        //getting stored email and password saved insied shared prefrence UserDetails class
        allEmails = new ArrayList<>();
        // Lists all keys in the "DEFT_object_prefs" preferences and keeps those starting with
        // "user". These are the keys remeberMeOperation writes, such as user0 and user1.
        ArrayList<String> keys = ComplexPreferences.getComplexPreferences(context, "DEFT_object_prefs", MODE_PRIVATE).getAllKeys();
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).startsWith("user")) {
                UserDetails customerDetails = ComplexPreferences.getUserDetails(context, keys.get(i));
                allEmails.add(customerDetails);
            }
        }
        // The array is one longer than the profile list because slot 0 holds the prompt. With two
        // saved profiles: array = [prompt, name0, name1].
        String[] array = new String[allEmails.size()+1];
        array[0] = "Select User Profile";
        for(int i = 0; i < allEmails.size(); i++){
            array[i+1] = allEmails.get(i).getUserName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userProfileSpinner.setAdapter(adapter);
        // Picking a real profile fills both fields and ticks remember-me, so signing in again
        // keeps that profile saved.
        userProfileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The prompt item is excluded by comparing its text. Any other position p is at
                // least 1, so p - 1 below is a valid index into allEmails.
                if (allEmails != null && allEmails.size() != 0 && !((String) userProfileSpinner.getSelectedItem()).equals("Select User Profile")) {
                    // Example: with profiles [a, b], choosing position 2 loads allEmails.get(1),
                    // which is profile b.
                    UserDetails customerDetails = allEmails.get(i-1);
                    etCustomerEmail.setText(customerDetails.getUserName());
                    etCustomerPassword.setText(customerDetails.getPassword());
                    chk_rememberMe.setChecked(true);
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }


        });
        try {
            // The login button checks that both fields are filled and that the email has a valid
            // format, then shows the dialog and calls loginTo. If a check fails, only the inline
            // errors are set.
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    if (!etCustomerEmail.getText().toString().equals("") && !etCustomerPassword.getText().toString().equals("")) {
                        if (!etCustomerEmail.getText().toString().equals("") && !etCustomerPassword.getText().toString().equals("")) {
                            // Only the email format is checked. The password needs only to be
                            // non-empty.
                            if (isEmailValid(etCustomerEmail.getText().toString())) {
                                // The text colour change is the button's visual feedback that a
                                // sign-in is in progress.
                                loginBtn.setTextColor(ContextCompat.getColor(context, R.color.login_bg_color));

                                if (dialog != null) {
                                    if (!dialog.isShowing()) {
                                        dialog.show();
                                    }
                                }
                                // Keeps the typed password in a global field of GlobalApplication
                                // before the result of the sign-in is known.
                                GlobalApplication.password = etCustomerPassword.getText().toString();

                                loginTo(etCustomerEmail.getText().toString(), etCustomerPassword.getText().toString());
                            } else {
                                etCustomerEmail.setError("email not in valid format");
                            }
                        }

                    } else {
                        // Each empty field gets its own error, so if both are empty, both fields
                        // show an error.
                        if (etCustomerEmail.getText() == null || etCustomerEmail.getText().toString().equals(""))
                            etCustomerEmail.setError("Enter Email ");
                        if (etCustomerPassword.getText().toString().equals("") || etCustomerPassword.getText().toString().equals(""))
                            etCustomerPassword.setError("Enter Password ");


                    }

                }
            });
        } catch (Exception e) {
            Log.i("Login", "" + e.getStackTrace());
        }


    }

    //this code is used for validating email/username

    public boolean isEmailValid(String email) {
        String regExpn = "^[a-zA-Z0-9_+&*-]+(?:\\."+"[a-zA-Z0-9_+&*-]+)*@" +"(?:[a-zA-Z0-9-]+\\.)+[a-z" +"A-Z]{2,7}$";
        Pattern pattern = Pattern.compile(regExpn);
        // Null is rejected before matching, because the matcher cannot take null input.
        if (email == null)
            return false;
        return pattern.matcher(email).matches();
    }

    //send Password reset request to firebase
    public void sendPasswordResetEmail(String emailAddress) {
        // Asks FirebaseAuth to send a reset email to the given address. The answer comes back on
        // the completion listener, which ends the busy state the caller set up.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.sendPasswordResetEmail(emailAddress).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The link is re-enabled and the dialog is closed before the result is checked, so
                // the screen is usable again after success and after failure.
                changeTV.setEnabled(true);
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // On success a confirmation dialog is shown. On failure, Firebase's own exception
                // message is shown.
                if (task.isSuccessful()) {
                    Dialog resetEmail = getDialog1("password reset email sent to your email !! ");
                    resetEmail.show();
                } else if (task.getException() != null) {
                    Dialog resetEmail = getDialog1("" + task.getException().getMessage());
                    resetEmail.show();
                }
            }
        });
    }

    /**
     * Builds, but does not show, a simple alert with the given message. Callers call show()
     * themselves.
     */
    public Dialog getDialog1(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Password reser alert ");
        builder.setMessage(message);
        // The listener is empty. The neutral button of an AlertDialog dismisses the dialog by
        // itself, so no code is needed here.
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        AlertDialog alert = builder.create();
        return alert;
    }

    /*method to called runtime Permission*/
    private void requestStoragePermission() {
        // The rationale toast appears only when Android reports that the user denied the request
        // before. The request below is made in either case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(context, "CALL PHONE allows us to make a call. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        }
        // The result arrives in onRequestPermissionsResult under
        // GlobalApplication.WRITE_EXTERNAL_STORAGE_CODE.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GlobalApplication.WRITE_EXTERNAL_STORAGE_CODE);

    }

    /**
     * Shows a toast only when both flags are true and the email is non-null and non-empty. In
     * every other case it returns without doing anything.
     */
    public void rememberMeOperation(boolean flag, String email, boolean emailFlag) {
        if (flag) {

            if (emailFlag && email != null && !email.equals("")) {
                Toast.makeText(Login.this, "Already Added in List", Toast.LENGTH_SHORT).show();


            }

        }

    }

    /**
     * Replaces the local account data when a different user signs in. The Customer table is reset
     * on the calling thread first, so the new row exists before HomeActivity starts. The six
     * notification tables are then cleared on a background thread.
     */
    private void deletelastUserDatabase(final String currentUserId, final String email) {
        // All Customer rows are deleted, leaving exactly one row: the one inserted below for the
        // user now signed in.
        Delete.from(Customer.class).execute();
        //inserted current logged in user into database
        Customer customer = new Customer();
        // The password is stored as an empty string, so the local row keeps only the user id and
        // email.
        customer.loggedInPassword = "";
        customer.customerUUID = currentUserId;
        customer.loggedInEmail = email;
        customer.save();

        // The notification deletes run without waiting for each other. HomeActivity may start
        // before all of them are done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Delete.from(EnergyNotification.class).execute();
                Delete.from(InformationNotification.class).execute();
                Delete.from(MotionNotification.class).execute();
                Delete.from(SchedularNotification.class).execute();
                Delete.from(GlobalOffNotification.class).execute();
                Delete.from(LockNotification.class).execute();
            }
        }).start();

    }

    /**
     * Adds the token to the user's criticalNotificationDeviceToken list in a transaction. A null
     * token is ignored, and the current user must be non-null when this is called.
     */
    private void addCriticalNotification(final String registrationToken) {
        if (registrationToken != null) {
            // Runs as a transaction, so a concurrent writer's list is read and merged rather than
            // overwritten.
            GlobalApplication.firebaseRef.child("notificationDeviceToken").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("criticalNotificationDeviceToken")
                    .runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                            // No list stored yet: a new list is written that holds only this
                            // token.
                            if (mutableData.getValue() == null) {
                                ArrayList<String> arrayList = new ArrayList<>();
                                arrayList.add(registrationToken);
                                mutableData.setValue(arrayList);
                                return Transaction.success(mutableData);
                            } else {
                                // If the token is already in the list, nothing changes, so the
                                // same device is never added twice.
                                ArrayList<String> strings = mutableData.getValue(ArrayList.class);
                                if (strings != null && !strings.contains("" + registrationToken)) {
                                    strings.add(registrationToken);
                                    mutableData.setValue(strings);
                                    return Transaction.success(mutableData);
                                }
                            }

                            // Returning success with unchanged data commits the current value, so
                            // the transaction ends without an error.
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

                        }
                    });
        }

    }

    /*after a successful login, saves or removes the remembered account details
     * */
    private void remeberMeOperation(String email, String password, ComplexPreferences preferences) {
        /*if USer Pressed to save account details*/
        if (chk_rememberMe.isChecked()) {
            // Shadows the field of the same name. Here it is true only when a saved profile with
            // this email (ignoring case) already has this exact password, and then nothing is
            // written.
            boolean flag = false;
            String savedKey = null;
            // Takes the first saved profile whose user name matches the email, ignoring case, and
            // keeps its key so a password change overwrites that entry.
            for (int i = 0; i < allEmails.size(); i++) {
                if ( allEmails.get(i).getUserName().equalsIgnoreCase(email)) {
                    flag = allEmails.get(i).getPassword().equals(password);
                    savedKey = allEmails.get(i).getKey();
                    break;
                }
            }
            // Reached for a new email or a changed password. A new email gets the first unused
            // key: if user0 and user1 exist and user2 does not, the profile is saved as user2.
            if (!flag) {
                int free = 0;
                while (savedKey == null && ComplexPreferences.getUserDetails(context, "user" + free) != null) free++;
                // An existing key found above is kept as it is, so the free-key search is skipped.
                if (savedKey == null) savedKey = "user" + free;
                // The Firebase uid is read from the signed-in user, so this method must run only
                // after a successful sign-in.
                UserDetails customerDetails = new UserDetails(email, password, FirebaseAuth.getInstance().getCurrentUser().getUid(),
                        savedKey);
                //this preference is store customer details under the existing key of this email, or the first free key user0,user1,... in shared preference
                //thses details used to prefill the login form
                ComplexPreferences.saveUserDetails(savedKey, customerDetails, Login.this.context);
            }


        } else {
            // If no saved profile matches the email, key stays empty and deleteKey is called with
            // that empty key.
            String key = "";
            for (int i = 0; i < allEmails.size(); i++) {
                if ( allEmails.get(i).getUserName().equalsIgnoreCase(email)) {
                     key = allEmails.get(i).getKey();
                    break;
                }

            }
            // Removes the profile from preferences. The in-memory allEmails list and the spinner
            // are not changed here.
            preferences.deleteKey(key);

        }


    }

    /*signs in with firebase
     * if login is successful then perfome prefenece operation
     * if there is no stored customer then save the details in database
     * if a different user logged in before then delete their local data*/


    private void loginTo(final String email, final String password) {
        // The listener is bound to this activity, so its callback runs on the main thread and is
        // dropped if the activity stops first.
        GlobalApplication.mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // requireNonNull throws if a successful task has no result instead of passing
                    // null on.
                    FirebaseUser user = Objects.requireNonNull(task.getResult()).getUser();
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // The registration token is read from default shared preferences under a key
                    // from a string resource. It may be null, and the steps below must handle
                    // that.
                    String registrationToken = prefs.getString(getResources().getString(R.string.registration_token), null);

                    //add sensorDevice Token
                    sensorDeviceToken(registrationToken, prefs.getInt("setting reset", 0), prefs.edit(), prefs);
                  /*if another user was logged in before, delete the local data of that user,
                    otherwise store the current user as customer
                     */

                    if (Customer.getCustomer() != null) {
                        // The local data is reset only when both the stored email and the stored
                        // uid differ from the new user. If only one of them differs, the existing
                        // row is kept.
                        if (user != null && user.getEmail() != null && !Customer.getCustomer().loggedInEmail.equals("" + user.getEmail())
                                && !Customer.getCustomer().getCustomerUUID().equals("" + user.getUid())) {

                            deletelastUserDatabase(user.getUid(), user.getEmail());

                        }
                    } else {


                        //inserted current logged in user into database
                        Customer customer = new Customer();
                        // No customer stored yet, for example on the first sign-in on this device:
                        // a single row for this user is inserted.
                        customer.loggedInPassword = "";
                        customer.customerUUID = user.getUid();
                        customer.loggedInEmail = user.getEmail();
                        customer.save();

                    }


                    // The same preferences file that holds the saved "user" profiles and the
                    // notification settings stored under each uid.
                    ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "DEFT_object_prefs", MODE_PRIVATE);

                    // Remember-me runs after the sign-in, so it saves only credentials that
                    // worked.
                    remeberMeOperation(email, password, complexPreferences);

                    // The per-user node under notificationDeviceToken. Its lists of tokens for
                    // each notification type are updated by addAllDeviceTokensToFirebase.
                    DatabaseReference notificationDeviceTokenRef = GlobalApplication.firebaseRef.child("notificationDeviceToken").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    UserNotificationDetails notificationDetails = null;

                    // The notification settings are looked up by uid. On a user's first sign-in on
                    // this device, all six types are stored as off.
                    if (complexPreferences.getObject("" + FirebaseAuth.getInstance().getCurrentUser().getUid(), Object.class) == null) {
                        notificationDetails = new UserNotificationDetails();
                        notificationDetails.setEnergyActivate(false);
                        notificationDetails.setGlobalOffActivate(false);
                        notificationDetails.setInformationActivate(false);
                        notificationDetails.setMotionActivate(false);
                        notificationDetails.setLockActivate(false);
                        notificationDetails.setSchedularActivate(false);
                        ComplexPreferences.setNotitficationDetails("" + FirebaseAuth.getInstance().getCurrentUser().getUid(), notificationDetails, Login.this.context);
                    } else {
                        // The settings already stored for this user decide which type lists the
                        // token is added to.
                        notificationDetails = ComplexPreferences.getNotificationObj(Login.this.context, FirebaseAuth.getInstance().getCurrentUser().getUid());
                    }
                    // If reading the stored settings gives null, a new default object is used
                    // instead, so the transaction below always receives settings.
                    if (notificationDetails == null)
                        notificationDetails = new UserNotificationDetails();
                    // With every type off, this still adds the token to the critical notification
                    // list.
                    addAllDeviceTokensToFirebase(registrationToken, notificationDetails, notificationDeviceTokenRef);
                    // The dialog is dismissed without a null check. It is always created in
                    // onCreate, before any sign-in can start.
                    dialog.dismiss();
                    demoBtn.setEnabled(true);
                    // finish() removes the login screen from the back stack, so pressing back from
                    // HomeActivity does not return here.
                    startActivity(new Intent(Login.this, HomeActivity.class));
                    finish();
                } else {
                    // On failure the demo button is enabled again and the dialog is closed, except
                    // while the activity is finishing. The Firebase error message is shown as a
                    // toast.
                    demoBtn.setEnabled(true);
                    if (dialog != null) {
                        if (!isFinishing())
                            dialog.dismiss();
                    }
                    Toast.makeText(context, " message : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d("Login", "--------" + task.getException().getMessage());
                }
            }
        });
    }

    /*device token use for adding into firebase device token for sensor data use
     *
     * */


    public static void sensorDeviceToken(final String registrationToken, final int settingReset, final SharedPreferences.Editor editor, final SharedPreferences prefs) {
        // Static, so it receives its preferences and editor from the caller. Any exception thrown
        // while starting the query is caught and ignored.
        try {
            final DatabaseReference sensorDeviceTokenRef = WifinityDevicesReference.getSensorDeviceTokenRef();
            // Without a sensor token reference there is nothing to sync, so it returns at once.
            if (sensorDeviceTokenRef == null) return;
            // Runs only when the token is usable (not null, not empty, not the text "null") and
            // the "setting reset" preference is still 0. Once a sync finishes, that preference is
            // 1 and later sign-ins skip this block.
            if (registrationToken != null && !registrationToken.equals("") && !registrationToken.equals("null") && settingReset == 0) {
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {

                    // Reads once all sensor token nodes whose uid child equals the signed-in
                    // user's uid. Each child key identifies one sensor.
                    sensorDeviceTokenRef.orderByChild("uid").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // If the user has no matching sensors, "setting reset" stays 0 and the
                            // next sign-in tries again.
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                    // The sensor key also names its local preferences: the key
                                    // itself holds the sync state, and the key with "_sound"
                                    // appended holds the sound setting.
                                    String sensorTokenUUID = dataSnapshot1.getKey();
                                    if (dataSnapshot1.exists()) {
                                        RegistrationToken tokenAndNotification = dataSnapshot1.getValue(RegistrationToken.class);
                                        if (tokenAndNotification != null) {
                                            ArrayList<String> tokens = tokenAndNotification.getToken();
                                            ArrayList<Boolean> notificationSoundStatus = tokenAndNotification.getNotificationSoundStatus();
                                            /*stored state of this sensor: 0 = token not saved yet, 2 = token saved*/
                                            int tokenState = prefs.getInt(sensorTokenUUID, 0);
                                            /*stored sound setting of this sensor*/
                                            boolean soundStatusPrefVale = prefs.getBoolean(sensorTokenUUID + "_sound", false);

                                            // State 0 means this device has not added its token to
                                            // this sensor yet. The token and its sound flag are
                                            // added to the lists, then the state is set to 2.
                                            if (tokenState == 0) {

                                                // If either list is missing, or the token list is
                                                // empty, both lists are written fresh, each holding
                                                // a single entry for this device.
                                                if (tokens == null || tokens.isEmpty() || notificationSoundStatus == null) {
                                                    ArrayList<String> list = new ArrayList<>();
                                                    list.add(registrationToken);
                                                    ArrayList<Boolean> booleans = new ArrayList<>();
                                                    booleans.add(soundStatusPrefVale);
                                                    sensorDeviceTokenRef.child("" + sensorTokenUUID).child("token").setValue(list);
                                                    sensorDeviceTokenRef.child("" + sensorTokenUUID).child("notificationSoundStatus").setValue(booleans);
                                                } else {
                                                    // The two lists grow together so that index i of
                                                    // each describes the same device. Example: tokens
                                                    // [A], sounds [true]; adding B with a stored false
                                                    // gives [A, B] and [true, false].
                                                    if (!tokens.contains(registrationToken)) {
                                                        notificationSoundStatus.add(soundStatusPrefVale);
                                                        tokens.add(registrationToken);
                                                        sensorDeviceTokenRef.child("" + sensorTokenUUID).child("notificationSoundStatus").setValue(notificationSoundStatus);
                                                        sensorDeviceTokenRef.child("" + sensorTokenUUID).child("token").setValue(tokens);
                                                    }
                                                }
                                                // The state is saved even when the token was already
                                                // present, so this sensor is not handled as new
                                                // again.
                                                editor.putInt(sensorTokenUUID, 2).apply();
                                            } else if (tokenState == 2) {
                                                //if token and noti sound status list deleted in firebase
                                                if (notificationSoundStatus == null || tokens == null) {
                                                    // State 2 but a list has been deleted on the server:
                                                    // both lists are rebuilt with only this device's
                                                    // entry.
                                                    ArrayList<Boolean> booleans = new ArrayList<>();
                                                    booleans.add(soundStatusPrefVale);
                                                    sensorDeviceTokenRef.child("" + sensorTokenUUID).child("notificationSoundStatus").setValue(booleans);
                                                    ArrayList<String> list = new ArrayList<>();
                                                    list.add(registrationToken);
                                                    sensorDeviceTokenRef.child("" + sensorTokenUUID).child("token").setValue(list);

                                                } else {
                                                    // In state 2, both lists are present here, so the
                                                    // null checks below always pass. A missing token and
                                                    // its sound flag are appended together.
                                                    if (tokens.isEmpty() || !tokens.contains("" + registrationToken)) {
                                                        if (tokenAndNotification.getNotificationSoundStatus() != null) {
                                                            notificationSoundStatus.add(soundStatusPrefVale);
                                                        }
                                                        sensorDeviceTokenRef.child("" + sensorTokenUUID).child("notificationSoundStatus").setValue(notificationSoundStatus);
                                                        if (tokenAndNotification.getToken() != null) {
                                                            tokens.add(registrationToken);
                                                        }
                                                        sensorDeviceTokenRef.child("" + sensorTokenUUID).child("token").setValue(tokens);
                                                    }

                                                }

                                            }


                                        }

                                    }

                                }
                                // Set once after all matching sensors have been processed, which
                                // turns off this sync for later sign-ins.
                                editor.putInt("setting reset", 1).apply();
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }

            }
        } catch (Exception e) {
        }

    }

    /*adds this device's token to the lists of the notifications the user has activated
     * and to the critical notification list*/

    private void addAllDeviceTokensToFirebase(final String registrationToken, final UserNotificationDetails notificationDetails, final DatabaseReference dbRef) {
        // Adds this device's token to the per-user lists of every notification type the user has
        // turned on, and always to the critical list. Any exception is caught and only logged.
        try {
            // The whole update is skipped when nobody is signed in, and for one fixed uid compared
            // here.
            if (FirebaseAuth.getInstance().getCurrentUser() != null && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

                // The transaction callback may run more than once with newer server data, so it
                // rebuilds everything from mutableData each time rather than from a copy saved
                // earlier.
                dbRef.runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                        // An empty or missing node is read as a new, empty device list object, so
                        // the merge below starts from nothing.
                        NotificationActivatedDeviceList notificationActivatedDeviceList = mutableData.getValue(NotificationActivatedDeviceList.class);
                        if (notificationActivatedDeviceList == null) {
                            notificationActivatedDeviceList = new NotificationActivatedDeviceList();
                        }

                        // Without a token nothing is added, but the object read above is still
                        // written back unchanged.
                        if (notificationDetails != null && registrationToken != null) {
                            //for energy Notification
                            if (notificationDetails.getEnergyActivate()) {

                                // Each type follows the same rule: append the token if the list
                                // exists and does not contain it, create a one-element list if the
                                // list is null. If the token is already there, the list is left as
                                // it is.
                                if (notificationActivatedDeviceList.getEnergyActivatedDevice() != null && !notificationActivatedDeviceList.getEnergyActivatedDevice().contains("" + registrationToken)) {
                                    notificationActivatedDeviceList.getEnergyActivatedDevice().add("" + registrationToken);
                                } else if (notificationActivatedDeviceList.getEnergyActivatedDevice() == null) {
                                    ArrayList<String> strings = new ArrayList<>();
                                    strings.add("" + registrationToken);
                                    notificationActivatedDeviceList.setEnergyActivatedDevice(strings);
                                }
                            }

                            //for global off Notification
                            if (notificationDetails.getGlobalOffActivate()) {

                                if (notificationActivatedDeviceList.getGlobalOffActivatedDevice() != null && !notificationActivatedDeviceList.getGlobalOffActivatedDevice().contains("" + registrationToken)) {
                                    notificationActivatedDeviceList.getGlobalOffActivatedDevice().add("" + registrationToken);
                                } else if (notificationActivatedDeviceList.getGlobalOffActivatedDevice() == null) {
                                    ArrayList<String> strings = new ArrayList<>();
                                    strings.add("" + registrationToken);
                                    notificationActivatedDeviceList.setGlobalOffActivatedDevice(strings);
                                }
                            }

                            // for Lock Notification
                            if (notificationDetails.getLockActivate()) {

                                if (notificationActivatedDeviceList.getLockActivatedDevice() != null && !notificationActivatedDeviceList.getLockActivatedDevice().contains("" + registrationToken)) {
                                    notificationActivatedDeviceList.getLockActivatedDevice().add("" + registrationToken);
                                } else if (notificationActivatedDeviceList.getLockActivatedDevice() == null) {
                                    ArrayList<String> strings = new ArrayList<>();
                                    strings.add("" + registrationToken);
                                    notificationActivatedDeviceList.setLockActivatedDevice(strings);
                                }
                            }

                            // for Schedular Notification
                            if (notificationDetails.getSchedularActivate()) {

                                if (notificationActivatedDeviceList.getSchecularActivatedDevice() != null && !notificationActivatedDeviceList.getSchecularActivatedDevice().contains("" + registrationToken)) {
                                    notificationActivatedDeviceList.getSchecularActivatedDevice().add("" + registrationToken);
                                } else if (notificationActivatedDeviceList.getSchecularActivatedDevice() == null) {
                                    ArrayList<String> strings = new ArrayList<>();
                                    strings.add("" + registrationToken);
                                    notificationActivatedDeviceList.setSchecularActivatedDevice(strings);
                                }
                            }

                            // for Motion Notification
                            if (notificationDetails.getMotionActivate()) {

                                if (notificationActivatedDeviceList.getMotionActivatedDevice() != null && !notificationActivatedDeviceList.getMotionActivatedDevice().contains("" + registrationToken)) {
                                    notificationActivatedDeviceList.getMotionActivatedDevice().add("" + registrationToken);
                                } else if (notificationActivatedDeviceList.getMotionActivatedDevice() == null) {
                                    ArrayList<String> strings = new ArrayList<>();
                                    strings.add("" + registrationToken);
                                    notificationActivatedDeviceList.setMotionActivatedDevice(strings);
                                }

                            }
                            //for Information Notification
                            if (notificationDetails.getInformationActivate()) {

                                if (notificationActivatedDeviceList.getInformationActivatedDevice() != null && !notificationActivatedDeviceList.getInformationActivatedDevice().contains("" + registrationToken)) {
                                    notificationActivatedDeviceList.getInformationActivatedDevice().add("" + registrationToken);
                                } else if (notificationActivatedDeviceList.getInformationActivatedDevice() == null) {
                                    ArrayList<String> strings = new ArrayList<>();
                                    strings.add("" + registrationToken);
                                    notificationActivatedDeviceList.setInformationActivatedDevice(strings);
                                }

                            }

                            //CRITICAL NOTIFICATION
                            if (notificationActivatedDeviceList.getCriticalNotificationDeviceToken() != null && !notificationActivatedDeviceList.getCriticalNotificationDeviceToken().contains("" + registrationToken)) {
                                // The critical list is updated whatever the settings say. This
                                // keeps every signed-in device on the critical list.
                                ArrayList<String> deviceToken = notificationActivatedDeviceList.getCriticalNotificationDeviceToken();
                                deviceToken.add(registrationToken);
                                notificationActivatedDeviceList.setCriticalNotificationDeviceToken(deviceToken);
                            } else if (notificationActivatedDeviceList.getCriticalNotificationDeviceToken() == null) {

                                // No critical list yet: a new list is created with this device's
                                // token as its only entry.
                                ArrayList<String> deviceToken = new ArrayList<>();
                                deviceToken.add(registrationToken);
                                notificationActivatedDeviceList.setCriticalNotificationDeviceToken(deviceToken);
                            }


                        }
                        // The whole object is written back, so every list under this node is
                        // replaced by the merged version.
                        mutableData.setValue(notificationActivatedDeviceList);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean b, @Nullable DataSnapshot dataSnapshot) {

                    }
                });
            }
        } catch (Exception e) {
            Log.i("Login",""+e.getStackTrace());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 4 only shows a toast when granted and is also passed to the base class.
        if (requestCode == 4) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted now you can read phone state", Toast.LENGTH_LONG).show();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        } else if (requestCode == GlobalApplication.WRITE_EXTERNAL_STORAGE_CODE) {
            // For the storage request, a grant sets up the database once, guarded by the same
            // global flag as onCreate. Unlike onCreate, an exception from init here is not caught.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying another toast if permission is granted
                Toast.makeText(this, "Permission granted now you can read  Data", Toast.LENGTH_LONG).show();
                if (!GlobalApplication.isActiveAndroidinitiat) {
                    ReActiveAndroid.init(
                            new ReActiveConfig.Builder(getApplicationContext())
                                    .addDatabaseConfigs(GlobalApplication.appDatabase)
                                    .build());
                    GlobalApplication.isActiveAndroidinitiat = true;
                }

                // Passes the current values of the two flag fields, with an empty email.
                rememberMeOperation(this.flag, "", this.emailFlag);
            } else {
                // A denial unticks remember-me.
                chk_rememberMe.setChecked(false);
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void internetConnectionStatus(boolean isOnline) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume: the listener is removed when the activity leaves the foreground, so
        // updates are not delivered to a paused screen.
        GlobalApplication.checkInternetConnections.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds the listener each time the activity returns to the foreground. onPause removes it
        // again.
        GlobalApplication.checkInternetConnections.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the saved-profile list when the activity is destroyed.
        if (allEmails != null) {
            allEmails = null;
        }
    }
}
