/*
 * Lets a user add, list, edit and delete up to five appliances on each slave of one room, stored
 * in Firebase Realtime Database. onViewCreated wires an add form made of spinners, a dimmable
 * checkbox and a slider, then checkSwitchAvailability binds a live list of the current slave's
 * appliances. slaveClick changes slaveId and rebuilds that list. An add writes a map under
 * rooms/{uid}/roomdetails/{roomId}/{slaveId}/appliance/{id} and, once that succeeds, a copy under
 * ApplianceDetails. A row's popup menu opens ApplianceEdit or deletes the appliance, which also
 * strips it from the room's modes. applianceIndex is filled as rows load and is shared by the
 * list, the add handler and getApplianceId.
 */
package com.welmeno.deft.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.ApplianceEdit;
import com.welmeno.deft.android.activity.RoomSetting;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Lists and edits the appliances attached to the slaves of a room.
 * Use the {@link SlaveFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SlaveFragment extends Fragment implements RoomSetting.SlaveClickListener {
    /**
     * Live Firebase adapter for the selected slave's appliances. checkSwitchAvailability replaces
     * it on every slave change, and onStart and onStop start and stop it. Its item count is the
     * capacity check used before adding.
     */
    private FirebaseRecyclerAdapter adapter1;
    private RadioGroup radioGroup, radioGroup1;
    private MaterialSpinner applianceTypeSpinner, stripTypeSpinner, dimmingTypeSpinner;
    private Button addBtn;
    private ImageView addApplianceIV;
    /**
     * Cap on appliances per slave. It bounds the number of rows allowed before the form opens and
     * the slot ids 0 to 4 that getApplianceId hands out.
     */
    private int maxApplianceCount = 5;
    /**
     * Numeric ids of the appliances seen on the current slave, with no duplicates. It is cleared
     * when the slave changes and rebuilt in onDataChanged when it holds more ids than the list
     * shows.
     */
    private ArrayList<Integer> applianceIndex;
    private RecyclerView listView;
    private Context context;
    /**
     * Slave whose appliances are listed and where new ones are written. It starts at "1" and only
     * slaveClick changes it, always to an entry of slaveIDArray.
     */
    private String slaveId = "1";
    private EditText applianceName, extraEt;
    private TextView controllerNameTV, dimmingMsgTV;
    private CheckBox dimmableStatus;
    private DiscreteSeekBar startDimLevelSelection;
    private RelativeLayout addApplianceRL;
    private static final String ARG_PARAM1 = "roomName";
    private static final String ARG_PARAM2 = "roomId";
    private SimpleArcDialog dialog;
    /**
     * Set in onCreate: mParam1 from the roomName key and mParam2 from the roomId key.
     * onViewCreated copies them into roomName and roomId.
     */
    private String mParam1;
    private String mParam2;
    private String roomId;
    private String roomName;

    private String[] slaveIDArray = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"};

    public SlaveFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Room id.
     * @param param2 Room name.
     * @return A new instance of fragment SlaveFragment.
     */
    public static SlaveFragment newInstance(String param1, String param2) {
        SlaveFragment fragment = new SlaveFragment();
        Bundle args = new Bundle();
        // The first argument goes under the roomId key and the second under roomName, so callers
        // pass the room id first.
        args.putString(ARG_PARAM2, param1);
        args.putString(ARG_PARAM1, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Created here rather than in onViewCreated, so the list exists before
        // checkSwitchAvailability clears and fills it.
        applianceIndex = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_slave, container, false);

        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set before getViews runs, because getViews casts this activity to View.OnClickListener
        // for the slave radio buttons. Every toast below also uses it.
        this.context = getActivity();

        // Progress dialog shown while an add is pending. It can be cancelled by back or an outside
        // touch, so it may close before the write finishes.
        dialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Must run before anything else here, since every listener below uses the view fields it
        // fills.
        getViews(view);
        try {
            // Without a room name nothing else is wired: no list, no spinner adapters and no add
            // handler.
            if (mParam1 != null) {
                this.roomId = mParam2;
                this.roomName = mParam1;
                // Starts the live list for the initial slave "1". It must come after roomId is
                // assigned, because the query path includes roomId.
                checkSwitchAvailability();


                LinearLayoutManager mLayoutManager = new LinearLayoutManager((context));
                listView.setLayoutManager(mLayoutManager);
                SceneDividerItemDecoration itemDecorator = new SceneDividerItemDecoration((context));
                listView.addItemDecoration(itemDecorator);

                // Entries come from GlobalApplication.APPLIANCE_TYPE. The add handler maps a
                // selected position p back to APPLIANCE_TYPE[p - 1].
                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        context, android.R.layout.simple_spinner_item,
                        GlobalApplication.APPLIANCE_TYPE);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                applianceTypeSpinner.setAdapter(adapter);
                applianceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position -1 means nothing is selected. The error is shown and the
                        // strip-type spinner is hidden.
                        if (position == -1) {
                            applianceTypeSpinner.setError("select appliance type");
                            stripTypeSpinner.setVisibility(View.GONE);
                        } else {
                            applianceTypeSpinner.setError(null);
                            stripTypeSpinner.setVisibility(View.GONE);
                            dimmableStatus.setVisibility(View.VISIBLE);
                            // A strip light swaps the dimmable checkbox for the strip-type
                            // spinner. Hiding the checkbox does not untick it.
                            if (applianceTypeSpinner.getSelectedItem() != null && applianceTypeSpinner.getSelectedItem().equals("Strip Light")) {
                                stripTypeSpinner.setVisibility(View.VISIBLE);
                                dimmableStatus.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


                dimmableStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ticking only reveals the dimming-type spinner, and the slider appears
                        // once a type is picked. Unticking hides the whole dimming group.
                        if (dimmableStatus.isChecked()) {
                            dimmingTypeSpinner.setVisibility(View.VISIBLE);
                        } else {
                            dimmingTypeSpinner.setVisibility(View.GONE);
                            startDimLevelSelection.setVisibility(View.GONE);
                            dimmingMsgTV.setVisibility(View.GONE);
                        }
                    }
                });
                // This local adapter1 shadows the field of the same name. That is why the
                // listeners below reach the Firebase adapter through SlaveFragment.this.adapter1.
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                        context, android.R.layout.simple_spinner_item,
                        GlobalApplication.getInstance().stripType);
                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stripTypeSpinner.setAdapter(adapter1);
                stripTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == -1) {
                            stripTypeSpinner.setError("select strip type");
                        } else stripTypeSpinner.setError(null);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
                        context, android.R.layout.simple_spinner_item,
                        GlobalApplication.getInstance().dimmingType);
                adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                dimmingTypeSpinner.setAdapter(adapter2);
                dimmingTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == -1) {
                            dimmingTypeSpinner.setError("select dimming type");
                            startDimLevelSelection.setVisibility(View.GONE);
                            dimmingMsgTV.setVisibility(View.GONE);
                        } else {
                            dimmingTypeSpinner.setError(null);
                            // The first dimming type sets the slider range to 1 to 5, and the
                            // second sets it to 10 to 99. Any other entry leaves the slider as it
                            // was. The slider's value is later saved as minDimming.
                            if (dimmingTypeSpinner.getSelectedItemPosition() != -1
                                    && dimmingTypeSpinner.getSelectedItem() != null
                                    && dimmingTypeSpinner.getSelectedItem().equals("" + GlobalApplication.getInstance().dimmingType[0])) {
                                startDimLevelSelection.setVisibility(View.VISIBLE);
                                dimmingMsgTV.setVisibility(View.VISIBLE);
                                startDimLevelSelection.setMin(1);
                                startDimLevelSelection.setMax(5);
                            } else if (dimmingTypeSpinner.getSelectedItemPosition() != -1
                                    && dimmingTypeSpinner.getSelectedItem() != null
                                    && dimmingTypeSpinner.getSelectedItem().equals("" + GlobalApplication.getInstance().dimmingType[1])) {
                                startDimLevelSelection.setMin(10);
                                startDimLevelSelection.setMax(99);
                                startDimLevelSelection.setVisibility(View.VISIBLE);
                                dimmingMsgTV.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                addApplianceIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the form only when the Firebase adapter exists and lists fewer
                        // than five appliances. With five rows shown, the toast appears instead.
                        if (SlaveFragment.this.adapter1 != null && SlaveFragment.this.adapter1.getItemCount() < maxApplianceCount)
                            setViewVisibility(View.VISIBLE);

                        else
                            Toast.makeText(context, "appliance list full", Toast.LENGTH_SHORT).show();
                    }
                });

                applianceName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Keeps the name field's error in step with typing: any text clears it,
                        // and an empty field shows it again.
                        if (s.length() > 0)
                            applianceName.setError(null);
                        else
                            applianceName.setError("enter appliance name");
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            // The dialog appears before validation. Each rejecting branch below
                            // dismisses it. On a valid submit it is dismissed only in the write
                            // callback.
                            if (dialog != null && !dialog.isShowing())
                                dialog.show();
                            // Capacity counts only the rows the adapter shows, which are the
                            // appliances whose processing flag is false.
                            if (SlaveFragment.this.adapter1.getItemCount() < maxApplianceCount) {
                                if (applianceName.getText() == null || applianceName.getText().toString().equals("")) {
                                    applianceName.setError("enter appliance name");
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                } else if (applianceTypeSpinner.getSelectedItemPosition() <= 0) {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    applianceTypeSpinner.setError("select appliance type");
                                } else if (applianceTypeSpinner.getSelectedItem() != null && applianceTypeSpinner.getSelectedItem().equals("Strip Light")
                                        && stripTypeSpinner.getSelectedItemPosition() <= 0) {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    stripTypeSpinner.setError("select Strip type");
                                } else if (dimmableStatus.isChecked() && (dimmingTypeSpinner.getSelectedItemPosition() == -1
                                        || (dimmingTypeSpinner.getSelectedItem() != null
                                        && !dimmingTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[0])
                                        && !dimmingTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[1])))) {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    dimmingTypeSpinner.setError("Select dimming type");
                                } else if (applianceName.getText() != null
                                        && !applianceName.getText().toString().equals("")
                                        && applianceTypeSpinner.getSelectedItemPosition() != 0) {
                                    final String et_appliance_name = applianceName.getText().toString();
                                    // For example, position 3 gives APPLIANCE_TYPE[2] and
                                    // applianceTypeId "2". An out-of-range position ends in the
                                    // ArrayIndexOutOfBoundsException handler at the bottom.
                                    final String applianceType = GlobalApplication.APPLIANCE_TYPE[applianceTypeSpinner.getSelectedItemPosition() - 1];
                                    // Lowest free slot from applianceIndex. It is used as both the
                                    // database key and the stored id.
                                    final int applianceId = getApplianceId();
                                    Map<String, Object> saveAdd = new HashMap<>();
                                    saveAdd.put("applianceName", "" + et_appliance_name);
                                    saveAdd.put("applianceType", "" + applianceType);
                                    if (applianceTypeSpinner.getSelectedItem() != null
                                            && applianceTypeSpinner.getSelectedItem().equals("Strip Light"))
                                        saveAdd.put("stripType", stripTypeSpinner.getSelectedItem());
                                    saveAdd.put("applianceTypeId", "" + (applianceTypeSpinner.getSelectedItemPosition() - 1));
                                    // Every new appliance starts with these fixed values, whatever
                                    // the form holds.
                                    saveAdd.put("dimableToggle", 0);
                                    saveAdd.put("dimableValue", 5);
                                    saveAdd.put("dimmable", dimmableStatus.isChecked());
                                    // A non-dimmable appliance gets dimType "RC" once any appliance on this slave has a dimType
                                    boolean slaveHasDimType = false;
                                    if (!dimmableStatus.isChecked()) {
                                        // Scans the adapter's current items and stops at the first
                                        // appliance that has a non-null dimType.
                                        for (int position = 0; position < SlaveFragment.this.adapter1.getItemCount(); position++) {
                                            RoomAppliance selectedItem = (RoomAppliance) SlaveFragment.this.adapter1.getItem(position);
                                            if (selectedItem.getDimType() != null) {
                                                slaveHasDimType = true;
                                                break;
                                            }
                                        }
                                        if (slaveHasDimType)
                                            saveAdd.put("dimType", "RC");
                                    } else {
                                        // A dimmable appliance stores the slider's value and the
                                        // selected dimming type.
                                        saveAdd.put("minDimming", startDimLevelSelection.getProgress());
                                        saveAdd.put("dimType", dimmingTypeSpinner.getSelectedItem());
                                    }
                                    saveAdd.put("energy", "00");
                                    saveAdd.put("id", "" + applianceId);
                                    saveAdd.put("processing", false);
                                    saveAdd.put("roomId", "" + roomId);
                                    saveAdd.put("state", false);
                                    saveAdd.put("slaveId", slaveId);
                                    saveAdd.put("roomName", roomName);
                                    // The optional extra field is stored as brand. Empty text is
                                    // stored as an empty string.
                                    if (extraEt.getText() != null) saveAdd.put("brand", "" + extraEt.getText().toString());
                                    // The current user must be signed in, since getUid is read
                                    // from getCurrentUser. setValue replaces whatever is stored at
                                    // that slot.
                                    GlobalApplication.firebaseRef.child("rooms").
                                            child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                            child("roomdetails").
                                            child("" + roomId).
                                            child("" + slaveId).
                                            child("appliance").
                                            child("" + applianceId).
                                            setValue(saveAdd).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            try {
                                                if (dialog != null && dialog.isShowing())
                                                    dialog.dismiss();
                                                // The form is hidden when the write completes,
                                                // whether it succeeded or failed.
                                                setViewVisibility(View.GONE);
                                                if (task != null && task.isSuccessful()) {
                                                    // Mirror key is the concatenation of roomId, slaveId
                                                    // and applianceId. For example, room "7", slave "3"
                                                    // and slot 2 give "732". It is written only after
                                                    // the room write succeeds, and its own result is not
                                                    // observed.
                                                    GlobalApplication.firebaseRef.child("ApplianceDetails").
                                                            child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                            child(roomId + slaveId + applianceId).setValue(saveAdd);
                                                }
                                            } catch (Exception e) {
                                                Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                    // Runs right after the write starts, not when it completes.
                                    // The form is cleared and both spinners are reset to no
                                    // selection while the dialog is still showing.
                                    view.setVisibility(View.VISIBLE);
                                    extraEt.setText("");
                                    applianceName.setText("");
                                    dimmableStatus.setChecked(false);
                                    applianceTypeSpinner.setSelection(-1);
                                    stripTypeSpinner.setSelection(-1);
                                }
                            } else {
                                // The list is already at five rows. Most of the form is hidden,
                                // and the toast names the cap.
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                                applianceTypeSpinner.setVisibility(View.GONE);
                                dimmableStatus.setVisibility(View.GONE);
                                addBtn.setVisibility(View.GONE);
                                stripTypeSpinner.setVisibility(View.GONE);
                                applianceName.setVisibility(View.GONE);
                                Toast.makeText(context, "you can add only " + maxApplianceCount + " appliance", Toast.LENGTH_SHORT).show();

                            }
                            // Once applianceIndex holds five ids, the form stays hidden. The index
                            // only grows as rows load, so a just-submitted appliance counts after
                            // the list refreshes.
                            if (applianceIndex.size() == maxApplianceCount) {
                                applianceTypeSpinner.setVisibility(View.GONE);
                                dimmableStatus.setVisibility(View.GONE);
                                addBtn.setVisibility(View.GONE);
                                applianceName.setVisibility(View.GONE);
                                extraEt.setVisibility(View.GONE);
                                stripTypeSpinner.setVisibility(View.GONE);
                            }

                        } catch (ArrayIndexOutOfBoundsException e) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        } catch (Exception e) {
            Toast.makeText(this.context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Finds every view of the fragment layout. The eight slave radio buttons get the host activity
     * as their click listener through a cast. If the activity is not a View.OnClickListener, the
     * cast throws and the catch shows the message as a toast.
     */
    private void getViews(View view) {
        try {
            addApplianceRL = view.findViewById(R.id.appliance_list_rl);
            addApplianceIV = view.findViewById(R.id.add_appliance);
            listView = view.findViewById(R.id.list);
            applianceName = view.findViewById(R.id.txtItem);
            applianceTypeSpinner = view.findViewById(R.id.appliance_type_spinner);
            extraEt = view.findViewById(R.id.extra_et);
            dimmableStatus = view.findViewById(R.id.dimmable_cb);
            stripTypeSpinner = view.findViewById(R.id.strip_type_spinner);
            dimmingTypeSpinner = view.findViewById(R.id.dimming_type_spinner);
            startDimLevelSelection = view.findViewById(R.id.seekBar);
            dimmingMsgTV = view.findViewById(R.id.dimming_msg_tv);
            addBtn = view.findViewById(R.id.btnAdd);
            controllerNameTV = view.findViewById(R.id.room_name_tv);

            radioGroup = view.findViewById(R.id.rg);
            radioGroup1 = view.findViewById(R.id.rg1);
            RadioButton slave1 = view.findViewById(R.id.slave1);
            RadioButton slave2 = view.findViewById(R.id.slave2);
            RadioButton slave3 = view.findViewById(R.id.slave3);
            RadioButton slave4 = view.findViewById(R.id.slave4);
            RadioButton slave5 = view.findViewById(R.id.slave5);
            RadioButton slave6 = view.findViewById(R.id.slave6);
            RadioButton slave7 = view.findViewById(R.id.slave7);
            RadioButton slave8 = view.findViewById(R.id.slave8);

            slave1.setOnClickListener((View.OnClickListener) this.context);
            slave2.setOnClickListener((View.OnClickListener) this.context);
            slave3.setOnClickListener((View.OnClickListener) this.context);
            slave4.setOnClickListener((View.OnClickListener) this.context);
            slave5.setOnClickListener((View.OnClickListener) this.context);
            slave6.setOnClickListener((View.OnClickListener) this.context);
            slave7.setOnClickListener((View.OnClickListener) this.context);
            slave8.setOnClickListener((View.OnClickListener) this.context);
        } catch (Exception e) {
            Toast.makeText(this.context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebinds the list to the current roomId and slaveId. It stops the old adapter, clears
     * applianceIndex, builds a new FirebaseRecyclerAdapter over the query, starts it and attaches
     * it to listView.
     */
    public void checkSwitchAvailability() {
        try {
            // Lists only the appliances on this slave whose processing flag equals false.
            Query query = GlobalApplication.firebaseRef.child("rooms").
                    child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child("roomdetails").
                    child("" + roomId).
                    child("" + slaveId).
                    child("appliance")
                    .orderByChild("processing")
                    .equalTo(false);
            FirebaseRecyclerOptions<RoomAppliance> options = new FirebaseRecyclerOptions.Builder<RoomAppliance>()
                    .setQuery(query, RoomAppliance.class)
                    .build();
            // The old adapter is stopped first, so its listener on the previous slave stops
            // delivering updates.
            if (adapter1 != null)
                adapter1.stopListening();
            // Cleared so that slot ids from the previous slave do not affect getApplianceId for
            // the new one.
            applianceIndex.clear();
            adapter1 = new FirebaseRecyclerAdapter<RoomAppliance, ViewHolder>(options) {
                @Override
                @NonNull
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.appliance_list_item, parent, false);
                    return new ViewHolder(view);
                }

                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                    // Both branches leave the list container visible. When the else branch runs,
                    // it also collapses the add form, so a data change closes any open form.
                    if (getItemCount() == 0 && maxApplianceCount == getItemCount())
                        addApplianceRL.setVisibility(View.VISIBLE);
                    else {
                        setViewVisibility(View.GONE);
                        addApplianceRL.setVisibility(View.VISIBLE);
                    }
                    // More recorded ids than rows means an appliance left the list. The index is
                    // cleared, and the loop below refills it from the current rows.
                    if (applianceIndex.size() > getItemCount()) {
                        adapter1.notifyDataSetChanged();
                        applianceIndex.clear();
                    }
                    for (int j = 0; j < getItemCount(); j++) {
                        try {
                            // Ids that do not parse as integers are skipped silently.
                            int id = Integer.parseInt(getItem(j).getId());
                            if (!applianceIndex.contains(id))
                                applianceIndex.add(id);
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                protected void onBindViewHolder(@NonNull ViewHolder viewHolder, int position, @NonNull final RoomAppliance model) {
                    try {
                        // Binding also records the id. A non-numeric id jumps to the catch, which
                        // shows a toast and leaves the rest of the row unbound.
                        int applianceId = Integer.parseInt(model.getId());
                        if (applianceIndex != null && !applianceIndex.contains(applianceId))
                            applianceIndex.add(applianceId);
                        viewHolder.applianceID.setVisibility(View.VISIBLE);
                        viewHolder.applianceID.setText("" + model.getId());
                        viewHolder.applianceNameTV.setText("" + model.getApplianceName());
                        viewHolder.applianceType.setText("" + model.getApplianceType());

                        // Shows the dimmable state only when a type id exists; otherwise the
                        // status text shows the appliance id.
                        if (model.getApplianceTypeId() != null) {
                            if (model.isDimmable())
                                viewHolder.dimmableStatus.setText("Dimmable");
                            else
                                viewHolder.dimmableStatus.setText("Non Dimmable");
                        } else if (model.getId() != null)
                            viewHolder.dimmableStatus.setText("" + model.getId());
                        // Tapping the row opens a popup menu with edit and delete for this row's
                        // model.
                        viewHolder.rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PopupMenu popup = new PopupMenu(context, view);
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.scene_menu, popup.getMenu());
                                popup.show();
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.edit:
                                                // Passes every stored field to ApplianceEdit, with
                                                // isAllowTosetRemote always true from here. Fields
                                                // that are null become the text "null" where they
                                                // are concatenated with an empty string.
                                                Intent intent = new Intent(context, ApplianceEdit.class);
                                                intent.putExtra("appName", model.getApplianceName() + "");
                                                intent.putExtra("appTypeID", model.getApplianceTypeId() + "");
                                                intent.putExtra("brand", model.getBrand() + "");
                                                intent.putExtra("dimmable", model.isDimmable());
                                                intent.putExtra("dimType", model.getDimType());
                                                intent.putExtra("minDimValue", model.getMinDimming());
                                                intent.putExtra("maxDimValue", model.getMaxDimming());
                                                intent.putExtra("appSubType", model.getStripType());
                                                intent.putExtra("id", model.getId());
                                                intent.putExtra("slaveId", model.getSlaveId());
                                                intent.putExtra("roomId", model.getRoomId());
                                                intent.putExtra("isAllowTosetRemote", true);
                                                intent.putExtra("isRemoteOperatedAppliance", model.isRemoteOperatedAppliance());
                                                intent.putExtra("remoteIndex", model.getRemoteIndex());
                                                startActivity(intent);
                                                break;
                                            case R.id.delete:
                                                // Deletes using the model's own roomId and slaveId,
                                                // not this fragment's current ones.
                                                deleteAppliance(model);
                                                break;
                                            default:
                                                return false;
                                        }
                                        return true;
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Listening starts as soon as the adapter is built, so the list loads even when the
            // slave changes while the fragment is already started.
            if (adapter1 != null) {
                adapter1.startListening();
                adapter1.notifyDataSetChanged();
                listView.setAdapter(adapter1);
            }
        }catch (Exception e){
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches the views of one appliance_list_item row. The row container rl receives the menu
     * click.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView applianceNameTV, dimmableStatus, applianceType, applianceID;
        public ImageView optionIV;
        public LinearLayout rl;

        public ViewHolder(View view) {
            super(view);
            rl = view.findViewById(R.id.rl);
            applianceNameTV = view.findViewById(R.id.appliance_name);
            applianceID = view.findViewById(R.id.applianceId);
            applianceType = view.findViewById(R.id.appliance_type);
            dimmableStatus = view.findViewById(R.id.dim_status_tv);
            optionIV = view.findViewById(R.id.iv_option);
        }
    }

    /**
     * Removes the appliance from its room slot first. Only if that succeeds does it remove the
     * ApplianceDetails mirror and clean the appliance out of every mode of the same room.
     */
    private void deleteAppliance(final Object o) {
        try {
            final RoomAppliance model = (RoomAppliance) o;
            GlobalApplication.firebaseRef.child("rooms").
                    child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child("roomdetails").
                    child("" + model.getRoomId()).
                    child("" + model.getSlaveId()).
                    child("appliance").
                    child("" + model.getId()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task != null && task.isSuccessful()) {
                        GlobalApplication.firebaseRef.child("ApplianceDetails").
                                child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                child(model.getRoomId() + model.getSlaveId() + model.getId()).removeValue();

                        // Remove the deleted appliance from every mode of this room
                        GlobalApplication.firebaseRef.child("mode")
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child("modeDetails")
                                .orderByChild("roomId")
                                .equalTo("" + model.getRoomId())
                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                        // Each child is one mode of this room. Only modes whose
                                        // applianceId list contains the combined key are changed.
                                        if (dataSnapshot != null && dataSnapshot.exists()) {
                                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                                if (snapshot != null && snapshot.exists()) {
                                                    ArrayList<String> applianceIds = (ArrayList<String>) snapshot.child("applianceId").getValue();
                                                    ArrayList<String> slaveIds = (ArrayList<String>) snapshot.child("slaveId").getValue();
                                                    String applianceDetails = snapshot.child("applianceDetails").getValue(String.class);
                                                    // The combined key is slaveId followed by id. For
                                                    // example, slave "3" and appliance "2" give "32".
                                                    if (applianceDetails != null && applianceIds != null && applianceIds.contains(model.getSlaveId() + model.getId())) {
                                                        // Removes the appliance name only as a whole
                                                        // comma-separated entry, and only its first
                                                        // occurrence. Pattern.quote matches names that
                                                        // contain regex characters literally. The match is
                                                        // replaced by its own leading separator, so
                                                        // "Fan,Lamp,TV" becomes "Fan,,TV" when "Lamp" is
                                                        // removed.
                                                        applianceDetails = applianceDetails.replaceFirst("(^|,)" + Pattern.quote(model.getApplianceName()) + "(?=,|$)", "$1");
                                                        GlobalApplication.firebaseRef.child("mode")
                                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                .child("modeDetails")
                                                                .child("" + snapshot.getKey())
                                                                .child("applianceDetails")
                                                                .setValue(applianceDetails);

                                                        // Removes the string entry itself through
                                                        // ArrayList.remove(Object), then writes the
                                                        // shortened list back.
                                                        applianceIds.remove(model.getSlaveId() + model.getId());
                                                        GlobalApplication.firebaseRef.child("mode")
                                                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                .child("modeDetails")
                                                                .child("" + snapshot.getKey())
                                                                .child("applianceId")
                                                                .setValue(applianceIds);

                                                        // The bare slave entry is dropped only when slaveIds
                                                        // contains it and holds none of slaveId followed by
                                                        // 0 to 4. For slave "3", that means none of "30" to
                                                        // "34".
                                                        if (!slaveIds.contains(model.getSlaveId() + "0") && !slaveIds.contains(model.getSlaveId() + "1")
                                                                && !slaveIds.contains(model.getSlaveId() + "2") && !slaveIds.contains(model.getSlaveId() + "3")
                                                                && !slaveIds.contains(model.getSlaveId() + "4")
                                                                && slaveIds.contains(model.getSlaveId() + "")) {
                                                            slaveIds.remove(model.getSlaveId() + "");
                                                            GlobalApplication.firebaseRef.child("mode")
                                                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                                    .child("modeDetails")
                                                                    .child("" + snapshot.getKey())
                                                                    .child("slaveId")
                                                                    .setValue(slaveIds);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                        // Shown as soon as the mode cleanup query starts, before its results
                        // arrive.
                        Toast.makeText(context, model.getApplianceName() + " Deleted", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this.context, "doAppliance() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes live updates after onStop. Before the first checkSwitchAvailability the adapter
        // is null and nothing happens.
        if (adapter1 != null)
            adapter1.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the Firebase listener while the fragment is not visible.
        if (adapter1 != null)
            adapter1.stopListening();
    }

    @Override
    public void slaveClick(View view) {
        // Runs only for a button that ends up checked. Each case sets slaveId, clears the other
        // radio group so only one slave stays selected across both groups, and rebuilds the list.
        // Slaves 1 to 4 clear radioGroup1, and slaves 5 to 8 clear radioGroup.
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.slave1:
                if (checked) {
                    radioGroup1.check(-1);
                    slaveId = slaveIDArray[0];
                    Toast.makeText(context, "slaveOne", Toast.LENGTH_SHORT).show();
                    checkSwitchAvailability();
                }
                break;
            case R.id.slave2:
                if (checked) {
                    slaveId = slaveIDArray[1];
                    radioGroup1.check(-1);
                    checkSwitchAvailability();
                    Toast.makeText(context, "slaveTwo", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.slave3:
                if (checked) {
                    slaveId = slaveIDArray[2];
                    radioGroup1.check(-1);
                    checkSwitchAvailability();
                    Toast.makeText(context, "slave three", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.slave4:
                if (checked) {
                    slaveId = slaveIDArray[3];
                    radioGroup1.check(-1);
                    checkSwitchAvailability();
                    Toast.makeText(context, "slave four", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.slave5:
                if (checked) {
                    slaveId = slaveIDArray[4];
                    radioGroup.check(-1);
                    checkSwitchAvailability();
                    Toast.makeText(context, "slave five", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.slave6:
                if (checked) {
                    slaveId = slaveIDArray[5];
                    radioGroup.check(-1);
                    checkSwitchAvailability();
                    Toast.makeText(context, "slave six", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.slave7:
                if (checked) {
                    slaveId = slaveIDArray[6];
                    radioGroup.check(-1);
                    checkSwitchAvailability();
                    Toast.makeText(context, "slave seven", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.slave8:
                if (checked) {
                    slaveId = slaveIDArray[7];
                    radioGroup.check(-1);
                    checkSwitchAvailability();
                    Toast.makeText(context, "slave eight", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    /**
     * Returns the lowest appliance slot that is not yet in use.
     */
    private int getApplianceId() {
        int applianceId;
        // Returns the first value from 0 to 4 that applianceIndex does not hold. For example, {0,
        // 1, 3} gives 2. If all five are taken, or the list is null, the loop runs out and returns
        // 5.
        for (applianceId = 0; applianceId < maxApplianceCount; applianceId++)
            if (applianceIndex == null || applianceIndex.contains(applianceId)) ;
            else
                break;
        return applianceId;
    }

    private void setViewVisibility(int visibility) {
        // Shows or hides the main add-form fields together.
        applianceName.setVisibility(visibility);
        addBtn.setVisibility(visibility);
        applianceTypeSpinner.setVisibility(visibility);
        extraEt.setVisibility(visibility);
        dimmableStatus.setVisibility(visibility);
        // The dimming-type spinner is always hidden here, even when the form is shown. It
        // reappears only when the checkbox is ticked.
        dimmingTypeSpinner.setVisibility(View.GONE);
        // The strip-type spinner is only ever hidden here. Showing it is left to the
        // appliance-type listener.
        if (visibility == View.GONE)
            stripTypeSpinner.setVisibility(visibility);
        // The slider and its message are shown only when the checkbox is both ticked and visible.
        // Showing the form with a still-ticked box therefore shows them as well.
        if (dimmableStatus.isChecked() && dimmableStatus.getVisibility() == View.VISIBLE) {
            startDimLevelSelection.setVisibility(View.VISIBLE);
            dimmingMsgTV.setVisibility(View.VISIBLE);
        } else {
            startDimLevelSelection.setVisibility(View.GONE);
            dimmingMsgTV.setVisibility(View.GONE);
        }
    }
}
