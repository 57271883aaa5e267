/*
 * Builds a home screen fragment with three grids: a sideways list of rooms, six category tiles,
 * and a three-column grid of the most-operated appliances. onCreateView shows a loading dialog and
 * wires the views, then attaches realtime database listeners that refill the grids. Room snapshots
 * fill roomList, choose GlobalApplication.roomID and roomName from the first valid room when none
 * is set, and publish the list to GlobalApplication.roomList. Category taps open an activity for
 * the room in GlobalApplication.roomID. The appliance grid comes from a query of the six highest
 * operated counts, or, for one fixed uid, from a local sort of GlobalApplication.applianceList.
 */
package com.welmeno.deft.android.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.DialogRunnable;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.Util.DEFTMessageUtil;
import com.welmeno.deft.android.Util.DialogUtil;
import com.welmeno.deft.android.activity.AppLockActivity;
import com.welmeno.deft.android.activity.ApplianceActivity;
import com.welmeno.deft.android.activity.CurtainActivity;
import com.welmeno.deft.android.activity.MoodActivity;
import com.welmeno.deft.android.activity.RemoteActivity;
import com.welmeno.deft.android.activity.UserListofEnergyActivity;
import com.welmeno.deft.android.activity.UserSensorActivity;
import com.welmeno.deft.android.adapters.GridAdapter;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.model.RoomDetails;
import com.welmeno.deft.android.user.RecyclerItemClickListener;
import com.leo.simplearcloader.SimpleArcDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with GridAdapter as its RoomSelectionListener, so room taps reach roomSelectedID.
 */
public class RoomListFragment extends Fragment implements GridAdapter.RoomSelectionListener{
    /**
     * Refilled in place on each roomDetails snapshot. The same instance is passed to GridAdapter
     * and stored in GlobalApplication.roomList, so clearing it here also empties the global list.
     */
    public ArrayList<RoomDetails> roomList = new ArrayList<>();
    public UserApplianceAdapter freuentlyAccessApplianceAdapter;
    /**
     * Holds this fragment so the anonymous room listener can pass it to setOnItemSelected; inside
     * that listener, this means the listener.
     */
    RoomListFragment fragment;
    private String TAG = RoomListFragment.class.getSimpleName();
    private DatabaseReference localRef = null;
    private ValueEventListener roomValueEventListener;
    private HorizontalListAdapter adapter;
    private HorizontalListAdapter adapter1;
    private RecyclerView roomListRV;
    private RecyclerView mostOperatedApplianceRV;
    private List<RoomAppliance> frequentlyAccessList = new ArrayList<>();
    private DEFTMessageUtil deftMessageUtil;
    private View view;
    private SimpleArcDialog dialog;
    private DialogUtil dialogUtil = new DialogUtil();
    private Context context;
    private GridAdapter gridAdapter;

    /**
     * Six tile drawables, in the same order as the category titles and the click positions 0 to 5
     * handled in setUpRoomsUI.
     */
    private int[] images = {R.drawable.home_light_1, R.drawable.home_curtain_2, R.drawable.home_remote_1, R.drawable.home_mood_1, R.drawable.home_sensor_1, R.drawable.home_energy_1};

    /**
     * Posted on handler three seconds after the view is created; onDestroy removes it if it is
     * still pending.
     */
    private DialogRunnable dialogRunnable;
    private Query mostOperatedRef;
    private ValueEventListener mostOperatedValueEventListener;
    private DatabaseReference applianceRef1;
    private ValueEventListener applianceVEL;
    private Handler handler = new Handler();

    /**
     * Set by the first appliance snapshot, even an empty one; postDelayedDialog reads it to decide
     * whether to show the slow-load toast.
     */
    private boolean isDataloaded = false;
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the view must be inflated and roomListRV found before readRoom,
        // because the room listener sets its adapter. An exception anywhere in this block is
        // logged, and the view built so far is still returned.
        try {
            fragment = this;
            // The null parent means the root takes no layout params from container.
            view = inflater.inflate(R.layout.content_main, null);

            localRef = GlobalApplication.firebaseRef;
            context = getContext();
            dialog = dialogUtil.getSimpleArcDialog(getContext());
            // The dialog stays up until the first room snapshot, an app-lock redirect, or
            // postDelayedDialog dismisses it.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            if (dialogRunnable == null){
                dialogRunnable = new DialogRunnable(getContext());
            }

            // 3000 ms after creation the runnable runs; by then a room snapshot has usually closed
            // the dialog.
            handler.postDelayed(dialogRunnable, 3000);

            gridViewDataSet(view);
            readRoom();
            updateAppLockStatus();
            setUpRoomsUI();
            setMostUsedAppliances();
        } catch (Exception e) {
            Log.i(TAG, "" + e.getStackTrace());
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        // The pending runnable is removed before handler is dropped; otherwise it could still fire
        // after the fragment is gone.
        super.onDestroy();
        if (handler != null && dialogRunnable != null){
            handler.removeCallbacks(dialogRunnable);
        }
        if (handler != null){
            handler = null;
        }
        if (dialogRunnable != null){
            dialogRunnable = null;
        }

        // The appliance, most-operated and room listeners are detached so their callbacks stop
        // touching this fragment's views and lists.
        if (applianceRef1 != null && applianceVEL != null){
            applianceRef1.removeEventListener(applianceVEL);
        }

        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        if (mostOperatedRef != null && mostOperatedValueEventListener != null){
            mostOperatedRef.removeEventListener(mostOperatedValueEventListener);
        }

        if (roomValueEventListener != null && roomDatabaseRef != null){
            roomDatabaseRef.removeEventListener(roomValueEventListener);
        }

        // The lists and adapters are nulled. The room and appliance callbacks rebuild a null list
        // before using it.
        if (freuentlyAccessApplianceAdapter != null){
            freuentlyAccessApplianceAdapter = null;
        }
        if (frequentlyAccessList != null){
            frequentlyAccessList = null;
        }
        if (adapter != null){
        adapter = null;}
        if (adapter1 != null){
        adapter1 = null;
        }
        if (deftMessageUtil != null){
            deftMessageUtil = null;
        }
        if (roomList != null){
            roomList = null;
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The roomID argument is not read. Notifying the adapters rebinds the category tiles, which
     * restarts their flip animation in onBindViewHolder.
     */
    @Override
    public void roomSelectedID(int roomID) {
        adapter.notifyDataSetChanged();
        adapter1.notifyDataSetChanged();
    }


    /**
     * Kept as a field so readRoom and onDestroy can detach roomValueEventListener from the same
     * reference.
     */
    private DatabaseReference roomDatabaseRef;
    /**
     * Any earlier room listener is removed before a new one is added, so calling this twice does
     * not deliver each snapshot twice.
     */
    private void readRoom() {
        if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
            if (roomDatabaseRef != null && roomValueEventListener != null) {
                roomDatabaseRef.removeEventListener(roomValueEventListener);
            }
            // Rooms are read from roomDetails/<uid> of the signed-in user.
            roomDatabaseRef = localRef.child("roomDetails").child(GlobalApplication.mAuth.getCurrentUser().getUid());
            roomValueEventListener = roomDatabaseRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    // roomList is null after onDestroy; it is recreated rather than cleared in
                    // that case.
                    if (roomList == null){
                        roomList = new ArrayList<>();
                    }else {
                        roomList.clear();
                    }
                    if (dataSnapshot.exists()){
                        RoomDetails value;
                        for (DataSnapshot roomSnapshot : dataSnapshot.getChildren()){
                            if (roomSnapshot.exists()){
                                value = roomSnapshot.getValue(RoomDetails.class);
                                // A room is kept only when both id and name are non-null and
                                // non-empty. For example, {roomId:"r1", roomName:""} is skipped.
                                if (value.getRoomId() != null && value.getRoomName() != null
                                        && !value.getRoomId().equals("") && !value.getRoomName().equals("")){
                                    roomList.add(value);
                                    // The first kept room becomes the selection only while no room
                                    // is selected. Later snapshots leave an existing
                                    // GlobalApplication.roomID alone, even if that room is gone.
                                    if (GlobalApplication.roomID == null) {
                                        if (dialog != null && dialog.isShowing()){
                                            dialog.dismiss();
                                        }
                                        GlobalApplication.roomID = value.getRoomId();
                                        GlobalApplication.roomName = value.getRoomName();
                                    }}
                            }
                        }
                    }
                    // The dialog is dismissed again unless the fragment is detached or being
                    // removed.
                    if (!isDetached() && !isRemoving() && dialog != null) {
                        dialog.dismiss();
                    }

                    if (GlobalApplication.roomList == null) {
//                         local room list
                        GlobalApplication.roomList = new ArrayList<>();
                    }
                    // The global now refers to this fragment's list instance, not a copy made
                    // here.
                    GlobalApplication.roomList = roomList;

                    // The first snapshot creates the adapter. Later ones pass it the new list, and
                    // reattach it only if the RecyclerView holds another adapter.
                    if (gridAdapter == null) {
                        gridAdapter = new GridAdapter(context, roomList);
                        roomListRV.setAdapter(gridAdapter);
                    }else {
                        gridAdapter.updateRoomList(roomList);
                        if (roomListRV.getAdapter() != gridAdapter) {
                            roomListRV.setAdapter(gridAdapter);
                        }
                    }
                    // The fragment is set as the selection listener again on every snapshot.
                    gridAdapter.setOnItemSelected(fragment);
                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {
                    Log.d(TAG, "" + firebaseError.getMessage());
                }
            });
        }
    }

    private void gridViewDataSet(View view) {
        try {
            roomListRV = (RecyclerView) view.findViewById(R.id.gridview);
            // One span with horizontal orientation lays the rooms out in a single row that scrolls
            // sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
            roomListRV.setLayoutManager(layoutManager);

            if (roomList == null) {
                roomList = new ArrayList<>();
            }
        } catch (Exception e) {
            Log.i(TAG, "" + e.getStackTrace());
        }
    }

    /**
     * Listens at userApplicationLockStatus/<uid>/testApp2. When the value is true, it closes the
     * dialog, opens AppLockActivity and finishes the host activity. onDestroy does not detach this
     * listener.
     */
    private void updateAppLockStatus() {
        GlobalApplication.firebaseRef.child("userApplicationLockStatus").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .child("testApp2").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot != null && snapshot.exists()) {
                    // The Boolean is unboxed, so the node is expected to hold a boolean when it
                    // exists.
                    boolean isAppLocked = snapshot.getValue(Boolean.class);
                    if (isAppLocked) {
                        if (dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Intent intent = new Intent(GlobalApplication.context, AppLockActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Three columns over six tiles give two rows of category tiles. Each tap opens an activity
     * with GlobalApplication.roomID under SELECTED_ROOM_ID, read at tap time, so it follows the
     * current room selection.
     */
    private void  setUpRoomsUI() {
        try {
            ArrayList<String> categoryNames = new ArrayList<String>();
            categoryNames.add("Appliances");
            categoryNames.add("Curtain");
            categoryNames.add("Remote");
            categoryNames.add("Moods");
            categoryNames.add("Sensor");
            categoryNames.add("Energy");
            adapter = new HorizontalListAdapter(categoryNames);
            adapter1 = new  HorizontalListAdapter(images);

            RecyclerView recyclerView = (RecyclerView) this.view.findViewById(R.id.horizontal_RV);
            GridLayoutManager categoryLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(categoryLayoutManager);
            recyclerView.setAdapter(adapter);
            // The second setAdapter replaces the first, so this grid shows adapter1: its item
            // count comes from images and its titles from the adapter's own names array.
            recyclerView.setAdapter(adapter1);

            recyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // Positions follow the tile order: 0 appliances, 1 curtain, 2 remote,
                            // 3 moods, 4 sensor, 5 energy. Positions 4 and 5 start through context
                            // rather than the fragment.
                            if (position == 0) {
                                Intent applianceIntent = new Intent(context, ApplianceActivity.class);
                                applianceIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, GlobalApplication.roomID);
                                startActivity(applianceIntent);
                            } else if (position == 1) {
                                Intent curtainIntent = new Intent(context, CurtainActivity.class);
                                curtainIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, GlobalApplication.roomID);
                                startActivity(curtainIntent);
                            } else if (position == 2) {
                                Intent remoteIntent = new Intent(context, RemoteActivity.class);
                                remoteIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, GlobalApplication.roomID);
                                startActivity(remoteIntent);
                            }else if (position == 5) {
                                Intent energyIntent = new Intent(context, UserListofEnergyActivity.class);
                                energyIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, GlobalApplication.roomID);
                                context.startActivity(energyIntent);
                            }else if (position == 4) {
                                Intent sensorIntent = new Intent(context, UserSensorActivity.class);
                                sensorIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, GlobalApplication.roomID);
                                // The sensor screen always receives the fixed roomType "Bed Room",
                                // whichever room is selected.
                                sensorIntent.putExtra("roomType", "Bed Room");
                                context.startActivity(sensorIntent);
                            }else if (position == 3) {
                                Intent moodIntent = new Intent(context, MoodActivity.class);
                                moodIntent.putExtra(GlobalApplication.SELECTED_ROOM_ID, GlobalApplication.roomID);
                                startActivity(moodIntent);
                            }
                        }
                    })
            );
        } catch (Exception e) {Log.i(TAG, "" + e.getStackTrace());}
    }

    private void setMostUsedAppliances() {
        try {
            mostOperatedApplianceRV = (RecyclerView) view.findViewById(R.id.operated_list);

            // The _10_px dimension becomes the bottom gap under each appliance tile; see
            // SpacesItemDecoration.
            int spacingInPixels = getResources().getDimensionPixelSize(R.dimen._10_px);
            mostOperatedApplianceRV.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

            GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
            mostOperatedApplianceRV.setLayoutManager(layoutManager);
            // Any signed-in user other than the one fixed uid gets the live query. That uid, or no
            // signed-in user, takes the else path that sorts the cached appliance list.
            if (FirebaseAuth.getInstance().getCurrentUser() != null
                    && !FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
                if (mostOperatedRef != null && mostOperatedValueEventListener != null) {
                    mostOperatedRef.removeEventListener(mostOperatedValueEventListener);
                }
                // limitToLast(6) on applianceOperatedCount returns the six highest counts,
                // delivered in ascending order.
                mostOperatedRef = GlobalApplication.firebaseRef.child("ApplianceDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .orderByChild("applianceOperatedCount").limitToLast(6);
                mostOperatedValueEventListener = mostOperatedRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        isDataloaded = true;
                        // An empty snapshot leaves the previous list and grid as they were.
                        if (snapshot.exists()) {
                            if (frequentlyAccessList == null) {
                                frequentlyAccessList = new ArrayList<RoomAppliance>();
                            } else {
                                frequentlyAccessList.clear();
                            }

                            RoomAppliance appliance = null;
                            for (DataSnapshot appDS : snapshot.getChildren()) {
                                if (appDS.exists()) {
                                    appliance = appDS.getValue(RoomAppliance.class);
                                    // An appliance without a name or room id is left out of the
                                    // grid.
                                    if (appliance.getApplianceName() != null
                                            && appliance.getRoomId() != null) {
                                        // Inserting at index 0 reverses the ascending order. For
                                        // example, counts 3, 5, 9 arrive in that order and the
                                        // list becomes 9, 5, 3, so the most used appliance comes
                                        // first.
                                        frequentlyAccessList.add(0, appliance);
                                    }
                                }
                            }

                            setFrequentlyOperatedAdapter();
                            Log.i(TAG, "-------------------------------------------------------------------------------");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            } else {
                // The appliances are fetched only when the global cache is empty. The local sort
                // then runs at once with whatever the cache holds, and again from the appliance
                // listener.
                if (GlobalApplication.applianceList == null || GlobalApplication.applianceList.size() == 0) {
                    applianceDetails();
                }
                demoFrequentlyOperatedListData();
            }

        } catch (Exception e) {
            Log.i(TAG, "" + e.getMessage());
        }
    }

    /**
     * Listens to all of ApplianceDetails/<uid>. The global cache is filled only while it is empty,
     * so later snapshots do not refresh the cache. Each snapshot still re-sorts the grid.
     */
    private void   applianceDetails() {
        if (applianceRef1 != null && applianceVEL != null) {
            applianceRef1.removeEventListener(applianceVEL);
        }
        applianceRef1 = GlobalApplication.firebaseRef.child("ApplianceDetails").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        applianceVEL = applianceRef1.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (GlobalApplication.applianceList == null || GlobalApplication.applianceList.size() == 0) {
                    GlobalApplication.applianceList = readAppliances(dataSnapshot);
                    isDataloaded = true;
                }
                demoFrequentlyOperatedListData();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /** The appliances of ApplianceDetails/&lt;uid&gt;; a node with neither a name nor a room is removed. */
    public static ArrayList<RoomAppliance> readAppliances(DataSnapshot dataSnapshot) {
        ArrayList<RoomAppliance> applianceList = new ArrayList<RoomAppliance>();
        if (dataSnapshot.exists()) {
            RoomAppliance applianceDetails;
            DatabaseReference rootDBRef;
            for (DataSnapshot rDS : dataSnapshot.getChildren()) {
                if (rDS.exists()) {
                    // A node is deleted only when it has neither child. A node with just a roomId
                    // is kept and mapped to a RoomAppliance.
                    if (!rDS.hasChild("applianceName") && !rDS.hasChild("roomId")) {
                        rootDBRef = rDS.getRef();
                        // removeValue writes to the database, so reading has a side effect. The
                        // deletion also changes the path, so listeners on it can receive a new
                        // snapshot.
                        rootDBRef.removeValue();
                    } else {
                        applianceDetails = rDS.getValue(RoomAppliance.class);
                        applianceList.add(applianceDetails);
                    }

                }
            }

        }
        return applianceList;
    }

    /**
     * The list is emptied and then replaced by the result of sortApplianceByOperatedCount on the
     * global cache; what that sort keeps or orders is decided there.
     */
    private void demoFrequentlyOperatedListData() {

        if (frequentlyAccessList == null) {
            frequentlyAccessList = new ArrayList<RoomAppliance>();
        } else {
            frequentlyAccessList.clear();
        }
        if (deftMessageUtil == null) {
            deftMessageUtil = new DEFTMessageUtil();
        }
        frequentlyAccessList = deftMessageUtil.sortApplianceByOperatedCount(GlobalApplication.applianceList);
        setFrequentlyOperatedAdapter();
    }

    private void setFrequentlyOperatedAdapter() {
        // An empty or null list changes nothing, so the grid keeps showing its last items.
        if (frequentlyAccessList != null && frequentlyAccessList.size() > 0) {
            if (freuentlyAccessApplianceAdapter == null) {
                freuentlyAccessApplianceAdapter = new UserApplianceAdapter(context, frequentlyAccessList, true);
                mostOperatedApplianceRV.setAdapter(freuentlyAccessApplianceAdapter);
            } else {
                freuentlyAccessApplianceAdapter.updateFrequentlyOperatedList(frequentlyAccessList);
                // The adapter is reattached only when the RecyclerView holds a different one,
                // which avoids resetting the grid on every update.
                if (mostOperatedApplianceRV.getAdapter() != freuentlyAccessApplianceAdapter) {
                    mostOperatedApplianceRV.setAdapter(freuentlyAccessApplianceAdapter);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // For the fixed uid, the cached appliances are sorted again each time the fragment
        // resumes.
        if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid().equals("0U4V3BjAttXSsM8Vu5HIPlhzKJu1")) {
            demoFrequentlyOperatedListData();
        }
    }

    /**
     * For each listed appliance that is on, the click count is updated and
     * applianceOnOffUIOperation is called. The state is set false only after both calls, so they
     * see the appliance as on. Every item ends with state false, and the adapter receives the
     * updated list.
     */
    public void updateGoodbyeToFrequentlyOperatedList() {
        // A non-empty list means setFrequentlyOperatedAdapter has already created the adapter used
        // below.
        if (frequentlyAccessList != null && frequentlyAccessList.size() > 0) {
            DEFTMessageUtil messageUtil = new DEFTMessageUtil();
            for (int i = 0; i < frequentlyAccessList.size(); i++) {
                if (frequentlyAccessList.get(i).isState()) {
                    messageUtil.updateApplianceClickCount(frequentlyAccessList.get(i));
                    messageUtil.applianceOnOffUIOperation(context, frequentlyAccessList.get(i));
                }
                frequentlyAccessList.get(i).setState(false);
            }
            freuentlyAccessApplianceAdapter.updateFrequentlyOperatedList(frequentlyAccessList);
        }
    }

    /**
     * If the loading dialog is still showing, it is closed, with a centred toast first when no
     * appliance data has arrived. The appliance adapter is also asked to dismiss its own dialog.
     */
    public void postDelayedDialog(){
        if (dialog != null && dialog.isShowing()) {
            if (!isDataloaded) {
                Toast toast = Toast.makeText(context, "taking time to load data", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            dialog.dismiss();
        }
        if (freuentlyAccessApplianceAdapter != null){
            freuentlyAccessApplianceAdapter.dismissDialog();
        }
    }

    /**
     * Drives the six category tiles. Titles come from the fixed names array, and the tile count
     * comes from the images array.
     */
    public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListAdapter.HorizontalViewHolder> {
        private String[] names = {"Appliance", "Curtain", "Remote", "Moods", "Sensor", "Energy"};
        private int[] images;

        /**
         * The category list passed in is not stored; the names array below supplies the titles.
         */
        public HorizontalListAdapter(ArrayList<String> categoryNames) {
        }

        public HorizontalListAdapter(int[] images) {
            this.images = images;
        }

        @Override
        public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_list_view, parent, false);
            HorizontalViewHolder customViewHolder = new HorizontalViewHolder(view);
            return customViewHolder;
        }

        @Override
        public void onBindViewHolder(HorizontalViewHolder holder, int position) {
            if (holder != null) {
                // position indexes both arrays, so images and names must have the same length, six
                // here.
                int image = images[position];
                String title = names[position];
                holder.appTypeIV.setImageResource(image);
                holder.titleTv.setText(title);
                // Each bind plays a flip: scaleX shrinks from 1 to 0, then grows back from 0 to 1.
                final ObjectAnimator oa1 = ObjectAnimator.ofFloat(holder.layout, "scaleX", 1f, 0f);
                final ObjectAnimator oa2 = ObjectAnimator.ofFloat(holder.layout, "scaleX", 0f, 1f);
                oa1.setInterpolator(new DecelerateInterpolator());
                oa2.setInterpolator(new AccelerateDecelerateInterpolator());
                // oa2 starts from oa1's end callback, so the two halves run one after the other
                // and do not overlap.
                oa1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        oa2.start();
                    }
                });
                oa1.start();
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from images, which is null when only the list constructor has run.
            return images.length;
        }

        public class HorizontalViewHolder extends RecyclerView.ViewHolder {
            TextView titleTv;
            CircleImageView appTypeIV;
            RelativeLayout layout;

            /**
             * Looks up the title text, the round icon and the rl layout that the flip animation
             * scales.
             */
            public HorizontalViewHolder(View view) {
                super(view);
                this.titleTv = (TextView) view.findViewById(R.id.title);
                this.appTypeIV = (CircleImageView) view.findViewById(R.id.icon);
                layout = (RelativeLayout) view.findViewById(R.id.rl);

            }
        }
    }

    /**
     * Adds a fixed gap below every item in the appliance grid.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // With a 10 px space, each tile gets 10 px below it; the first tile's top offset is
            // left as it came in, and every later one gets 0.
            outRect.bottom = space;

            if (parent.getChildLayoutPosition(view) != 0) {
                outRect.top = 0;
            }
        }
    }
}
