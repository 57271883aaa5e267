/*
 * Lets a signed-in user define a new IR remote by name, type and brand, then stores it in Firebase
 * Realtime Database. Extras from the launching intent supply the hardware, remote and room ids.
 * Picking the set-top box type swaps the brand text field for a spinner. That spinner is filled by
 * two chained single reads, channel keys then brand entries, and the brand picked from it lands in
 * the shared brandValue field. The add button validates the form and shows a blocking progress
 * dialog. It then reads the user's remote node to pick the next numeric key, writes the remote map
 * there, appends its name, type and id to the hardware's device node and opens
 * AddStandAloneRemote.
 */
package com.welmeno.deft.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.fragment.IRFragment;
import com.welmeno.deft.android.user.CommonMethods;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles only the add button through its own onClick; the spinners and database reads use
 * anonymous listeners.
 */
public class ManualRemoteAddActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText remoteNameEt;
    private EditText remoteBrandEt;
    /**
     * Read from the launching intent's extras in onCreate and copied into the saved remote map;
     * hardwareId also selects the device node that is updated after the save.
     */
    private String remoteId,roomId,hardwareId;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private Context context;
    private MaterialSpinner remoteTypeSpinner;
    private Button addRemoteBtn;
    /**
     * Built in initDialog as non-cancelable, so it stays up until code dismisses it: in a
     * rejecting validation branch, a save callback or onBackPressed.
     */
    private SimpleArcDialog dialog;
    private MaterialSpinner brandTypeSpinner;
    /**
     * Stored as recordType on every remote this screen saves; nothing here changes it.
     */
    private String irRecordType = "Server Recorded";
    /**
     * Brand written into the remote map. For set-top boxes the brand spinner listener sets it,
     * empty for Others; for any other type saveREmoteDetails overwrites it with the brand text
     * field right before saving.
     */
    private String brandValue ="";

    /**
     * Installs the layout's toolbar as action bar, clears the background of two container views,
     * hides the save label and shows a back arrow tinted black17; pressing that arrow reaches
     * onBackPressed through onOptionsItemSelected.
     */
    private void toolbarSettup(){
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbarTitle=(TextView)findViewById(R.id.title_tv);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_remote_add);
        context = this;
        // Views are bound first so the toolbar setup and listeners find them; the ids read next
        // are only needed once the add button is pressed.
        initView();
        // Missing extras leave the ids null; they are read only when the remote map is built.
        if(getIntent() != null){
            hardwareId = getIntent().getStringExtra("hardwareId");
            remoteId = getIntent().getStringExtra("remoteId");
            roomId = getIntent().getStringExtra("roomId");
        }
        toolbarSettup();
        initDialog();
    }


    /**
     * Configures the slow simple-arc loader with a wait message and blocks both outside touches
     * and back presses from cancelling it.
     */
    private void initDialog() {
        dialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Binds the form views and fills the remote type spinner from IRFragment.remoteType. The brand
     * spinner starts hidden and is shown, with items loaded from the database, only after SETTOP
     * BOX is chosen.
     */
    private void initView() {
        remoteNameEt = (EditText) findViewById(R.id.remote_name_et);
        remoteBrandEt = (EditText) findViewById(R.id.extra_et);
        remoteTypeSpinner = (MaterialSpinner) findViewById(R.id.remote_type_spinner);
         brandTypeSpinner = (MaterialSpinner) findViewById(R.id.brand_type_spinner);
        brandTypeSpinner.setVisibility(View.GONE);
        addRemoteBtn = (Button) findViewById(R.id.btnAdd);
        addRemoteBtn.setOnClickListener(this);

        ArrayAdapter<String> remoteTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, IRFragment.remoteType);
        remoteTypeAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        remoteTypeSpinner.setAdapter(remoteTypeAdapter);
        remoteTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position -1 means no real item is selected, so the spinner shows an error
                // instead of toggling the brand inputs.
                if (position == -1){
                    remoteTypeSpinner.setError("Select remote type");
                }else {
                    remoteTypeSpinner.setError(null);
                    // Choosing SETTOP BOX hides the free-text brand and reloads the brand spinner
                    // from the database each time it is picked; any other type shows the text
                    // field again.
                    if(remoteTypeSpinner.getSelectedItem().equals("SETTOP BOX")){
                        brandTypeSpinner.setVisibility(View.VISIBLE);
                        remoteBrandEt.setVisibility(View.GONE);
                        setRemoteBrand();
                    }else {
                        brandTypeSpinner.setVisibility(View.GONE);
                        remoteBrandEt.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * First of two chained single-value reads: collects every key under channelList and hands the
     * list to getBrandName. If the node is missing or the read is cancelled, the chain stops and
     * the brand spinner gets no new items.
     */
    private void setRemoteBrand() {
        GlobalApplication.firebaseRef.child("channelList").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    ArrayList<String> channelsList = new ArrayList<>();
                    for (DataSnapshot child : snapshot.getChildren()){
                        channelsList.add(child.getKey());
                    }
                    getBrandName(channelsList);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Keeps only the setTopBox brands whose string child equals one of the channel keys, mapping
     * brand key to that string. Example: channel keys [A, B] and brands {x:{string:A},
     * y:{string:C}} give {x: A}, so only x reaches the spinner.
     */
    private void getBrandName(ArrayList<String> channelsList){
        GlobalApplication.firebaseRef.child("remoteBrands").child("setTopBox").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()){
                    Map<String,String> brandName = new HashMap<>();
                    for (DataSnapshot child : snapshot.getChildren()){
                        if (child.exists()){
                            String key = child.getKey();
                            String value = child.child("string").getValue(String.class);
                            if (channelsList.contains(value)){
                                brandName.put(key,value);
                            }
                        }
                    }
                    setBrandSpinner(channelsList,brandName);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Spinner items are the kept brand keys in HashMap iteration order, which is unsorted,
     * followed by a final Others entry. The listener captures the map to turn a selected key back
     * into its channel value.
     */
    private void setBrandSpinner(ArrayList<String> channelsList, Map<String,String> brandValues) {
        ArrayList<String> brandList = new ArrayList<>();
        for (String brandValue : brandValues.keySet()){
            brandList.add(brandValue);
        }
        brandList.add("Others");
        ArrayAdapter<String> brandTypeSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, brandList);
        brandTypeSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        brandTypeSpinner.setAdapter(brandTypeSpinnerAdapter);
        brandTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reset first so that a spinner with nothing selected leaves no brand from an
                // earlier pick.
                brandValue = "";
                if (position == -1){
                    brandTypeSpinner.setError("Select brand type");
                }else{
                    brandTypeSpinner.setError(null);
                    if (brandTypeSpinner.getSelectedItem().equals("Others")){

                        brandValue = "";
                    }else {
                        // The spinner shows map keys, so the selected key is looked up and the
                        // matched channel string is stored, not the key itself.
                        brandValue = brandValues.get(brandTypeSpinner.getSelectedItem());
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAdd){
            saveREmoteDetails();
        }
    }


    /**
     * Validates the form, then builds the remote map and starts the asynchronous save. The dialog
     * is shown up front and each rejecting branch dismisses it; on the accepted path it stays up
     * until the database callbacks finish.
     */
    private void saveREmoteDetails() {
        try {
            if (dialog != null && !dialog.isShowing()) dialog.show();
            String remote_name = remoteNameEt.getText().toString();
            if (remote_name == null || remote_name.equals("")) {
                remoteNameEt.setError("enter remote name");
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
            else  if (remoteTypeSpinner.getSelectedItemPosition() == -1 ){
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                remoteTypeSpinner.setError("select remote type");
            }
            else if(remoteTypeSpinner.getSelectedItem().equals("SETTOP BOX") && brandTypeSpinner.getSelectedItemPosition() == -1 ){
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
            else {
                // Position 0 is rejected as well. The position minus one indexes remoteType, so
                // spinner positions sit one ahead of the array; for example, position 3 reads
                // remoteType[2].
                if (remote_name != null && !remote_name.equals("") && remoteTypeSpinner.getSelectedItemPosition() != 0) {
                    if (!remoteTypeSpinner.getSelectedItem().equals("SETTOP BOX")){
                        brandValue = remoteBrandEt.getText().toString();
                    }
                    // An index outside remoteType throws ArrayIndexOutOfBoundsException, which the
                    // outer catch turns into a toast.
                    String remote_type = IRFragment.remoteType[remoteTypeSpinner.getSelectedItemPosition() - 1];
                    final Map<String, Object> appliance = new HashMap<>();
                    // filter joins the user's uid and roomId with an underscore, e.g. uid abc and
                    // room 3 give abc_3. getUid() is called directly on the current user, so a
                    // signed-in user is required here.
                    appliance.put("filter",FirebaseAuth.getInstance().getCurrentUser().getUid()+"_"+roomId);
                    appliance.put("IRId", "" + hardwareId);
                    // lastOperated starts at 0, stored as a long.
                    appliance.put("lastOperated", 0l);
                    appliance.put("remoteId", remoteId);
                    appliance.put("remoteName", "" + remote_name);
                    appliance.put("remoteType", "" + remote_type);
                    appliance.put("roomId", "" + roomId);
                    appliance.put("newIR", true);
                    appliance.put("newUI", true);
                    appliance.put("recordType", "" + irRecordType);
                    appliance.put("uid", "" + FirebaseAuth.getInstance().getCurrentUser().getUid());
                    // Only the I00 and I01 prefixes set hardwareType; other or null ids leave the
                    // key out of the map.
                    if (hardwareId!= null){
                        if (hardwareId.startsWith("I00")){
                            appliance.put("hardwareType","STM");
                        }else if (hardwareId.startsWith("I01")){
                            appliance.put("hardwareType","CC");
                        }
                    }
                    // These four types are flagged as having a number keypad recorded.
                    if (remote_type.equals("SETTOP BOX") || remote_type.equals("TV") || remote_type.equals("Music System") || remote_type.equals("DVD")){
                        appliance.put("numberKeypadRecorded",true);
                    }
                    if (remoteBrandEt.getText() != null)
                        appliance.put("brand", "" + brandValue);
                    // Reads the user's whole remote node once to find the next numeric key before
                    // anything is written.
                    GlobalApplication.firebaseRef.child("remote").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            // The new id follows the highest numeric remote key
                            String ides = null;
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    try {
                                        int id = Integer.parseInt(snapshot.getKey());
                                        if (ides == null || id > Integer.parseInt(ides))
                                            ides = snapshot.getKey();
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                            // Non-numeric keys were skipped above; with no numeric key at all,
                            // counting starts from 00.
                            if (ides == null) ides = "00";
                            // DecimalFormat("00") pads to at least two digits: a highest key of 05
                            // gives 06, no keys give 01, and 99 gives 100.
                            ides = new DecimalFormat("00").format(Integer.parseInt(ides) + 1);
                            appliance.put("Ids", "" + ides);
                            // The key is also stored inside the map as Ids, so the saved record
                            // carries its own key.
                            saveToRemoteNode(appliance, ides, hardwareId);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // A cancelled read ends the flow here, closing the dialog and showing
                            // the database error.
                            if (dialog != null && dialog.isShowing()) dialog.dismiss();
                            Toast.makeText(context, "Exception : " + error.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    remoteTypeSpinner.setError("select remote type");
                }
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            // Reached when the position-derived index misses remoteType.
            if (dialog != null && dialog.isShowing())dialog.dismiss();
            Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Writes the remote map under remote/uid/ids. On success it passes the map to
     * CommonMethods.addREmoteKeys, then reads the hardware's device node, where remoteName,
     * remoteType and remoteId are each index-keyed lists, and appends one entry to each.
     */
    private void saveToRemoteNode(Map<String, Object> appliance, String ids, String hardwareId) {
        try {
            GlobalApplication.firebaseRef.child("remote").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + ids).setValue(appliance).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    try {
                        if(task == null || task.isSuccessful()) {
                            CommonMethods.addREmoteKeys(context,appliance);
                            final DatabaseReference remoteRef = GlobalApplication.firebaseRef.child("wifinityDevices").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + hardwareId);
                            remoteRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    // The dialog closes as soon as the device node read returns,
                                    // before the appends are sent.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    if (dataSnapshot != null && dataSnapshot.exists()) {
                                        DataSnapshot remoteNames = dataSnapshot.child("remoteName");
                                        if (remoteNames != null && remoteNames.exists()) {
                                            // Appends at an index equal to the current child
                                            // count; names at 0 and 1 give a new entry at 2.
                                            remoteRef.child("remoteName").child("" + remoteNames.getChildrenCount()).setValue("" + appliance.get("remoteName"));
                                        } else {
                                            // No list exists yet, so the first entry goes at 0.
                                            remoteRef.child("remoteName").child("0").setValue("" + appliance.get("remoteName"));
                                        }
                                        DataSnapshot remoteTypes = dataSnapshot.child("remoteType");
                                        if (remoteTypes != null && remoteTypes.exists()) {
                                            remoteRef.child("remoteType").child("" + remoteTypes.getChildrenCount()).setValue("" + appliance.get("remoteType"));
                                        } else {
                                            remoteRef.child("remoteType").child("0").setValue("" + appliance.get("remoteType"));
                                        }
                                        DataSnapshot remoteIds = dataSnapshot.child("remoteId");
                                        if (remoteIds != null && remoteIds.exists()) {
                                            remoteRef.child("remoteId").child("" + remoteIds.getChildrenCount()).setValue("" + appliance.get("remoteId"));
                                        } else {
                                            remoteRef.child("remoteId").child("0").setValue("" + appliance.get("remoteId"));
                                        }
                                        // Navigation happens only when the device node exists;
                                        // otherwise the dialog closes and the user stays on this
                                        // screen.
                                        Intent i = new Intent(context,AddStandAloneRemote.class);
                                        startActivity(i);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                                    Toast.makeText(context, "Exception : " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // A failed write shows the task's exception message.
                            Toast.makeText(context, "Exception : " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        // Any exception on the success path closes the dialog and shows its
                        // message.
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                        Toast.makeText(context, "Exception : " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBackPressed(){
        // Dismisses a progress dialog that is still showing before the activity finishes.
        super.onBackPressed();
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow acts like the back button, and returning true marks the item as
        // handled.
        if (itemId == android.R.id.home)
            onBackPressed();
        else
            return super.onOptionsItemSelected(item);
        return true;
    }
}
