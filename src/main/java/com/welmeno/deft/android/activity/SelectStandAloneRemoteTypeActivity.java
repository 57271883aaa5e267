/*
 * Lets the user choose the brand of a stand-alone remote of a given device type and opens the
 * recording test screen for it. onCreate reads the intent extras, shows a blocking progress dialog
 * and builds the toolbar and list. Two one-shot Firebase reads are chained: the first fills
 * brandKeyValue from the brand node for the device type, and only its success starts the second,
 * which fills brandList from the node chosen by hardware prefix. The dialog is dismissed in
 * whichever callback ends the chain, and a tap on a row maps the label back through brandKeyValue
 * before starting the next activity.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.user.RecyclerItemClickListener;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectStandAloneRemoteTypeActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private TextView toolbarTitle;
    private Context context;
    private SimpleArcDialog dialog;
    private RemoteTypeListAdapter adapter;
    /**
     * remoteType starts as the label from the intent and is overwritten in
     * remoteListInitialization with the label returned by getRemoteType, which both database
     * switches and the click handler then use; the other three extras are only passed on to the
     * next screen.
     */
    private String remoteType, hardwareId, remoteId, roomId;
    private View view;
    /**
     * Filled by the brand query with each brand node's "string" child as key and the node's own
     * key as value; two nodes with the same "string" leave only the key of the one read last.
     */
    private Map<String, String> brandKeyValue = new HashMap<>();
    /**
     * Backs the adapter; rows are added only by the second query and are never cleared.
     */
    private ArrayList<String> brandList = new ArrayList<>();
    /**
     * Set as a side effect of getRemoteDbReference, so it stays null until the second query has
     * been built.
     */
    private String remoteDbRemoteTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_stand_alone_remote_type);
        context = this;
        // Each missing extra leaves its field null.
        if (getIntent() != null) {
            remoteType = getIntent().getStringExtra("remoteType");
            hardwareId = getIntent().getStringExtra("hardwareId");
            remoteId = getIntent().getStringExtra("remoteId");
            roomId = getIntent().getStringExtra("roomId");
        }

        view = findViewById(R.id.view);
        view.setVisibility(View.GONE);

        // The dialog is shown before either query starts and cannot be cancelled by touch or back,
        // so it covers both reads until a callback dismisses it.
        initDialog();
        setToolBarDetails();
        remoteListInitialization();
    }

    private void initDialog() {
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void setToolBarDetails() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.title_tv);
        toolbarTitle.setText("Add Remote ");
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    private void remoteListInitialization() {
        // Normalizing must come before the lookup because getRemoteBrandDbReference switches on
        // the normalized labels: "Set-top box" becomes "SETTOP BOX", which selects
        // remoteBrands/setTopBox.
        remoteType = getRemoteType(remoteType);

        DatabaseReference remoteBrandDb = getRemoteBrandDbReference(remoteType);
        // A single-value listener reads the node once; later changes in the database do not
        // refresh the list.
        remoteBrandDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.exists()) {
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        String key = snap.getKey();
                        String value = snap.child("string").getValue(String.class);
                        // The map goes from display text to node key, the reverse of the snapshot
                        // order.
                        brandKeyValue.put(value, key);
                    }
                    // The second query is started only here, after the map is complete, because it
                    // resolves its children through brandKeyValue; on this path the dialog stays
                    // up until that query returns.
                    getRemoteRemotes(brandKeyValue);
                } else {
                    // On an empty or missing brand node the toast is shown only if the dialog was
                    // still showing, and the second query is never made.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        Toast.makeText(context, "No brand list", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                Toast.makeText(context, "Failed to load brand list", Toast.LENGTH_SHORT).show();
            }
        });

        // The adapter is attached at once with an empty brandList; rows appear when the second
        // query calls notifyDataSetChanged.
        adapter = new RemoteTypeListAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.brand_rv);
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        SceneDividerItemDecoration orderItemDecoration = new SceneDividerItemDecoration(context);
        recyclerView.addItemDecoration(orderItemDecoration);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reverse lookup: scans brandKeyValue for the entry whose value equals the tapped
                // row's text and takes that entry's key; if none matches, key stays null and the
                // brand extra becomes the text "null".
                String key = null;
                for (HashMap.Entry<String, String> entry : brandKeyValue.entrySet()) {
                    if (entry.getValue().equals("" + brandList.get(position))) {
                        key = entry.getKey();
                        break;
                    }
                }
                Intent intent = new Intent(context, StandAloneRemoteRecordedTestingActivity.class);
                // Concatenating with "" turns a null field into the text "null" rather than a null
                // extra.
                intent.putExtra("remoteType", "" + remoteType);
                intent.putExtra("remoteTypeName", "" + remoteDbRemoteTypeName);
                intent.putExtra("brand", "" + key);
                intent.putExtra("hardwareId", hardwareId);
                intent.putExtra("remoteId", remoteId);
                intent.putExtra("roomId", roomId);
                startActivity(intent);
            }
        }));
    }

    /**
     * Runs the second read on the remote node for this type and hardware, turning each child key
     * into a row through the map built by the brand query.
     */
    private void getRemoteRemotes(final Map<String, String> _brandKeyValue) {
        DatabaseReference remoteDb = getRemoteDbReference(remoteType);
        remoteDb.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The dialog is dismissed first so it closes on both the data and the empty
                // outcome.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                if (dataSnapshot != null && dataSnapshot.exists()) {
                    ArrayList<String> dummyBrandList = new ArrayList<>();
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        // A child key with no entry in the map adds a null row.
                        dummyBrandList.add(_brandKeyValue.get(snap.getKey()));
                    }
                    // Rows are appended to the existing list, so the filled list is the union of
                    // every completed read.
                    brandList.addAll(dummyBrandList);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "no recorded remote found !!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                Toast.makeText(context, "Failed to load recorded remotes", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps the labels a caller passes in to the labels both switches below expect; a label
     * matching no case is returned unchanged, and a null label throws NullPointerException from
     * the switch on a String.
     */
    public String getRemoteType(String remoteType) {
        switch (remoteType) {
            case "Set-top box":
                remoteType = "SETTOP BOX";
                break;
            case "AC":
                remoteType = "AC";
                break;
            case "Mood Light":
                remoteType = "MOOD LIGHT";
                break;
            case "Projector":
                remoteType = "PROJECTOR";
                break;
            case "TV":
                remoteType = "TV";
                break;
            case "Music System":
                remoteType = "Music System";
                break;
            case "DVD":
                remoteType = "DVD";
                break;
        }
        return remoteType;
    }

    /**
     * Picks the brand node under remoteBrands for a normalized type, e.g. "MOOD LIGHT" gives
     * remoteBrands/moodLight; any other label returns null.
     */
    public DatabaseReference getRemoteBrandDbReference(String remoteType) {
        DatabaseReference remoteDbReference = null;

        switch (remoteType) {
            case "SETTOP BOX":
                remoteDbReference = GlobalApplication.firebaseRef.child("remoteBrands").child("setTopBox");
                break;
            case "AC":
                remoteDbReference = GlobalApplication.firebaseRef.child("remoteBrands").child("ac");
                break;
            case "MOOD LIGHT":
                remoteDbReference = GlobalApplication.firebaseRef.child("remoteBrands").child("moodLight");
                break;
            case "PROJECTOR":
                remoteDbReference = GlobalApplication.firebaseRef.child("remoteBrands").child("projector");
                break;
            case "TV":
                remoteDbReference = GlobalApplication.firebaseRef.child("remoteBrands").child("tv");
                break;
            case "Music System":
                remoteDbReference = GlobalApplication.firebaseRef.child("remoteBrands").child("musicSystem");
                break;
            case "DVD":
                remoteDbReference = GlobalApplication.firebaseRef.child("remoteBrands").child("dvd");
                break;
        }
        return remoteDbReference;
    }

    /**
     * Picks the remote node for a normalized type from the hardware id prefix and records the node
     * name for the click handler; a type matching no case returns null and leaves
     * remoteDbRemoteTypeName unchanged.
     */
    public DatabaseReference getRemoteDbReference(String remoteType) {
        DatabaseReference remoteDbReference = null;

        switch (remoteType) {
            case "SETTOP BOX":
                // A hardwareId starting with "I00" selects remoteDatabaseSTM and one starting with
                // "I01" selects remoteDatabaseCC; any other prefix leaves the reference null.
                if (hardwareId.startsWith("I00")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseSTM").child("setTopBox");
                } else if (hardwareId.startsWith("I01")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseCC").child("setTopBox");
                }
                // The type name is set even when neither prefix matched and no reference was
                // built.
                remoteDbRemoteTypeName = "setTopBox";
                break;
            case "MOOD LIGHT":
                if (hardwareId.startsWith("I00")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseSTM").child("moodLight");
                } else if (hardwareId.startsWith("I01")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseCC").child("moodLight");
                }
                remoteDbRemoteTypeName = "moodLight";
                break;
            case "AC":
                if (hardwareId.startsWith("I00")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseSTM").child("ac");
                } else if (hardwareId.startsWith("I01")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseCC").child("ac");
                }
                remoteDbRemoteTypeName = "ac";
                break;
            case "PROJECTOR":
                if (hardwareId.startsWith("I00")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseSTM").child("projector");
                } else if (hardwareId.startsWith("I01")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseCC").child("projector");
                }
                remoteDbRemoteTypeName = "projector";
                break;
            case "TV":
                if (hardwareId.startsWith("I00")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseSTM").child("tv");
                } else if (hardwareId.startsWith("I01")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseCC").child("tv");
                }
                remoteDbRemoteTypeName = "tv";
                break;
            case "Music System":
                if (hardwareId.startsWith("I00")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseSTM").child("musicSystem");
                } else if (hardwareId.startsWith("I01")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseCC").child("musicSystem");
                }
                remoteDbRemoteTypeName = "musicSystem";
                break;
            case "DVD":
                if (hardwareId.startsWith("I00")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseSTM").child("dvd");
                } else if (hardwareId.startsWith("I01")) {
                    remoteDbReference = GlobalApplication.firebaseRef.child("remoteDatabaseCC").child("dvd");
                }
                remoteDbRemoteTypeName = "dvd";
                break;
        }
        return remoteDbReference;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling, which also closes the activity.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The toolbar Up arrow is routed through the same back handling as the system back
                // key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads brandList of the outer activity directly, so the item count and bound rows always
     * reflect its current contents.
     */
    public class RemoteTypeListAdapter extends RecyclerView.Adapter<RemoteTypeListAdapter.RemoteTypeViewHolder> {

        @Override
        public RemoteTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.remote_brand_list_item, parent, false);
            return new RemoteTypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RemoteTypeViewHolder holder, int position) {
            if (holder != null) {
                // position indexes brandList directly, so a null row from the second query binds a
                // null text.
                holder.remote_brand_name_tv.setText(brandList.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return brandList.size();
        }

        public class RemoteTypeViewHolder extends RecyclerView.ViewHolder {

            TextView remote_brand_name_tv;

            public RemoteTypeViewHolder(View itemView) {
                super(itemView);
                remote_brand_name_tv = (TextView) itemView.findViewById(R.id._remote_brand_name_tv);
            }
        }
    }
}
