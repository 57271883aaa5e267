/*
 * Lets the user pick appliances of one room, with an on state and dim level for each, and passes
 * the picked ones to the next screen. onCreate reads the intent extras. getApplianceList copies
 * the room's entries from the shared GlobalApplication.applianceList into SceneApplianceDetails
 * objects. initView binds them to a RecyclerView through the inner adapter, whose listeners write
 * checks, states and dim values into that same list and keep the appCount tally. saveOperation
 * keeps the checked entries and starts one of three activities, chosen by selectionType and
 * startedBy.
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
import com.welmeno.deft.android.model.SceneApplianceDetails;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Acts as its own click listener, so taps on the save text view reach onClick.
 */
public class ApplianceSelectionActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private TextView msgTV;
    private Toolbar toolbar;
    /**
     * Running tally that the adapter's listeners raise and lower. Only its sign is used: above
     * zero the save text turns black17 and is enabled.
     */
    private int appCount = 0;
    /**
     * One entry per appliance of the room, in applianceList order. The adapter and saveOperation
     * read and change the same objects, so a check made in a row is what saveOperation later sees.
     */
    private ArrayList<SceneApplianceDetails> sceneApplianceDetails;
    private Context mContext;
    private TextView mSaveBtn;
    /**
     * An empty string selects the sensor flow: rows hide their switch and seek bar, and save goes
     * to AssignAppliancesOnSensor.
     */
    private String selectionType;
    /**
     * The "01" default is replaced in onCreate by the roomId extra, which is null when that extra
     * is missing.
     */
    private String roomId = "01";
    /**
     * saveOperation compares this with the literal text "null" as well as with null.
     */
    private String startedBy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appliance_selection);
        mContext = this;
        // Extras are read before getApplianceList because its room filter uses roomId.
        // getApplianceList runs before initView because initView picks between the list and the
        // message by the list's size.
        selectionType = getIntent().getStringExtra("selectionType");
        roomId = getIntent().getStringExtra("roomId");
        startedBy = getIntent().getStringExtra("startedBy");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.rl).setBackground(null);
        findViewById(R.id.appbr).setBackground(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getApplianceList();
        initView();
    }

    /**
     * Builds sceneApplianceDetails from the global appliance list, keeping only entries whose room
     * id equals roomId. A null or empty global list, or a null or empty roomId, yields an empty
     * list and so the message view. Each copy starts unchecked, with state 1 (switch off) and dim
     * value 0, while currentLevel and currentState mirror the appliance's live values.
     */
    private void getApplianceList() {
        sceneApplianceDetails = new ArrayList<>();
        try {
            if (GlobalApplication.applianceList != null && GlobalApplication.applianceList.size() != 0) {
                if (roomId != null && !roomId.equals("")) {
                    for (int i = 0; i < GlobalApplication.applianceList.size(); i++) {
                        if (GlobalApplication.applianceList.get(i) != null && GlobalApplication.applianceList.get(i).getRoomId() != null && GlobalApplication.applianceList.get(i).getRoomId().equals(roomId)) {
                            SceneApplianceDetails details = new SceneApplianceDetails();
                            details.setAppName(GlobalApplication.applianceList.get(i).getApplianceName());
                            details.setState(1);
                            details.setChecked(false);
                            details.setDimValue(0);

                            details.setHardwareId(GlobalApplication.applianceList.get(i).getHardwareId());
                            details.setDimType(GlobalApplication.applianceList.get(i).getDimType());
                            // Only dimmable appliances copy their live level and minimum dimming.
                            // Others get current level 0, and no minimum is set here.
                            if (GlobalApplication.applianceList.get(i).isDimmable()) {
                                details.setCurrentLevel(GlobalApplication.applianceList.get(i).getDimableValue());
                                details.setMinDimming(GlobalApplication.applianceList.get(i).getMinDimming());
                            } else {
                                details.setCurrentLevel(0);
                            }
                            details.setCurrentState(GlobalApplication.applianceList.get(i).isState());
                            details.setDimmable(GlobalApplication.applianceList.get(i).isDimmable());
                            details.setSlaveID(GlobalApplication.applianceList.get(i).getSlaveId());
                            details.setAppId(GlobalApplication.applianceList.get(i).getId());
                            details.setRoomId(GlobalApplication.applianceList.get(i).getRoomId());
                            details.setRoomName(GlobalApplication.applianceList.get(i).getRoomName());

                            // Hardware-only appliances are keyed by hardware id, others by room, slave and id
                            if (details.getHardwareId() != null && details.getSlaveID() == null) {
                                // For hardware id H1 and id 5 the key is "H1_5". For room 01,
                                // slave S2 and id 5 the else branch gives "01S25", a plain
                                // concatenation without separators.
                                if (details.getHardwareId() != null) {
                                    details.setUniqueKey(GlobalApplication.applianceList.get(i).getHardwareId() + "_" + GlobalApplication.applianceList.get(i).getId());
                                }
                            } else {
                                details.setUniqueKey(GlobalApplication.applianceList.get(i).getRoomId() + GlobalApplication.applianceList.get(i).getSlaveId() + GlobalApplication.applianceList.get(i).getId());
                            }
                            sceneApplianceDetails.add(details);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            // Any exception shows a toast and leaves the list with the entries added before it, so
            // the screen still opens.
            Toast.makeText(mContext, "Exception : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Wires the views and the adapter. It needs sceneApplianceDetails already built, since both
     * the adapter and the visibility check below read it.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.appliance_rv);
        msgTV = (TextView) findViewById(R.id.msgTV);
        TextView title_Tv = (TextView) findViewById(R.id.title_tv);
        title_Tv.setText(CommonMethods.convertToFirstCapital("SELECT APPLIANCES"));
        mSaveBtn = (TextView) findViewById(R.id.save_tv);
        mSaveBtn.setOnClickListener(this);
        ApplianceSelectionActivity.AppliaceAdapter applianceAdapter = new ApplianceSelectionActivity.AppliaceAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(this);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(applianceAdapter);

        // An empty list shows msgTV in place of the recycler.
        if (sceneApplianceDetails.size() > 0) {
            msgTV.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            msgTV.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow ends in the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection falls through to the superclass.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_tv) {
            saveOperation();


        }
    }

    /**
     * Collects the checked entries in list order and wraps them in a Bundle under
     * "appliance_list", with selectionType under "type". That Bundle is nested under the intent
     * extra "bundle" for whichever activity is chosen.
     */
    private void saveOperation() {
        try {
            ArrayList<SceneApplianceDetails> sceneApplianceDetailsList = new ArrayList<>();
            for (int i = 0; i < sceneApplianceDetails.size(); i++) {
                if (sceneApplianceDetails.get(i).isChecked()) {
                    sceneApplianceDetailsList.add(sceneApplianceDetails.get(i));
                }
            }

            // An empty selectionType goes to AssignAppliancesOnSensor. Otherwise a startedBy that
            // is neither null nor the text "null" goes to AddGeoFensing, and anything else goes to
            // AddRoutine. For example, selectionType "x" with no startedBy extra reaches
            // AddRoutine.
            if (selectionType.equals("")) {
                Intent in = new Intent(ApplianceSelectionActivity.this, AssignAppliancesOnSensor.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("appliance_list", sceneApplianceDetailsList);
                bundle.putString("type", "" + selectionType);
                in.putExtra("bundle", bundle);
                startActivity(in);
            } else {
                if (startedBy != null && !startedBy.equals("null")) {
                    Intent in = new Intent(ApplianceSelectionActivity.this, AddGeoFensing.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("appliance_list", sceneApplianceDetailsList);
                    bundle.putString("type", "" + selectionType);
                    in.putExtra("bundle", bundle);
                    startActivity(in);
                } else {
                    Intent in = new Intent(ApplianceSelectionActivity.this, AddRoutine.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("appliance_list", sceneApplianceDetailsList);
                    bundle.putString("type", "" + selectionType);
                    in.putExtra("bundle", bundle);
                    startActivity(in);
                }
            }

        } catch (Exception ex) {
            // An exception anywhere in the method is shown in a toast rather than closing the
            // activity.
            Toast.makeText(mContext, "saveOperation() :" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * The lifecycle overrides below only forward to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * Reuses the holder type from SceneApplianceWithHeaderRAdapter and reads the outer
     * sceneApplianceDetails directly, so it keeps no data of its own. getItemCount follows that
     * list's size.
     */
    private class AppliaceAdapter extends RecyclerView.Adapter<SceneApplianceWithHeaderRAdapter.ApplianceHolder> {


        @NonNull
        @Override
        public SceneApplianceWithHeaderRAdapter.ApplianceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appliance_item, parent, false);
            return new SceneApplianceWithHeaderRAdapter.ApplianceHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final SceneApplianceWithHeaderRAdapter.ApplianceHolder applianceHolder, final int position) {
            // Each bind sets the row's views from the stored entry and installs fresh listeners
            // that capture this position, so later taps update that entry.
            if (sceneApplianceDetails.get(position) != null) {
                applianceHolder.aCheck.setText(sceneApplianceDetails.get(position).getAppName());
                if (selectionType.equals("")) {
                    applianceHolder.aSwitch.setVisibility(View.GONE);
                    applianceHolder.seekBar.setVisibility(View.GONE);
                }
                // State 2 means the switch is on. Every other value, including the initial 1,
                // shows it off.
                if (sceneApplianceDetails.get(position).getState() == 2) {
                    applianceHolder.aSwitch.setChecked(true);
                } else {
                    applianceHolder.aSwitch.setChecked(false);
                }
                if (sceneApplianceDetails.get(position).isChecked()) {
                    applianceHolder.aCheck.setChecked(true);
                } else {
                    applianceHolder.aCheck.setChecked(false);
                }
                if (sceneApplianceDetails.get(position).isDimmable()) {
                    applianceHolder.seekBar.setMin(sceneApplianceDetails.get(position).getMinDimming());
                }
                // The seek bar is shown with the stored dim value only when the appliance is
                // dimmable and its state is 2. Otherwise it is hidden and progress is set to zero.
                if (sceneApplianceDetails.get(position).isDimmable() && sceneApplianceDetails.get(position).getState() == 2) {
                    applianceHolder.seekBar.setVisibility(View.VISIBLE);
                    applianceHolder.seekBar.setProgress(sceneApplianceDetails.get(position).getDimValue());
                } else {
                    applianceHolder.seekBar.setVisibility(View.GONE);
                    applianceHolder.seekBar.setProgress(0);
                }

                // Dimmable rows get a range by dim type. A null type or dimmingType[0] gives a
                // minimum of minDimming (or 1 when that is 0) and a maximum of 5. dimmingType[1]
                // gives a minimum of minDimming (or 10) and a maximum of 99. Other types keep the
                // current range. For example, dimmingType[1] with minDimming 0 spans 10 to 99.
                if (sceneApplianceDetails.get(position).isDimmable()) {
                    if (sceneApplianceDetails.get(position).getDimType() != null && !sceneApplianceDetails.get(position).getDimType().equals(GlobalApplication.getInstance().dimmingType[0])) {
                        if (sceneApplianceDetails.get(position).getDimType().equals(GlobalApplication.getInstance().dimmingType[1])) {
                            if (sceneApplianceDetails.get(position).getMinDimming() != 0) {
                                applianceHolder.seekBar.setMin(sceneApplianceDetails.get(position).getMinDimming());
                                applianceHolder.seekBar.setMax(99);
                            } else {
                                applianceHolder.seekBar.setMin(10);
                                applianceHolder.seekBar.setMax(99);
                            }
                        }
                    } else {
                        if (sceneApplianceDetails.get(position).getMinDimming() != 0) {
                            applianceHolder.seekBar.setMin(sceneApplianceDetails.get(position).getMinDimming());
                            applianceHolder.seekBar.setMax(5);
                        } else {
                            applianceHolder.seekBar.setMin(1);
                            applianceHolder.seekBar.setMax(5);
                        }
                        applianceHolder.seekBar.setProgress(sceneApplianceDetails.get(position).getDimValue());
                    }
                    // Whichever branch ran above, progress is then set to the stored dim value.
                    applianceHolder.seekBar.setProgress(sceneApplianceDetails.get(position).getDimValue());
                } else {
                    // Non-dimmable rows never show a seek bar.
                    applianceHolder.seekBar.setVisibility(View.GONE);
                }

            }
            // Checking the box marks the entry and raises appCount. Unchecking lowers the tally,
            // turns the switch off and resets the entry to state 1 and dim value 0, so a
            // deselected appliance carries no on state.
            applianceHolder.aCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (applianceHolder.aCheck.isChecked()) {
                        sceneApplianceDetails.get(position).setChecked(true);
                        appCount++;
                    } else {
                        appCount--;
                        applianceHolder.aSwitch.setChecked(false);
                        sceneApplianceDetails.get(position).setChecked(false);
                        sceneApplianceDetails.get(position).setState(1);
                        sceneApplianceDetails.get(position).setDimValue(0);
                    }

                    // While appCount is positive the save text is black17 and enabled; otherwise
                    // it is gray.
                    if (appCount > 0) {
                        mSaveBtn.setTextColor(getResources().getColor(R.color.black17));
                        mSaveBtn.setEnabled(true);
                    } else {
                        mSaveBtn.setTextColor(getResources().getColor(R.color.gray));
                    }

                }
            });
            // A tap on the row toggles the checkbox and the entry's checked flag together and
            // moves appCount by one. Unlike the checkbox listener, it leaves state and dim value
            // alone.
            applianceHolder.RL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (applianceHolder.aCheck.isChecked()) {
                        applianceHolder.aCheck.setChecked(false);
                        sceneApplianceDetails.get(position).setChecked(false);
                        appCount--;
                    } else {
                        applianceHolder.aCheck.setChecked(true);
                        sceneApplianceDetails.get(position).setChecked(true);
                        appCount++;
                    }
                    if (appCount > 0) {
                        mSaveBtn.setTextColor(getResources().getColor(R.color.black17));
                        mSaveBtn.setEnabled(true);
                    } else {
                        mSaveBtn.setTextColor(getResources().getColor(R.color.gray));
                    }

                }
            });
            // Turning the switch on also checks the row, sets state 2 and shows the seek bar for
            // dimmable appliances. Turning it off hides the bar with INVISIBLE, which keeps its
            // space, and sets state 1 only if the entry is still checked.
            applianceHolder.aSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (applianceHolder.aSwitch.isChecked()) {
                        if (sceneApplianceDetails.get(position).isDimmable()) {
                            applianceHolder.seekBar.setVisibility(View.VISIBLE);
                        }
                        applianceHolder.aCheck.setChecked(true);
                        sceneApplianceDetails.get(position).setState(2);
                        if (!sceneApplianceDetails.get(position).isChecked()) {
                            appCount++;
                        }
                        sceneApplianceDetails.get(position).setChecked(true);
                    } else {
                        applianceHolder.seekBar.setVisibility(View.INVISIBLE);
                        if (sceneApplianceDetails.get(position).isChecked()) {
                            sceneApplianceDetails.get(position).setState(1);
                        }
                    }
                    if (appCount > 0) {
                        mSaveBtn.setTextColor(getResources().getColor(R.color.black17));
                        mSaveBtn.setEnabled(true);
                    } else {
                        mSaveBtn.setTextColor(getResources().getColor(R.color.gray));
                    }
                }
            });
            applianceHolder.seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // Only user drags are stored, so the setProgress calls made while binding
                    // never overwrite the entry's dim value.
                    if (fromUser) {
                        sceneApplianceDetails.get(position).setDimValue(value);
                    }
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });
        }

        @Override
        public int getItemCount() {
            return sceneApplianceDetails.size();
        }
    }
}
