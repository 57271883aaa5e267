/*
 * Lists the signed-in user's geofences from the Firebase node geoFensing/<uid> and lets the user
 * add, attach to, detach from, inspect and delete them. onCreate reads the device registration
 * token from default shared preferences and asks for fine location if needed. initView then builds
 * the toolbar and snackbars, shows a loading dialog with a two-second timeout, and calls
 * setAdapterData to start a live FirebaseRecyclerAdapter. The row handlers share the token, the
 * adapter and the loading dialog: the token decides whether a row offers Attach or Detach, the
 * adapter's last item gives the next new id, and the first bound row or an empty load dismisses
 * the dialog.
 */
package com.welmeno.deft.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.Util.Util;
import com.welmeno.deft.android.listener.CheckInternetConnections;
import com.welmeno.deft.android.listener.CheckTabConnection;
import com.welmeno.deft.android.model.GeoFensingDetails;
import com.welmeno.deft.android.user.OffLineModeSnackbarListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.SimpleArcDialog;

/**
 * Connectivity arrives through the two listener interfaces; only the internet callback changes the
 * screen.
 */
public class GeoFensingActivity extends AppCompatActivity implements CheckTabConnection.TabConnectionListener,
        CheckInternetConnections.InternetConnectionListener {


    private TextView titleTV;
    private RecyclerView recyclerView;
    /**
     * Device registration token read in onCreate. A row counts as attached when this text appears
     * inside the geofence's stored FCM token string.
     */
    private String token = "";
    private FloatingActionButton fabBtn;
    private DialogUtil dialogUtil = new DialogUtil();
    /**
     * Loading dialog shown in initView. It is dismissed by the first bound row, an empty load, a
     * connectivity callback, the two-second timeout or onDestroy, whichever comes first.
     */
    private SimpleArcDialog dialog;
    private ImageView addIV;
    private TextView msgTV;
    /**
     * Assigned in setAdapterData. Its last item's id is the base for the next new geofence id.
     */
    private FirebaseRecyclerAdapter cAdapter;
    /**
     * Created during construction on the main thread, so the posted timeout runnable runs there
     * too.
     */
    private Handler handler = new Handler();
    /**
     * Both snackbars are built once in initView and only shown or hidden afterwards.
     */
    private Snackbar tabOfflineSnackBar;
    private Snackbar offlineModeSnackBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo_fensing);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Null when nothing has been stored under this key yet.
        token = sharedPreferences.getString(getResources().getString(R.string.registration_token), null);

        // Runtime permission requests exist only from API 23 on; older versions grant location at
        // install.
        if (!Util.checkPermissions(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions();
            }
        }

        initView();
    }

    private void requestPermissions() {

        // True when the user denied the permission before without choosing not to be asked again,
        // so an explanation is shown first.
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            // The request waits until the user taps OK on an indefinite snackbar.
            showSnackbar(R.string.permission_rationale,
                    android.R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(GeoFensingActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    1);
                        }
                    });
        } else {
            // Request code 1 is the one onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }

    }

    private void showSnackbar(final int mainTextStringId, final int actionStringId,
                              View.OnClickListener listener) {
        // Anchored to the root content view rather than the coordinator layout, so it works before
        // initView has run.
        Snackbar.make(
                findViewById(android.R.id.content),
                getString(mainTextStringId),
                Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(actionStringId), listener).show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is shown.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    // On denial the user is offered the app's system settings page, where the
                    // permission can be turned on by hand.
                    showSnackbar(R.string.permission_denied_explanation,
                            R.string.settings, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Build intent that displays the App settings screen.
                                    Intent intent = new Intent();
                                    intent.setAction(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package",
                                            "com.welmeno.deft.android", null);
                                    intent.setData(uri);
                                    // The settings screen opens in its own task instead of on this
                                    // activity's back stack.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            });
                }
            }
        }
    }

    private void initView() {

        // Any exception while building the screen ends setup at that step and shows its message as
        // a toast. The add icon's listener runs later, outside this try.
        try {
            // The loader is shown before the adapter starts, so it covers the wait for the first
            // Firebase data.
            dialog = dialogUtil.getSimpleArcDialog(this);
            dialog.show();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable backIco = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            getSupportActionBar().setHomeAsUpIndicator(backIco);

            tabOfflineSnackBar = Snackbar.make(findViewById(R.id.cordinator_layout), " DEFT Master disconnected !! ", Snackbar.LENGTH_INDEFINITE);
            offlineModeSnackBar = Snackbar.make(findViewById(R.id.cordinator_layout), "No internet Connection !!", Snackbar.LENGTH_INDEFINITE);

            // Timeout: if the loader is still up after 2000 ms, the runnable dismisses it and
            // warns the user.
            handler.postDelayed(runnable, 2000);
            titleTV = (TextView) findViewById(R.id.title_tv);
            titleTV.setText("Geo Fencing");
            // The delete_iv icon is reused as the add button by changing its image.
            addIV = (ImageView) findViewById(R.id.delete_iv);
            addIV.setVisibility(View.VISIBLE);
            addIV.setImageResource(R.drawable.baseline_add_circle_outline_black_48);
            fabBtn = (FloatingActionButton) findViewById(R.id.fab);

            //recyclerview
            recyclerView = (RecyclerView) findViewById(R.id.appliance_rv);
            msgTV = (TextView) findViewById(R.id.msgTV);

            findViewById(R.id.rl).setBackground(null);

            findViewById(R.id.appbr).setBackground(null);

            // create or add new Geo fensing
            addIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GeoFensingActivity.this, AddGeoFensing.class);
                    // cAdapter is read at click time, after setAdapterData has assigned it.
                    int childCount = cAdapter.getItemCount();

                    String geoFensID;

                    // An empty list starts numbering at "001".
                    if (childCount == 0) {
                        geoFensID = "" + String.format("%03d", 1);
                    } else {
                        // next id follows the id of the last item
                        int lastId = Integer.parseInt(((GeoFensingDetails) cAdapter.getItem(childCount - 1)).getGeoFensingId());
                        // Example: a last item id of "007" parses to 7 and becomes "008". %03d
                        // pads to at least three digits, so 999 becomes "1000". The last item's id
                        // must be a decimal integer string, or parseInt throws.
                        geoFensID = "" + String.format("%03d", lastId + 1);
                    }

                    intent.putExtra(Constant.GEOFENSING_ID, geoFensID);
                    // false tells the add screen it is creating a geofence, not updating one.
                    intent.putExtra(Constant.GEOFENSING_UPDATE_FLAG, false);
                    startActivity(intent);
                }
            });

            setAdapterData();

        } catch (Exception e) {
            Toast.makeText(GeoFensingActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }


    private void setAdapterData() {
        try {
            // Only the signed-in user's subtree is read. With no signed-in user, getCurrentUser()
            // is null and the resulting exception ends in the catch toast.
            DatabaseReference query = GlobalApplication.firebaseRef.child("geoFensing").child("" + GlobalApplication.mAuth.getCurrentUser().getUid());
            FirebaseRecyclerOptions<GeoFensingDetails> options = new FirebaseRecyclerOptions.Builder<GeoFensingDetails>()
                    .setQuery(query, GeoFensingDetails.class)
                    .build();

            // The adapter keeps the list in step with the Firebase node while it is listening.
            cAdapter = new FirebaseRecyclerAdapter<GeoFensingDetails, GeoHolder>(options) {

                @Override
                @NonNull
                public GeoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.geo_fensing_list_item, parent, false);

                    return new GeoHolder(view);
                }

                @Override
                protected void onBindViewHolder(@NonNull final GeoHolder holder, int i, @NonNull final GeoFensingDetails model) {

                    // A bind means data has arrived, so the loader is no longer needed.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    if (holder != null && model != null) {

                        // Rows without a name fall back to the id, for example " Geofencing :
                        // 003".
                        if (model.getName() != null && !model.getName().equals("")) {
                            holder.ruleNameTV.setText(" " + model.getName());
                        } else {
                            holder.ruleNameTV.setText(" Geofencing : " + model.getGeoFensingId());
                        }


                        // This is a substring test. Any stored token string containing this
                        // device's token shows Detach.
                        if (model.getFcmToken() != null && model.getFcmToken().contains(token)) {
                            holder.attchTV.setText(" Detach ");
                        } else {
                            holder.attchTV.setText(" Attach ");
                        }

                        holder.icon_IV.setImageResource(R.drawable.ic_my_location_black_24dp);

                        holder.attchTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A click does nothing without a signed-in user, or when the uid
                                // equals the fixed value compared here.
                                if (FirebaseAuth.getInstance().getCurrentUser() != null&& !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {

                                    if (model != null) {

                                        if (model != null && model.getFcmToken() != null && model.getFcmToken().contains("" + token)) {

                                            // The same substring test as the label picks detach.
                                            // The uid is passed so the detach applies to this
                                            // user's node.
                                            Util.detachToGeofensing(GeoFensingActivity.this, token, model, true, "" + FirebaseAuth.getInstance().getCurrentUser().getUid());

                                        } else {
                                            // Attaching first asks for a display name; the dialog
                                            // then hands it to addGeoFensingAction.
                                            addUserNameDialog(model).show();
                                        }
                                    }
                                }

                            }
                        });

                        // A long press opens the scene_menu popup, with entries for activated
                        // users and delete.
                        holder.RL.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {

                                try {
                                    PopupMenu popupMenu = new PopupMenu(GeoFensingActivity.this, view);
                                    popupMenu.getMenuInflater().inflate(R.menu.scene_menu, popupMenu.getMenu());
                                    Menu menu = popupMenu.getMenu();
                                    if (menu != null) {
                                        // Only the first item's title changes; the handler below
                                        // treats R.id.edit as the activated-users action.
                                        menu.getItem(0).setTitle("Activated Users");
                                    }
                                    popupMenu.show();
                                    // Setting the listener after show still works, because menu
                                    // clicks arrive later on the UI thread.
                                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem menuItem) {
                                            switch (menuItem.getItemId()) {
                                                case R.id.edit: {

                                                    // A null list means no user has ever activated this
                                                    // geofence.
                                                    if (model.getActivatedUserName() == null) {
                                                        Toast.makeText(GeoFensingActivity.this, "No User Activated ", Toast.LENGTH_SHORT).show();
                                                    } else {

                                                        // The names are copied into an array because
                                                        // getUserListDialog builds its ArrayAdapter from
                                                        // one.
                                                        String nameList[] = new String[model.getActivatedUserName().size()];
                                                        for (int i = 0; i < nameList.length; i++) {
                                                            nameList[i] = "" + model.getActivatedUserName().get(i);
                                                        }

                                                        getUserListDialog(nameList).show();
                                                    }

                                                }
                                                return true;

                                                case R.id.delete: {

                                                    deleteGeoFence(model);

                                                }
                                                return true;

                                            }
                                            return false;
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.d("", "" + e.getMessage());

                                }

                                // Returning true consumes the long press, so no ordinary click
                                // follows.
                                return true;
                            }
                        });

                        holder.RL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    }

                }

                @Override
                public void onDataChanged() {
                    super.onDataChanged();

                    // An empty load binds no rows, so the loader has to be dismissed here.
                    if (getItemCount() <= 0) {

                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        msgTV.setVisibility(View.VISIBLE);
                        msgTV.setText("No GeoFensing Available");
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        msgTV.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            };


            // Starts the Firebase listeners; onDestroy pairs this with stopListening.
            cAdapter.startListening();

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(GeoFensingActivity.this, RecyclerView.VERTICAL, false);

            SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(GeoFensingActivity.this);
            // The decoration is added once, because setAdapterData runs only from initView.
            recyclerView.addItemDecoration(dividerItemDecoration);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(cAdapter);


        } catch (Exception e) {
            Toast.makeText(GeoFensingActivity.this, " Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Refuses to delete a geofence that still has activated users and shows a toast instead.
     * Otherwise it removes geoFensing/<uid>/<id> and, only if that succeeds, the matching entries
     * under the two notification nodes.
     */
    private void deleteGeoFence(GeoFensingDetails model) {

        try {

            if (model.getActivatedUserName() != null && model.getActivatedUserName().size() > 0) {

                Toast.makeText(GeoFensingActivity.this, "Dettach all Users from " + model.getName() + " GeoFence then only you can delete it ", Toast.LENGTH_SHORT).show();
            } else {

                // The main node is deleted first, so notification data is never removed while the
                // geofence still exists.
                GlobalApplication.firebaseRef.child("geoFensing")
                        .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .child("" + model.getGeoFensingId()).removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                if (task.isSuccessful()) {
                                    // The two notification removals use the same uid and id path
                                    // and are not awaited.
                                    GlobalApplication.firebaseRef.child("geoFencingBroadcastNotification")
                                            .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child("" + model.getGeoFensingId()).removeValue();

                                    GlobalApplication.firebaseRef.child("geoFencingFireNotification")
                                            .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child("" + model.getGeoFensingId()).removeValue();
                                }
                            }
                        });
            }

        } catch (Exception e) {
            Toast.makeText(GeoFensingActivity.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a read-only name list: tapping a name does nothing, and Cancel closes the dialog. An
     * exception while building is ignored, and the partly set up dialog is still returned.
     */
    private Dialog getUserListDialog(String[] nameList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            builder.setTitle("GeoFensing Activated Users");
            // add a list
            ArrayAdapter arrayAdapter = new ArrayAdapter(GeoFensingActivity.this, android.R.layout.simple_list_item_1, nameList);
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } catch (Exception e) {
        }
        return builder.create();
    }

    /**
     * Attaches this device's token to the geofence under the entered name through
     * Util.attchToGeofensing. Either branch makes the same call with the same arguments.
     */
    private void addGeoFensingAction(GeoFensingDetails model, String msg) {
        try {

            if (model != null && model.getFcmToken() != null && !model.getFcmToken().contains("" + token)) {
                Util.attchToGeofensing(GeoFensingActivity.this, token, msg, model, true);
            } else {
                Util.attchToGeofensing(GeoFensingActivity.this, token, msg, model, true);
            }

        } catch (Exception e) {
            Toast.makeText(GeoFensingActivity.this, "addGeoFensingAction : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Reuses the rename_key layout and hides its record button and message, leaving a name field
     * and a save button. Save passes a non-empty name on and closes the dialog; empty input shows
     * an inline error and keeps the dialog open.
     */
    private Dialog addUserNameDialog(final GeoFensingDetails model) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setTitle("Enter your name");

        View view = inflater.inflate(R.layout.rename_key, null);
        Button button = view.findViewById(R.id.save_btn);
        final EditText nameET = view.findViewById(R.id.nameEt);
        nameET.setHint("Enter your name");

        View record_key_btn = view.findViewById(R.id.record_key_btn);
        record_key_btn.setVisibility(View.GONE);
        View remote_msg_tv = view.findViewById(R.id.remote_msg_tv);
        remote_msg_tv.setVisibility(View.GONE);

        builder.setView(view);
        // This local shadows the loading-dialog field, so the listener below closes only the name
        // dialog.
        final AlertDialog dialog = builder.create();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (nameET.getText().toString() != null && !nameET.getText().toString().equals("")) {

                    addGeoFensingAction(model, "" + nameET.getText().toString());
                    dialog.dismiss();
                } else {
                    nameET.setError("please enter key name ");
                }

            }
        });

        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Every item counts as handled; only the home arrow leads back.
        return true;
    }

    @Override
    public void internetConnectionStatus(final boolean isInternetConnected) {


        // View work is posted to the main thread, whatever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Enables or disables the coordinator layout's views to match the connection
                // state.
                OffLineModeSnackbarListener.disableEnableView(isInternetConnected, (CoordinatorLayout) findViewById(R.id.cordinator_layout));

                // Any callback ends the loading wait, online or offline.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (isInternetConnected) {

                    if (offlineModeSnackBar != null) {
                        if (offlineModeSnackBar.isShown()) {
                            offlineModeSnackBar.dismiss();
                        }
                    }
                } else {

                    // Going offline hides the master-disconnected snackbar, so only the
                    // no-internet one shows.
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
    protected void onDestroy() {
        // Teardown releases the loader, the Firebase listeners and the pending timeout.
        super.onDestroy();

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        if (dialogUtil != null) {
            dialogUtil = null;
        }

        if (cAdapter != null) {
            // Stops the Firebase listeners started in setAdapterData, so no binds reach this
            // destroyed activity.
            cAdapter.stopListening();
            cAdapter = null;
        }

        if (runnable != null && handler != null) {
            // Drops the pending timeout so its toast cannot appear after the screen is gone.
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void tabConnectionStatus(boolean isInternetConnected) {

    }

    /**
     * Holds one row's views, looked up once per inflated row. The fields stay null if the view
     * passed in is null.
     */
    public static class GeoHolder extends RecyclerView.ViewHolder {

        public RelativeLayout RL;
        public TextView ruleNameTV;
        public TextView attchTV;
        public ImageView icon_IV;

        public GeoHolder(View view) {
            super(view);

            if (view != null) {
                icon_IV = (ImageView) view.findViewById(R.id.app_image);
                ruleNameTV = (TextView) view.findViewById(R.id.app_name);
                attchTV = (TextView) view.findViewById(R.id.attch_geo_tv);
                RL= view.findViewById(R.id.RL);
            }

        }

    }

    /**
     * The load timeout posted by initView. It acts only if the loader is still showing, so a load
     * that already finished produces no toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (dialog != null) {

                if (dialog.isShowing()) {

                    dialog.dismiss();

                    Toast.makeText(GeoFensingActivity.this, "taking too time to load !!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

}
