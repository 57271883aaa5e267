/*
 * Shows a live list of channels for one remote's brand, filtered by genre, and when a row is
 * tapped sends that channel's number to the device one character at a time through the realtime
 * database. onCreate reads the genre and RemoteDetails extras, then sets up the toolbar, the list
 * view, the list query and the loading dialog in that order. The list query path comes from
 * remoteDetails, so that extra has to be present. A tap shows the dialog and calls sendCommand,
 * which schedules one key lookup per character on the shared handler; each lookup's command
 * strings are written out by sendMessage, and the callback for the last character dismisses the
 * dialog.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.ChannelDetails;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

public class ChannelListActivity extends AppCompatActivity {
    private Context context;
    /**
     * Created on the thread that builds the activity, the main thread, so the highlight reset and
     * every delayed key lookup run there and can touch views and show toasts.
     */
    private Handler handler = new Handler();
    /**
     * Raw-typed FirebaseUI adapter built in initChannelList; onStart and onStop start and stop its
     * live listening.
     */
    private FirebaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    private SimpleArcDialog dialog;
    /**
     * Value matched against each channel's channelGenre field; if the extra is missing it stays
     * null and the query matches the text "null".
     */
    private String channelType;
    /**
     * Supplies the brand for the channel list path and the IR and remote ids for the key lookup
     * path.
     */
    private RemoteDetails remoteDetails;
    private Toolbar toolbar;
    private TextView toolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);

        context = ChannelListActivity.this;
        if (getIntent() != null) {
            channelType = getIntent().getStringExtra("genreType");
            remoteDetails = (RemoteDetails) getIntent().getSerializableExtra("remoteDetails");
        }
        // initView must run before initChannelList, which attaches the adapter to recyclerView;
        // the dialog is only needed once a row is tapped.
        setToolBarDetails();
        initView();
        initChannelList();
        initDialog();
    }

    private void initDialog() {
        // Not cancelable by back or outside touch, so it closes only through the last character's
        // callback, a cancelled lookup, or onDestroy.
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    private void setToolBarDetails() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        toolbarTitle.setText("Channels ");
        // Clears the backgrounds of the layout and app bar behind the toolbar so the screen
        // background shows through.
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);

        setSupportActionBar(toolbar);
        TextView saveBtn = findViewById(R.id.save_tv);
        saveBtn.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        // SRC_ATOP paints the black17 colour only where the arrow icon is opaque, keeping its
        // shape.
        upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    private void initView() {

        recyclerView = findViewById(R.id.channel_rv);
    }

    private void initChannelList() {
        // Reads channelList/<brand> and keeps children whose channelGenre equals the genre; the ""
        // + concatenation turns a null brand or genre into the text "null" instead of throwing.
        Query query = GlobalApplication.firebaseRef.child("channelList").child("" + remoteDetails.getBrand())
                .orderByChild("channelGenre").equalTo("" + channelType);

        // The options tell the adapter to parse each matching child into a ChannelDetails.
        FirebaseRecyclerOptions options = new FirebaseRecyclerOptions.Builder<ChannelDetails>().setQuery(query, ChannelDetails.class).build();

        adapter = new FirebaseRecyclerAdapter<ChannelDetails, ChannelViewHolder>(options) {


            @NonNull
            @Override
            public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remote_brand_list_item, parent, false);
                return new ChannelViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull ChannelViewHolder holder, int position, @NonNull ChannelDetails model) {
                if (holder != null) {
                    holder.channelNameTV.setText("" + model.getChannelName());
                    // Each bind sets a new listener, so a recycled row sends the channel it
                    // currently shows.
                    holder.channelItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row flashes grey, and the runnable posted below turns it
                            // transparent again 500 ms later.
                            holder.channelItem.setBackgroundColor(getResources().getColor(R.color.gray));
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    holder.channelItem.setBackgroundColor(getResources().getColor(R.color.transparent));
                                }
                            }, 500);
                            // Runs right away; the loading dialog stays up until the lookups
                            // scheduled there report back.
                            sendCommand(model);
                        }
                    });
                }
            }

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                // onDataChanged fires after each batch of updates, so the toast also appears when
                // the last matching channel is removed.
                if (adapter.getItemCount() == 0) {
                    Toast.makeText(context, "No channel list", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Starts listening at once so the first query result fills the list; onStop pauses it and
        // onStart resumes it.
        adapter.startListening();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        SceneDividerItemDecoration divider = new SceneDividerItemDecoration(context);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds the name text and the tappable row container from remote_brand_list_item.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        TextView channelNameTV;
        RelativeLayout channelItem;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            channelNameTV = (TextView) itemView.findViewById(R.id._remote_brand_name_tv);
            channelItem = (RelativeLayout) itemView.findViewById(R.id.channel_item_rl);
        }
    }

    private void sendCommand(ChannelDetails channelDetails) {
        // Each character becomes one key tag; channel number 105 gives "105", so tags "1", "0" and
        // "5" are looked up at 0, 1000 and 2000 ms.
        String msg = "" + channelDetails.getChannelNumber();

        // Reads remoteKey1/<uid>/<IR id>/<remote id>; this dereferences the current user, so
        // someone must be signed in.
        DatabaseReference dbRef = GlobalApplication.firebaseRef.child("remoteKey1").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("" + remoteDetails.getIRId()).child("" + remoteDetails.getRemoteId());


        // Send each digit of the channel number one second apart
        for (int i = 0; i < msg.length(); i++) {
            // Copied so the callback can tell whether it belongs to the last character.
            final int finalI = i;
            // The query is built now, but it only runs when its runnable fires after the delay.
            Query finalQ = dbRef.orderByChild("keyTag").equalTo("" + msg.charAt(i));
            int delayMsec = 1000 * i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    finalQ.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // Dismissal goes by the character's index, not by whether lookups for
                            // earlier characters have already returned.
                            if (finalI == msg.length() - 1) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            // Every child with a matching keyTag has its command sent, in snapshot
                            // order; if none match, a toast appears but the other characters are
                            // still sent.
                            if (dataSnapshot != null && dataSnapshot.exists()) {
                                for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                                    String value = (singleSnapshot.child("command").getValue(String.class));
                                    sendMessage(value);
                                }

                            } else
                                Toast.makeText(context, "No KeyTag found", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // A failed lookup closes the dialog whichever character it was for,
                            // while later scheduled lookups still run.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, "" + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }, delayMsec);
        }

    }

    private void sendMessage(String msg) {

        // Writes to wifinityMessage/<uid>_<IR id>/message, the same node for every command.
        DatabaseReference dbRef = GlobalApplication.firebaseRef.child("wifinityMessage").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "_" + remoteDetails.getIRId())
                .child("message");
        // Two writes in order to one node: the command text first, then "aa", which is the value
        // left stored.
        dbRef.setValue(msg);
        dbRef.setValue("aa");


    }
    //*******************************************************************************ACTIVITY METHODS*****************************************************************************************

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses live updates while the activity is hidden.
        if (adapter != null)
            adapter.stopListening();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (adapter != null)
            adapter.startListening();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the activity in addition to the default back handling.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow behaves like the back button; other items go to the default
            // handler.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks check dialog for null, so lookups still pending after this skip the dialog but
        // still show their toasts.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }
}
