/*
 * Shows one sensor's settings. The user can rename the sensor in Firebase under
 * sensorDetails/<uid>/<sensorId>/sensorName, or open screens to create a rule for it or assign
 * appliances to it. Sensor id, type, name and room id arrive as intent extras in onCreate, and the
 * click listeners set up in initView capture them. The name field switches between a read-only
 * state and an edit state with update and cancel buttons; a successful write makes the typed name
 * the baseline that cancel restores. While resumed, the activity registers with the global tab and
 * internet checkers, whose callbacks enable or disable the layout and show an offline snackbar.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.IfSensorDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

public class DeftSensorSetting extends AppCompatActivity implements CheckTabConnection.TabConnectionListener, CheckInternetConnections.InternetConnectionListener {

    /**
     * sensorName holds the last saved name: cancel restores it, a successful update replaces it,
     * and the rule and appliance screens receive it.
     */
    private String sensorId, sensorName, roomId;
    /**
     * Read with a default of 0 when the extra is missing.
     */
    private int sensorType;
    private Toolbar toolbar;
    private TextView toolbarTitleTV;
    private RelativeLayout setApplianceRL, setRuleRL;
    private EditText sensorNameEt;
    private Button updateBtn,cancelBtn;
    /**
     * Both are indefinite snackbars anchored on the ll layout, so they stay until
     * internetConnectionStatus dismisses them.
     */
    private Snackbar tabOfflineSnackBar, offlineModeSnackBar;
    private ImageView editSensorIV;
    private SimpleArcDialog dialog;
    private LinearLayout btnll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deft_sensor_setting);

        // Each key is the string form of its Constant, so the sender must use the same keys.
        // Missing string extras leave these fields null.
        sensorId = getIntent().getStringExtra("" + Constant.SENSOR_ID);
        sensorType = getIntent().getIntExtra("" + Constant.SENSOR_TYPE, 0);
        sensorName = getIntent().getStringExtra("" + Constant.SENSOR_NAME);
        roomId = getIntent().getStringExtra("" + Constant.ROOM_ID);

        initView();
    }

    private void setToolbarData() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbarTitleTV.setText(CommonMethods.convertToFirstCapital("Sensor Settings"));
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.delete_iv).setVisibility(View.GONE);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        toolbarTitleTV = (TextView) findViewById(R.id.title_tv);
        sensorNameEt = (EditText) findViewById(R.id.txtItem);
        updateBtn = (Button) findViewById(R.id.update_Btn);
        editSensorIV = (ImageView) findViewById(R.id.edit_name_iv);
        cancelBtn= (Button) findViewById(R.id.cancel_btn);
        btnll = (LinearLayout) findViewById(R.id.btn_ll);
        setApplianceRL = (RelativeLayout) findViewById(R.id.set_appliance_rl);
        setRuleRL = (RelativeLayout) findViewById(R.id.set_rule_rl);
        tabOfflineSnackBar = Snackbar.make(findViewById(R.id.ll), " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);
        offlineModeSnackBar = Snackbar.make(findViewById(R.id.ll), "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);

        dialog = new SimpleArcDialog(DeftSensorSetting.this);
        ArcConfiguration configuration = new ArcConfiguration(DeftSensorSetting.this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        // Unlike the room list's loader, this dialog cannot be cancelled by the user. It closes
        // when the write completes, when a connection status arrives, or when the activity is
        // destroyed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        setToolbarData();
        // The null check keeps the field from showing the text "null" when no name was passed.
        if (sensorName != null) {
            sensorNameEt.setText("" + sensorName);
        }

        //Set Click Listeners
        sensorNameEt.setCursorVisible(false);
        // The name starts read-only; the edit icon below unlocks it.
        sensorNameEt.setEnabled(false);

        setRuleRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a blank rule condition for this sensor: every check and current state
                // false, both operators a single space, both intensities 0, and unique key "S" +
                // sensorId (sensor id "12" gives "S12"). It travels as an intent extra, so its
                // type must be Parcelable or Serializable.
                IfSensorDetails ifSensorDetails = new IfSensorDetails();
                ifSensorDetails.setId(sensorId);
                ifSensorDetails.setRoomId(roomId);
                ifSensorDetails.setSensorName(sensorName);
                ifSensorDetails.setUniqueKey("S" + sensorId);
                ifSensorDetails.setTempOperator(" ");
                ifSensorDetails.setLightOperator(" ");
                ifSensorDetails.setTempChecked(false);
                ifSensorDetails.setLightChecked(false);
                ifSensorDetails.setMotionChecked(false);
                ifSensorDetails.setLightIntensity(0);
                ifSensorDetails.setTempIntensity(0);
                ifSensorDetails.setLightCurrentState(false);
                ifSensorDetails.setMotionCurrentState(false);
                ifSensorDetails.setTempCurrentState(false);
                Intent i = new Intent(DeftSensorSetting.this, FloatingActivity.class);
                i.putExtra("" + Constant.RULE_ID, "");
                i.putExtra("" + Constant.RULE_UPDATE_FLAG, false);
                i.putExtra("" + Constant.SENSOR_RULE_DATA, ifSensorDetails);
                startActivity(i);
            }
        });

        setApplianceRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeftSensorSetting.this, AssignAppliancesOnSensor.class);
                // The sensor type sent is the fixed value 3, not the sensorType read from the
                // intent. A null id or name is sent as the text "null".
                intent.putExtra("" + Constant.SENSOR_ID, "" + sensorId);
                intent.putExtra("" + Constant.SENSOR_TYPE, 3);
                intent.putExtra("" + Constant.SENSOR_NAME, "" + sensorName);
                startActivity(intent);
            }
        });

        editSensorIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters edit mode by hiding the edit icon, unlocking the field and showing the
                // update and cancel buttons.
                editSensorIV.setVisibility(View.GONE);
                sensorNameEt.setEnabled(true);
                sensorNameEt.setCursorVisible(true);
                btnll.setVisibility(View.VISIBLE);
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the last saved name, not the typed one, and locks the field again.
                sensorNameEt.setText(sensorName);
                sensorNameEt.setEnabled(false);
                editSensorIV.setVisibility(View.VISIBLE);
                btnll.setVisibility(View.GONE);
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog goes up before the write and comes down in onComplete whether or not
                // the write succeeded.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                // Only the sensorName child of this sensor's node is replaced, with the text as
                // typed, including an empty string.
                GlobalApplication.firebaseRef.child("sensorDetails")
                        .child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .child("" + sensorId).child("sensorName")
                        .setValue(sensorNameEt.getText().toString())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // On success the typed text becomes sensorName, so a later cancel
                                // restores it. On failure edit mode stays open so the user can
                                // press update again.
                                if (task.isSuccessful()) {
                                    sensorName = sensorNameEt.getText().toString();
                                    btnll.setVisibility(View.GONE);
                                    editSensorIV.setVisibility(View.VISIBLE);
                                    sensorNameEt.clearFocus();
                                    sensorNameEt.setEnabled(false);
                                    sensorNameEt.setCursorVisible(false);
                                    Toast.makeText(DeftSensorSetting.this, "Updated successfully !!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(DeftSensorSetting.this, "try again !!", Toast.LENGTH_SHORT).show();

                                }
                            }
                        });
            }
        });
    }

    /**
     * Tab connection changes are received here but not acted on.
     */
    @Override
    public void tabConnectionStatus(boolean isConnected) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void internetConnectionStatus(final boolean isMobileConnected) {
        // Wrapped in runOnUiThread so the view and snackbar changes run on the UI thread, whatever
        // thread the checker calls from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every status change passes the flag and root layout to disableEnableView and
                // closes any open loader, including one waiting on a rename write.
                OffLineModeSnackbarListener.disableEnableView(isMobileConnected, (LinearLayout) findViewById(R.id.ll));
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (isMobileConnected) {
                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.dismiss();
                    }
                } else {
                    // Offline, the tab-disconnected snackbar is hidden so that only the
                    // no-internet message shows.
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

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the listeners here and adding them again in onResume limits callbacks to the
        // foreground and stops the global checkers holding on to this activity after it leaves.
        GlobalApplication.checkTabConnection.removeListener(this);
        GlobalApplication.checkInternetConnections.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.checkTabConnection.addListener(this);
        GlobalApplication.checkInternetConnections.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // closed here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
