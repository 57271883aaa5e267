/*
 * Lets the user pick curtains in one room, set a target level for each, and pass the picked ones
 * to the next screen. onCreate reads selectionType, roomId and startedBy, and copies that room's
 * curtains from GlobalApplication.curtainList into fresh unchecked SceneCurtainDetails entries.
 * initView then builds the toolbar and the list. The inner adapter writes checkbox, radio and seek
 * bar changes straight into curtainList and keeps curtainCount, which enables the save action
 * while it is above zero. Saving collects the checked entries and starts AddRoutine when startedBy
 * is the text "null", otherwise AddGeoFensing, passing the list and type in a bundle.
 */
package com.welmeno.deft.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.adapters.SceneApplianceWithHeaderRAdapter;
import com.welmeno.deft.android.model.SceneCurtainDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;

import java.util.ArrayList;

public class CoreCurtainActivity extends AppCompatActivity implements View.OnClickListener {


    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Working copies for this screen, indexed by adapter position; the row listeners change the
     * entries in place.
     */
    private ArrayList<SceneCurtainDetails> curtainList;


    private TextView msgTV, saveTV, titleTV;
    private String roomId, selectionType, startedBy;
    /**
     * Goes up or down by one on each checkbox change and decides whether save is enabled.
     */
    private int curtainCount = 0;


    @Override
    public void onClick(View v) {

        // Only the save label registers this activity as its click listener.
        switch (v.getId()) {
            case R.id.save_tv:
                saveOperation();
                break;
        }
    }

    private void saveOperation() {

        // Keeps the checked curtains in list order, with the levels the user set.
        ArrayList<SceneCurtainDetails> new_list = new ArrayList<>();
        for (int i = 0; i < curtainList.size(); i++) {
            if (curtainList.get(i).isChecked()) {
                new_list.add(curtainList.get(i));
            }
        }

        Intent intent=null;
        // Compares with the four-letter text "null", not a null reference; a missing extra is null
        // and leads to AddGeoFensing.
        if (startedBy != null && startedBy.equals("null")) {
             intent = new Intent(CoreCurtainActivity.this, AddRoutine.class);
        } else {
             intent = new Intent(CoreCurtainActivity.this, AddGeoFensing.class);
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("appliance_list", new_list);
        // A null selectionType is passed on as the text "null".
        args.putString("type", "" + selectionType);
        intent.putExtra("bundle", args);


        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core_curtain);


        selectionType = getIntent().getStringExtra("selectionType");
        roomId = getIntent().getStringExtra("roomId");
        startedBy = getIntent().getStringExtra("startedBy");

        // Must come before initView, which reads curtainList.size() to pick between the message
        // and the list.
        setCurtainData();
        initView();
    }

    private void setCurtainData() {
        try {
            curtainList = new ArrayList<>();
            // A missing or empty global list leaves curtainList empty, so the "no curtains"
            // message is shown.
            if (GlobalApplication.curtainList != null
                    && GlobalApplication.curtainList.size() > 0) {
                if (GlobalApplication.curtainList != null &&
                        GlobalApplication.curtainList.size() != 0) {

                    for (int i = 0; i < GlobalApplication.curtainList.size(); i++) {
                        // Keeps only curtains in the requested room; entries with a null roomId
                        // are skipped, and a null roomId extra matches nothing.
                        if (GlobalApplication.curtainList.get(i).getRoomId() != null && GlobalApplication.curtainList.get(i).getRoomId().equals(roomId)) {
                            SceneCurtainDetails details = new SceneCurtainDetails();
                            details.setCurtainId(GlobalApplication.curtainList.get(i).getCurtainId());
                            // Every row starts unchecked; the stored level is copied so the radio
                            // choice or seek position starts from it.
                            details.setChecked(false);
                            details.setCurtainLevel(GlobalApplication.curtainList.get(i).getcurtainLevel());
                            details.setCurtainName(GlobalApplication.curtainList.get(i).getCurtainName());
                            details.setCurtainType(GlobalApplication.curtainList.get(i).getCurtainType());
                            details.setRoomId(GlobalApplication.curtainList.get(i).getRoomId());
                            details.setRoomName(GlobalApplication.curtainList.get(i).getCurtainRoomName());
                            // The key is "C" plus the curtain id, so id 7 gives "C7".
                            details.setUniqueKey("C" + GlobalApplication.curtainList.get(i).getCurtainId());


                            curtainList.add(details);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "setCurtainData() : " + e.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }


    private void initView() {

        saveTV = findViewById(R.id.save_tv);
        titleTV = findViewById(R.id.title_tv);
        toolbar = findViewById(R.id.toolbar);
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        // Stays disabled until a checkbox change brings curtainCount above zero.
        saveTV.setEnabled(false);
        saveTV.setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        titleTV.setText(CommonMethods.convertToFirstCapital("SELECT CURTAIN"));

        msgTV = findViewById(R.id.msgTV);


        recyclerView = findViewById(R.id.appliance_rv);
        if (curtainList.size() <= 0) {
            msgTV.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            msgTV.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The adapter reads curtainList directly and is never notified of changes; rows update
        // through their own listeners.
        CurtainAdapter aAdapter = new CurtainAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        SceneDividerItemDecoration divider = new SceneDividerItemDecoration(this);
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(aAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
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
            // The up arrow acts as back; the method returns true for every item, including ones
            // not handled here.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }


    /**
     * Reuses CurtainHolder from SceneApplianceWithHeaderRAdapter, with its switch and room name
     * hidden here.
     */
    private class CurtainAdapter extends RecyclerView.Adapter<SceneApplianceWithHeaderRAdapter.CurtainHolder> {

        @NonNull
        @Override
        public SceneApplianceWithHeaderRAdapter.CurtainHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemRow = LayoutInflater.from(parent.getContext()).inflate(R.layout.curtain_layout, parent, false);
            SceneApplianceWithHeaderRAdapter.CurtainHolder appliancesViewHolder = new SceneApplianceWithHeaderRAdapter.CurtainHolder(itemRow);
            return appliancesViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull SceneApplianceWithHeaderRAdapter.CurtainHolder holder, final int pos) {
            try {

                if (curtainList.get(pos) != null) {
                    holder.RL.setVisibility(View.GONE);
                    holder.aSwitch.setVisibility(View.GONE);
                    holder.roomNameTV.setVisibility(View.GONE);
                    holder.aCheck.setText(curtainList.get(pos).getCurtainName());
                    // Listeners are cleared before restoring state, so setChecked and check do not
                    // fire the previous bind's listeners, which would change curtainCount or
                    // another position's entry.
                    holder.aCheck.setOnCheckedChangeListener(null);
                    holder.radioGroup.setOnCheckedChangeListener(null);
                    holder.seekBar.setOnSeekBarChangeListener(null);
                    holder.aCheck.setChecked(curtainList.get(pos).isChecked());
                    // The hidden switch mirrors the entry's checked state and is what the branches
                    // below test.
                    holder.aSwitch.setChecked(curtainList.get(pos).isChecked());
                    // Non-Rolling curtains use the open and close radio buttons, with level 2
                    // meaning open and 1 meaning close; Rolling curtains use the seek bar, with
                    // progress equal to the level.
                    if (!curtainList.get(pos).getCurtainType().equals("Rolling") && holder.aSwitch.isChecked()) {

                        holder.seekBar.setVisibility(View.GONE);
                        holder.radioGroup.setVisibility(View.VISIBLE);
                        holder.RL.setVisibility(View.VISIBLE);
                        // Levels other than 1 or 2 leave the radio group as it was.
                        if (curtainList.get(pos).getCurtainLevel() == 2) {
                            holder.radioGroup.check(R.id.radio_open);
                        } else if (curtainList.get(pos).getCurtainLevel() == 1) {
                            holder.radioGroup.check(R.id.radio_close);
                        }

                    } else if (curtainList.get(pos).getCurtainType().equals("Rolling") && holder.aSwitch.isChecked()) {
                        holder.RL.setVisibility(View.VISIBLE);
                        holder.radioGroup.setVisibility(View.GONE);
                        holder.seekBar.setVisibility(View.VISIBLE);
                        holder.seekBar.setProgress(curtainList.get(pos).getCurtainLevel());
                    }
                }
                // Close stores 1; any other id, including -1 when the group is cleared, stores 2.
                holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (R.id.radio_close == checkedId) {
                            curtainList.get(pos).setCurtainLevel(1);
                        } else {
                            curtainList.get(pos).setCurtainLevel(2);
                        }
                    }
                });

                // Set after setProgress above, so restoring the progress does not write back;
                // later moves store the progress as the level.
                holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        curtainList.get(pos).setCurtainLevel(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                holder.aCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            curtainList.get(pos).setChecked(true);
                            holder.RL.setVisibility(View.VISIBLE);
                            // This count is shared by all rows.
                            curtainCount = curtainCount + 1;
                            holder.aSwitch.setChecked(true);

                            if (!curtainList.get(pos).getCurtainType().equals("Rolling")) {
                                holder.radioGroup.setVisibility(View.VISIBLE);
                                holder.seekBar.setVisibility(View.GONE);
                                // A non-Rolling curtain with no option chosen is unchecked again
                                // at once; that nested call runs the else branch (count down by
                                // one, row hidden), so the net count stays unchanged.
                                if (holder.radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
                                    holder.aCheck.setChecked(false);
                                }

                                // Copies the current radio choice into the entry when a row is
                                // checked.
                                if (holder.radioGroup.getCheckedRadioButtonId() == R.id.radio_open) {
                                    curtainList.get(pos).setCurtainLevel(2);

                                } else if (holder.radioGroup.getCheckedRadioButtonId() == R.id.radio_close) {
                                    curtainList.get(pos).setCurtainLevel(1);
                                }

                            } else {
                                // A Rolling curtain keeps its current level until the seek bar
                                // moves.
                                holder.radioGroup.setVisibility(View.GONE);
                                holder.seekBar.setVisibility(View.VISIBLE);
                            }
                        } else {
                            curtainList.get(pos).setChecked(false);
                            holder.RL.setVisibility(View.GONE);
                            curtainCount = curtainCount - 1;
                            holder.aSwitch.setChecked(false);
                        }
                        // Save turns black17 and enabled with one or more curtains checked;
                        // otherwise it is grey and disabled.
                        if (curtainCount > 0) {
                            saveTV.setEnabled(true);
                            saveTV.setTextColor(getResources().getColor(R.color.black17));
                        } else {
                            saveTV.setEnabled(false);
                            saveTV.setTextColor(getResources()
                                    .getColor(R.color.gray));
                        }
                    }
                });

                // Tapping the row toggles the checkbox, which runs the checkbox listener above.
                holder.mainRL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.aCheck.isChecked()) {
                            holder.aCheck.setChecked(false);
                        } else {
                            holder.aCheck.setChecked(true);


                        }
                    }
                });
                // Hidden after every bind; only its checked state is used.
                holder.aSwitch.setVisibility(View.GONE);
            } catch (Exception e) {
                // Any error while binding shows a toast and leaves the row partly bound.
                Toast.makeText(CoreCurtainActivity.this, "cuetainList() : " + e.getMessage(), Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        public int getItemCount() {
            // The row count is read from the same list the listeners change.
            return curtainList.size();
        }
    }

}
