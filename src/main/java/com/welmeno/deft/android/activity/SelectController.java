/*
 * Shows a short vertical list of device categories to add to a room and opens the matching setup
 * screen for the tapped row. onCreate reads selectionType, roomId and startedBy from the launching
 * intent, builds selectionList and then calls initView to wire the toolbar and the RecyclerView.
 * The inner adapter has no data of its own and reads selectionList and the three extras from the
 * enclosing activity, so the list must be filled before the adapter is attached. Every row tap
 * forwards the same three extras unchanged to the next activity.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;

import java.util.ArrayList;

public class SelectController extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Room id from the intent extra "roomId"; it is only passed on to the next screen.
     */
    private String roomId ;
    private TextView saveTV,titleTV;
    private RecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Both values are copied from the launching intent and forwarded untouched; startedBy also
     * decides whether the Sensor row appears.
     */
    private String selectionType,startedBy;
    /**
     * Kept so the adapter can load row icons through this activity's resources.
     */
    private Context context;
    /**
     * Row labels in display order. The adapter uses each label as the row text and also as the key
     * that picks the icon and the target activity, so these strings must match the ones compared
     * in onBindViewHolder.
     */
    private ArrayList<String> selectionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_controller);
        selectionList = new ArrayList<>();
        context = this;
        selectionType = getIntent().getStringExtra("selectionType");
        roomId = getIntent().getStringExtra("roomId");
        startedBy = getIntent().getStringExtra("startedBy");
        selectionList.add("Appliance");
        selectionList.add("Curtain");
        // The Sensor row is added only when startedBy equals the text "null", which gives three
        // rows; any other value leaves two rows, Appliance and Curtain.
        if (this.startedBy.equals("null")) {
            selectionList.add("Sensor");
        }
        // Runs after selectionList is filled, so the adapter's first item count is already
        // correct.
        initView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow gets an action, but the method returns true for every item, so
        // no menu item reaches the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Binds the toolbar as the action bar with a back arrow, hides the save button and shows the
     * categories as a vertical list with dividers between rows.
     */
    private void initView() {

        mRecyclerView = findViewById(R.id.recycler_view_select_model);
        toolbar = findViewById(R.id.toolbar);
        saveTV = findViewById(R.id.save_tv);
        titleTV = findViewById(R.id.title_tv);
        saveTV.setVisibility(View.GONE);
        titleTV.setText(" ADD NEW");
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        mAdapter = new RecyclerAdapter();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SceneDividerItemDecoration dividerItemDecorationSceneRecycler = new SceneDividerItemDecoration(this);
        mRecyclerView.addItemDecoration(dividerItemDecorationSceneRecycler);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }


    private static class RecyclerHolder extends RecyclerView.ViewHolder {

        public TextView aTypeTV;
        public RelativeLayout relativeLayout;

        public RecyclerHolder(@NonNull View itemView) {
            super(itemView);
            aTypeTV = itemView.findViewById(R.id.header_tv);
            relativeLayout = itemView.findViewById(R.id.reletive_layout);

        }


    }

    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerHolder> {

        public RecyclerAdapter() {

        }

        @NonNull
        @Override
        public RecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_list_header_title_item, parent, false);
            return new RecyclerHolder(layoutView);
        }

        /**
         * Sets the label, picks a left-side icon by matching the label, and installs the row's
         * click listener. A label that matches none of the three names keeps its text but gets no
         * new icon.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerHolder holder, final int pos) {

            if (holder != null) {
                holder.aTypeTV.setText(selectionList.get(pos));


                if (selectionList.get(pos).equals("Appliance")) {

                    Drawable appDrawable = context.getResources().getDrawable(R.drawable.mn_app_32);
                    holder.aTypeTV.setCompoundDrawablesWithIntrinsicBounds(appDrawable, null, null, null);


                } else if (selectionList.get(pos).equals("Curtain")) {

                    Drawable curtainDrawable = context.getResources().getDrawable(R.drawable.mn_curtain_32);
                    holder.aTypeTV.setCompoundDrawablesWithIntrinsicBounds(curtainDrawable, null, null, null);

                } else if (selectionList.get(pos).equals("Sensor")) {
                    Drawable doorDrawable = context.getResources().getDrawable(R.drawable.mn_sensor_32);
                    holder.aTypeTV.setCompoundDrawablesWithIntrinsicBounds(doorDrawable, null, null, null);
                }


                // A new listener is set on every bind, replacing whatever listener this recycled
                // holder had for an earlier position; pos is the position being bound now.
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionList.get(pos).equals("Appliance")) {
                            startActivity(new Intent(SelectController.this, ApplianceSelectionActivity.class)
                                    .putExtra("selectionType", selectionType)
                                    .putExtra("startedBy", startedBy)
                                    .putExtra("roomId", roomId));

                        } else if (selectionList.get(pos).equals("Curtain")) {
                            startActivity(new Intent(SelectController.this, CoreCurtainActivity.class)
                                    .putExtra("selectionType", selectionType)
                                    .putExtra("startedBy", startedBy)
                                    .putExtra("roomId", roomId));

                        } else  {
                            startActivity(new Intent(SelectController.this, CoreSensorActivity.class)
                                    .putExtra("selectionType", selectionType)
                                    .putExtra("startedBy", startedBy)
                                    .putExtra("roomId", roomId));
                        }
                    }
                });

            }

        }

        @Override
        public int getItemCount() {

            return selectionList.size();
        }
    }
}
