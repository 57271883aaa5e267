/*
 * Lists the IR remotes stored for one room and lets the user add or delete them, keeping Firebase
 * Realtime Database nodes in step. A FirebaseRecyclerAdapter shows the remote/<uid> children whose
 * roomId matches the fragment argument. A separate value listener on the same node rebuilds the
 * static remoteIndex and remoteID lists, which are used to pick a free slot and to reject an
 * IR/remote ID pair that is already taken. Adding writes a remote record under the first free
 * two-digit index, and once that write succeeds, addREmoteKeys writes 15 or 30 key entries under
 * remoteKey1. Deleting removes the record, its remoteKey1 subtree and the matching remoteKey
 * entries.
 */
package com.welmeno.deft.android.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.EditREmote;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.operations.RemoteOperations;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link IRFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IRFragment extends Fragment {

    /**
     * Choices for the IR ID spinner, "00" to "22". The selected string is stored as IRId and
     * joined with the remote ID to form remoteID entries and remoteKey1 paths.
     */
    public static String[] IRID = {"00","01","02","03","04","05","06","07","08","09",
            "10","11","12","13","14","15","16","17","18","19",
            "20","21","22"};
    /**
     * Choices for the remote ID spinner, "00" to "14", with no gaps.
     */
    public static String[] REMOTEID = {"00","01","02","03","04","05","06","07","08","09","10","11","12","13","14"};
    private RelativeLayout addApplianceRL;
    /**
     * Remote types offered by the type spinner. addREmoteKeys picks a key tag table by matching
     * these exact strings, and PROJECTOR, which matches none of its branches, gets no keyTag
     * field.
     */
    public static String[] remoteType = {"AC","MOOD LIGHT","SETTOP BOX","PROJECTOR","TV","DVD","Music System","LED Strip","FAN"};

    private ImageView addApplianceIV;
    private RecyclerView listView;

    /**
     * Argument keys: roomName is stored under ARG_PARAM1 and roomId under ARG_PARAM2, and onCreate
     * reads them back with the same pairing.
     */
    private static final String ARG_PARAM1 = "roomName";
    private static final String ARG_PARAM2 = "roomId";


    private String roomName;
    private String roomID;

    private Context context;
    private FirebaseRecyclerAdapter adapter1;
    private EditText remoteNameET, extraEt;
    private MaterialSpinner remoteIdSpinner,remoteTypeSpinner,irIdSpinner;
    private Button addBtn;
    private CheckBox checkBox,newUICB;
    /**
     * IR ID last chosen in irIdSpinner, or empty after an invalid pick; it stays null until a
     * choice is made. The remote ID spinner's duplicate check reads it.
     */
    private String irID;
    /**
     * Blocking progress dialog built in setDialog. It is shown while an add is validated and
     * written, and each exit path of the add flow dismisses it again.
     */
    private SimpleArcDialog dialog;
    /**
     * Kept together with reference so that exactly this listener can be removed when the view is
     * rebuilt and in onDestroy.
     */
    private ValueEventListener valueEventListener;
    private DatabaseReference reference;
    /**
     * Static and shared by all instances: the "IRId+remoteId" string of every stored remote, e.g.
     * "03" and "05" give "0305". It is null until the first snapshot arrives, which the add button
     * checks for.
     */
    public static ArrayList<String> remoteID;
    /**
     * Static: the integer values of the child keys under remote/<uid>, e.g. "02" becomes 2.
     * getRemoteIndex searches it for the first free slot.
     */
    public static ArrayList<Integer> remoteIndex;


    public IRFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param roomId Parameter 1.
     * @param roomName Parameter 2.
     * @return A new instance of fragment IRFragment.
     */
    public static IRFragment newInstance(String roomId, String roomName) {
        // Both values go into the arguments bundle rather than fields, so they are restored when
        // the system recreates the fragment through the empty constructor.
        IRFragment fragment = new IRFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, roomId);
        args.putString(ARG_PARAM1, roomName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the key entries for one remote under remoteKey1/<uid>/<IRId>/<remoteId>/<keyId>,
     * using the map built by the add button (IRId, remoteId, remoteType, newIR). Any exception,
     * such as a missing newIR value or no signed-in user, is caught and shown as a toast. Entries
     * already written before the failure stay in place.
     */
    public static void addREmoteKeys(Context context, Map map) {
        try {
            // The path uses the raw ID strings, so a remote with IR "03" and remote "05" has its
            // keys under remoteKey1/<uid>/03/05.
            DatabaseReference ref = GlobalApplication.firebaseRef.child("remoteKey1")
                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("" + map.get("IRId"))
                    .child("" + map.get("remoteId"));

            // One map is reused for every key. The fixed fields are set once, while keyid, keyTag,
            // command and keyRecordCommand are overwritten on each pass before setValue.
            Map<String, Object> action =
                    new HashMap<>();
            action.put("irid", "" + map.get("IRId"));
            action.put("isAdded",false);
            action.put("isRecorded",false);
            action.put("isStatic",false);
            action.put("newKeyName","");
            action.put("oldKeyName","");
            action.put("remoteId", "" + map.get("remoteId"));
            action.put("uid", "" + FirebaseAuth.getInstance().getCurrentUser().getUid());
            // When newIR is true, 30 keys are written using the *_30 tag tables; otherwise 15 keys
            // are written using the *_15 tables. FAN uses FAN_REMOTE_KEYS in both branches.
            if ((boolean)map.get("newIR")){
                for (int i = 0; i < 30; i++){
                    String keyId = "";
                    // Key IDs skip "13": i from 0 to 9 gives "00" to "09", i from 10 to 12 gives
                    // "10" to "12", and i from 13 to 29 gives i+1, so i=13 is "14" and i=29 is
                    // "30".
                    if (i<10){
                        keyId = "0"+i;
                    } else if (i<13){
                        keyId = "" + i;
                    } else {
                        keyId = "" + (i+1);
                    }
                    action.put("keyid", keyId);
                    // Tag tables are indexed by the loop position i, not by the key ID, so a
                    // 30-entry table is read at positions 0 to 29 even though the IDs run to "30".
                    if (map.get("remoteType").equals("DVD") || map.get("remoteType").equals("Music System")){
                        action.put("keyTag", "" + GlobalApplication.DVD_KEYS_30[i]);
                    } else if (map.get("remoteType").equals("MOOD LIGHT")){
                        action.put("keyTag", "" + GlobalApplication.MOOD_KEYS_30[i]);
                    } else if (map.get("remoteType").equals("SETTOP BOX") || map.get("remoteType").equals("TV")){
                        action.put("keyTag", "" + GlobalApplication.SETTOP_BOX_KEYS_30[i]);
                    } else if (map.get("remoteType").equals("AC")){
                        action.put("keyTag", "" + GlobalApplication.AC_KEYS_30[i]);
                    } else if (map.get("remoteType").equals("LED Strip")){
                        action.put("keyTag", "" + GlobalApplication.LED_STRIP_30[i]);
                    } else if (map.get("remoteType").equals("FAN")){
                        action.put("keyTag", "" + GlobalApplication.FAN_REMOTE_KEYS[i]);
                    }
                    StringBuffer command = new StringBuffer("");
                    // The two strings differ only in the digit between the IR ID and the remote
                    // ID: "0" for the record command and "1" for the send command. With IRId "03",
                    // remoteId "05" and keyId "07" they are "I012030050700F" and "I012031050700F".
                    command.append(""+"I012" + map.get("IRId") + "0" + map.get("remoteId") + keyId + "00F");
                    action.put("command", "" + new StringBuffer("I012" + map.get("IRId") + "1" + map.get("remoteId") + keyId + "00F"));
                    action.put("keyRecordCommand", "" + command);
                    // Each key is a separate child write. The returned tasks are not awaited, so a
                    // failed write for one key is not reported here.
                    ref.child("" + keyId).setValue(action);
                }
            } else {
                // In the 15-key branch the key IDs are consecutive, "00" to "14", with no skipped
                // value.
                for (int i = 0; i < 15; i++){
                    String keyId = "";
                    if (i<10){
                        keyId = "0"+i;
                    } else {
                        keyId = "" + i;
                    }
                    action.put("keyid", keyId);
                    if (map.get("remoteType").equals("DVD") || map.get("remoteType").equals("Music System")){
                        action.put("keyTag", "" + GlobalApplication.DVD_KEYS_15[i]);
                    } else if (map.get("remoteType").equals("MOOD LIGHT")){
                        action.put("keyTag", "" + GlobalApplication.MOOD_KEYS_15[i]);
                    } else if (map.get("remoteType").equals("SETTOP BOX") || map.get("remoteType").equals("TV")){
                        action.put("keyTag", "" + GlobalApplication.SETTOP_BOX_KEYS_15[i]);
                    } else if (map.get("remoteType").equals("LED Strip")){
                        action.put("keyTag", "" + GlobalApplication.LED_STRIP_15[i]);
                    } else if (map.get("remoteType").equals("AC")){
                        action.put("keyTag", "" + GlobalApplication.AC_KEYS_15[i]);
                    } else if (map.get("remoteType").equals("FAN")){
                        action.put("keyTag", "" + GlobalApplication.FAN_REMOTE_KEYS[i]);
                    }
                    StringBuffer command = new StringBuffer("");
                    command.append(""+"I012" + map.get("IRId") + "0" + map.get("remoteId") + keyId + "00F");
                    action.put("command", "" + new StringBuffer("I012" + map.get("IRId") + "1" + map.get("remoteId") + keyId + "00F"));
                    action.put("keyRecordCommand", "" + command);
                    ref.child("" + keyId).setValue(action);
                }
            }

        } catch (Exception e){
            Toast.makeText(context, "addRemoteKey() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a slow simple-arc loader that cannot be closed by a touch outside or by back, so only
     * code paths close it. It is called from onCreate, before any view exists.
     */
    public void setDialog() {
        dialog = new SimpleArcDialog(getContext());
        ArcConfiguration configuration = new ArcConfiguration(getContext());
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor. roomID then
        // stays null, and onViewCreated skips the list and form setup.
        if (getArguments() != null) {
            roomName = getArguments().getString(ARG_PARAM1);
            roomID = getArguments().getString(ARG_PARAM2);
        }
        setDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ir, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context is taken from the host activity here, and the toasts in every listener below use
        // it.
        context = getActivity();
        getViews(view);
        // The form starts hidden, and setViewVisibility also resets its fields.
        setViewVisibility(View.GONE);

        // The view can be rebuilt while this fragment instance lives on, so the earlier listener
        // is removed before a new one is attached; otherwise each snapshot would be handled twice.
        if (reference != null && valueEventListener != null){
            reference.removeEventListener(valueEventListener);
        }
        reference =  GlobalApplication.firebaseRef.child("remote").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        valueEventListener = reference.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Both lists are replaced, not cleared, on each snapshot, so they mirror
                        // the current remote/<uid> node. Child keys must be decimal integers, as
                        // the add path writes them through DecimalFormat.
                        remoteIndex = new ArrayList<>();
                        remoteID = new ArrayList<>();
                        dialog.dismiss();
                        if (snapshot != null && snapshot.exists()){
                            for (DataSnapshot ds : snapshot.getChildren()){
                                if (ds != null && ds.exists()){
                                    remoteIndex.add(Integer.parseInt(ds.getKey()));
                                }
                                // The record of every child is read and its IRId and remoteId are
                                // joined, e.g. "03" and "05" give "0305", the same form the
                                // duplicate checks build.
                                RemoteDetails details = ds.getValue(RemoteDetails.class);
                                remoteID.add(details.getIRId()+details.getRemoteId());
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(context, ""+error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        try {
            // Without a room ID nothing below is wired up, so the list gets no adapter and the add
            // controls get no listeners.
            if (roomID != null) {
                checkSwitchAvailability();
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                listView.setLayoutManager(layoutManager);
                SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(context);

                listView.addItemDecoration(dividerItemDecoration);
                ArrayAdapter aa = new ArrayAdapter(context, android.R.layout.simple_spinner_item, remoteType);
                aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                //Setting the ArrayAdapter data on the Spinner
                remoteTypeSpinner.setAdapter(aa);
                remoteTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a real type clears the spinner's error. The add button later
                        // refuses to proceed while any spinner still has a non-null error.
                        if (position == AdapterView.INVALID_POSITION) {
                            remoteTypeSpinner.setError("select remote type");
                        } else {
                            remoteTypeSpinner.setError(null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                ArrayAdapter aa1 = new ArrayAdapter(context, android.R.layout.simple_spinner_item, IRID);
                //Setting the ArrayAdapter data on the Spinner
                aa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                irIdSpinner.setAdapter(aa1);
                irIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Records the chosen IR ID in irID for the remote ID check below. Changing
                        // the IR ID does not re-run the check on a remote ID that is already
                        // picked.
                        if (position == AdapterView.INVALID_POSITION) {
                            irID = "";
                            irIdSpinner.setError("select IR ID");
                        } else {
                            irID = "" + IRID[position];
                            irIdSpinner.setError(null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        irIdSpinner.setError("select IR ID");
                    }
                });

                ArrayAdapter aa2 = new ArrayAdapter(context, android.R.layout.simple_spinner_item, REMOTEID);
                //Setting the ArrayAdapter data on the Spinner
                aa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                remoteIdSpinner.setAdapter(aa2);
                remoteIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == AdapterView.INVALID_POSITION) {
                            remoteIdSpinner.setError("select remote ID");
                        } else {
                            // Flags a pair already present in remoteID, using irID from the last
                            // IR ID selection; e.g. irID "03" and position 5 checks "0305".
                            if (remoteID != null && remoteID.contains(irID+REMOTEID[position])){
                                remoteIdSpinner.setError("remote id "+REMOTEID[position]+" already used with IR id "+irID);
                            } else {
                                remoteIdSpinner.setError(null);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        remoteIdSpinner.setError("select remote ID");
                    }
                });

                // Tapping the add icon reveals the form, and setViewVisibility also resets its
                // selections and text.
                addApplianceIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setViewVisibility(View.VISIBLE);
                    }
                });

                remoteNameET.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Live validation: an empty name sets an error and any text clears it.
                        if (s.length() >0) {
                            remoteNameET.setError(null);
                        } else {
                            remoteNameET.setError("enter remote name");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The dialog is shown first, so each return path below has to dismiss
                            // it again.
                            if (dialog != null && !dialog.isShowing()){
                                dialog.show();
                            }
                            if (remoteNameET.getText() != null && !(remoteNameET.getText().toString()).equals("")) {
                                // remoteID stays null until the first snapshot, so adding waits
                                // for it instead of going ahead without the duplicate check.
                                if (remoteID == null) {
                                    if (dialog != null && dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                    Toast.makeText(context, "Please wait...", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Rejects an unselected spinner or a pair that is already stored.
                                // The pair string matches remoteID entries because both put the IR
                                // ID before the remote ID.
                                if ((remoteTypeSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) || (irIdSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) || (remoteIdSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION)
                                        || (remoteID.contains("" + irIdSpinner.getSelectedItem() + remoteIdSpinner.getSelectedItem()))) {
                                    remoteIdSpinner.setError("IR id " + irIdSpinner.getSelectedItem() + " remote id " + remoteIdSpinner.getSelectedItem() + " already used ");if (dialog != null && dialog.isShowing()){
                                        dialog.dismiss();
                                                                    }
                                    return;
                                }

                                // Proceeds only if no spinner still carries an error from its
                                // selection listener, such as the remote ID duplicate flag.
                                if ((remoteNameET.getText() != null) && !remoteNameET.getText().toString().equals("") && (remoteIdSpinner.getError() == null) && (irIdSpinner.getError() == null) && (remoteTypeSpinner.getError() == null)) {
                                    String remoteName = remoteNameET.getText().toString();
                                    // The record key is the first free index padded to two digits:
                                    // with remoteIndex [0,1,3], getRemoteIndex gives 2 and ids is
                                    // "02". An index of 100 or more keeps all its digits.
                                    final String ids = new DecimalFormat("00").format(getRemoteIndex());
                                    final Map<String, Object> remoteData = new HashMap<>();
                                    remoteData.put("Ids", ids);
                                    // IRId, remoteId and remoteType hold the spinners' selected
                                    // strings, and addREmoteKeys later reads them back from this
                                    // same map.
                                    remoteData.put("IRId", irIdSpinner.getSelectedItem());
                                    remoteData.put("remoteId", remoteIdSpinner.getSelectedItem());
                                    remoteData.put("brand", extraEt.getText().toString());
                                    remoteData.put("remoteName", "" + remoteName);
                                    remoteData.put("roomName", "" + roomName);
                                    remoteData.put("roomId", "" + roomID);
                                    remoteData.put("remoteType", remoteTypeSpinner.getSelectedItem());
                                    // newIR decides whether addREmoteKeys writes 30 keys or 15.
                                    remoteData.put("newIR",checkBox.isChecked());
                                    remoteData.put("newUI",newUICB.isChecked());
                                    remoteData.put("recordType","Hardware Recorded");
                                    if (extraEt.getText() != null){
                                        remoteData.put("brand",""+extraEt.getText().toString());
                                    }

                                    // Only set-top boxes get the numberKeypadRecorded flag, set to
                                    // true.
                                    if (remoteTypeSpinner.getSelectedItem().equals("SETTOP BOX")){
                                        remoteData.put("numberKeypadRecorded",true);
                                    }

                                    // Keys are written only after this record write succeeds. On
                                    // failure the task's exception is shown and no keys are
                                    // written.
                                    GlobalApplication.firebaseRef.child("remote")
                                            .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child("" + ids)
                                            .setValue(remoteData).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            try {
                                                if (dialog != null && dialog.isShowing()){
                                                    dialog.dismiss();
                                                }
                                                if (!task.isSuccessful()) {
                                                    Toast.makeText(context, ""+task.getException(), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                addREmoteKeys(context, remoteData);
                                                setViewVisibility(View.GONE);
                                            } catch (Exception e){
                                                Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // Here view is the add button. These resets run right after
                                    // the write is started, without waiting for its result;
                                    // setViewVisibility hides the form only in the success
                                    // callback.
                                    view.setVisibility(View.VISIBLE);
                                    extraEt.setText("");
                                    remoteNameET.setText("");
                                    remoteNameET.setVisibility(View.GONE);
                                    remoteTypeSpinner.setSelection(AdapterView.INVALID_POSITION);
                                    remoteIdSpinner.setSelection(AdapterView.INVALID_POSITION);
                                    irIdSpinner.setSelection(AdapterView.INVALID_POSITION);
                                } else if (dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            } else {
                                remoteNameET.setError("enter remote name");
                                if (dialog != null && dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        } catch (ArrayIndexOutOfBoundsException e){
                            if (dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }
        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the smallest non-negative integer not in remoteIndex, trying values from 0 up to the
     * list size: [0,1,3] gives 2, [0,1,2] gives 3, and an empty list gives 0. Testing up to the
     * size is enough, because n entries cannot fill all of 0..n. remoteIndex must not be null; the
     * add path ensures this by first checking remoteID, which is assigned in the same snapshot
     * callback.
     */
    private int getRemoteIndex() {
        int i = 0;
        while (i< remoteIndex.size()){
            if (remoteIndex.contains(i)){
            } else {
                break;
            }
            i++;
        }
        return i;
    }

    /**
     * Builds the list adapter from a query on remote/<uid> filtered to the children whose roomId
     * equals this fragment's roomID, so each row is one remote in this room. It starts listening
     * at once, and onStart and onStop later resume and pause it with the fragment. A failure, such
     * as no signed-in user, becomes a toast and leaves the list without an adapter.
     */
    public void checkSwitchAvailability() {
        try{
            Query query = GlobalApplication.firebaseRef.child("remote")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .orderByChild("roomId")
                    .equalTo(roomID);
            FirebaseRecyclerOptions firebaseRecyclerOptions = new FirebaseRecyclerOptions.Builder<RemoteDetails>()
                    .setQuery(query, RemoteDetails.class).build();

            adapter1 = new FirebaseRecyclerAdapter<RemoteDetails,IRFragment.RemoteListItemHolder>(firebaseRecyclerOptions) {

                @Override
                public @NonNull
                RemoteListItemHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                        int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.remote_list_item, parent, false);
                    return new IRFragment.RemoteListItemHolder(view);
                }

                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                    adapter1.notifyDataSetChanged();
                    if (remoteIndex != null && remoteIndex.size() > getItemCount())
                        adapter1.notifyDataSetChanged();
                }

                @Override
                protected void onBindViewHolder(@NonNull IRFragment.RemoteListItemHolder holder, int position, @NonNull RemoteDetails model) {
                    // Fields are shown with "" + value, so a missing field appears as the text
                    // null.
                    try {
                        holder.remoteNameTV.setText(""+model.getRemoteName());
                        holder.remoteIDTV.setText(""+model.getRemoteId());
                        holder.irIDTV.setText(""+model.getIRId());
                        holder.remoteType.setText(""+model.getRemoteType());

                        holder.rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a row opens a popup built from scene_menu, offering
                                // delete and edit.
                                PopupMenu popup = new PopupMenu(context, v);
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.scene_menu, popup.getMenu());
                                popup.show();
                                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(MenuItem item) {
                                        int itemId = item.getItemId();
                                        if (itemId == R.id.delete) {
                                            deleteRemote(model);
                                            return true;
                                        } else if (itemId == R.id.edit) {
                                            // Editing is refused for IR IDs that start with "I".
                                            // Other remotes open EditREmote with type "IR" and the
                                            // whole model as an extra.
                                            if (model.getIRId() != null && model.getIRId().startsWith("I")){
                                                Toast.makeText(context, "you can't edit wifinity remote !!", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Intent intent = new Intent(context, EditREmote.class);
                                                intent.putExtra("type","IR");
                                                intent.putExtra("remoteObject",model);
                                                startActivity(intent);
                                            }
                                            return true;
                                        }
                                        // Any other menu item is reported as not handled.
                                        return false;
                                    }
                                });
                            }
                        });
                    } catch (Exception e){
                        Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            if(adapter1 != null) {
                adapter1.startListening();
                adapter1.notifyDataSetChanged();
                listView.setAdapter(adapter1);
            }

        } catch (Exception e){
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Shows or hides every form control together and resets them: the spinners go to position 0,
     * the texts are emptied and the new-IR box is unchecked. The new-UI box keeps its state.
     */
    private void setViewVisibility(int visibility) {
        remoteNameET.setVisibility(visibility);
        remoteIdSpinner.setVisibility(visibility);
        remoteTypeSpinner.setVisibility(visibility);
        irIdSpinner.setVisibility(visibility);
        addBtn
                .setVisibility(visibility);
        checkBox
                .setVisibility(visibility);
        newUICB
                .setVisibility(visibility);
        extraEt.setVisibility(visibility);
        remoteIdSpinner.setSelection(0);
        remoteNameET.setText("");
        remoteTypeSpinner.setSelection(0);
        irIdSpinner.setSelection(0);
        checkBox.setChecked(false);
        extraEt.setText("");
    }

    /**
     * Looks up the form and list views in the inflated layout. A failed cast shows a toast and
     * leaves the remaining fields null.
     */
    private void getViews(View view) {
        try {
            addApplianceRL = (RelativeLayout) view.findViewById(R.id.appliance_list_rl);
            addApplianceIV = (ImageView) view.findViewById(R.id.add_appliance);
            listView  = (RecyclerView)view.findViewById(R.id.list);
            remoteNameET = (EditText)view.findViewById(R.id.txtItem);
            irIdSpinner = (MaterialSpinner)view.findViewById(R.id.ir_id_spinner);
            remoteIdSpinner = (MaterialSpinner)view.findViewById(R.id.remote_id_spinner);
            remoteTypeSpinner = (MaterialSpinner)view.findViewById(R.id.remote_type_spinner);
            checkBox = (CheckBox)view.findViewById(R.id.is_new_cb);
            extraEt = (EditText)view.findViewById(R.id.extra_et);
            addBtn = (Button)view.findViewById(R.id.btnAdd);
            newUICB = (CheckBox) view.findViewById(R.id.is_new_ui_cb);
        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adapter1 != null) {
            adapter1.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter1 != null) {
            adapter1.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reference != null && valueEventListener != null){
            reference.removeEventListener(valueEventListener);
        }
    }

    /**
     * Removes one remote from several places: its key subtree in remoteKey1 by IR ID and remote
     * ID, its record in remote by Ids, whatever RemoteOperations.deleteRemoteSupportedApplianceRef
     * removes for that Ids, and the matching children in remoteKey. The removals are started
     * without waiting for their results, so a partial failure is not reported.
     */
    private void deleteRemote(RemoteDetails model) {
        try{
            GlobalApplication.firebaseRef.child("remoteKey1")
                    .child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("" + model.getIRId())
                    .child("" + model.getRemoteId())
                    .removeValue();

            GlobalApplication.firebaseRef.child("remote").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("" + model.getIds())
                    .removeValue();

            RemoteOperations.deleteRemoteSupportedApplianceRef(model.getIds());

            // remoteKey children are filtered by irId in the query and by remoteId in the loop, so
            // only entries whose IDs both equal the model's are removed.
            GlobalApplication.firebaseRef.child("remoteKey").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .orderByChild("irId").equalTo(""+model.getIRId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()){
                        for (DataSnapshot ds : snapshot.getChildren()){
                            if (ds != null && ds.exists()){
                                String id = ds.getKey();
                                String remoteID = ds.child("remoteId").getValue(String.class);
                                if (remoteID != null && remoteID.equals(model.getRemoteId())){
                                    GlobalApplication.firebaseRef.child("remoteKey").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .child(""+id)
                                            .removeValue();
                                }
                            }
                        }
                    }
                }

                // A cancelled read removes nothing from remoteKey and shows no message.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

        } catch (Exception e){
            Toast.makeText(context, "deleteRemote() : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row views for one remote: the clickable row container and the text views for name, remote
     * ID, IR ID and type. The constructor looks up only these five views.
     */
    public static class RemoteListItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout rl;
        public TextView remoteNameTV,remoteIDTV,irIDTV,isNewIR,remoteType;
        public ImageView optionIV;

        public RemoteListItemHolder(View itemView) {
            super(itemView);
            rl = itemView.findViewById(R.id.rl);
            remoteNameTV = itemView.findViewById(R.id.remote_name_tv);
            remoteIDTV = itemView.findViewById(R.id.remote_id_tv);
            irIDTV = itemView.findViewById(R.id.ir_id_tv);
            remoteType = itemView.findViewById(R.id.remote_type_tv);
        }
    }

}
