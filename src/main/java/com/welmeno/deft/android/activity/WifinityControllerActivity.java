/*
 * Lists the signed-in user's controllers for one room from a live Firebase query. onCreate reads
 * the room id, sets up the toolbar, shows a loader and finds the views, then setDeviceList
 * attaches a WifinityControllerListAdapter built from the query. The adapter reports back through
 * onListItemCount, which hides the loader and switches between the list and an empty message.
 * onStart and onStop start and stop the adapter's listening, so updates arrive only while the
 * activity is visible.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.RoomAdapterActionListener;
import com.welmeno.deft.android.adapters.WifinityControllerListAdapter;
import com.welmeno.deft.android.model.WifinitySensor;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

public class WifinityControllerActivity extends AppCompatActivity implements RoomAdapterActionListener {

    private RecyclerView recyclerView;
    private Context context;
    private SimpleArcDialog dialog;
    private WifinityControllerListAdapter adapter;
    /**
     * Default room id; it is replaced by the roomId extra whenever an intent exists, and becomes
     * null if that extra is missing.
     */
    private String roomId = "01";
    private TextView msgTV;
    private TextView toolbarTitle;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifinity_controller);

        context = this;
        if (getIntent() != null) {
            roomId = getIntent().getStringExtra("roomId");

        }
        // The order matters: initView assigns recyclerView and msgTV before setDeviceList and
        // onListItemCount use them.
        setToolBarDetails();
        initView();
        setDeviceList();
    }

    /**
     * Filters the wifinityDevices node of the signed-in user by roomId equal to this.roomId. If no
     * user is signed in, getCurrentUser() returns null and the resulting exception is shown as a
     * toast, with the empty message.
     */
    private void setDeviceList() {
        try {
            // Controllers of the current user that belong to the selected room
            Query controllerQuery = GlobalApplication.firebaseRef.child("wifinityDevices")
                    .child(GlobalApplication.mAuth.getCurrentUser().getUid()).orderByChild("roomId").equalTo(roomId);


            FirebaseRecyclerOptions<WifinitySensor> options = new FirebaseRecyclerOptions.Builder<WifinitySensor>()
                    .setQuery(controllerQuery, WifinitySensor.class)
                    .build();
            // The adapter is created only once, so a second call keeps the first query's adapter.
            if (adapter == null) {
                adapter = new WifinityControllerListAdapter(options, context, WifinityControllerActivity.this);
            }
            if (adapter != null) {
                // Listening starts right away; onStart, which runs after onCreate, calls
                // startListening again on the same adapter.
                adapter.startListening();
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            SceneDividerItemDecoration divider = new SceneDividerItemDecoration(context);
            // Each call adds another divider decoration to the same RecyclerView.
            recyclerView.addItemDecoration(divider);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

        } catch (Exception exception) {
            Toast.makeText(context, "Exception : " + exception.getMessage(), Toast.LENGTH_SHORT).show();
            onListItemCount(0);
        }
    }


    private void initView() {
        // The loader is cancelable and shown immediately; it stays up until onListItemCount is
        // called (by the adapter, or by setDeviceList when it fails) or the user dismisses it.
        dialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        recyclerView = findViewById(R.id.device_list);
        msgTV = findViewById(R.id.msg_tv);
    }

    private void setToolBarDetails() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        toolbarTitle.setText("Controller List ");
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        // Tints the back arrow black17 so that it stays visible on the toolbar whose backgrounds
        // were cleared above.
        upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    // Called by the adapter once the list is loaded; hides the loader and shows the list or an empty message
    @Override
    public void onListItemCount(int count) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A count of zero hides the list and shows the message; any positive count reverses that,
        // so a later update from the live query can switch back.
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            msgTV.setVisibility(View.VISIBLE);
            msgTV.setText("No wifinity controller available");
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            msgTV.setVisibility(View.GONE);
        }
    }

    /**
     * Required by RoomAdapterActionListener; room delete and edit do nothing in this activity.
     */
    @Override
    public void deleteRoom(String roomId, String roomName) {

    }

    @Override
    public void editRoom(String roomId, String roomName, String roomDescription) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Pairs with onStop, so listening resumes each time the activity returns to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (adapter != null) {
            adapter.startListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopListening();
        }
    }
}
