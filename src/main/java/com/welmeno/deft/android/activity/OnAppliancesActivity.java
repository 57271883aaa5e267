/*
 * Lists the appliances whose state is on and turns a colour chosen in a colour picker into a
 * command for one appliance. For most signed-in users it keeps a live Firebase listener on
 * ApplianceDetails/<uid> and rebuilds the list on every change. With no user, or for one fixed
 * uid, it filters GlobalApplication.applianceList once instead. setAdapterData creates the adapter
 * on the first load and afterwards only notifies it, switching between the list and an empty-state
 * message. Colour commands go out through DEFTMessageUtil, whose completion callback closes the
 * wait dialogs, and onDestroy detaches the Firebase listener.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.DialogRunnable;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.RunnableDialogInterface;
import com.welmeno.deft.android.Util.DEFTMessageUtil;
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.fragment.UserApplianceAdapter;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.listener.DEFTMessageStatusInterface;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.ArrayList;
import java.util.List;

public class OnAppliancesActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener,
        DEFTMessageStatusInterface,CheckInternetConnections.InternetConnectionListener,ColorPickerDialogListener,RunnableDialogInterface {

    /**
     * onDestroy removes any pending posts of dialogRunnable from this handler.
     */
    public DialogRunnable dialogRunnable;
    public Handler handler = new Handler();
    private RecyclerView rvAppliance;
    /**
     * Cleared and refilled in place on every load rather than replaced. It is set to null in
     * onDestroy, which is why both loaders check for null before clearing.
     */
    private List<RoomAppliance> appliances = new ArrayList<>();
    private UserApplianceAdapter applianceAdapter;
    private String listType = "onlineApplianceList";
    private Context context;
    private SimpleArcDialog dialog;
    private TextView msgTV;
    private String TAG = OnAppliancesActivity.class.getSimpleName();
    private Snackbar tabOfflineSnackBar, offlineModeSnackBar;
    private LinearLayout roomRootLayout;
    private ValueEventListener applianceListener;
    private DatabaseReference localRef, applianceRef;

    private DEFTMessageUtil deftMessageUtil = new DEFTMessageUtil();
    private DialogUtil dialogUtil = new DialogUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_appliances);

        context = this;
        dialog = dialogUtil.getSimpleArcDialog(context);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.title_tv);
        toolbarTitle.setText(CommonMethods.convertToFirstCapital("ON APPLIANCES "));
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        localRef = GlobalApplication.firebaseRef;
        rvAppliance = (RecyclerView) findViewById(R.id.recycler_view_user_appliance);
        msgTV = (TextView) findViewById(R.id.txt_curtain);
        roomRootLayout = (LinearLayout) findViewById(R.id.room_background_layout);
        offlineModeSnackBar = Snackbar.make(roomRootLayout, "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);
        // Two indefinite snackbars share the root layout. When internet is lost,
        // internetConnectionStatus hides the master-disconnected one before showing the offline
        // one, so they never overlap.
        tabOfflineSnackBar = Snackbar.make(roomRootLayout, " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);

        // Enable Up button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }
        dialogRunnable = new DialogRunnable(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        SceneDividerItemDecoration sceneDividerItemDecoration = new SceneDividerItemDecoration(context);
        rvAppliance.addItemDecoration(sceneDividerItemDecoration);
        rvAppliance.setLayoutManager(layoutManager);
        rvAppliance.setItemAnimator(new DefaultItemAnimator());

        // Must run after the RecyclerView, message view and dialog are set up, because the cached
        // branch calls setAdapterData right away.
        setUpApplianceUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setUpApplianceUI() {
        try {

            // Signed-in users read live data; the shared account falls back to the cached appliance list
            if (FirebaseAuth.getInstance().getCurrentUser() != null &&
                    !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
                applianceRef = localRef.child("ApplianceDetails").child(GlobalApplication.mAuth.getCurrentUser().getUid());
                // Firebase calls onDataChange once with the current data and again after every
                // change under this node, so the list is rebuilt from scratch each time.
                applianceListener = applianceRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // appliances is set to null in onDestroy, so a callback arriving
                        // afterwards recreates the list instead of failing on clear().
                        if (appliances == null) {
                            appliances = new ArrayList<RoomAppliance>();
                        } else {
                            appliances.clear();
                        }

                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                if (snapshot.exists()) {
                                    RoomAppliance appliance = snapshot.getValue(RoomAppliance.class);
                                    // Keeps only children that map to a RoomAppliance with a name
                                    // and room id and a true state. For example, three children
                                    // with states on, off and on, the third lacking a room id,
                                    // leave one entry.
                                    if(appliance != null && appliance.getApplianceName() != null && appliance.getRoomId() != null
                                            && appliance.isState()) {
                                        appliances.add(appliance);
                                    }
                                }
                            }
                        }
                        setAdapterData();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // A failed or denied read is printed and the screen is refreshed, so the
                        // list keeps its last contents or the empty message is shown.
                        System.out.println("The read failed: " + error.getMessage());
                        if (appliances != null)
                            setAdapterData();
                    }
                });

                // Installed only on the live-data branch. isOnDevicesClickable is true only while
                // the list is idle (scroll state 0 is SCROLL_STATE_IDLE) and false while it moves;
                // the cached branch leaves the flag as it was.
                rvAppliance.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            GlobalApplication.isOnDevicesClickable = true;
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            GlobalApplication.isOnDevicesClickable = true;
                        } else {
                            GlobalApplication.isOnDevicesClickable = false;
                        }
                    }
                });
            } else {
                int size = GlobalApplication.applianceList.size();
                if (appliances == null) {
                    appliances = new ArrayList<RoomAppliance>();
                } else {
                    appliances.clear();
                }

                for (int i = 0; i < size; i++) {
                    String roomId = GlobalApplication.applianceList.get(i).getRoomId();
                    String id = GlobalApplication.applianceList.get(i).getId();
                    // The hardware id, falling back to the slave id, is used only as a presence
                    // check. For example, an on entry with no hardwareId but a slaveId is kept,
                    // while one missing both is skipped.
                    String hardwareId = GlobalApplication.applianceList.get(i).getHardwareId() != null ? GlobalApplication.applianceList.get(i).getHardwareId() : GlobalApplication.applianceList.get(i).getSlaveId();

                    if (roomId == null || id == null || hardwareId == null)
                        continue;

                    if (GlobalApplication.applianceList.get(i).isState())
                        appliances.add(GlobalApplication.applianceList.get(i));
                }
                setAdapterData();
            }
        } catch (Exception e) {
            // An exception in either branch is only logged, so the dialog and list may stay as
            // they were.
            Log.i(TAG, "" + e.getStackTrace());
        }
    }

    private void setAdapterData() {
        // Only the first load creates the adapter; later loads call notifyDataSetChanged on it.
        if (applianceAdapter == null)
            applianceAdapter = new UserApplianceAdapter(context, appliances, listType);
        else
            applianceAdapter.notifyDataSetChanged();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // The adapter is attached only when the list is non-empty; an empty result hides the list
        // and shows the message instead.
        if (appliances.size() != 0) {
            rvAppliance.setVisibility(View.VISIBLE);
            msgTV.setVisibility(View.GONE);
            rvAppliance.setAdapter(applianceAdapter);
        } else {
            msgTV.setVisibility(View.VISIBLE);
            rvAppliance.setVisibility(View.GONE);
            msgTV.setText("No on appliances available");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the pending runnable and closes dialogs before references are dropped, and
        // removes the Firebase listener so onDataChange stops running for this finished activity.
        if (handler != null && dialogRunnable != null)
            handler.removeCallbacks(dialogRunnable);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        if (appliances != null) {
            appliances = null;
        }

        // GlobalApplication.waitDialog is shared across the app; closing it here keeps it from
        // outliving this activity.
        if (GlobalApplication.waitDialog != null && GlobalApplication.waitDialog.isShowing())
            GlobalApplication.waitDialog.dismiss();
        if(applianceRef != null && applianceListener != null)
            applianceRef.removeEventListener(applianceListener);

        if (dialogUtil != null) {
            dialogUtil = null;
        }
        if (deftMessageUtil != null) {
            deftMessageUtil = null;
        }
        if (applianceAdapter != null) {
            applianceAdapter = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are added only while resumed; each add must stay paired with its remove
        // in onPause.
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
    public void internetConnectionStatus(final boolean isMobileConnected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OffLineModeSnackbarListener.disableEnableView(isMobileConnected, roomRootLayout);
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                if (isMobileConnected) {
                    if (offlineModeSnackBar != null && offlineModeSnackBar.isShown())
                        offlineModeSnackBar.dismiss();
                } else {
                    // Losing internet replaces the master-disconnected snackbar with the offline
                    // one instead of showing both.
                    if (tabOfflineSnackBar != null && tabOfflineSnackBar.isShown())
                        tabOfflineSnackBar.dismiss();
                    if (offlineModeSnackBar != null && !offlineModeSnackBar.isShown()) {
                        offlineModeSnackBar.show();
                    }
                }
            }
        });
    }

    @Override
    public void tabConnectionStatus(boolean isConnected) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        String colorHex = Integer.toHexString( color );
        sendColorCommand(""+colorHex, color);
    }

    // Builds the "#l<address>:00:<red>:<green>:<blue>:0F" colour command and sends it to the RGB appliance
    private void sendColorCommand(String contents, int color) {

        // Color.red, green and blue take the 0–255 channels from the packed ARGB int and drop
        // alpha. For example, 0xFF3366CC gives red 51, green 102 and blue 204.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        String command = "#l";

        // UserApplianceAdapter.rgbObject is static state set outside this class and must hold the
        // target appliance when a colour arrives. With no slaveId the address is the literal "023"
        // plus the id; otherwise it is room id, slave id and id joined. For example, room "R1",
        // slave "S2" and id "5" give "#lR1S25".
        if (UserApplianceAdapter.rgbObject.getSlaveId() == null) {
            command += "023" + UserApplianceAdapter.rgbObject.getId();
        } else {
            command += UserApplianceAdapter.rgbObject.getRoomId() + UserApplianceAdapter.rgbObject.getSlaveId() + UserApplianceAdapter.rgbObject.getId();
        }
        command = command + ":00:";

        command = command + deftMessageUtil.convertIntToString(red) + ":";

        command = command + deftMessageUtil.convertIntToString(green) + ":";

        command = command + deftMessageUtil.convertIntToString(blue) + ":";

        command = command + "0F";

        // The dialog stays up until messageUpdateCompleted reports that the send finished.
        if (dialog != null && !dialog.isShowing())
            dialog.show();
        // context is this activity cast to DEFTMessageStatusInterface, so sendMessage reports back
        // to this class.
        deftMessageUtil.sendMessage((DEFTMessageStatusInterface) context, command, UserApplianceAdapter.rgbObject);
    }

    @Override
    public void messageUpdateCompleted() {
        // Closes both this activity's wait dialog and any dialog the adapter has open.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if(applianceAdapter != null)
            applianceAdapter.dismissDialog();
    }

    @Override
    public void closeDailog() {
        // Unlike messageUpdateCompleted, this closes only the adapter's dialog and leaves this
        // activity's own dialog as it is.
        if(applianceAdapter != null)
            applianceAdapter.dismissDialog();
    }

    public void showOnApplianceMsg() {
        // Acts only when an adapter exists and holds no items. Before the first load, or after
        // onDestroy has nulled the adapter, nothing changes.
        if(applianceAdapter != null && applianceAdapter.getItemCount() == 0){
            msgTV.setVisibility(View.VISIBLE);
            rvAppliance.setVisibility(View.GONE);
            msgTV.setText("No on appliances available");
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
