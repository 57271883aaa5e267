/*
 * Lets a user register appliances on one controller, whose hardware id arrives in the launching
 * intent and whose switch count is parsed from that id. onCreate reads the extras, derives
 * applianceCount, wires the form through getViews and starts checkSwitchAvailability. That
 * method's Firebase-backed adapter lists the controller's existing appliances and fills
 * applianceIndex with the switch ids already in use. The add button validates the form and calls
 * saveApplianceData, which takes the lowest free id from getApplianceId, writes a RoomAppliance
 * under ApplianceDetails, then mirrors name and type under wifinityDevices. Deleting goes through
 * a confirmation dialog whose deleteOk callback removes the same nodes and frees the id.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DeleteDialogInterface;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Implements DeleteDialogInterface; its deleteOk and deleteCancel methods below carry out or
 * abandon the delete that wifinityApplianceDelete asks the user to confirm, using the appliance
 * held in roomAppliance.
 */
public class AddApplianceToWifinityControlller extends AppCompatActivity implements DeleteDialogInterface {
    private String TAG = AddApplianceToWifinityControlller.class.getSimpleName();

    private TextView controllerNameTV;
    private ImageView addApplianceIV;
    private TextView dimMsgTV;
    private MaterialSpinner applianceTypeSpinner, dimTypeSpinner;
    private CheckBox dimmableStatus;
    private DiscreteSeekBar dimmingSeekbar;
    private Button addBtn;
    private EditText applianceName, extraEt;
    private LinearLayout applinceMsgLL;
    private RelativeLayout addApplianceRL;
    private String roomName;
    private String roomId;
    /**
     * hardwareId is the controller id from the intent; its leading characters (CT, CL, CR) choose
     * which form fields, spinner lists, validation rules and slave type apply, and its digits give
     * applianceCount.
     */
    private String hardwareId, controllerName[] = null;
    /**
     * Switch ids already used on this controller. The adapter callbacks add to it, always checking
     * contains first so an id is stored once, and deleteOk removes from it; getApplianceId and the
     * add-button limit both read it.
     */
    private ArrayList<Integer> applianceIndex = new ArrayList<>();
    private Context context;
    /**
     * Live list adapter over this controller's appliances, built and started in
     * checkSwitchAvailability and stopped in onDestroy.
     */
    private FirebaseRecyclerAdapter adapter1;
    private RecyclerView listView;
    /**
     * One progress dialog shared by loading, saving and deleting; each caller checks for null and
     * for isShowing before show or dismiss, because onDestroy sets it to null and another path may
     * already have hidden it.
     */
    private SimpleArcDialog dialog;
    private CommonMethods commonMethods;
    /**
     * The appliance picked from a row's popup menu, held between wifinityApplianceDelete and the
     * deleteOk callback that removes it.
     */
    private RoomAppliance roomAppliance;
    /**
     * Upper bound on switches for this controller, parsed from hardwareId in onCreate; ids run
     * from 0 to applianceCount - 1.
     */
    private int applianceCount;
    private Toolbar toolbar;
    private TextView toolbarTitle;


    /**
     * Installs the layout's toolbar as the action bar with a back arrow and hides the save text
     * view in it, since this screen saves through its own add button; the arrow reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setAppToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.title_tv);
        toolbarTitle.setText(CommonMethods.convertToFirstCapital("Add Appliance "));

        setSupportActionBar(toolbar);
        View view = findViewById(R.id.save_tv);
        view.setVisibility(View.GONE);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran just
        // above; calling these first would return null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Shows the progress dialog before anything loads; it stays up until the adapter's
     * onDataChanged reports the first query result, or until an add path dismisses it. The dialog
     * can be cancelled by touching outside, so the user is never held on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appliance_to_controlller);
        setAppToolbar();
        context = AddApplianceToWifinityControlller.this;
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        try {
            // If hardwareId is missing, the substring call below throws and the outer catch shows
            // the message, skipping getViews, the listeners and checkSwitchAvailability.
            if (getIntent() != null) {
                if (getIntent().hasExtra("roomName")) {
                    roomName = getIntent().getStringExtra("roomName");
                }
                roomId = getIntent().getStringExtra("roomId");
                hardwareId = getIntent().getStringExtra("hardwareId");
                // the switch count is encoded in the hardware id
                if (hardwareId != null && (hardwareId.startsWith("CT") || hardwareId.startsWith("CL"))) {
                    // Two digits after the prefix give the count: an id beginning CT04 yields
                    // substring(2, 4) = "04", so 4 switches; an id of the other form such as X06
                    // yields substring(1, 3) = "06", so 6. Non-digit characters throw
                    // NumberFormatException, handled by the outer catch.
                    applianceCount = Integer.parseInt(hardwareId.substring(2, 4));
                } else {
                    applianceCount = Integer.parseInt(hardwareId.substring(1, 3));
                }
                //_______________Find view by id___________

                getViews();


                addApplianceRL.setVisibility(View.VISIBLE);
                applinceMsgLL.setVisibility(View.GONE);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                listView.setLayoutManager(layoutManager);
                SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(context);
                listView.addItemDecoration(dividerItemDecoration);


                //________________Button Onclick______________
                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                            // Adding is allowed while fewer ids are used than the controller has:
                            // with applianceCount 4 and applianceIndex {0, 1, 2}, size 3 < 4 so
                            // the form is checked; at size 4 the else branch hides the form.
                            if (applianceIndex.size() < applianceCount) {
                                if (applianceName.getText() != null && applianceName.getText().toString().equals("")) {
                                    applianceName.setError("enter appliance name");
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } else if (applianceTypeSpinner.getSelectedItemPosition() == -1) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    applianceName.setError("select appliance type");
                                } else if (applianceName.getText() != null && !applianceName.getText().toString().equals("") && applianceTypeSpinner.getSelectedItemPosition() != 0 && controllerNameTV.getText().toString().startsWith("CL")) {

                                    saveApplianceData(view);

                                } else if (applianceName.getText() != null && !applianceName.getText().toString().equals("") && applianceTypeSpinner.getSelectedItemPosition() != 0 && (!dimmableStatus.isChecked() || (dimmableStatus.isChecked()
                                        && ((controllerNameTV.getText().toString().startsWith("CT") && (dimTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[0])
                                        || dimTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[1])))
                                        || ((!controllerNameTV.getText().toString().startsWith("CR") && !controllerNameTV.getText().toString().startsWith("CT"))
                                        || controllerNameTV.getText().toString().startsWith("CR")))))) {
                                    saveApplianceData(view);

                                } else {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                applianceTypeSpinner.setVisibility(View.GONE);
                                dimmableStatus.setVisibility(View.GONE);
                                addBtn.setVisibility(View.GONE);
                                applianceName.setVisibility(View.GONE);
                                Toast.makeText(context, "you can add only " + applianceCount + " appliance", Toast.LENGTH_SHORT).show();
                            }
                            // Reads the index as it stands when the click is handled; the id taken
                            // by a save reaches applianceIndex only later, through the adapter
                            // callbacks, so the limit is enforced on the next click or by the plus
                            // icon's item count.
                            if (applianceIndex.size() == applianceCount) {
                                applianceTypeSpinner.setVisibility(View.GONE);
                                dimmableStatus.setVisibility(View.GONE);
                                addBtn.setVisibility(View.GONE);
                                applianceName.setVisibility(View.GONE);
                                extraEt.setVisibility(View.GONE);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }


            // Runs whenever the try block gets this far, including when there is no intent, so the
            // list query uses whatever hardwareId holds.
            checkSwitchAvailability(hardwareId);
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a RoomAppliance from the form and writes it at ApplianceDetails/uid/key, where key is
     * hardwareId + "_" + the first free id. Example: hardwareId CT04 with applianceIndex {0, 1}
     * gives id 2 and key CT04_2. The completion callback resets the form and, on success, writes
     * the mirror nodes and the online status.
     */
    private void saveApplianceData(final View view) {
        try {
            final String applianceName1 = applianceName.getText().toString();
            // The type spinner's position minus one is the index into APPLIANCE_TYPE, so position
            // 3 gives APPLIANCE_TYPE[2]; a failed lookup falls to the outer catch and nothing is
            // written.
            final String applianceType1 = GlobalApplication.APPLIANCE_TYPE[applianceTypeSpinner.getSelectedItemPosition() - 1];
            // getApplianceId is called again for the key and for setId; all three values agree
            // because nothing on the main thread changes applianceIndex between these lines.
            final String applianceId = getApplianceId() + "";
            final RoomAppliance appliance = new RoomAppliance();
            appliance.setApplianceName(applianceName1 + "");
            appliance.setRoomName(roomName);
            appliance.setApplianceType(applianceType1 + "");
            appliance.setApplianceTypeId(applianceTypeSpinner.getSelectedItemPosition() - 1 + "");
            appliance.setDimableValue(5);
            appliance.setHardwareId(hardwareId);
            // For CL controllers the chosen spinner text is stored as the strip type, the type is
            // fixed to Strip Light with the last APPLIANCE_TYPE index as its id, and the three
            // properties start at 255.
            if (hardwareId.startsWith("CL")) {
                appliance.setStripType(applianceTypeSpinner.getSelectedItem() + "");
                appliance.setApplianceType("Strip Light");
                appliance.setApplianceTypeId(GlobalApplication.APPLIANCE_TYPE.length - 1 + "");

                appliance.setProperty1("255");
                appliance.setProperty2("255");
                appliance.setProperty3("255");
            }
            String appKey = hardwareId + "_" + getApplianceId();
            appliance.setDimmable(dimmableStatus.isChecked());
            appliance.setEnergy("00");
            // Replaces the hardwareId set earlier with the controller text, which getViews set to
            // hardwareId + "", so a null id is stored as the text null.
            appliance.setHardwareId(controllerNameTV.getText().toString() + "");
            appliance.setId(getApplianceId() + "");
            appliance.setLastOperated(0l);
            appliance.setLock(false);
            // The signed-in user's uid is both stored on the appliance and used in the write path;
            // with no signed-in user this call throws and the outer catch shows the message.
            appliance.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid() + "");
            appliance.setProcessing(false);
            appliance.setRoomId(roomId + "");
            appliance.setState(false);
            if (extraEt.getText() != null) {
                appliance.setBrand(extraEt.getText().toString() + "");
            }
            // Slave type follows the controller prefix: CR gives RC, CT gives CT, and any other
            // prefix leaves it unset.
            if (appliance.getHardwareId() != null && appliance.getHardwareId().startsWith("CR")) {
                appliance.setSlaveType("RC");
            } else if (appliance.getHardwareId() != null && appliance.getHardwareId().startsWith("CT")) {
                appliance.setSlaveType("CT");
            }
            // Maximum and type follow the dim-type spinner: its first entry gives max 5, its
            // second gives max 99, anything else gives type RC with max 5. These match the seekbar
            // ranges set in getViews (1 to 5 and 10 to 99). The minimum is read from the seekbar
            // in every branch, even when the seekbar is hidden.
            appliance.setMinDimming(dimmingSeekbar.getProgress());
            if (dimTypeSpinner.getSelectedItem() != null && dimTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[0])) {
                appliance.setMaxDimming(5);
                appliance.setMinDimming(dimmingSeekbar.getProgress());
                appliance.setDimType(GlobalApplication.getInstance().dimmingType[0] + "");
            } else if (dimTypeSpinner.getSelectedItem() != null && dimTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[1])) {
                appliance.setMaxDimming(99);
                appliance.setMinDimming(dimmingSeekbar.getProgress());
                appliance.setDimType(GlobalApplication.getInstance().dimmingType[1] + "");
            } else {
                appliance.setMinDimming(dimmingSeekbar.getProgress());
                appliance.setMaxDimming(5);
                appliance.setDimType("RC");
            }

            final DatabaseReference applianceRef = GlobalApplication.firebaseRef.child("ApplianceDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child(appKey + "");
            // Runs after the write succeeds or fails: either way the dialog is dismissed and the
            // form is cleared and hidden, while only a successful write goes on to the mirror
            // nodes and the status lookup.
            applianceRef.setValue(appliance).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        setViewVisibility(View.GONE);
                        extraEt.setText("");
                        applianceName.setText("");
                        dimmableStatus.setChecked(false);
                        applianceTypeSpinner.setSelection(-1);
                        if (task.isSuccessful()) {
                            // Mirrors the name and type under wifinityDevices/uid/hardwareId keyed
                            // by the switch id; these writes are not awaited or checked.
                            GlobalApplication.firebaseRef.child("wifinityDevices").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child(hardwareId + "").child("switchName").child(applianceId).setValue(applianceName1 + "");
                            GlobalApplication.firebaseRef.child("wifinityDevices").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child(hardwareId + "").child("switchType").child(applianceId).setValue(applianceType1 + "");
                            // Reads the controller's keepAlive online flag once and copies it into
                            // the new appliance's status child; a missing node stores false.
                            GlobalApplication.firebaseRef.child("keepAlive").child(controllerNameTV.getText().toString() + "").child("online").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    boolean b = false;
                                    if (dataSnapshot.exists()) {
                                        b = dataSnapshot.getValue(Boolean.class);
                                    }
                                    applianceRef.child("status").setValue(b);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    // If the status read is cancelled, the clicked add button is
                                    // shown again.
                                    view.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    } catch (Exception e) {
                        // A failure while resetting the form or writing mirrors shows the message
                        // and shows the add button again.
                        Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            Toast.makeText(context, "saveAppliance() :  " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    // first free switch index on this controller
    private int getApplianceId() {
        // Scans ids from 0 upward and returns the first one not in applianceIndex. With
        // applianceCount 4 and applianceIndex {0, 2} it returns 1; when all of 0..3 are used the
        // loop ends and returns 4, one past the last valid id.
        int i = 0;

        for (i = 0; i < applianceCount; i++) {
            if (!applianceIndex.contains(i)) {
                break;
            }
        }
        return i;
    }

    /**
     * Finds every view and attaches the dimming, type, plus-icon and name listeners; the spinner
     * lists, hints and hidden dimming controls depend on the hardwareId prefix, so hardwareId must
     * be set before this runs. Any exception is shown as a toast and stops the remaining setup.
     */
    private void getViews() {
        try {
            applinceMsgLL = (LinearLayout) findViewById(R.id.controller_msg_ll);
            addApplianceRL = (RelativeLayout) findViewById(R.id.appliance_list_rl);
            addApplianceIV = (ImageView) findViewById(R.id.add_appliance);
            listView = (RecyclerView) findViewById(R.id.list);
            applianceName = (EditText) findViewById(R.id.txtItem);
            applianceTypeSpinner = (MaterialSpinner) findViewById(R.id.appliance_type_spinner);
            extraEt = (EditText) findViewById(R.id.extra_et);
            dimmableStatus = (CheckBox) findViewById(R.id.dimmable_cb);
            addBtn = (Button) findViewById(R.id.btnAdd);
            controllerNameTV = (TextView) findViewById(R.id.room_name_tv);
            // Later prefix checks in the click and checkbox handlers read this text rather than
            // hardwareId, so the two stay equal only through this line.
            controllerNameTV.setText(hardwareId + "");
            //_______________dimming view________________
            dimMsgTV = (TextView) findViewById(R.id.dimming_msg_tv);
            dimTypeSpinner = (MaterialSpinner) findViewById(R.id.dimming_type_spinner);

            dimmingSeekbar = (DiscreteSeekBar) findViewById(R.id.seekBar);
            // Applies the checkbox's state as it is when the layout is first set up; later toggles
            // go through the click listener below.
            if (dimmableStatus.isChecked()) {
                dimTypeSpinner.setVisibility(View.VISIBLE);
                dimMsgTV.setVisibility(View.GONE);
                dimmingSeekbar.setVisibility(View.GONE);
            }


            ArrayAdapter<String> dimTypeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, GlobalApplication.getInstance().dimmingType);
            dimTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dimTypeSpinner.setAdapter(dimTypeAdapter);
            dimTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Choosing the first or second dimmingType entry shows the seekbar and sets
                    // its range, 1 to 5 for the first and 10 to 99 for the second; any other
                    // choice hides it and flags the dim-type spinner.
                    if (position != -1 && dimTypeSpinner.getSelectedItem() != null && (dimTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[0] + "") || dimTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[1] + ""))) {
                        dimMsgTV.setVisibility(View.VISIBLE);
                        dimmingSeekbar.setVisibility(View.VISIBLE);
                        applianceTypeSpinner.setError(null);

                        if (dimTypeSpinner.getSelectedItem() != null && dimTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[0] + "")) {
                            dimmingSeekbar.setMin(1);
                            dimmingSeekbar.setMax(5);
                        } else if (dimTypeSpinner.getSelectedItem() != null && dimTypeSpinner.getSelectedItem().equals(GlobalApplication.getInstance().dimmingType[1] + "")) {
                            dimmingSeekbar.setMin(10);
                            dimmingSeekbar.setMax(99);
                        }

                    } else {
                        dimTypeSpinner.setError("select dimming type");
                        dimMsgTV.setVisibility(View.GONE);
                        dimmingSeekbar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });


            // For CT controllers, ticking the box shows the dim-type spinner and leaves the
            // seekbar to its selection listener; other controllers show the seekbar directly with
            // the 1 to 5 range. Unticking hides all dimming views and sets the dim-type spinner
            // back to position 0.
            dimmableStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dimmableStatus.isChecked()) {
                        if (controllerNameTV.getText().toString().startsWith("CT")) {
                            dimTypeSpinner.setVisibility(View.VISIBLE);

                        } else {
                            dimTypeSpinner.setVisibility(View.GONE);

                            dimMsgTV.setVisibility(View.VISIBLE);
                            dimmingSeekbar.setVisibility(View.VISIBLE);
                            dimmingSeekbar.setMin(1);
                            dimmingSeekbar.setMax(5);
                        }

                    } else {
                        dimTypeSpinner.setVisibility(View.GONE);
                        dimTypeSpinner.setSelection(0);
                        dimMsgTV.setVisibility(View.GONE);
                        dimmingSeekbar.setVisibility(View.GONE);
                    }
                }
            });

            //________________setAdapater____________________________
            ArrayAdapter<String> dataAdapter;
            // CL controllers pick from the strip type list and never show dimming controls; all
            // others use APPLIANCE_TYPE, whose order saveApplianceData relies on through position
            // minus one.
            if (hardwareId != null && hardwareId.startsWith("CL")) {
                dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, GlobalApplication.getInstance().stripType);
                dimmableStatus.setVisibility(View.GONE);
                dimMsgTV.setVisibility(View.GONE);
                dimTypeSpinner.setVisibility(View.GONE);
            } else {
                 dataAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, GlobalApplication.APPLIANCE_TYPE);
            }
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            applianceTypeSpinner.setAdapter(dataAdapter);
            applianceTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // With nothing chosen, CL controllers get a hint and others get an error; any
                    // real selection clears the error.
                    if (position == -1 && hardwareId != null && hardwareId.startsWith("CL")) {
                        applianceTypeSpinner.setHint("Select strip type");
                    } else if (position == -1 && hardwareId != null) {
                        applianceTypeSpinner.setError("select appliance type");
                    } else {
                        applianceTypeSpinner.setError(null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            // The plus icon reveals the form unless the adapter already lists applianceCount
            // items; before the adapter exists the form is always revealed.
            addApplianceIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter1 != null && adapter1.getItemCount() >= applianceCount) {
                        Toast.makeText(context, "appliance list full", Toast.LENGTH_SHORT).show();
                    } else {
                        setViewVisibility(View.VISIBLE);
                    }
                }
            });
            applianceName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // A non-empty name clears the error; an emptied field gets a hint on CL
                    // controllers and an error on the others.
                    if (charSequence.length() > 0) {
                        applianceName.setError(null);
                    } else {
                        if (hardwareId != null && hardwareId.startsWith("CL")) {
                            applianceName.setHint("Enter strip name");
                        } else {
                            applianceName.setError("enter appliance name");
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // CL controllers start with strip-specific hints on both inputs.
            if (hardwareId != null && hardwareId.startsWith("CL")) {
                applianceTypeSpinner.setHint("Select strip type");
                applianceName.setHint("Enter strip name");
            }
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //______________Firebase recycler view____________________

    public void checkSwitchAvailability(String controllerName) {
        try {
            Query query;
            // Selects this user's appliances whose hardwareId child equals the given controller
            // id, so the list and applianceIndex cover only this controller.
            query = GlobalApplication.firebaseRef.child("ApplianceDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").orderByChild("hardwareId").equalTo(controllerName);
            FirebaseRecyclerOptions<RoomAppliance> options =
                    new FirebaseRecyclerOptions.Builder<RoomAppliance>()
                            .setQuery(query, RoomAppliance.class)
                            .build();
            adapter1 = new FirebaseRecyclerAdapter<RoomAppliance, ViewHolder>(options) {
                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.appliance_list_item, parent, false);
                    return new ViewHolder(view);
                }

                // After each data change, records the id of every listed appliance in
                // applianceIndex, skipping ids that fail to parse. This step only adds; ids of
                // removed appliances leave the index in deleteOk. It then dismisses the progress
                // dialog raised in onCreate.
                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                    for (int j = 0; j < getItemCount(); j++) {
                        try {
                            int id = Integer.parseInt(getItem(j).getId());
                            if (!applianceIndex.contains(id)) {
                                applianceIndex.add(id);
                            }
                        } catch (Exception e) {
                        }
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    addApplianceRL.setVisibility(View.VISIBLE);
                }


                // Also records the row's id in applianceIndex, so ids seen while binding count
                // toward the limit; a non-numeric id throws here and the row shows the message
                // instead.
                @Override
                protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull final RoomAppliance model) {
                    try {

                        int id = Integer.parseInt(model.getId());
                        if (!applianceIndex.contains(id)) {
                            applianceIndex.add(id);
                        }
                        holder.applianceNameTV.setText(model.getApplianceName() + "");
                        holder.applianceType.setText(model.getApplianceType() + "");
                        // Rows with a type id show the dimmable state; rows without one show the
                        // raw id in that field.
                        if (model.getApplianceTypeId() != null) {
                            if (model.isDimmable()) {
                                holder.dimmableStatus.setText("Dimmable");
                            } else {
                                holder.dimmableStatus.setText("Non Dimmable");
                            }
                        } else if (model.getId() != null) {
                            holder.dimmableStatus.setText(model.getId() + "");
                        }

                        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        // This listener replaces the empty one set just above, so a tap on a row
                        // opens the popup.
                        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Reuses the scene menu and retitles its first two items; the
                                // switch below routes by item id, so edit and delete work whatever
                                // the titles say.
                                PopupMenu popupMenu = new PopupMenu(context, view);
                                popupMenu.getMenuInflater().inflate(R.menu.scene_menu, popupMenu.getMenu());
                                Menu menu = popupMenu.getMenu();
                                if (menu != null) {
                                    menu.getItem(0).setTitle("edit Appliance");
                                    menu.getItem(1).setTitle("Delete");
                                }
                                popupMenu.show();


                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.edit:
                                                wifinityApplianceEdit(model);

                                                return true;

                                            case R.id.delete:
                                                wifinityApplianceDelete(model);
                                                return true;


                                            default:
                                        }
                                        return false;
                                    }
                                });
                            }
                        });


                    } catch (Exception e) {
                        Toast.makeText(AddApplianceToWifinityControlller.this, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                    }
                }
        };
        // adapter1 was just assigned, so this block always runs: startListening begins the live
        // query that feeds onDataChanged, and onDestroy stops it.
        if(adapter1!=null) {
            addApplianceRL.setVisibility(View.VISIBLE);
            adapter1.startListening();
            adapter1.notifyDataSetChanged();
            listView.setAdapter(adapter1);
        }
    }catch(
    Exception e)

    {
        Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}



    /**
     * Holds the row views of appliance_list_item so binding does not search the layout again for
     * each row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView applianceNameTV;
        public TextView applianceType;
        public TextView dimmableStatus;
        public LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            applianceNameTV = (TextView) itemView.findViewById(R.id.appliance_name);
            applianceType = (TextView) itemView.findViewById(R.id.appliance_type);
            dimmableStatus = (TextView) itemView.findViewById(R.id.dim_status_tv);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.rl);
        }
    }

    /**
     * Opens ApplianceEdit with the appliance's stored fields as extras; isAllowTosetRemote is
     * always sent as true.
     */
    private void wifinityApplianceEdit(RoomAppliance model) {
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
        intent.putExtra("hardwareId", model.getHardwareId());
        intent.putExtra("roomId", model.getRoomId());
        intent.putExtra("isAllowTosetRemote", true);
        intent.putExtra("isRemoteOperatedAppliance", model.isRemoteOperatedAppliance());
        intent.putExtra("remoteIndex", model.getRemoteIndex());
        startActivity(intent);
    }


    /**
     * Keeps the model in roomAppliance for deleteOk and shows the confirmation dialog built by
     * CommonMethods, creating that helper on first use.
     */
    private void wifinityApplianceDelete(RoomAppliance model) {
        if (commonMethods == null) {
            commonMethods = new CommonMethods();
        }
        roomAppliance = model;
        commonMethods.getDialog(AddApplianceToWifinityControlller.this, model.getApplianceName() + "", "Delete Appliance ", "Would you like to Delete appliance ").show();
    }

    /**
     * Shows or hides the add form and always resets the dimming state: the box unticked, seekbar
     * and dim-type spinner hidden, dim-type spinner at position 0. CL controllers keep the dimming
     * controls hidden even when the form is shown.
     */
    private void setViewVisibility(int visibility) {
        applianceName.setVisibility(visibility);
        addBtn.setVisibility(visibility);
        applianceTypeSpinner.setVisibility(visibility);
        extraEt.setVisibility(visibility);
        dimmableStatus.setChecked(false);
        dimmableStatus.setVisibility(visibility);
        dimMsgTV.setVisibility(View.GONE);
        dimmingSeekbar.setVisibility(View.GONE);
        dimTypeSpinner.setSelection(0);
        dimTypeSpinner.setVisibility(View.GONE);
        if (hardwareId != null && hardwareId.startsWith("CL")) {
            dimmableStatus.setVisibility(View.GONE);
            dimMsgTV.setVisibility(View.GONE);
            dimTypeSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Rebuilds the key from the stored hardwareId and id, the same hardwareId_id form
     * saveApplianceData wrote, and removes that node. On success the id is freed in applianceIndex
     * and both mirror entries are removed; the dialog is dismissed once the switchType removal
     * completes, and a failed removal shows its error.
     */
    @Override
    public void deleteOk() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        if (roomAppliance != null) {

            String key = null;
            if (roomAppliance.getHardwareId() != null) {
                key = roomAppliance.getHardwareId() + "_" + roomAppliance.getId();
            }
            if (key != null) {
                final DatabaseReference appRef = GlobalApplication.firebaseRef.child("ApplianceDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child(key + "");
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                appRef.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (roomAppliance != null) {
                                if (applianceIndex != null && applianceIndex.contains(Integer.parseInt(roomAppliance.getId()))) {
                                    // Integer.valueOf makes this remove(Object), dropping the
                                    // value; a plain int would call remove(int) and drop the
                                    // element at that position instead.
                                    applianceIndex.remove(Integer.valueOf(Integer.parseInt(roomAppliance.getId())));
                                }
                                GlobalApplication.firebaseRef.child("wifinityDevices").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child(roomAppliance.getHardwareId() + "").child("switchName").child(roomAppliance.getId() + "").removeValue();
                                GlobalApplication.firebaseRef.child("wifinityDevices").child(FirebaseAuth.getInstance().getCurrentUser().getUid() + "").child(roomAppliance.getHardwareId() + "").child("switchType").child(roomAppliance.getId() + "").removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        } else {
                            Toast.makeText(context.getApplicationContext(), task.getException().getMessage() + "", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void deleteCancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Stops the adapter's live query so no further callbacks arrive, and releases the held dialog,
     * context, model and index.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commonMethods != null) {
            commonMethods = null;
        }
        if (context != null) {
            context = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog = null;
        }
        if (roomAppliance != null) {
            roomAppliance = null;
        }
        if (applianceIndex != null) {
            applianceIndex = null;
        }
        if (controllerName != null) {
            controllerName = null;
        }
        if (adapter1 != null) {
            adapter1.stopListening();
            adapter1 = null;
        }
    }

}
