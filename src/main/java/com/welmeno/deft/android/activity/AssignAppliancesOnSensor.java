/*
 * Lets the user build and save the list of appliances assigned to one sensor, identified by the
 * sensor id, type and name in the launching intent. On start it shows a progress dialog and reads
 * the stored assignment from the sensorAssignedAppliances node. New appliances arrive through
 * onNewIntent and are merged without duplicates. Saving writes a command string to the mqtt
 * message node, then waits for a matching reply on mqttValidation. Only when that reply arrives is
 * the list written back and the screen closed. A shared handler runnable acts as the timeout for
 * both the initial load and the save reply.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.AllCommonOperation;
import com.welmeno.deft.android.adapters.ApplinaceListAdapter;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.SceneApplianceDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;

public class AssignAppliancesOnSensor extends AppCompatActivity
        implements View.OnClickListener, ApplinaceListAdapter.ListUpdateListener, AllCommonOperation.DialogConfirmationListener,
        CheckTabConnection.TabConnectionListener,
        CheckInternetConnections.InternetConnectionListener {

    private RecyclerView recyclerView;
    private ImageView addAppliancesIV, deleteIV;
    private TextView saveTV, toolbarTitleTV;
    private ApplinaceListAdapter mAdapter;
    private Toolbar toolbar;
    private SimpleArcDialog dialog;
    private Snackbar tabOfflineSnackBar, offlineModeSnackBar;
    /**
     * hasUnsavedChanges decides whether back shows the discard dialog; it only becomes true, never
     * false. isloadFlag is never changed here, so the timeout toast shows whenever the dialog is
     * still up.
     */
    private boolean hasUnsavedChanges = false, isloadFlag = true;
    private String sensorId, sensorName;
    private int sensorType;
    /**
     * Both are kept so the reply listener can be detached from the runnable, from onCancelled and
     * from onDestroy.
     */
    private ValueEventListener valueEventListener;
    private DatabaseReference sensorReference;
    private DatabaseReference validationRef;
    /**
     * Created during activity construction, so the handler posts to the main thread, where dialog
     * and toast calls belong.
     */
    private Handler handler = new Handler();
    /**
     * Timeout shared by load (2 s) and save reply (10 s): it closes a still-showing dialog and
     * stops listening for a reply, so a reply arriving later is ignored.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                if (isloadFlag)
                    Toast.makeText(AssignAppliancesOnSensor.this, " taking too time to load !!", Toast.LENGTH_SHORT).show();
            }
            if (validationRef != null && valueEventListener != null) {
                validationRef.removeEventListener(valueEventListener);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_appliances_on_sensor);
        // The intent keys are the Constant values turned into strings; a missing type defaults to
        // 0.
        sensorId = getIntent().getStringExtra(Constant.SENSOR_ID + "");
        sensorType = getIntent().getIntExtra(Constant.SENSOR_TYPE + "", 0);
        sensorName = getIntent().getStringExtra(Constant.SENSOR_NAME + "");
        // Per-user, per-sensor node holding the saved appliance list; it is both read at startup
        // and overwritten after a confirmed save.
        sensorReference = GlobalApplication.firebaseRef.child("sensorAssignedAppliances")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(sensorId + "");

        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.actionRV);
        addAppliancesIV = findViewById(R.id.addActionIV);
        toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        deleteIV = findViewById(R.id.delete_iv);
        saveTV = findViewById(R.id.save_tv);
        toolbarTitleTV = findViewById(R.id.title_tv);
        saveTV.setOnClickListener(this);
        deleteIV.setOnClickListener(this);
        addAppliancesIV.setOnClickListener(this);
        tabOfflineSnackBar = Snackbar.make(findViewById(R.id.ll), " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);
        offlineModeSnackBar = Snackbar.make(findViewById(R.id.ll), "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbarTitleTV.setText(CommonMethods.convertToFirstCapital("SET APPLIANCES"));
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The dialog is shown before the one-shot read starts and is closed by that read's
        // callbacks or by the 2 s runnable, whichever comes first.
        dialog.show();
        mAdapter = new ApplinaceListAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SceneDividerItemDecoration decoration = new SceneDividerItemDecoration(this);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(mAdapter);

        handler.postDelayed(runnable, 2000);

        // A single read, not a live listener: later remote changes do not refresh the list. Each
        // child is deserialized as SceneApplianceDetails and appended to the adapter's list, and
        // the view is refreshed once at the end.
        sensorReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (snapshot != null && snapshot.exists()) {
                    for (DataSnapshot snapshot1 : snapshot.getChildren()) {
                        mAdapter.mList.add(snapshot1.getValue(SceneApplianceDetails.class));
                    }
                    mAdapter.updateList();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // For type 4 the title becomes "Edit Name" and the save and add controls are hidden, so
        // this screen cannot start a save in that mode.
        if (sensorType == 4) {
            toolbarTitleTV.setText("Edit Name");
            saveTV.setVisibility(View.GONE);
            addAppliancesIV.setVisibility(View.GONE);
            findViewById(R.id.title_tv1).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addActionIV:
                // Opens room selection; chosen appliances come back to this activity through
                // onNewIntent rather than an activity result.
                Intent intent = new Intent(this, CoreRoomActivity.class);
                intent.putExtra("selectionType", "");
                startActivity(intent);
                break;

            case R.id.save_tv:
                assignAppliancesToSensor();
                break;
            // Tapping delete does nothing here; removal from the list, if any, is reported through
            // listUpdate.
            case R.id.delete_iv:
                break;
        }
    }

    /**
     * The list is limited to five entries: a size of 5 is sent, 6 or more shows a toast and sends
     * nothing. Each SceneApplianceDetails entry appends its room, slave and appliance ids followed
     * by a colon.
     */
    private void assignAppliancesToSensor() {
        if (dialog != null) dialog.show();
        // Command: sensor id and zero-based sensor type, then room/slave/appliance ids, ending with "0F"
        StringBuffer qCommand = new StringBuffer();
        // The parenthesised subtraction is done before string joining, so a sensor of type 3 adds
        // the digit 2 right after the sensor id.
        qCommand.append("Q012" + sensorId + (sensorType - 1));
        if (mAdapter.mList.size() > 5) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            Toast.makeText(this, "Sorry you can not assign more than five appliances on sensor", Toast.LENGTH_SHORT).show();

        } else {
            for (int i = 0; i < mAdapter.mList.size(); i++) {
                if (mAdapter.mList.get(i) instanceof SceneApplianceDetails) {
                    SceneApplianceDetails object = (SceneApplianceDetails) mAdapter.mList.get(i);
                    qCommand.append(object.getRoomId() + object.getSlaveID() + object.getAppId() + ":");
                }
            }
            qCommand.append("0F");
            // The command is delivered by writing it to the user's mqtt applianceData message
            // node. Only after that write succeeds do the 10 s timeout and the reply listener
            // start; on failure the dialog is just closed.
            GlobalApplication.firebaseRef.child("mqtt")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("applianceData").child("message").setValue(qCommand.toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        handler.postDelayed(runnable, 10000);
                        awaitAssignReply(qCommand);
                    } else {
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Watches the user's mqttValidation message until a reply echoes the sent command. Example:
     * for a sent command ending "...A:B:0F", any reply starting with "...A:B:" counts. On a match
     * the listener is removed, the list is saved to the sensor node and the activity finishes.
     */
    private void awaitAssignReply(StringBuffer qCommand) {
        validationRef = GlobalApplication.firebaseRef.child("mqttValidation")
                .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("message");
        valueEventListener = validationRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A non-matching reply leaves the listener in place waiting for the next one, up
                // to the timeout. A missing node only closes the dialog while listening continues.
                if (snapshot.exists()) {
                    String status = snapshot.getValue(String.class);
                    // The reply must start with the sent command minus its trailing "0F"
                    if (status.startsWith("" + qCommand.substring(0, qCommand.length() - 2))) {
                        validationRef.removeEventListener(valueEventListener);
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        // The sensor node is written only after the device-side confirmation, so a
                        // timed-out or failed save leaves the stored list unchanged.
                        sensorReference.setValue(mAdapter.mList);
                        Toast.makeText(AssignAppliancesOnSensor.this, "Done Successfully !!", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                dialog.dismiss();
                if (validationRef != null && valueEventListener != null) {
                    validationRef.removeEventListener(valueEventListener);
                }
            }
        });
    }

    /**
     * Detaches the reply listener, cancels any pending timeout and closes the dialog, so none of
     * them runs against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (validationRef != null && valueEventListener != null) {
            validationRef.removeEventListener(valueEventListener);
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // With pending edits a confirmation dialog is shown; its buttons call back into
        // positiveResponse and negativeResponse.
        if (hasUnsavedChanges) {
            AllCommonOperation.getDialog(this, "Discard Changes", "Would you like to Discard the changes ??",
                    "Discard", "Cancel").show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled; only home triggers back handling.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The returned bundle carries a parcelable list under "appliance_list" and a "type"
        // string. Each entry is merged and the view is refreshed once after all are added.
        if (intent != null && intent.getBundleExtra("bundle") != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            ArrayList list = bundle.getParcelableArrayList("appliance_list");
            String type = bundle.getString("type");
            for (int i = 0; i < list.size(); i++) {
                addToList(list.get(i), type);
            }
            mAdapter.updateList();
        }
    }

    /**
     * Only SceneApplianceDetails objects are accepted. An item whose unique key matches any
     * existing entry is skipped; the loop checks the whole list. Any accepted item enables the
     * save button and marks the screen as changed.
     */
    private void addToList(Object object, String type) {
        if (object instanceof SceneApplianceDetails) {
            boolean exist = false;
            for (int i = 0; i < mAdapter.mList.size(); i++) {
                if (mAdapter.mList.get(i) instanceof SceneApplianceDetails) {
                    SceneApplianceDetails l = (SceneApplianceDetails) mAdapter.mList.get(i);
                    if (l.getUniqueKey().equals(((SceneApplianceDetails) object).getUniqueKey())) {
                        exist = true;
                    }
                }
            }
            if (!exist) {
                mAdapter.mList.add(object);
                saveTV.setTextColor(getResources().getColor(R.color.black17));
                saveTV.setEnabled(true);
                hasUnsavedChanges = true;
            }
        }
    }

    /**
     * The adapter reports an empty message to signal that the user changed the list, which enables
     * save the same way addToList does.
     */
    @Override
    public void listUpdate(String message) {
        if (message.equals("")) {
            hasUnsavedChanges = true;
            saveTV.setTextColor(getResources().getColor(R.color.black17));
            saveTV.setEnabled(true);
        }
    }

    /**
     * Calls the parent's back handling directly so the unsaved-changes check is not repeated, then
     * finishes.
     */
    @Override
    public void positiveResponse() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void negativeResponse() {

    }

    @Override
    public void tabConnectionStatus(boolean isConnected) {

    }

    @Override
    public void internetConnectionStatus(final boolean isMobileConnected) {
        // The connection monitor may call from another thread, so view changes are moved to the UI
        // thread. The layout is enabled or disabled to match connectivity, and any progress dialog
        // is closed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OffLineModeSnackbarListener.disableEnableView(isMobileConnected,
                        (LinearLayout) findViewById(R.id.ll));
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                if (isMobileConnected) {
                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                } else {
                    if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown()) {
                        tabOfflineSnackBar.dismiss();
                    }
                    if (offlineModeSnackBar != null && !offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.show();
                    }
                }
            }
        });
    }

    /**
     * Listeners are removed here and added again in onResume, so connection callbacks reach this
     * activity only while it is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        GlobalApplication.checkTabConnection.removeListener(this);
        GlobalApplication.checkInternetConnections.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.checkTabConnection.addListener(this);
        GlobalApplication.checkInternetConnections.addListener(this);
    }

}
