/*
 * Lets the user pick an IR controller in a room, list that controller's remotes from a Firebase
 * Realtime Database, and start adding a new one. onCreate shows a blocking loader and starts a
 * one-time fetch of the user's devices in the room; the loader closes when that fetch answers, and
 * the matching keys are cached in controllerName for the picker dialog. Picking a controller
 * resets applianceIndex and rebuilds a FirebaseRecyclerAdapter over its remotes, whose callbacks
 * record every numeric remote ID in use. The add icon then opens SelectStandAloneRemoteActivity
 * with the lowest free ID, so a controller must be picked first.
 */
package com.welmeno.deft.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;

public class AddStandAloneRemote extends AppCompatActivity {

    private RecyclerView listView;
    /**
     * Holds the three text views of one appliance_list_item row, looked up once when the row is
     * inflated.
     */
    public static class StandAloneViewHolder extends RecyclerView.ViewHolder {
        public TextView applianceNameTV, applianceType, dimmableStatus;
        public StandAloneViewHolder(View view) {
            super(view);
            applianceNameTV = view.findViewById(R.id.appliance_name);
            applianceType = view.findViewById(R.id.appliance_type);
            dimmableStatus = view.findViewById(R.id.dim_status_tv);
        }
    }
    private RelativeLayout addApplianceRL;
    private ImageView addApplianceIV;
    private TextView controllerNameTV, selectControllerTitleTV;
    /**
     * Cache of controller keys for the room; stays null until the fetch returns data, so a null
     * value makes the next getControllerList call query again.
     */
    private String[] controllerName = null;
    private String TAG = AddStandAloneRemote.class.getSimpleName();
    private Context context;
    private FirebaseRecyclerAdapter adapter1;
    private String roomId;
    /**
     * Starts at 100 and is reset to 100 on each controller pick; it is only read in the adapter's
     * onDataChanged check.
     */
    private int applianceCount = 100;
    /**
     * Numeric IDs of the remotes already on the selected controller. It is created only when a
     * controller is picked, and getRemoteId reads it without a null check.
     */
    private ArrayList<Integer> applianceIndex;
    private SimpleArcDialog dialog;
    /**
     * Set from the controller's recordType node, or "Hardware Recorded" when that node is absent;
     * cleared to empty before each fetch.
     */
    private String irRecordType = "";
    /*toolbar*/
    private Toolbar toolbar;
    private TextView toolbarTitle;

    /**
     * Sets the toolbar title, hides the save button, clears two backgrounds and tints the up arrow
     * with black17 so the home button shows.
     */
    private void toolbarSettup() {

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        toolbarTitle.setText(CommonMethods.convertToFirstCapital("Add Remote "));
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stand_alone_remote);
        /*
         * loader properties
         * */
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The loader cannot be cancelled by the user; it is closed only by the callbacks in
        // getControllerList.
        dialog.show();
        toolbarSettup();
        // context is assigned after toolbarSettup but before getViews and every listener, all of
        // which use it.
        context = this;
        try {
            if (getIntent() != null) {
                roomId = getIntent().getStringExtra("roomId");
                getViews();
                // Starts the async controller fetch early so the list is usually cached by the
                // time the title is tapped; the return value is ignored here.
                getControllerList();
                // The appliance area stays hidden until the first remote query reports data in
                // onDataChanged.
                addApplianceRL.setVisibility(View.GONE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(AddStandAloneRemote.this);
                listView.setLayoutManager(layoutManager);
                listView.setHasFixedSize(true);
                SceneDividerItemDecoration decoration = new SceneDividerItemDecoration(context);
                listView.addItemDecoration(decoration);
                addApplianceIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent addRemoteIntent = new Intent(context, SelectStandAloneRemoteActivity.class);
                        addRemoteIntent.putExtra("hardwareId", controllerNameTV.getText().toString());
                        addRemoteIntent.putExtra("roomId", roomId);
                        // Asks for a three-digit ID, so with IDs 0, 1 and 3 in use the extra is
                        // "002".
                        addRemoteIntent.putExtra("remoteId", "" + getRemoteId("Server Recorded"));
                        startActivity(addRemoteIntent);
                    }
                });
                selectControllerTitleTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Returns the cached array, or null while the first fetch is still
                            // pending or found nothing, in which case the toast is shown.
                            String[] controllers = getControllerList();
                            if (controllers != null && controllers.length > 0) {
                                Dialog dialog = getControllerSelectionListDialog(controllers);
                                dialog.show();
                            } else {
                                Toast.makeText(context, "No IR controller available", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Log.d(TAG, "Exception : " + e.getMessage());
                        }
                    }
                });
                controllerNameTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        } catch (Exception e) {
            Log.d("", "" + e.getMessage());
        }
    }

    /**
     * Returns the cached controller keys at once; when none are cached it fires a single-value
     * query for the current user's devices whose roomId matches and returns null, the result
     * arriving later. It dereferences the current user, so a signed-in user is a precondition.
     */
    private String[] getControllerList() {
        if (controllerName == null) {
            GlobalApplication.firebaseRef.child("wifinityDevices").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("roomId").equalTo(roomId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            try {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (dataSnapshot != null && dataSnapshot.exists()) {
                                    int index = 0;
                                    // The array is sized to all children, but only keys starting
                                    // with "I" are stored, packed from index 0; the trailing slots
                                    // stay null.
                                    controllerName = new String[(int) dataSnapshot.getChildrenCount()];
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        if (snapshot.exists() && snapshot.getKey().startsWith("I")) {
                                            controllerName[index] = snapshot.getKey();
                                            index++;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "Exception :" + e.getMessage());
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // On a cancelled query the loader still closes, leaving controllerName
                            // null so a later tap retries.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
        }
        return controllerName;
    }

    /**
     * Builds a list dialog of the non-null controller keys. Because the keys are packed at the
     * front, adapter position which matches controllerList[which].
     */
    private Dialog getControllerSelectionListDialog(final String controllerList[]) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        try {
            builder.setTitle("Pick a Controller");
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
            for (int i = 0; i < controllerList.length; i++) {
                if (controllerList[i] != null) {
                    arrayAdapter.add(controllerList[i]);
                }
            }
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Shows the picked key; the add icon later sends this text as hardwareId.
                    controllerNameTV.setText("" + arrayAdapter.getItem(which));
                    // A fresh list is made so IDs from the previous controller cannot block free
                    // IDs on the new one.
                    if (applianceIndex != null) {
                        applianceIndex.clear();
                        applianceIndex = new ArrayList<>();
                    } else {
                        applianceIndex = new ArrayList<>();
                    }
                    applianceCount = 100;
                    loadControllerRemotes(controllerList[which]);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Exception : " + e.getMessage());
        }
        return builder.create();
    }

    /**
     * Loads the controller's recordType and, in parallel, replaces the list adapter with one bound
     * to this user's remotes whose IRId equals hardWareId. Any exception is swallowed, leaving the
     * previous adapter in place if the failure comes before it is replaced.
     */
    public void loadControllerRemotes(String hardWareId) {
        try {
            irRecordType = "";
            GlobalApplication.firebaseRef.child("wifinityDevices").child(hardWareId).child("recordType").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null && dataSnapshot.exists()) {
                        irRecordType = dataSnapshot.getValue(String.class);
                    } else {
                        irRecordType = "Hardware Recorded";
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // The old adapter stops listening before being replaced so its query no longer drives
            // updates.
            if (adapter1 != null) {
                adapter1.stopListening();
            }
            Query query1 = GlobalApplication.firebaseRef.child("remote").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("IRId").equalTo(hardWareId);
            FirebaseRecyclerOptions<RemoteDetails> options1 = new FirebaseRecyclerOptions.Builder<RemoteDetails>().setQuery(query1, RemoteDetails.class).build();
            adapter1 = new FirebaseRecyclerAdapter<RemoteDetails, AddStandAloneRemote.StandAloneViewHolder>(options1) {
                @NonNull
                @Override
                public StandAloneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appliance_list_item, parent, false);
                    return new StandAloneViewHolder(view);
                }

                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                    // Collects IDs from every loaded item, not only visible rows, so getRemoteId
                    // sees all used IDs; an ID that does not parse as an integer is skipped.
                    for (int j = 0; j < getItemCount(); j++) {
                        try {
                            int id = Integer.parseInt(getItem(j).getRemoteId());
                            if (!applianceIndex.contains(id)) {
                                applianceIndex.add(id);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Both branches make the appliance area visible, so it appears after any data
                    // load, including an empty one.
                    if (getItemCount() == 0 && applianceCount == getItemCount()) {
                        addApplianceRL.setVisibility(View.VISIBLE);
                    } else {
                        addApplianceRL.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected void onBindViewHolder(@NonNull AddStandAloneRemote.StandAloneViewHolder standAloneViewHolder, int i, @NonNull RemoteDetails remoteDetails) {
                    try {
                        int index = Integer.parseInt(remoteDetails.getRemoteId());
                        if (!applianceIndex.contains(index)) {
                            applianceIndex.add(index);
                        }
                        standAloneViewHolder.applianceNameTV.setText("" + remoteDetails.getRemoteName());
                        standAloneViewHolder.applianceType.setText("" + remoteDetails.getRemoteType());
                        // The dim_status_tv view displays the remote's ID.
                        standAloneViewHolder.dimmableStatus.setText("" + remoteDetails.getRemoteId());
                    } catch (Exception e) {

                    }
                }
            };
            if (adapter1 != null) {
                adapter1.startListening();
                listView.setAdapter(adapter1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Finds the lowest integer from 0 to 99 not in applianceIndex and zero-pads it: three digits
     * for "Server Recorded", two otherwise. If 0 through 99 are all taken the loop ends with 100,
     * giving "100" either way.
     */
    private String getRemoteId(String irType) {
        String remoteId = "";
        int i = 0;
        for (i = 0; i < 100; i++) {
            if (!applianceIndex.contains(i)) {
                break;
            }
        }
        if (irType.equals("Server Recorded")) {
            remoteId = String.format("%03d", i);
        } else {
            remoteId = String.format("%02d", i);
        }
        return remoteId;
    }

    private void getViews() {
        try {
            addApplianceRL = findViewById(R.id.appliance_list_rl);
            addApplianceIV = findViewById(R.id.add_appliance);
            listView = findViewById(R.id.list);
            controllerNameTV = findViewById(R.id.controller_id_tv);
            selectControllerTitleTV = findViewById(R.id.room_title_tv);
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows the default back handling, which already ends a single activity.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so the up arrow routes through onBackPressed and no other
        // item is passed further.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On a new intent the existing adapter resumes listening and redraws, so a remote added
        // elsewhere can appear without re-picking the controller.
        if (adapter1 != null) {
            adapter1.startListening();
            adapter1.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the adapter's database listener before the activity is destroyed.
        if (adapter1 != null) {
            adapter1.stopListening();
        }
        super.onDestroy();
    }

}
