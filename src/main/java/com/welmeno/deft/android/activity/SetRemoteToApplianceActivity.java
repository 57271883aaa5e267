package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.Query;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.RecyclerItemClickListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

/*
   This class represents the view for setting and displaying the list of available remotes
   that can be associated with an appliance. It fetches the list of remotes from the database,
   displays them in a list, and allows the user to select a remote to assign to an appliance.
*/
public class SetRemoteToApplianceActivity extends AppCompatActivity {
    private RecyclerView remoteRV; // RecyclerView to display the list of remotes
    private String roomId = null; // ID of the room to which the appliance belongs
    private String uid; // User ID of the current user
    private FirebaseRecyclerAdapter<RemoteDetails, RemoteActivity.RemoteViewHolder> mAdapter; // Adapter for populating the RecyclerView
    private Toolbar toolbar; // Toolbar
    private TextView toolbarTitle; // Title TextView in the toolbar
    private TextView msgTV; // Message TextView for displaying messages
    private RemoteDetails remoteDetails = null; // Details of the selected remote
    private SimpleArcDialog dialog; // Dialog to display loading UI

    /*
       Called when the activity is first created
       Initializes the UI and retrieves necessary data from the intent
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_remote_to_appliance);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (!intent.hasExtra("roomId")) {
            return;
        }
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        roomId = intent.getStringExtra("roomId");
        uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        initView();
        setAdapterData();
        showDialog();
        setRemoteList();
    }

    /*
       Sets up the toolbar and the layout of the remote list
    */
    private void setAdapterData() {
        String title = "REMOTES ";
        toolbarTitle.setText(CommonMethods.convertToFirstCapital(title));
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        remoteRV.setLayoutManager(layoutManager);
        SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(this);
        remoteRV.addItemDecoration(dividerItemDecoration);
    }

    // Shows the dialog for loading state
    private void showDialog() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    // Dismisses the dialog if it's currently showing
    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    // Sets the result data with the selected remote details and finishes the activity
    private void setResultData() {
        Intent intent = getIntent();
        intent.putExtra("remoteDetails", remoteDetails);
        if (remoteDetails == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /*
       Handles the action when the Up button in the action bar is pressed
    */
    @Override
    public boolean onSupportNavigateUp() {
        if (remoteDetails != null) {
            setResultData();
        }
        onBackPressed();
        return true;
    }

    /*
       Initializes the UI components and sets up listeners and configurations
    */
    private void initView() {
        remoteRV = findViewById(R.id.remote_recyclerView);
        msgTV = findViewById(R.id.msg_tv);
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        remoteRV.addOnItemTouchListener(new RecyclerItemClickListener(SetRemoteToApplianceActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (mAdapter == null) {
                    Toast.makeText(SetRemoteToApplianceActivity.this, "something wrong, retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                mAdapter.notifyItemChanged(pos);
                remoteDetails = mAdapter.getItem(pos);
                setResultData();
            }
        }));
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    /*
       Fetches the list of remotes from the database and populates the RecyclerView
    */
    public void setRemoteList() {
        try {
            Query query = GlobalApplication.firebaseRef
                    .child("remote")
                    .child(uid)
                    .orderByChild("roomId")
                    .equalTo(roomId);

            FirebaseRecyclerOptions<RemoteDetails> options =
                    new FirebaseRecyclerOptions.Builder<RemoteDetails>()
                            .setQuery(query, RemoteDetails.class)
                            .build();
            mAdapter = new FirebaseRecyclerAdapter<RemoteDetails, RemoteActivity.RemoteViewHolder>(options) {

                @Override
                protected void onBindViewHolder(@NonNull RemoteActivity.RemoteViewHolder holder, int position, @NonNull RemoteDetails model) {
                    if (model.getRemoteName() != null) {
                        holder.remoteNameTV.setText("" + model.getRemoteName());
                    } else {
                        holder.remoteNameTV.setText("" + model.getRemoteType());
                    }
                    if (model.getRemoteType() != null) {
                        holder.remoteTypeTV.setText("" + model.getRemoteType());
                    } else {
                        holder.remoteTypeTV.setText("");
                    }
                    if ("TV".equals(model.getRemoteType())) {
                        holder.remoteIconIV.setImageResource(R.drawable.remote_tv_80);
                    } else if ("DVD".equals(model.getRemoteType())) {
                        holder.remoteIconIV.setImageResource(R.drawable.remote_dvd_80);
                    }
                    if ("AC".equals(model.getRemoteType())) {
                        holder.remoteIconIV.setImageResource(R.drawable.remote_ac_80);
                    }
                    if ("SETTOP BOX".equals(model.getRemoteType())) {
                        holder.remoteIconIV.setImageResource(R.drawable.remote_settopbox_80);
                    }
                    if ("Music System".equals(model.getRemoteType())) {
                        holder.remoteIconIV.setImageResource(R.drawable.remote_music_system_80);
                    }
                    if ("PROJECTOR".equals(model.getRemoteType())) {
                        holder.remoteIconIV.setImageResource(R.drawable.remote_projector_80);
                    }
                    if ("MOOD LIGHT".equals(model.getRemoteType()) || "LED Strip".equals(model.getRemoteType())) {
                        holder.remoteIconIV.setImageResource(R.drawable.remote_moodlight_80);
                    }
                }

                @NonNull
                @Override
                public RemoteActivity.RemoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_list, parent, false);
                    return new RemoteActivity.RemoteViewHolder(v);
                }

                @Override
                public void onDataChanged() {
                    dismissDialog();
                    if (getItemCount() == 0) {
                        remoteRV.setVisibility(View.GONE);
                        msgTV.setVisibility(View.VISIBLE);
                        msgTV.setText("No remote available  !!!!");
                    } else {
                        remoteRV.setVisibility(View.VISIBLE);
                        msgTV.setVisibility(View.GONE);
                    }
                }
            };
            remoteRV.setAdapter(mAdapter);
        } catch (Exception e) {
            dismissDialog();
        }
    }

    /*
       Called when the activity is starting
       Starts listening to the FirebaseRecyclerAdapter if it's not null
    */
    @Override
    protected void onStart() {
        super.onStart();
        if (mAdapter != null) {
            mAdapter.startListening();
        }
    }
    /*
       Called when the activity is stopping
       Stops listening to the FirebaseRecyclerAdapter if it's not null
    */
    @Override
    protected void onStop() {
        super.onStop();
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
    }
    /*
       Called when the activity is being destroyed
       Dismisses any active dialog and clears references
    */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        dialog = null;
        if (mAdapter != null) {
            mAdapter = null;
        }
    }
}
