/*
 * Shows the signed-in user's shortcuts as a one-column list. It reads the user's room details from
 * the Firebase database once, collects every appliance found there, and keeps only those whose
 * appliance id and room id match a shortcut record for the same user. onCreateView shows the
 * loading dialog and starts that read. Its callback fills appliances and calls SetAdapter, which
 * builds roomAppliances, binds the adapter, sets the message text and closes the dialog. Each step
 * catches its exceptions and writes the message to the database under
 * notification/error/<uid>/<current time in milliseconds>.
 */
package com.welmeno.deft.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.dataHelper.ShortcutDataHelper;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.model.Shortcut;
import com.welmeno.deft.android.user.CommonMethods;
import com.welmeno.deft.android.user.DividerItemDecoration;
import com.welmeno.deft.android.user.RecyclerItemClickListenerAndDetector;
import com.leo.simplearcloader.SimpleArcDialog;

import java.util.ArrayList;
import java.util.List;

public class ShortcutFragment extends Fragment {
    private TextView msgTv;
    private RecyclerView rvShortcut;
    View view;
    RoomAppliance room;
    private CommonMethods commonMethods;
    private SimpleArcDialog dialog;
    List<Shortcut> shortcutList;
    /**
     * Appliances that matched a shortcut, in the order they are shown. onContextItemSelected looks
     * them up by the menu item's group id.
     */
    List<RoomAppliance> roomAppliances;
    /**
     * Every appliance from the last database read. It stays null until the first onDataChange
     * runs, so SetAdapter must not run before then; if it does, the exception lands in its catch
     * block.
     */
    List<RoomAppliance> appliances;
    private Context context;
    private ArrayList<ViewGroup> viewGroupArrayList;
    DatabaseReference localRef;
    private Snackbar goOfflineSnackBar;
    private Snackbar offlineModeSnackBar;
    /**
     * Mirrors the connected value from .info/connected and chooses which snackbar branch runs.
     */
    private boolean tabFlag = false;

    public  ShortcutFragment(){

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            context = getContext();
            localRef = GlobalApplication.firebaseRef;

            // The layout is inflated with no parent, so the fragment container does not supply
            // layout parameters for its root view.
            view = inflater.inflate(R.layout.user_shortcut_activity, null);
            msgTv = (TextView) view.findViewById(R.id.msg_tv);
            commonMethods = new CommonMethods();
            // The dialog stays open until SetAdapter finishes or the read fails in onCancelled.
            dialog = commonMethods.getDialog(getContext());
            dialog.show();
            rvShortcut = (RecyclerView) view.findViewById(R.id.recycler_view_user_shortcut);
            // A grid with a span count of 1 lays the rows out as a single vertical column.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            rvShortcut.addItemDecoration(
                    new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));

            rvShortcut.setLayoutManager(gridLayoutManager);
            rvShortcut.addOnItemTouchListener(
                    new RecyclerItemClickListenerAndDetector(getContext(), new RecyclerItemClickListenerAndDetector.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // item clicks are currently not handled
                        }
                    }));
            // The read is asynchronous, so the view is returned while the list is still empty and
            // the dialog is still showing.
            GetFirebaseAppliance();
        } catch (Exception e) {
            // Error reports go to notification/error/<uid>/<millis>, so two failures in the same
            // millisecond overwrite each other.
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null)
                localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
        }
        return view;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        try {
            // The menu item is matched by its title text. Its group id is then used as an index
            // into roomAppliances.
            if (item.getTitle().equals("Delete Shortcut")) {
                RoomAppliance room = roomAppliances.get(item.getGroupId());
                Toast.makeText(getActivity(), "Shortcut Deleted", Toast.LENGTH_SHORT).show();
                // Rebuilds the list from ShortcutDataHelper and the cached appliances without
                // reading the database again.
                SetAdapter();
            }

        } catch (Exception e) {
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null)
                localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
        }
        return super.onContextItemSelected(item);
    }

    private void GetFirebaseAppliance() {
        try {
            // A single-value read only takes a snapshot, so later changes under roomdetails do not
            // refresh this list.
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null)
                localRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails")
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                appliances = new ArrayList<RoomAppliance>();

                                // Walks four levels below roomdetails. At the third level, the
                                // first child whose reference contains "appliance" supplies the
                                // appliances: each of its children is converted to a
                                // RoomAppliance.
                                for (DataSnapshot data : dataSnapshot.getChildren()) {

                                    for (DataSnapshot second : data.getChildren()) {

                                        for (DataSnapshot third : second.getChildren()) {
                                            // toString gives the whole reference URL, so the check
                                            // also matches when an ancestor key contains
                                            // "appliance", not only the child's own key.
                                            if (third.getRef().toString().contains("appliance")) {
                                                for (DataSnapshot fourth : third.getChildren()) {
                                                    RoomAppliance appliance = fourth.getValue(RoomAppliance.class);
                                                    appliances.add(appliance);

                                                }
                                                // Only the first matching third-level child under
                                                // each second-level node is used; any later siblings
                                                // are skipped.
                                                break;
                                            }
                                        }


                                    }
                                }
                                SetAdapter();

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // On a failed read no adapter is set; the dialog closes and the
                                // message reports the failure.
                                System.out.println("The read failed: " + databaseError.getMessage());
                                dialog.dismiss();
                                msgTv.setVisibility(View.VISIBLE);
                                msgTv.setText("Could not load shortcuts");
                            }
                        });
        } catch (Exception e) {
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null)
                localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
        }
    }

    private void SetAdapter(){
        try {
            // The same list object is stored in the field and in
            // GlobalApplication.shortcutApplianceList.
            shortcutList = GlobalApplication.shortcutApplianceList = ShortcutDataHelper.getShortcutList();
            roomAppliances = new ArrayList<>();

            for (int i = 0; i < shortcutList.size(); i++) {
                Shortcut shortcut = shortcutList.get(i);
                // Skips shortcut records that belong to other users.
                if (shortcut.customerId.equals(GlobalApplication.mAuth.getCurrentUser().getUid())) {
                    // Each matching shortcut adds its appliance again. For example, two shortcut
                    // records with the same applianceId and roomId put that appliance in the list
                    // twice.
                    for (RoomAppliance room : appliances) {
                        if (room.getId().equals(shortcut.applianceId) && room.getRoomId().equals(shortcut.roomId))
                            roomAppliances.add(room);
                    }
                }
            }

            UserShortcutAdapter adapter = new UserShortcutAdapter(roomAppliances, context);
            // With no matches the empty adapter is still set, and the message changes to "No
            // Shortcuts".
            if (roomAppliances.size() == 0) {
                msgTv.setVisibility(View.VISIBLE);
                dialog.dismiss();
                msgTv.setText("No Shortcuts");
            } else
                msgTv.setVisibility(View.GONE);


            rvShortcut.setAdapter(adapter);

            // Closes the dialog in both branches; the empty branch already closed it once above.
            dialog.dismiss();

            // Removes earlier listeners so that repeated SetAdapter calls do not stack scroll
            // listeners on the same view.
            rvShortcut.clearOnScrollListeners();
            rvShortcut.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // Marks shortcuts as clickable again once scrolling comes to rest.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE)
                        GlobalApplication.isShortcutClickable = true;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // While the list is dragging or settling, isShortcutClickable is false; while
                    // it is idle, the flag is true.
                    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        GlobalApplication.isShortcutClickable = true;
                    } else
                        GlobalApplication.isShortcutClickable = false;
                }
            });

        } catch (Exception e) {
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null)
                localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
        }
    }

    private void checkMobileConnection() {
        // .info/connected is the Firebase location that reports whether this client is connected
        // to the database server.
        DatabaseReference connectedRef = GlobalApplication.firebaseDatabase.getReference(".info/connected");
        connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = false;

                // Publishes the connection state globally before the local branch reads it back.
                GlobalApplication.isMobileConnected = snapshot.getValue(Boolean.class);


                connected = GlobalApplication.isMobileConnected;

                if (connected) {
                    tabFlag = true;
                } else {
                    tabFlag = false;
                }

                if (tabFlag)
                {
                    if(goOfflineSnackBar.isShown()){
                        goOfflineSnackBar.dismiss();
                    }
                    // The offline snackbar is hidden only when both the mobile and cloud flags are
                    // true.
                    if (GlobalApplication.isMobileConnected && GlobalApplication.isCloudConnected) {
                        if(offlineModeSnackBar !=null && offlineModeSnackBar.isShown()){
                            offlineModeSnackBar.dismiss();
                        }

                    }
                }
                else
                {
                    // When disconnected, the indefinite offline snackbar is shown until a later
                    // connected event dismisses it.
                    if(offlineModeSnackBar !=null){
                        offlineModeSnackBar.show();

                    }
                }

            }
            @Override
            public void onCancelled(DatabaseError error) { }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The snackbars are built here because view was assigned in onCreateView.
        // LENGTH_INDEFINITE keeps them up until dismiss is called.
        offlineModeSnackBar = Snackbar
                .make(view.findViewById(R.id.root_layout), "You are in Offline Mode", Snackbar.LENGTH_INDEFINITE);
        goOfflineSnackBar = Snackbar
                .make(view.findViewById(R.id.root_layout), "Offline Mode", Snackbar.LENGTH_INDEFINITE);
    }

}
