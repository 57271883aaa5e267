/*
 * Offers a fixed grid of infrared remote kinds and opens the next setup step for the tapped kind.
 * onCreate reads hardwareId, remoteId and roomId from the launching intent, sets up the toolbar,
 * then builds a three-column grid whose adapter draws from the parallel names and remoteIcon
 * arrays. Taps are caught by a touch listener on the RecyclerView rather than inside the adapter.
 * Each tap forwards the chosen name together with the three ids to the next activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.user.GridDividerItemDecoration;
import com.welmeno.deft.android.user.RecyclerItemClickListener;

public class SelectStandAloneRemoteActivity extends AppCompatActivity {

    private String TAG = SelectStandAloneRemoteActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Ids taken from the launching intent; they stay null when absent and are only forwarded with
     * each tap.
     */
    private String hardwareId,remoteId,roomId;
    /**
     * Labels indexed by grid position. Entry 0 is the manual entry point, and every label is sent
     * on as remoteType.
     */
    private String []names = new String[]{"Manual","Set-top box","AC","Mood Light","Projector","TV","Music System","DVD"};
    /**
     * Icons matched to names by index. getItemCount uses this array's length, so both arrays must
     * keep the same length, which is eight.
     */
    private int []remoteIcon = new int[]{
            R.drawable.remote_tv_80,
            R.drawable.remote_settopbox_80,
            R.drawable.remote_ac_80,
            R.drawable.remote_moodlight_80,
            R.drawable.remote_projector_80,
            R.drawable.remote_tv_80,
            R.drawable.remote_music_system_80,
            R.drawable.remote_dvd_80
    };

    /**
     * Turns the shared toolbar layout into the action bar: it sets the title, clears two
     * backgrounds, hides the save button and shows a back arrow.
     */
    private void toolbarSettup() {
        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.title_tv);
        toolbarTitle.setText("Select IR Remote");
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        findViewById(R.id.save_tv).setVisibility(View.GONE);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        // SRC_ATOP tints the arrow's opaque pixels with the black17 color and keeps its shape.
        upArrow.setColorFilter(getResources().getColor(R.color.black17), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_stand_alone_remote);
        context = this;
        if(getIntent()!=null){
            hardwareId = getIntent().getStringExtra("hardwareId");
            remoteId = getIntent().getStringExtra("remoteId");
            roomId = getIntent().getStringExtra("roomId");
        }

        toolbarSettup();
        remoteListInitialization();
    }

    /**
     * Builds the grid adapter, layout manager and dividers, and routes item taps to the next
     * screen.
     */
    private void remoteListInitialization() {
        RemoteListAdapter remoteListAdapter = new RemoteListAdapter();
        recyclerView = findViewById(R.id.remote_rv);
        // Three columns, so the eight items fill rows of 3, 3 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(remoteListAdapter);
        Drawable drawable = context.getResources().getDrawable(R.drawable.dividerline);
        // One drawable serves as both horizontal and vertical divider, and the column count 3
        // matches the layout manager so the dividers line up with the columns.
        GridDividerItemDecoration decoration = new GridDividerItemDecoration(drawable,drawable,3);
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent;
             // Position 0 opens the manual add screen and every other position opens the type
             // selection screen; for example, tapping position 2 sends remoteType "AC".
             if (position==0){
                 intent = new Intent(context, ManualRemoteAddActivity.class);
             }else {
                 intent = new Intent(context, SelectStandAloneRemoteTypeActivity.class);
             }
             intent.putExtra("remoteType",names[position]);
             intent.putExtra("hardwareId",hardwareId);
             intent.putExtra("remoteId",remoteId);
             intent.putExtra("roomId",roomId);
             startActivity(intent);
            }
        }));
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
                // Consumes the up arrow; all other items fall through to the superclass.
                onBackPressed();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class RemoteListAdapter extends RecyclerView.Adapter<RemoteListAdapter.RemoteViewHolder> {
        @Override
        public RemoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.standalone_remote_selection_item,parent,false);
            return new RemoteViewHolder(view);
        }

        /**
         * Fills a cell with the icon and label at the same index, so names[position] and
         * remoteIcon[position] must describe the same entry.
         */
        @Override
        public void onBindViewHolder(RemoteViewHolder holder, final int position) {
            if (holder != null) {

                int icon = remoteIcon[position];
                String title = names[position];
                holder.appTypeIV.setImageResource(icon);
                holder.titleTv.setText(title);

            }
        }

        @Override
        public int getItemCount() {
            return remoteIcon.length;
        }


        public class RemoteViewHolder extends RecyclerView.ViewHolder{
            TextView titleTv;
            ImageView appTypeIV;
            public RemoteViewHolder(View itemView) {
                super(itemView);
                titleTv = itemView.findViewById(R.id.remote_title);
                appTypeIV = itemView.findViewById(R.id.remote_icon);
            }
        }
    }
}
