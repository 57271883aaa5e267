/*
 * Shows the sensors of one room as a single list fed by two live Realtime Database queries:
 * "sensorDetails" entries whose roomId equals the room id passed in the intent, and
 * "wifinityDevices" entries whose filter matches the user and GlobalApplication.roomID. Both
 * FirebaseRecyclerAdapters are stacked in one merge adapter. Their bind methods wire each row's
 * controls to toggleSensor or sendWifinityMessages, which write command strings into per-user
 * message nodes and show a progress dialog until the write completes. A separate value listener on
 * "mqttSensorDetails" deletes entries lacking a name, room and id. Lifecycle methods start and
 * stop the adapters, register connectivity listeners only while resumed, and detach the cleanup
 * listener on destroy.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.SensorListHolder;
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.SensorDetails;
import com.welmeno.deft.android.model.WifinitySensor;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.SimpleArcDialog;

import me.mvdw.recyclerviewmergeadapter.adapter.RecyclerViewMergeAdapter;

/**
 * Implements both connectivity listener interfaces so onResume can register it with the global
 * checkers; only the internet callback changes anything on screen.
 */
public class UserSensorActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener, CheckInternetConnections.InternetConnectionListener {
    private String TAG = com.welmeno.deft.android.activity.UserSensorActivity.class.getSimpleName();
    private Context context;
    private SimpleArcDialog dialog;
    private RecyclerView rvSensor;
    private TextView textView;
    /**
     * Root reference copied from GlobalApplication in onCreate; every query and command write
     * hangs off it, so setUpSensorUI and both sender methods depend on onCreate having run first.
     */
    private DatabaseReference localRef;
    /**
     * Starts empty and is replaced in onCreate by the intent extra; it is used only as the equalTo
     * value of the sensorDetails query.
     */
    private String selectedRoomId = "";
    /**
     * Created lazily by the first toggleSensor call and reused afterwards, so its path keeps the
     * uid that was current at that first call.
     */
    private DatabaseReference msgDataRef;
    private DialogUtil dialogUtil = new DialogUtil();
    /**
     * Kept as fields only so onDestroy can detach the cleanup listener from the same reference it
     * was added to.
     */
    private DatabaseReference sensorRef;
    private ValueEventListener sensorListener;
    /**
     * Both bars are indefinite, so they stay visible until internetConnectionStatus dismisses
     * them.
     */
    private Snackbar offlineModeSnackBar, tabOfflineSnackBar;
    private LinearLayout rootLayout1;
    /**
     * adapter1 serves the sensorDetails rows and adapter serves the Wifinity rows; both are nulled
     * in onDestroy, which turns the later stop calls into no-ops.
     */
    private FirebaseRecyclerAdapter adapter1,adapter;
    private RecyclerViewMergeAdapter mergeAdapter;
    /**
     * Evaluated when the activity instance is constructed, before onCreate, so a user must already
     * be signed in; with no user, getUid is called on null and throws. It keys the wifinityDevices
     * query and every Wifinity message path.
     */
    private String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

    @Override
    protected void onStart() {
        super.onStart();
        if (adapter1 != null)
            adapter1.startListening();
        if (adapter != null)
            adapter.startListening();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sensor);
        // Kept so toasts and intents built inside adapter and task callbacks have a Context.
        context = this;
        dialog = dialogUtil.getSimpleArcDialog(this);
        // The loading dialog stays up until adapter1 reports data or binds a row, or until the
        // internet callback dismisses it.
        dialog.show();
        textView = findViewById(R.id.msg_tv);
        localRef = GlobalApplication.firebaseRef;
        rootLayout1 = findViewById(R.id.rootLayout1);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleTV = findViewById(R.id.title_tv);
        titleTV.setText(CommonMethods.convertToFirstCapital("SENSORS "));
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        // The shared toolbar layout has a save action that this screen does not use.
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        // Both snackbars anchor on rootLayout1, so they must be created after that view is looked
        // up above.
        tabOfflineSnackBar = Snackbar.make(rootLayout1, "Master Disconnected !!", Snackbar.LENGTH_INDEFINITE);
        offlineModeSnackBar = Snackbar.make(rootLayout1, "No Internet Connection !!", Snackbar.LENGTH_INDEFINITE);
        selectedRoomId = getIntent().getStringExtra(GlobalApplication.SELECTED_ROOM_ID);
        // Cleanup and list setup are independent: one deletes incomplete mqtt entries, the other
        // builds the adapters.
        removeIncompleteSensors();
        setUpSensorUI();
    }

    /**
     * The value listener fires once with current data and again on every change under the user's
     * mqttSensorDetails node. Each pass deletes children lacking all three fields; for example a
     * child holding only "temperature" is removed, while one holding only "id" is kept. Each
     * removal triggers another pass, which then finds nothing left to delete.
     */
    public void removeIncompleteSensors() {
        // Without a signed-in user no path can be built, so no listener is attached and sensorRef
        // stays null, which onDestroy checks for.
        if (FirebaseAuth.getInstance() != null && FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
            sensorRef = GlobalApplication.firebaseRef.child("mqttSensorDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            sensorListener = sensorRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null && snapshot.exists()) {
                        // Remove leftover entries that have no sensor name, room or id
                        for (DataSnapshot dataSnapshot1 : snapshot.getChildren()) {
                            if (dataSnapshot1 != null && dataSnapshot1.exists()) {
                                // All three fields must be absent for a delete; having any one of
                                // them keeps the entry.
                                if (!dataSnapshot1.hasChild("sensorName") && !dataSnapshot1.hasChild("roomId") && !dataSnapshot1.hasChild("id"))
                                    dataSnapshot1.getRef().removeValue();
                            }
                        }
                    }
                }

                // Cancellation is ignored, so a failed read leaves every entry in place.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    /**
     * Builds the list: a vertical layout manager with divider decoration, then two
     * FirebaseRecyclerAdapters joined in one merge adapter, started and attached to the
     * RecyclerView.
     */
    private void setUpSensorUI() {
        rvSensor = findViewById(R.id.recycler_view_user_sensor);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SceneDividerItemDecoration itemDecoration = new SceneDividerItemDecoration(this);
        rvSensor.addItemDecoration(itemDecoration);
        rvSensor.setLayoutManager(layoutManager);
        rvSensor.setItemAnimator(new DefaultItemAnimator());
        // With no current user nothing is attached, so the list stays empty and adapter1 and
        // adapter stay null.
        if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
            mergeAdapter = new RecyclerViewMergeAdapter();
            // Only children whose roomId equals selectedRoomId are returned, so the list holds
            // just the sensors of the room passed in the intent.
            Query query = localRef.child("sensorDetails").child(GlobalApplication.mAuth.getCurrentUser().getUid()).orderByChild("roomId").equalTo(selectedRoomId);
            FirebaseRecyclerOptions<SensorDetails> options = new FirebaseRecyclerOptions.Builder<SensorDetails>()
                    .setQuery(query, SensorDetails.class)
                    .build();
            adapter1 = new FirebaseRecyclerAdapter<SensorDetails, ViewHolder>(options) {

                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_sensor, parent, false);
                    ViewHolder viewHolder = new ViewHolder(view);
                    return viewHolder;
                }

                // Runs after each batch of query results; it dismisses the loading dialog, then
                // toggles between the list and the "No sensor available" text.
                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                    if(dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    // The message appears only when this adapter and the merged list both count
                    // zero; for example 0 detail rows and 2 Wifinity rows keeps the list visible.
                    if ((getItemCount() == 0)&&(mergeAdapter.getItemCount() == 0)) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("No sensor available !!");
                        rvSensor.setVisibility(View.GONE);
                    } else {
                        textView.setVisibility(View.GONE);
                        rvSensor.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected void onBindViewHolder(@NonNull com.welmeno.deft.android.activity.UserSensorActivity.ViewHolder holder, int position, @NonNull SensorDetails model) {
                    try {
                        if(dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        // The temperature is shown with the Constant.selcious suffix appended to
                        // the raw model value.
                        holder.tempValueTV.setText(model.getTemperature() + Constant.selcious);
                        holder.lightValueTV.setText(model.getLight() + "");
                        holder.motionValueTV.setText(model.getMotion() + "");
                        // The chip mirrors occupancyState: true gives "Armed" in white on light
                        // blue with no stroke, false gives "Disarmed" in dark text on white with a
                        // 1.0 stroke.
                        if (model.isOccupancyState()) {
                            holder.armedChip.setText("Armed");
                            holder.armedChip.setTextColor(getResources().getColor(R.color.white));
                            holder.armedChip.setChipBackgroundColorResource(R.color.light_blue_6);
                            holder.armedChip.setChipStrokeWidth(0.0f);
                        } else {
                            holder.armedChip.setText("Disarmed");
                            holder.armedChip.setTextColor(getResources().getColor(R.color.black17));
                            holder.armedChip.setChipBackgroundColorResource(R.color.white);
                            holder.armedChip.setChipStrokeWidth(1.0f);
                        }
                        // A switch follows the stored state only while its toggle field is 0; once
                        // a click handler has written 1, the switch keeps its local position.
                        // Comparing before setChecked skips calls that would change nothing.
                        if (model.getTemperatureToggle() == 0){
                            if (holder.tempSwitch.isChecked() != model.isTemperatureState()){
                                holder.tempSwitch.setChecked(model.isTemperatureState());
                            }
                        }
                        if (model.getLightToggle() == 0){
                            if (holder.lightSwitch.isChecked() != model.isLightState()){
                                holder.lightSwitch.setChecked(model.isLightState());
                            }
                        }
                        if(model.getMotionToggle() == 0) {
                            if (holder.motionSwitch.isChecked() != model.isMotionState()){
                                holder.motionSwitch.setChecked(model.isMotionState());
                            }
                        }
                        if(model.getOccupancyToggle() == 0){
                            if (holder.occupancySwitch.isChecked() != model.isOccupancyState()){
                                holder.occupancySwitch.setChecked(model.isOccupancyState());
                            }
                        }
                        // Opens DeftSensorSetting with this sensor's id, name and room as strings
                        // and a fixed sensor type of 3.
                        holder.sensorSettingIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(com.welmeno.deft.android.activity.UserSensorActivity.this, DeftSensorSetting.class);
                                intent.putExtra(Constant.SENSOR_ID + "", model.getId() + "");
                                intent.putExtra(Constant.SENSOR_TYPE + "", 3);
                                intent.putExtra(Constant.SENSOR_NAME + "", model.getSensorName() + "");
                                intent.putExtra(Constant.ROOM_ID + "", model.getRoomId() + "");
                                startActivity(intent);

                            }
                        });
                        // setText runs only for a non-null name, so a null name never reaches
                        // convertToFirstCapital.
                        if (model.getSensorName() != null)
                            holder.sensorNameTv.setText(CommonMethods.convertToFirstCapital(model.getSensorName()));
                        // Commands are sent only when both the cloud and mobile flags are true.
                        // Window 4 is used with state 0x01 when occupancyState is true and 0x02
                        // when it is false.
                        holder.armedChip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                    int state;
                                    state = model.isOccupancyState() ? 0x01 : 0x02;
                                    toggleSensor(model, 4, state);
                                } else {
                                    Toast.makeText(context, "connectivity issue !!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // Window 2 with state 0x01 when the light is on, else 0x02. It then writes
                        // lightToggle = 1 under mqttSensorDetails for this sensor, and that value
                        // stops onBind from resetting the switch.
                        holder.lightSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                    int state = model.isLightState() ? 0x01 : 0x02;
                                    toggleSensor(model, 2, state);
                                    GlobalApplication.firebaseRef.child("mqttSensorDetails").child(""+FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                            child(""+model.getId()).child("lightToggle").setValue(1);
                                } else {
                                    // A Switch has already flipped by the time onClick runs, so
                                    // flipping it again restores what was shown before the tap.
                                    holder.lightSwitch.setChecked(!holder.lightSwitch.isChecked());
                                }

                            }
                        });
                        // Window 3 with state 0x01 when motionState is true, else 0x02; unlike
                        // light and temperature, no toggle flag is written.
                        holder.motionSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                    int state = model.isMotionState() ? 0x01 : 0x02;
                                    toggleSensor(model, 3, state);
                                } else {
                                    holder.motionSwitch.setChecked(!holder.motionSwitch.isChecked());
                                }
                            }
                        });
                        // Window 1 with state 0x01 when temperatureState is true, else 0x02,
                        // followed by setting temperatureToggle to 1.
                        holder.tempSwitch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (GlobalApplication.isCloudConnected && GlobalApplication.isMobileConnected) {
                                    int state;
                                    state = model.isTemperatureState() ? 0x01 : 0x02;
                                    toggleSensor(model, 1, state);
                                    GlobalApplication.firebaseRef.child("mqttSensorDetails").child(""+FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                            child(""+model.getId()).child("temperatureToggle").setValue(1);
                                } else {
                                    holder.tempSwitch.setChecked(!holder.tempSwitch.isChecked());
                                }
                            }
                        });

                    } catch (Exception e) {
                        Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            };

            // The filter joins the uid, GlobalApplication.roomID and a fixed suffix; for uid "abc"
            // and room "r1" it is "abc_r1_smartsensor".
            String filter  = FirebaseAuth.getInstance().getCurrentUser().getUid()+"_"+ GlobalApplication.roomID+"_smartsensor";
            // Only this user's wifinityDevices children whose "filter" field equals that string
            // are listed.
            Query query1 = localRef.getRef().child("wifinityDevices").child(uid).orderByChild("filter").equalTo(filter);
            FirebaseRecyclerOptions<WifinitySensor> options1 = new FirebaseRecyclerOptions.Builder<WifinitySensor>()
                    .setQuery(query1, WifinitySensor.class)
                    .build();
            adapter = new FirebaseRecyclerAdapter<WifinitySensor, SensorListHolder>(options1) {
                @Override
                public SensorListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sensor_list_item, parent, false);
                    return new SensorListHolder(view);
                }

                @Override
                protected void onBindViewHolder(SensorListHolder holder, int position, WifinitySensor model) {
                    try {

                        if (holder != null) {

                            // Each status icon is chosen from one boolean: online picks connected
                            // or disconnected, motionLightStatus picks lit or unlit, sirenStatus
                            // picks on or off.
                            if (model.isOnline())
                                holder.connIV.setImageDrawable(getResources().getDrawable(R.drawable.connected));
                            else
                                holder.connIV.setImageDrawable(getResources().getDrawable(R.drawable.disconnected));
                            if (model.isMotionLightStatus())
                                holder.lightStatusIV.setImageDrawable(getResources().getDrawable(R.drawable.motion_light_on1));
                            else
                                holder.lightStatusIV.setImageDrawable(getResources().getDrawable(R.drawable.motion_light));
                            if (model.isSirenStatus())
                                holder.sirenStatusIV.setImageDrawable(getResources().getDrawable(R.drawable.siren_on));
                            else
                                holder.sirenStatusIV.setImageDrawable(getResources().getDrawable(R.drawable.siren_off));
                            if (model.getControllerType() != null) {
                                if (model.getControllerType().equals("Thermal Sensor")) {

                                }
                            }
                            // Sends "$R1#" when motionLightStatus is true and "$R2#" when it is
                            // false to this device's message node.
                            holder.lightStatusIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String msz;
                                    msz = model.isMotionLightStatus() ? "$R1#" : "$R2#";
                                    sendWifinityMessages(model.getId(), msz);

                                }
                            });
                            // A sensor that is off gets a toast and no message; otherwise the
                            // siren sends "$R4#" when sirenStatus is true and "$R3#" when it is
                            // false.
                            holder.sirenStatusIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!model.isState()) {
                                        Toast.makeText(context, "turn on sensor first", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String msz;
                                    msz = model.isSirenStatus() ? "$R4#" : "$R3#";
                                    sendWifinityMessages(model.getId(), msz);
                                }
                            });

                            holder.sNameTV.setText(CommonMethods.convertToFirstCapital(model.getName()));
                            if (model.isState())
                                holder.sEnableBtn.setImageResource(R.drawable.mn_switch_on);
                            else
                                holder.sEnableBtn.setImageResource(R.drawable.mn_switch_off);


                            holder.notificationIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });

                            // The popup reuses scene_menu, retitling its first item and blanking
                            // the second, so that menu must hold at least two items or getItem
                            // throws.
                            holder.dots_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PopupMenu popupMenu = new PopupMenu(com.welmeno.deft.android.activity.UserSensorActivity.this.context, view);
                                    popupMenu.getMenuInflater().inflate(R.menu.scene_menu, popupMenu.getMenu());
                                    Menu menu = popupMenu.getMenu();
                                    if (menu != null) {
                                        MenuItem item = menu.getItem(0);
                                        item.setTitle("View Details");
                                        item = menu.getItem(1);
                                        item.setTitle("");
                                    }
                                    popupMenu.show();
                                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem menuItem) {
                                            // Only the edit item is handled, with a toast;
                                            // returning false for any other item leaves it
                                            // unhandled.
                                            if (menuItem.getItemId() == R.id.edit) {
                                                Toast.makeText(com.welmeno.deft.android.activity.UserSensorActivity.this,"Not yet implemented !!",Toast.LENGTH_SHORT).show();
                                                return true;
                                            }
                                            return false;
                                        }
                                    });
                                }
                            });

                            // SENSOR_STATE is 2 when the sensor is on and 1 when it is off, passed
                            // with the id, room id, room name and sensor name.
                            holder.settingIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, WifinitySensorSettingActivity.class);
                                    if (model.isState())
                                        intent.putExtra(Constant.SENSOR_STATE, 2);
                                    else
                                        intent.putExtra(Constant.SENSOR_STATE, 1);
                                    intent.putExtra(Constant.SENSOR_ID, model.getId());
                                    intent.putExtra(Constant.ROOM_ID, model.getRoomId());
                                    intent.putExtra(Constant.ROOM_NAME, model.getRoomName());
                                    intent.putExtra(Constant.SENSOR_NAME, model.getName());
                                    startActivity(intent);
                                }
                            });

                            // The digit follows the current state: on gives "$M1002#" and off
                            // gives "$M2002#".
                            holder.sEnableBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String msz = "$M" + (model.isState() ? 1 : 2) + "002#";
                                    sendWifinityMessages(model.getId(), msz);
                                }
                            });

                            // Checks run in order, offline first and then off, so an offline
                            // sensor always gets the offline toast. Writing "Smoke
                            // Detector".equals(...) keeps a null controller type on the "$L2#"
                            // branch instead of throwing.
                            holder.syncIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (!model.isOnline()) {
                                        Toast.makeText(context, "Sensor is Offline", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    if (!model.isState()) {
                                        Toast.makeText(context, "turn on sensor first", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    StringBuilder msz = new StringBuilder();
                                    if ("Smoke Detector".equals(model.getControllerType()))
                                        msz.append("$G2#");
                                    else
                                        msz.append("$L2#");
                                    sendWifinityMessages(model.getId(), msz.toString());

                                }
                            });
                        }
                        // The id prefix picks the layout. S00 shows temperature, light intensity
                        // and last motion; S01 reuses the same three label and value pairs for
                        // smoke, LPG and CO2 in PPM; S02 hides the temperature pair. Any other
                        // prefix leaves the holder's views as they were, and a null id throws and
                        // is caught below.
                        if (model.getId().startsWith("S00")) {
                            holder.lastMotionTitleTV.setText("Last Motion");
                            holder.lightIntensityTitleTV.setText("Light Intensity");
                            holder.tempTitleTV.setText("Temperature");
                            holder.tempTitleTV.setVisibility(View.VISIBLE);
                            holder.tempTV.setVisibility(View.VISIBLE);
                            holder.lightStatusIV.setVisibility(View.VISIBLE);
                            // The value must be a whole number: "23" shows as 23 plus the suffix,
                            // while "23.5" throws NumberFormatException, is logged by the catch,
                            // and the last-motion and light-intensity lines below are then
                            // skipped.
                            if (model.getCurrentTemp() != null && !model.getCurrentTemp().equals("NA"))
                                holder.tempTV.setText(Integer.parseInt(model.getCurrentTemp()) + Constant.selcious);
                            else
                                holder.tempTV.setText("NA");
                            holder.lastMotionTV.setText(model.getLastMotion());
                            holder.lightIntenSityTV.setText(model.getLightIntensity());
                        } else if (model.getId().startsWith("S01")) {
                            holder.tempTitleTV.setVisibility(View.VISIBLE);
                            holder.tempTV.setVisibility(View.VISIBLE);
                            // On S01 rows the light-intensity, temperature and last-motion views
                            // are relabelled Smoke, LPG and Co2, each showing the value with "
                            // PPM" or "NA" when null.
                            holder.lightIntensityTitleTV.setText("Smoke ");
                            if (model.getSmoke() != null) {

                                holder.lightIntenSityTV.setText(model.getSmoke() + " PPM");
                            } else holder.lightIntenSityTV.setText("NA");
                            holder.tempTitleTV.setText("LPG ");
                            if (model.getLpg() != null) {
                                holder.tempTV.setText(model.getLpg() + " PPM");
                            } else holder.tempTV.setText("NA");
                            holder.lastMotionTitleTV.setText("Co2 ");
                            if (model.getCo2() != null) {
                                holder.lastMotionTV.setText(model.getCo2() + " PPM");
                            } else holder.lastMotionTV.setText("NA");
                            // On S01 rows the motion-light icon is hidden and the other controls
                            // are made visible again, since a recycled holder may come from a row
                            // that hid them.
                            holder.lightStatusIV.setVisibility(View.GONE);
                            holder.sEnableBtn.setVisibility(View.VISIBLE);
                            holder.syncIV.setVisibility(View.VISIBLE);
                            holder.settingIV.setVisibility(View.VISIBLE);
                            holder.notificationIV.setVisibility(View.VISIBLE);
                            holder.sirenStatusIV.setVisibility(View.VISIBLE);
                        } else if (model.getId().startsWith("S02")) {
                            holder.lastMotionTitleTV.setText("Last Motion");
                            holder.lightIntensityTitleTV.setText("Light Intensity");
                            holder.tempTitleTV.setVisibility(View.GONE);
                            holder.tempTV.setVisibility(View.GONE);
                            holder.lightStatusIV.setVisibility(View.VISIBLE);
                            holder.lastMotionTV.setText(model.getLastMotion());
                            holder.lightIntenSityTV.setText(model.getLightIntensity());
                            // The temperature text is still set even though this branch hides that
                            // view.
                            if (model.getCurrentTemp() != null && !model.getCurrentTemp().equals("NA"))
                                holder.tempTV.setText(Integer.parseInt(model.getCurrentTemp()) + Constant.selcious);
                            else
                                holder.tempTV.setText("NA");
                        }
                    } catch (Exception e) {
                        // Bind failures on Wifinity rows are only logged, with no toast, unlike
                        // the other adapter.
                        Log.d(TAG, "exception : " + e.getMessage());
                    }
                }

                @Override
                public void onDataChanged() {
                    // Uses the same empty-list rule as adapter1 but does not dismiss the loading
                    // dialog or call super.
                    if ((getItemCount() == 0)&&(mergeAdapter.getItemCount() == 0)) {
                        rvSensor.setVisibility(View.GONE);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("No sensor available !!");
                    } else {
                        rvSensor.setVisibility(View.VISIBLE);
                        textView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(DatabaseError error) {
                    // Query errors are logged, and the list keeps whatever it showed before.
                    Log.d(TAG, "exception : " + error.getMessage());
                }
            };

            // Added in this order, so sensorDetails rows always come before Wifinity rows in the
            // list.
            mergeAdapter.addAdapter(adapter1);
            mergeAdapter.addAdapter(adapter);
            // Listening starts here so data flows before the first onStart; onStart then calls
            // startListening again.
            if (adapter != null)
                adapter.startListening();
            if (adapter1!= null)
                adapter1.startListening();
            rvSensor.setAdapter(mergeAdapter);
        }
    }


    /**
     * Holds the views of one R.layout.user_sensor row; the fields are private, yet the activity's
     * anonymous adapter reads them because this is a nested class of the activity.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView sensorSettingIV;
        private TextView sensorNameTv, lightValueTV, tempValueTV, motionValueTV;
        private Switch lightSwitch, tempSwitch, motionSwitch, occupancySwitch;
        private Chip armedChip;

        public ViewHolder(View view) {
            super(view);
            sensorNameTv = view.findViewById(R.id.sensor_name_tv);
            sensorSettingIV = view.findViewById(R.id.setting_iv);
            lightValueTV = view.findViewById(R.id.light_value_tv);
            motionValueTV = view.findViewById(R.id.motion_value_tv);
            tempValueTV = view.findViewById(R.id.temperature_value_tv);
            lightSwitch = view.findViewById(R.id.light_switch);
            tempSwitch = view.findViewById(R.id.temp_switch);
            motionSwitch = view.findViewById(R.id.motion_switch);
            occupancySwitch = view.findViewById(R.id.occupancy_switch);
            armedChip = view.findViewById(R.id.arm_chip);
        }
    }

    /**
     * Builds a fixed-format command from the sensor id, the device window and the action, and
     * writes it to the user's mqtt applianceData message node while the progress dialog shows.
     */
    public void toggleSensor(SensorDetails sensor, int deviceWindow, int action) {
        // No signed-in user, or the one account that must not send commands
        if (FirebaseAuth.getInstance().getCurrentUser() == null || FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1"))
            return;
        // Shown here and dismissed in the completion callback of the first write.
        if (dialog != null)
            if (!dialog.isShowing())
                dialog.show();
        // Only the first call builds the path; later calls reuse it.
        if (msgDataRef == null) {
            msgDataRef = localRef.child("mqtt").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child("applianceData").child("message");
        }
        // Fields are joined as text with no padding; for id "5", window 2 and action 1 the result
        // is "G01252210F", so a longer id shifts every later field.
        String msg = "G" + "012" + sensor.getId() + "2" + deviceWindow + action + "0" + "F";
        // Completion of the command write closes the dialog and toasts the exception on failure;
        // there is no retry.
        msgDataRef.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (dialog != null)
                    if (dialog.isShowing())
                        dialog.dismiss();
                if (!task.isSuccessful()) {
                    Toast.makeText(context, "" + task.getException(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Issued after the command write to the same node, so the node ends holding "aa"; the
        // completion listener above is tied only to the command write.
        msgDataRef.setValue("aa");

    }


    /**
     * Writes msg under wifinityMessage at a "<uid>_<deviceId>" key, for example "abc_S001", then
     * overwrites it with "aa", showing the dialog in the meantime.
     */
    private void sendWifinityMessages(String deviceId, String msg) {
        try {
            if (dialog != null) {
                if (!dialog.isShowing())
                    dialog.show();
            }
            String path = uid + "_" + deviceId;
            // This local reference shadows the msgDataRef field, so the field used by toggleSensor
            // is left as it was.
            DatabaseReference msgDataRef = localRef.child("wifinityMessage").child(path).child("message");
            msgDataRef.setValue(msg).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // The dialog closes 700 ms after the write completes; the Handler uses the
                    // thread running the completion callback, which for Play services Tasks with
                    // no executor is the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null)
                                if (dialog.isShowing())
                                    dialog.dismiss();
                        }
                    }, 700);

                    if (!task.isSuccessful()) {
                        Toast.makeText(context, "Some error occured try again", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Same follow-up as in toggleSensor: the "aa" write comes after the command, so it is
            // the value left in the node.
            msgDataRef.setValue("aa");
        } catch (Exception e) {

        }

    }


    @Override
    protected void onDestroy() {
        // Drops the adapter references, closes a showing dialog before the window goes away, and
        // detaches the cleanup listener so no more mqttSensorDetails entries are deleted after the
        // screen closes.
        super.onDestroy();
        if (adapter1 != null) adapter1 = null;
        if(adapter != null) adapter = null;
        if (dialogUtil != null)
            dialogUtil = null;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
        if (sensorListener != null && sensorRef != null)
            sensorRef.removeEventListener(sensorListener);
    }


    @Override
    public void onBackPressed() {
        // finish after the default back handling closes the activity even when a subclass or
        // fragment intercepts the back press.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is acted on, yet every item returns true and is reported as handled.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void tabConnectionStatus(boolean isConnceted) {

    }
    @Override
    protected void onResume() {
        super.onResume();
        GlobalApplication.checkTabConnection.addListener(this);
        GlobalApplication.checkInternetConnections.addListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GlobalApplication.checkTabConnection.removeListener(this);
        GlobalApplication.checkInternetConnections.removeListener(this);
    }

    @Override
    public void internetConnectionStatus(final boolean isConnceted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Enables or disables the views under rootLayout1 to match the connection state.
                OffLineModeSnackbarListener.disableEnableView(isConnceted, rootLayout1);
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Reconnecting only hides the no-internet bar; a master-disconnected bar is not
                // shown here again.
                if (isConnceted) {
                    if (offlineModeSnackBar != null) {
                        if (offlineModeSnackBar.isShown()) {
                            offlineModeSnackBar.dismiss();
                        }
                    }
                } else {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    // When offline, the master bar is hidden so only the no-internet bar shows;
                    // the isShown checks avoid showing or dismissing a bar twice.
                    if (tabOfflineSnackBar != null) {
                        if (tabOfflineSnackBar.isShown()) {
                            tabOfflineSnackBar.dismiss();
                        }
                    }
                    if (offlineModeSnackBar != null) {
                        if (!offlineModeSnackBar.isShown()) {
                            offlineModeSnackBar.show();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Paired with onStart: the adapters stop receiving query updates while the activity is not
        // visible.
        super.onStop();
        if (adapter1 != null)
            adapter1.stopListening();
        if (adapter != null)
            adapter.stopListening();
    }
}
