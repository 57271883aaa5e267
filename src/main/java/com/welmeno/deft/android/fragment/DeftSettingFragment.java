/*
 * Shows the signed-in user's rooms from the Firebase "roomDetails" node in a list, offers an
 * options menu that opens configuration screens, and lets the user add, edit or delete rooms.
 * onCreate shows a loading spinner. onViewCreated binds the views, starts a FirebaseUI adapter and
 * attaches a value listener that keeps the existing numeric room keys in roomIndex, which
 * getRoomID uses to choose the id for a new room. The adapter reports back through
 * RoomAdapterActionListener: item counts switch between the list and an empty message, and edit
 * and delete requests open RoomEdit or a confirmation dialog. Deleting a room issues several
 * independent asynchronous removals and queries across per-user nodes, with no ordering between
 * them.
 */
package com.welmeno.deft.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.RoomAdapterActionListener;
import com.welmeno.deft.android.activity.AddLockActivity;
import com.welmeno.deft.android.activity.AddStandAloneDevices;
import com.welmeno.deft.android.activity.ConfigurationActivity;
import com.welmeno.deft.android.activity.MQTTConnection;
import com.welmeno.deft.android.activity.RoomEdit;
import com.welmeno.deft.android.adapters.RecyclerRoomAdapter;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RemoteKeyDetails;
import com.welmeno.deft.android.model.RoomDetails;
import com.welmeno.deft.android.user.SceneDividerItemDecoration;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.leo.simplearcloader.SimpleArcLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DeftSettingFragment extends Fragment implements RoomAdapterActionListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Captured from getContext() in onCreate and used for every intent, toast, dialog and adapter
     * this fragment creates.
     */
    private Context context;
    private TextView msgTV;
    private RecyclerView recyclerView;
    /**
     * Loading spinner shown in onCreate and again while a delete runs; it is dismissed by the
     * first room snapshot, the adapter's count callback, a listener error, the remote-node query
     * of a delete, or onDestroy.
     */
    private SimpleArcDialog dialog;
    private RecyclerRoomAdapter adapter;
    /**
     * Integer room keys from the latest roomDetails snapshot; getRoomID reads it to find a free
     * id, so it must reflect the current rooms before the add button is used.
     */
    private ArrayList<Integer> roomIndex = new ArrayList<>();
    private FloatingActionButton fabBtn;
    /**
     * The listener and reference are kept together so the same listener can be detached before a
     * new one is attached and again in onDestroy.
     */
    private ValueEventListener listener;
    private DatabaseReference reference;

    public static DeftSettingFragment newInstance() {
        return new DeftSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Required so the host calls onCreateOptionsMenu and routes menu clicks to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        context = getContext();
        dialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        configuration.setLoaderStyle(SimpleArcLoader.STYLE.SIMPLE_ARC);
        configuration.setText("Please wait...");
        configuration.setAnimationSpeedWithIndex(SimpleArcLoader.SPEED_SLOW);
        dialog.setConfiguration(configuration);
        // The spinner can be dismissed by touching outside it or pressing back, so the user is not
        // blocked if data never arrives.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Each inflated menu title is rewrapped in a SpannableString whose colour span runs from 0
        // to its full length, so every entry's title text is drawn black.
        inflater.inflate(R.menu.config_menu, menu);
        MenuItem item;
        SpannableString s;
        for (int i = 0; i < menu.size(); i++) {
            item = menu.getItem(i);
            //Title
            s = new SpannableString(menu.getItem(i).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
            item.setTitle(s);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Built up front but only started for the slave and other entries, which share
        // ConfigurationActivity and differ only by the "type" extra; the other entries start their
        // own activities.
        Intent i = new Intent(context, ConfigurationActivity.class);
        switch (item.getItemId()) {
            case R.id.master_config:
                startActivity(new Intent(context, MQTTConnection.class));
                break;
            case R.id.slave_config:
                i.putExtra("type", "Slave Configuration");
                startActivity(i);
                break;
            case R.id.add_standalone:
                startActivity(new Intent(context, AddStandAloneDevices.class));
                break;
            case R.id.lock_config:
                startActivity(new Intent(context, AddLockActivity.class));
                break;
            case R.id.other_config:
                i.putExtra("type", "Other Configuration");
                startActivity(i);
                break;
        }
        // Returns true for every id, including ones not matched by the switch, so no selection is
        // passed on to other handlers.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_deft_setting, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before setRoomList, which uses the recyclerView this assigns.
        initView(view);
        setRoomList();
        // If the view is recreated while the fragment survives, the earlier listener is removed
        // first so only one listener feeds roomIndex.
        if (listener != null && reference != null)
            reference.removeEventListener(listener);
        // Same per-user node the adapter queries; the uid comes from the current Firebase user, so
        // a signed-in user is needed here.
        reference = GlobalApplication.firebaseRef.child("roomDetails").child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // addValueEventListener returns the listener it was given, which is stored for later
        // removal.
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A fresh list on every change, so rooms deleted remotely drop out of roomIndex
                // instead of lingering.
                roomIndex = new ArrayList<>();
                dialog.dismiss();
                if (snapshot != null && snapshot.exists())
                    for (DataSnapshot child : snapshot.getChildren()) {
                        if (child != null && child.exists()) {
                            // Each child key is read as an integer, so a two-digit key such as
                            // "03" is stored as 3.
                            roomIndex.add(Integer.parseInt(child.getKey()));
                        }
                    }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                dialog.dismiss();
                // Prefixing with "" turns a null message into the text "null" rather than passing
                // null to the toast.
                Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        fabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RoomEdit.class);
                intent.putExtra("isUpdate", false);
                // DecimalFormat("00") pads to at least two digits, so id 3 is sent as "03" while
                // 12 stays "12", matching the zero-padded keys read back into roomIndex.
                intent.putExtra("roomId", "" + new DecimalFormat("00").format(getRoomID()));
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the smallest positive id absent from roomIndex. For [1, 2, 4]: i=0 finds 1, key=1;
     * i=1 finds 2, key=2; i=2 misses 3 and breaks, giving 3. For [1, 2, 3] the loop ends with
     * key=3 and returns 4; an empty list returns 1.
     */
    private int getRoomID() {
        int key = 0;
        for (int i = 0; i < roomIndex.size(); i++) {
            if (!roomIndex.contains(i + 1)) {
                break;
            }
            key = i + 1;
        }
        return key + 1;
    }

    /**
     * set room list with the adapter
     */
    private void setRoomList() {
        try {
            // Queries the same per-user roomDetails node as the value listener, so the list and
            // roomIndex describe the same rooms.
            DatabaseReference query = GlobalApplication.firebaseRef.child("roomDetails").
                    child(GlobalApplication.mAuth.getCurrentUser().getUid());
            FirebaseRecyclerOptions<RoomDetails> options =
                    new FirebaseRecyclerOptions.Builder<RoomDetails>()
                            .setQuery(query, RoomDetails.class)
                            .build();
            // Create the adapter only once
            if (adapter == null) {
                // Passing this as the listener is how onListItemCount, deleteRoom and editRoom get
                // called; "deft" is handed to the adapter as given.
                adapter = new RecyclerRoomAdapter(options, context, this, "deft");
            }
            // Starts live updates right away; onStart and onStop then resume and pause them with
            // the lifecycle.
            if (adapter != null)
                adapter.startListening();

            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            SceneDividerItemDecoration itemDecoration = new SceneDividerItemDecoration(context);
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(manager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter outlives recreated views, so it is reattached here to each new
            // RecyclerView.
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            // Any exception while building the query or wiring the list is shown as a toast
            // instead of crashing the screen.
            Toast.makeText(context, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null view leaves all three fields unset; setRoomList and the add button then depend on
     * them being found in fragment_deft_setting.
     */
    private void initView(View view) {
        if (view != null) {
            recyclerView = view.findViewById(R.id.room_list);
            msgTV = view.findViewById(R.id.txt_curtain);
            fabBtn = view.findViewById(R.id.fab);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes adapter updates when the fragment becomes visible again after onStop paused
        // them.
        if (adapter != null)
            adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the adapter's database listening while the fragment is not visible.
        if (adapter != null)
            adapter.stopListening();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the room-key listener so it no longer updates roomIndex after the fragment is
        // gone, and closes a spinner still on screen.
        if (listener != null && reference != null)
            reference.removeEventListener(listener);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    public void onListItemCount(int count) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            msgTV.setVisibility(View.VISIBLE);
            msgTV.setText("No rooms available");
        } else {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            recyclerView.setVisibility(View.VISIBLE);
            msgTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void deleteRoom(String roomId, String roomName) {
        // Both dialog buttons delete the room: Delete also removes the room's schedulers, Cancel
        // passes false and keeps them.
        getDialog(roomId, roomName).show();
    }

    @Override
    public void editRoom(String roomId, String roomName, String roomType) {
        Intent intent = new Intent(context, RoomEdit.class);
        intent.putExtra("isUpdate", true);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomType", roomType);
        // Started through the context captured in onCreate; isUpdate true tells RoomEdit to edit
        // the given id, name and type rather than create a room.
        context.startActivity(intent);
    }

    /**
     * Builds a two-button dialog whose question is about the room's schedulers; the chosen button
     * decides deleteRoomOperation's deleteSchedulers flag.
     */
    public Dialog getDialog(String roomId, String roomName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Room  ");
        // The room name is upper-cased for display only; roomId is passed on unchanged.
        builder.setMessage("Would you like to delete all Schedular against  " + roomName.toUpperCase() + " room ??");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteRoomOperation(roomId, true);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteRoomOperation(roomId, false);
            }
        });
        return builder.create();
    }


    /**
     * delete room details and its appliances & device configuration
     */
    private void deleteRoomOperation(String roomID, boolean deleteSchedulers) {
        try {
            // Shown again so the user sees progress; the remote-node query below or the catch
            // block hides it.
            if (dialog != null && !dialog.isShowing())
                dialog.show();
            // Direct removals run first: the room's entry under rooms/uid/roomdetails and its
            // entry under roomDetails. Removing the latter is what the adapter and roomIndex
            // listener observe, so the list updates from it.
            GlobalApplication.firebaseRef.child("rooms").
                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("roomdetails").
                    child("" + roomID).
                    removeValue();

            GlobalApplication.firebaseRef.child("roomDetails").
                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child("" + roomID).
                    removeValue();

            // Reads once every appliance whose roomId child equals the room id, then removes each
            // matching child by its key; query errors are ignored.
            GlobalApplication.firebaseRef.child("ApplianceDetails").
                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    orderByChild("roomId").equalTo("" + roomID).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot != null && snapshot.exists())
                        for (DataSnapshot data : snapshot.getChildren()) {
                            if (data.getKey() != null)
                                GlobalApplication.firebaseRef.child("ApplianceDetails").
                                        child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                        child("" + data.getKey()).
                                        removeValue();
                        }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            // Same find-then-remove pattern for modes stored under mode/uid/modeDetails.
            GlobalApplication.firebaseRef.child("mode").
                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child("modeDetails").
                    orderByChild("roomId").
                    equalTo("" + roomID).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if (snapshot != null && snapshot.exists())
                                for (DataSnapshot data : snapshot.getChildren()) {
                                    if (data.getKey() != null)
                                        GlobalApplication.firebaseRef.child("mode").
                                                child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                child("modeDetails").
                                                child(data.getKey()).
                                                removeValue();
                                }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

            // Same find-then-remove pattern for curtains stored under
            // MqttCurtain/uid/curtainDetails.
            GlobalApplication.firebaseRef.child("MqttCurtain").
                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    child("curtainDetails").
                    orderByChild("roomId").
                    equalTo("" + roomID).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {

                            if (snapshot != null && snapshot.exists())
                                for (DataSnapshot data : snapshot.getChildren()) {
                                    if (data.getKey() != null)
                                        GlobalApplication.firebaseRef.child("MqttCurtain").
                                                child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                child("curtainDetails").
                                                child(data.getKey()).
                                                removeValue();
                                }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

            // Same pattern for sensors; each matching child is removed only if it exists and has a
            // key.
            GlobalApplication.firebaseRef.child("mqttSensorDetails").
                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    orderByChild("roomId").
                    equalTo((roomID)).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot != null && snapshot.exists())
                                for (DataSnapshot data : snapshot.getChildren()) {
                                    if (data != null && data.exists() && data.getKey() != null)
                                        GlobalApplication.firebaseRef.child("mqttSensorDetails").
                                                child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                child("" + data.getKey()).removeValue();
                                }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {}
                    });

            // The spinner is dismissed when this query answers, whether or not the other removals
            // issued above have finished.
            GlobalApplication.firebaseRef.child("remote").
                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    orderByChild("roomId").
                    equalTo((roomID)).
                    addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                            if (snapshot != null && snapshot.exists())
                                for (DataSnapshot data : snapshot.getChildren()) {
                                    if (data != null && data.exists()) {
                                        // Each matching remote is removed by the value of its
                                        // getIds() field rather than by the snapshot key.
                                        RemoteDetails details = data.getValue(RemoteDetails.class);
                                        String irId = details.getIRId();
                                        String remoteID = details.getRemoteId();
                                        GlobalApplication.firebaseRef.child("remote").
                                                child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                child("" + details.getIds()).removeValue();

                                        // Keys are cleaned up only when both the IR id and remote
                                        // id are present: remoteKey entries are first filtered by
                                        // irId, then only those whose remoteId also matches this
                                        // remote are removed, so keys of other remotes sharing the
                                        // IR id stay.
                                        if (irId != null && remoteID != null) {
                                            GlobalApplication.firebaseRef.child("remoteKey").
                                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                    orderByChild("irId").
                                                    equalTo(irId).
                                                    addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            if (snapshot != null && snapshot.exists())
                                                                for (DataSnapshot data : snapshot.getChildren()) {
                                                                    if (data != null && data.exists()) {
                                                                        RemoteKeyDetails details1 = data.getValue(RemoteKeyDetails.class);
                                                                        if (details1 != null && details1.getRemoteId().equals(remoteID)) {
                                                                            GlobalApplication.firebaseRef.child("remoteKey").
                                                                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                                                    child("" + data.getKey()).removeValue();
                                                                        }
                                                                    }
                                                                }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                        }
                                    }
                                }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        }
                    });

            // Reads every scheduler group for the user, then for each group queries its children
            // for an entry whose roomId equals this room.
            if (deleteSchedulers) {
                GlobalApplication.firebaseRef.child("mqttSchedularRoomDetails").
                        child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                        addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot != null && snapshot.exists())
                                    for (DataSnapshot schedulardata : snapshot.getChildren()) {
                                        if (schedulardata != null && schedulardata.exists())
                                            GlobalApplication.firebaseRef.child("mqttSchedularRoomDetails").
                                                    child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                    child("" + schedulardata.getKey()).
                                                    orderByChild("roomId").
                                                    equalTo(("" + roomID)).
                                                    addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                            // A single matching child is enough to remove the
                                                            // whole group key from mqttSchedularRoomDetails,
                                                            // mqttSchedular and mqttSchedularCommand, including
                                                            // the group's entries for other rooms.
                                                            if (snapshot != null && snapshot.exists()) {

                                                                GlobalApplication.firebaseRef.child("mqttSchedularRoomDetails").
                                                                        child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                                        child("" + schedulardata.getKey()).removeValue();

                                                                GlobalApplication.firebaseRef.child("mqttSchedular").
                                                                        child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                                        child("" + schedulardata.getKey()).removeValue();

                                                                GlobalApplication.firebaseRef.child("mqttSchedularCommand").
                                                                        child(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                                                                        child("" + schedulardata.getKey()).removeValue();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelled(@NonNull DatabaseError error) {

                                                        }
                                                    });
                                    }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
            }
        } catch (Exception e) {
            // Only exceptions thrown while issuing these requests reach here; failures reported
            // later through onCancelled do not.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            Toast.makeText(context, "please Try again deleteRoom() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


}
