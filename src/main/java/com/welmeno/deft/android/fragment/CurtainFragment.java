/*
 * Lets the user list, add, edit and delete curtains for one room, stored per signed-in user under
 * the MqttCurtain/<uid>/curtainDetails node with each record keyed by its one-character curtain
 * id. onViewCreated keeps a live listener on that whole node and rebuilds the static
 * applianceIndex, the set of taken ids, which the add form reads to propose a free id and to
 * reject duplicates. The list itself is a FirebaseRecyclerAdapter over only the records whose
 * roomId matches this fragment's room, started in checkSwitchAvailability and stopped and
 * restarted with the fragment. Deleting a curtain also strips its name and its commands from this
 * room's modes under mode/<uid>/modeDetails.
 */
package com.welmeno.deft.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.welmeno.deft.android.Constant;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.ApplianceEdit;
import com.welmeno.deft.android.model.CurtainDetails;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CurtainFragment extends Fragment {
    /**
     * Argument keys: the first carries the room name and the second the room id, the reverse of
     * the order in newInstance's parameter list.
     */
    private static final String ARG_PARAM1 = "roomName";
    private static final String ARG_PARAM2 = "roomId";

    private String mRoomNme;
    private String mRoomID;

    private RelativeLayout addApplianceRL;
    private ImageView addApplianceIV;
    private RecyclerView listView;
    private MaterialSpinner cTypeSpinner;
    private EditText extraEt, cName, cIdET;
    private Button addBtn;
    /**
     * Live list adapter built in checkSwitchAvailability; stays null when no room id was passed,
     * which is why onStart and onStop check it first.
     */
    private FirebaseRecyclerAdapter adapter1;
    private Context context;
    private DatabaseReference reference;
    /**
     * Kept with reference so the same listener can be detached in onDestroy or before a new one is
     * attached when the view is rebuilt.
     */
    private ValueEventListener valueEventListener;
    private SimpleArcDialog dialog;
    /**
     * First characters of every curtain key under curtainDetails, across all rooms; null until the
     * first snapshot arrives. Static, so the id watcher reads it through the class name and every
     * instance shares one copy.
     */
    public static ArrayList<Character> applianceIndex;

    public CurtainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.

     * @return A new instance of fragment CurtainFragment.
     */
    public static CurtainFragment newInstance(String roomId, String roomName) {
        // Both values go into the arguments bundle rather than fields so they survive the fragment
        // being recreated by the system.
        CurtainFragment fragment = new CurtainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, roomId);
        args.putString(ARG_PARAM1, roomName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both room fields stay null, and onViewCreated then skips building the
        // list and the add form.
        if (getArguments() != null) {
            mRoomID = getArguments().getString(ARG_PARAM2);
            mRoomNme = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_curtain, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context=getActivity();
        // The progress dialog is shown at once and dismissed by the first curtainDetails snapshot;
        // the add button shows it again for each save.
        dialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        // Views must be looked up before anything below touches cIdET or the list.
        getViews(view);
        // Plain text input, not numeric, because getCurtainID hands out letters once ten ids are
        // taken.
        cIdET.setInputType(InputType.TYPE_CLASS_TEXT);
        // The fragment instance can outlive its view, so the fields may still hold the listener
        // from an earlier view; removing it first keeps only one listener attached.
        if (reference != null && valueEventListener != null) {
            reference.removeEventListener(valueEventListener);
        }
        reference= GlobalApplication.firebaseRef
                .child("MqttCurtain")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("curtainDetails");
        // Fires once with the current data and again on every change, so applianceIndex always
        // mirrors the stored keys, including ids just added or deleted here.
        valueEventListener= reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Rebuilt from scratch on each snapshot so deleted ids drop out; an empty or
                // missing node leaves an empty list rather than null, which unlocks the add
                // button.
                applianceIndex = new ArrayList<>();
                dialog.dismiss();
                if (snapshot != null && snapshot.exists()) {
                    for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                        if (dataSnapshot != null && dataSnapshot.exists()) {
                            // Only the first character of each key is kept, which matches the
                            // one-character ids this form writes as keys.
                            applianceIndex.add(dataSnapshot.getKey().charAt(0));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        try {
            // The list, spinner and all form listeners are set up only when a room id is known.
            if (mRoomID != null) {
                checkSwitchAvailability();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                listView.setLayoutManager(linearLayoutManager);
                SceneDividerItemDecoration dividerItemDecoration = new SceneDividerItemDecoration(context);
                listView.addItemDecoration(dividerItemDecoration);
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, Constant.curtainType);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                cTypeSpinner.setAdapter(dataAdapter);
                cTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == -1) {
                            cTypeSpinner.setError("select curtain type");
                        } else {
                            cTypeSpinner.setError(null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                addApplianceIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Until the first snapshot arrives no free id can be computed, so the
                        // click does nothing.
                        if (applianceIndex == null) {
                            return;
                        }
                        cTypeSpinner.setSelection(0);
                        setViewVisibility(View.VISIBLE);
                        // Prefills a free id; setting the text also runs the id watcher below,
                        // which clears or sets its error for that value.
                        cIdET.setText("" + getCurtainID());
                    }
                });
                cName.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any non-empty name clears the error; deleting back to empty sets it
                        // again.
                        if (s.length() > 0) {
                            cName.setError(null);
                        } else {
                            cName.setError("enter curtain name");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                cIdET.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Exactly one character is accepted: empty or two-plus characters always
                        // get the single-digit error, and one character gets the duplicate error
                        // if it is already in applianceIndex.
                        if (s.length() > 0 && s.length() < 2) {
                            if (CurtainFragment.applianceIndex.contains(("" + s).charAt(0))) {
                                cIdET.setError("curtain id already available");
                            } else {
                                cIdET.setError(null);
                            }
                        } else {
                            cIdET.setError("curtain id must be single digit");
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
                            // Validation runs in order: name, then type, then the id watcher's
                            // error; each failing branch dismisses the dialog again so it never
                            // stays open after a rejected save.
                            if (dialog != null) {
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                            if (cName.getText() == null || cName.getText().toString().equals("")) {
                                cName.setError("enter curtain name");
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            } else if (cTypeSpinner.getSelectedItemPosition() == (-1)) {
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                                cTypeSpinner.setError("select curtain type");
                            } else if (cIdET.getError() != null) {
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            } else if (cIdET.getError() == null && cName.getText() != null && !cName.getText().toString().equals("") && cTypeSpinner.getSelectedItemPosition() != 0) {
                                // Reached only when the name is set, the id has no error and the
                                // spinner position is neither -1 nor 0; any other combination
                                // falls through and leaves the dialog showing.
                                String name = cName.getText().toString();

                                // A new curtain starts with level 0 and toggle 0; curtainRoomName
                                // and roomId are stored as strings, so a missing room name becomes
                                // the text "null".
                                Map<String, Object> modelMap = new HashMap<>();
                                modelMap.put("curtainId", cIdET.getText().toString());
                                modelMap.put("curtainType", cTypeSpinner.getSelectedItem());
                                modelMap.put("curtainLevel", 0);
                                modelMap.put("curtainName", name);
                                modelMap.put("curtainRoomName", "" + mRoomNme);
                                modelMap.put("roomId", "" + mRoomID);
                                modelMap.put("toggle", 0);
                                // The brand field is optional; an empty box stores an empty
                                // string.
                                if (extraEt.getText() != null) {
                                    modelMap.put("brand", "" + extraEt.getText().toString());
                                }
                                // The record is keyed by the id text, so saving an id that exists
                                // would overwrite that curtain; the id watcher's duplicate check
                                // is what blocks that.
                                GlobalApplication.firebaseRef.child("MqttCurtain")
                                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .child("curtainDetails").child("" + cIdET.getText().toString())
                                        .setValue(modelMap)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Runs whether the write succeeded or failed: the
                                                // dialog closes and the form is hidden either way.
                                                try {
                                                    if (dialog != null) {
                                                        if (dialog.isShowing()) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                    setViewVisibility(View.GONE);
                                                } catch (Exception e) {
                                                    Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                // These resets run right after the write is issued, not after it
                                // completes; the map and path were already built from the field
                                // values, so clearing them here does not change what is saved.
                                addBtn.setVisibility(View.VISIBLE);
                                extraEt.setText("");
                                cName.setText("");
                                // Emptying the id box makes the watcher set the single-digit
                                // error; the next press of the add icon replaces it by writing a
                                // fresh id.
                                cIdET.setText("");
                                cTypeSpinner.setSelection(-1);
                            }
                        } catch (ArrayIndexOutOfBoundsException e) {
                            // Any ArrayIndexOutOfBoundsException raised while validating or
                            // building the record ends here, closing the dialog and asking for a
                            // type.
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                            Toast.makeText(context, "Please Select type", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }
        catch (Exception e){
            Toast.makeText(context, "Exception : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
    // Picks the first free id: digits while fewer than ten exist, letters from 'a' afterwards
    private char getCurtainID()
    {
        // Letter ids start at character code 97, which is 'a'.
        int max = 97;
        // With ten or more ids taken, letters are scanned upward from 'a'; for example, with '0'
        // to '9' and 'a' taken the result is 'b'.
        if(applianceIndex.size()>9)
        {
            while (applianceIndex.contains((char)max))
            {
                max++;
            }
            return (char)max;
        }
        else
        {
            int i;
            // Scans i from 0 up to the count of taken ids and stops at the first digit not taken:
            // for taken ['0','1','3'] it stops at i = 2 and returns '2'; for ['0','1','2'] the
            // loop ends with i = 3 and returns '3'. Since this branch needs at most nine entries,
            // i never exceeds 9 and always gives one digit.
            for(i=0;i<applianceIndex.size();i++)
            {
                if(applianceIndex.contains((""+i).charAt(0)))
                {

                }
                else
                {
                    break;
                }
            }
            return (""+i).charAt(0);
        }
    }
    /**
     * Shows or hides the whole add form together and clears the name and brand boxes each time;
     * the id box and spinner keep their values.
     */
    private void setViewVisibility(int visibility) {
        cName.setVisibility(visibility);
        cName.setText("");
        cIdET.setVisibility(visibility);
        addBtn.setVisibility(visibility);
        cTypeSpinner.setVisibility(visibility);
        extraEt.setVisibility(visibility);
        extraEt.setText("");
    }

    /**
     * Casts assume the layout's view types; a failure is shown as a toast and leaves the later
     * fields null.
     */
    private void getViews(View view) {
        try {
            addApplianceRL = (RelativeLayout) view.findViewById(R.id.appliance_list_rl);
            addApplianceIV = (ImageView) view.findViewById(R.id.add_appliance);
            listView = (RecyclerView) view.findViewById(R.id.list);
            cName = (EditText) view.findViewById(R.id.txtItem);
            cTypeSpinner = (MaterialSpinner) view.findViewById(R.id.appliance_type_spinner);
            extraEt = (EditText) view.findViewById(R.id.extra_et);
            cIdET = (EditText) view.findViewById(R.id.id_et);
            addBtn = (Button) view.findViewById(R.id.btnAdd);
        }
        catch (Exception e){
            Toast.makeText(context, "Exception : "+e.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Restarts the list's live updates whenever the fragment becomes visible again after onStop.
     */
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
        if(adapter1!=null){
            adapter1.stopListening();
        }
    }

    /**
     * Detaches the curtainDetails listener so snapshots stop arriving once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(reference!=null){
            if(valueEventListener!=null){
                reference.removeEventListener(valueEventListener);
            }
        }
    }

    /**
     * Builds the room's list: only curtains whose roomId equals this fragment's id are shown,
     * while applianceIndex still tracks every room's ids.
     */
    public void checkSwitchAvailability() {
        try {
            Query query = GlobalApplication.firebaseRef.child("MqttCurtain").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("curtainDetails").orderByChild("roomId").equalTo(mRoomID);
            FirebaseRecyclerOptions<CurtainDetails> options = new FirebaseRecyclerOptions.Builder<CurtainDetails>()
                    .setQuery(query, CurtainDetails.class)
                    .build();

            // Reuses SlaveFragment's row holder and the shared appliance row layout, so curtain
            // fields are written into the appliance name, type and id views.
            adapter1 = new FirebaseRecyclerAdapter<CurtainDetails, SlaveFragment.ViewHolder>(options) {
                @NonNull
                @Override
                public SlaveFragment.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.appliance_list_item, parent, false);

                    return new SlaveFragment.ViewHolder(view);
                }

                @Override
                public void onDataChanged() {
                    super.onDataChanged();
                    // applianceIndex counts curtains in every room but the adapter counts only
                    // this room's rows, so this check holds whenever other rooms hold curtains,
                    // and a full refresh is requested.
                    if (applianceIndex != null && applianceIndex.size() > getItemCount()) {
                        CurtainFragment.this.adapter1.notifyDataSetChanged();
                    }
                }

                @Override
                protected void onBindViewHolder(@NonNull SlaveFragment.ViewHolder holder,
                                                int position,
                                                @NonNull CurtainDetails model) {
                    try {
                        holder.applianceNameTV.setText("" + model.getCurtainName());
                        holder.applianceType.setText("" + model.getCurtainType());
                        holder.applianceID.setVisibility(View.VISIBLE);
                        holder.applianceID.setText("" + model.getCurtainId());
                        // The dimmable indicator in the shared row layout has no meaning for
                        // curtains and is hidden.
                        holder.dimmableStatus.setVisibility(View.GONE);
                        holder.rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each tap on a row opens a popup with edit and delete actions
                                // bound to that row's model.
                                PopupMenu popupMenu = new PopupMenu(context, view);
                                popupMenu.getMenuInflater().inflate(R.menu.scene_menu, popupMenu.getMenu());
                                popupMenu.show();
                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        switch (menuItem.getItemId()) {
                                            case R.id.edit:
                                                // Finds the stored type's position in
                                                // Constant.curtainType; if it is not found the loop
                                                // ends with i equal to the array length, so with
                                                // three types the edit screen gets "3".
                                                int curtainType = 0;
                                                boolean isAvailable = false;
                                                int i;
                                                for (i = 0; i < Constant.curtainType.length; i++) {
                                                    if (Constant.curtainType[i].equals(model.getCurtainType())) {
                                                        curtainType = i;
                                                        isAvailable = true;
                                                        break;
                                                    }
                                                }
                                                if (isAvailable) {

                                                } else {
                                                    curtainType = i;
                                                }
                                                Intent intent = new Intent(context, ApplianceEdit.class);
                                                intent.putExtra("appName", "" + model.getCurtainName());
                                                // The type position, room id and room name are
                                                // passed as strings, while the id is passed as
                                                // returned by the model.
                                                intent.putExtra("appTypeID", "" + curtainType);
                                                intent.putExtra("id",model.getCurtainId());
                                                intent.putExtra("type","curtain");
                                                intent.putExtra("roomId",""+model.getRoomId());
                                                intent.putExtra("roomName",""+model.getCurtainRoomName());
                                                startActivity(intent);
                                                return true;
                                            // Deletion happens at once, with no confirmation step.
                                            case R.id.delete:
                                                deleteCurtain(model);
                                                return true;
                                        }
                                        return false;
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            if (adapter1 != null) {
                adapter1.startListening();
                adapter1.notifyDataSetChanged();
                listView.setAdapter(adapter1);
            }
        } catch (Exception e) {
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Cleans up this room's modes and then removes the curtain record itself.
     */
    private void deleteCurtain(CurtainDetails curtainDetails)
    {
        try {
            // One-time read of the modes whose roomId equals this fragment's room; modes of other
            // rooms are left untouched.
            GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("modeDetails").orderByChild("roomId").equalTo(""+mRoomID)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if(snapshot!=null&&snapshot.exists())
                            {
                                for(DataSnapshot dataSnapshot:snapshot.getChildren())
                                {
                                    if(dataSnapshot!=null&&dataSnapshot.exists())
                                    {
                                        // applianceDetails is a comma-separated string of entries;
                                        // modes without it are skipped.
                                        String appliances = dataSnapshot.child("applianceDetails").getValue(String.class);
                                        // The substring test is only a quick filter; the regex
                                        // below decides which entries are really removed.
                                        if(appliances!=null&&appliances.contains(curtainDetails.getCurtainName())) {
                                            // Removes only whole entries equal to the name,
                                            // optionally followed by " Curtain at" and text up to
                                            // the next comma; the leading comma is kept through
                                            // $1. For name "Left", "Fan,Left Curtain at 50"
                                            // becomes "Fan,", while an entry like "Lefty" stays
                                            // because the lookahead needs a comma or the end after
                                            // the name.
                                            appliances = appliances.replaceAll("(^|,)" + Pattern.quote(curtainDetails.getCurtainName()) + "( Curtain at [^,]*)?(?=,|$)", "$1");
                                            GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                    .child("modeDetails").child(""+dataSnapshot.getKey()).child("applianceDetails")
                                                    .setValue(appliances);
                                            // Removes only the first command that starts with "M"
                                            // followed by the curtain id, then writes the list
                                            // back even if nothing matched.
                                            ArrayList<String> values= (ArrayList<String>) dataSnapshot.child("moodONIRCommand").getValue();
                                            if(values!=null) {
                                                for (int i = 0; i < values.size(); i++) {
                                                    if (values.get(i).startsWith("M"+curtainDetails.getCurtainId())) {
                                                        values.remove(i);
                                                        break;
                                                    }
                                                }
                                                GlobalApplication.firebaseRef.child("mode").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                        .child("modeDetails").child(""+dataSnapshot.getKey()).child("moodONIRCommand")
                                                        .setValue(values);
                                            }
                                        }

                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
            // Issued right after the mode query is registered, without waiting for it; the cleanup
            // uses the captured model, so removing the record first does not change what it looks
            // for.
            GlobalApplication.firebaseRef.child("MqttCurtain")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child("curtainDetails").child(""+curtainDetails.getCurtainId()).removeValue();
        }
        catch (Exception e){
            Toast.makeText(context, "deleteCurtain() : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
