/*
 * Shows the signed-in user's rooms from the Firebase "roomDetails" node as a live list and passes
 * the chosen room's id, with the incoming "selectionType" and "startedBy" extras, to the next
 * selection screen. onCreate shows a cancellable loading dialog, then initView builds the toolbar
 * and calls setRoomList to create the adapter. A 2-second timeout dismisses the dialog with a
 * message if no row has been bound by then. Adapter listening then follows onStart and onStop, so
 * the list takes database updates only while the activity is visible.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.adapters.RecyclerRoomAdapter;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.RoomDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

public class CoreRoomActivity extends AppCompatActivity {
    private Context context;
    private Toolbar toolbar;
    private TextView saveTv, msgTV, titleTV;
    private FirebaseRecyclerAdapter mAdapter;
    private SimpleArcDialog dialog;
    /**
     * Both are read once from the starting intent and forwarded unchanged; type also decides which
     * screen a tapped room opens.
     */
    private String type, startedBy;
    private RecyclerView recyclerView;
    /**
     * Created during construction on the main thread, so the delayed timeout runnable posted in
     * onCreate runs on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core_room);

        context = CoreRoomActivity.this;
        type = getIntent().getStringExtra("selectionType");
        startedBy = getIntent().getStringExtra("startedBy");

        dialog = new SimpleArcDialog(CoreRoomActivity.this);
        ArcConfiguration configuration = new ArcConfiguration(CoreRoomActivity.this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        initView();

        // Binding the first row dismisses the dialog. If it is still showing after 2000 ms, no
        // room has been bound yet, so the runnable hides it and tells the user.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    Toast.makeText(context, "taking to long to load !!", Toast.LENGTH_SHORT).show();
                }
            }
        }, 2000);
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_user_appliance);
        msgTV = (TextView) findViewById(R.id.txt_curtain);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        saveTv = (TextView) findViewById(R.id.save_tv);
        saveTv.setVisibility(View.GONE);
        titleTV = (TextView) findViewById(R.id.title_tv);
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground((null));
        titleTV.setText(CommonMethods.convertToFirstCapital("SELECT ROOM"));
        // The toolbar must be installed as the action bar before the getSupportActionBar calls
        // below configure its up arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        // Runs last because setRoomList needs recyclerView, assigned above.
        setRoomList();
    }

    private void setRoomList() {
        try {

            // Rooms are stored per user under roomDetails/<uid>. With no signed-in user,
            // getCurrentUser() is null, and the resulting exception is caught below and shown as a
            // toast.
            DatabaseReference ref = GlobalApplication.firebaseRef.child("roomDetails")
                    .child(GlobalApplication.mAuth.getCurrentUser().getUid());

            FirebaseRecyclerOptions<RoomDetails> options =
                    new FirebaseRecyclerOptions.Builder<RoomDetails>()
                            .setQuery(ref, RoomDetails.class)
                            .build();

            // Maps each child of ref to a RoomDetails and binds it into a row inflated from
            // room_list_item.
            mAdapter = new FirebaseRecyclerAdapter<RoomDetails, RecyclerRoomAdapter.RoomViewHolder>(options) {
                @Override
                @NonNull
                public RecyclerRoomAdapter.RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.room_list_item, parent, false);
                    return new RecyclerRoomAdapter.RoomViewHolder(view);
                }

                @Override
                protected void onBindViewHolder(@NonNull RecyclerRoomAdapter.RoomViewHolder holder, int position, @NonNull final RoomDetails model) {
                    // Closing the loader on the first bind is what the 2-second timeout in
                    // onCreate checks for.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // A room whose name is null or empty keeps its adapter position, but its row
                    // is hidden. Other names are upper-cased, e.g. "kitchen" shows as "KITCHEN".
                    if (model.getRoomName() == null || model.getRoomName().equals("")) {
                        holder.linearLayout.setVisibility(View.GONE);
                    } else {
                        holder.linearLayout.setVisibility(View.VISIBLE);
                        String roomName = model.getRoomName();
                        holder.roomNameTV.setText("" + roomName.toUpperCase());
                    }

                    // The type text is filled only when non-empty, but the view is hidden
                    // afterwards in every case.
                    if (model.getRoomType() == null || model.getRoomType().equals("")) {
                    } else {
                        String roomtType = model.getRoomType();
                        holder.roomTypeTV.setText("" + roomtType);
                    }
                    holder.roomTypeTV.setVisibility(View.GONE);

                    holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty selectionType opens ApplianceSelectionActivity and any
                            // other value opens SelectController, both with the same three extras.
                            // The starting intent must supply "selectionType" or equals throws. A
                            // missing startedBy is forwarded as the text "null" because of the ""
                            // + concatenation.
                            if (type.equals("")) {
                                startActivity(new Intent(CoreRoomActivity.this, ApplianceSelectionActivity.class)
                                        .putExtra("selectionType", "" + type)
                                        .putExtra("startedBy", "" + startedBy)
                                        .putExtra("roomId", model.getRoomId()));
                            } else {

                                startActivity(new Intent(CoreRoomActivity.this, SelectController.class)
                                        .putExtra("selectionType", "" + type)
                                        .putExtra("startedBy", "" + startedBy)
                                        .putExtra("roomId", model.getRoomId()));
                            }
                        }
                    });

                    holder.roomSettingIV.setVisibility(View.GONE);
                }

                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                }
            };

            // Starts the query right after creation so the list begins loading at once; onStart
            // and onStop handle it afterwards.
            if (mAdapter != null) {
                mAdapter.startListening();
            }

            // Vertical, non-reversed list with the custom divider between rows.
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(context);
            recyclerView.addItemDecoration(dividerItemDecoration);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        } catch (Exception ex) {
            Toast.makeText(context, "Exception : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // mAdapter stays null if setRoomList threw before assigning it, hence the check here and
        // in onStart.
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mAdapter != null) {
            mAdapter.startListening();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back; every item is reported as handled by returning
        // true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
