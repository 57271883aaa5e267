/*
 * Binds a user's shortcut appliances to RecyclerView rows that show the appliance name, its room
 * name, an on/off icon and, for dimmable appliances, the dim level. Tapping the icon runs
 * isConnected on a background thread and posts the result back to the main thread. If the device
 * is online and a user is signed in, that step writes 1 to the appliance's Firebase "toggle" node
 * and attaches a listener on its "state" node that redraws the icon. Tapping the dim value of a
 * switched-on appliance opens a seek-bar dialog from setUpApplianceDialog; it writes the chosen
 * level to "dimableValue" and sets "dimableToggle" to 0. Both paths share the waitDialog field,
 * and clicks do nothing unless GlobalApplication.isShortcutClickable is set.
 */
package com.welmeno.deft.android.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.RoomAppliance;
import com.leo.simplearcloader.SimpleArcDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The adapter keeps the list it is given, not a copy, so getItemCount and every bind read the
 * caller's current contents.
 */
public class UserShortcutAdapter extends RecyclerView.Adapter<UserShortcutAdapter.ViewHolder> {
    /** Default SharedPreferences key of the host that isConnected pings (default 8.8.8.8). */
    public static final String PING_HOST_KEY = "ping_host";
    /** Default SharedPreferences key of the ping program that isConnected runs (default /system/bin/ping). */
    public static final String PING_PROGRAM_KEY = "ping_program";
    private List<RoomAppliance> appliances;
    private Context context;
    /**
     * The instance built in the constructor is replaced by setUpApplianceDialog before each show,
     * so in this class only dialogs built from a clicked view's context are ever displayed.
     */
    private Dialog applianceSettingsDialog;
    /**
     * Reassigned each time setUpApplianceDialog builds a new dialog, so it always points at the
     * seek bar of the latest dialog.
     */
    DiscreteSeekBar discreteSeekBarAppliance;
    private int cardBackgroundColor;
    /**
     * Holds the value of GlobalApplication.firebaseRef read at construction; it is used for error
     * logging and by getApplinacesList, while the toggle and dim writes read
     * GlobalApplication.firebaseRef again.
     */
    DatabaseReference localRef ;
    /**
     * Shared busy spinner. Each icon tap or dim-value tap replaces it, and the Firebase callbacks
     * dismiss whichever instance the field holds when they run.
     */
    SimpleArcDialog waitDialog;

    public UserShortcutAdapter(List<RoomAppliance> appliances, Context context) {
        this.appliances = appliances;
        this.context = context;
        localRef = GlobalApplication.firebaseRef;
        applianceSettingsDialog = new Dialog(context.getApplicationContext());
    }

    /**
     * Besides the row views, each holder keeps the Firebase "state" reference and listener last
     * attached for its row, so a later icon tap can detach the old listener before adding a new
     * one.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        // Your holder should contain to a reference to the view items via the corresponding widgets, e.g. for TextView:
        public ImageView userApplianceIcon;
        public TextView tvApplianceName;
        public TextView tvAppDimValue;
        public TextView tvRoomName;
        public RelativeLayout appliancelayout;
        public DatabaseReference stateRef;
        public ValueEventListener stateListener;

        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);
            userApplianceIcon = (ImageView) itemView.findViewById(R.id.user_icon);
            tvApplianceName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAppDimValue = (TextView) itemView.findViewById(R.id.tv_dim_value);
            tvRoomName = (TextView) itemView.findViewById(R.id.tv_room_name);
            appliancelayout = (RelativeLayout) itemView.findViewById(R.id.rl_appliance_layout);
        }
    }

    @Override
    public UserShortcutAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View appliancesView = inflater.inflate(R.layout.user_shortcut, parent, false);
        UserShortcutAdapter.ViewHolder viewHolder = new UserShortcutAdapter.ViewHolder(appliancesView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final UserShortcutAdapter.ViewHolder viewHolder, final int rPosition) {
        try{
            // The listeners below capture both this object and rPosition. Some of them read
            // appliances.get(rPosition) again when they run, so they see whatever entry sits at
            // that index at click time.
            final RoomAppliance appliance = appliances.get(rPosition);
            String applianceName = appliance.getApplianceName();
            viewHolder.tvApplianceName.setText(applianceName);
            // getRoomName returns "" when no room in GlobalApplication.roomList has this id, so
            // the room label is then blank.
            viewHolder.tvRoomName.setText(getRoomName(appliances.get(rPosition).getRoomId()));
            viewHolder.appliancelayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                    // The group id carries the row position and the item id is the view's id, so
                    // the menu handler can tell which row was pressed. The order is one past the
                    // shortcut count, for example 4 when GlobalApplication.shortcutApplianceList
                    // holds three entries.
                    contextMenu.add(rPosition, view.getId(), GlobalApplication.shortcutApplianceList.size() + 1, "Delete Shortcut");

                }
            });

            // Sets the starting icon from the model's state. After an icon tap, the state listener
            // attached then redraws it from the database.
            viewHolder.userApplianceIcon.setImageResource(appliance.isState() ? getOnImageResourceId(appliance.getApplianceType()) : getOffImageResourceId(appliance.getApplianceType()));

            viewHolder.tvAppDimValue.setVisibility(appliances.get(rPosition).isDimmable() ? View.VISIBLE : View.GONE);
            // Concatenating with "" turns the int into text. Passing the int straight to setText
            // would make Android treat it as a string resource id.
            viewHolder.tvAppDimValue.setText("" + appliances.get(rPosition).getDimableValue());
            // While the model's toggle flag is 1, each bind shows a spinner that the user cannot
            // dismiss; it closes itself after 1500 ms.
            if (appliances.get(rPosition).isToggle() == 1) {
                final SimpleArcDialog toggleDialog = new SimpleArcDialog(viewHolder.itemView.getContext());
                toggleDialog.setCanceledOnTouchOutside(false);
                toggleDialog.setCancelable(false);
                toggleDialog.show();
                // A Handler built with no arguments uses the current thread's looper. Binding runs
                // on the main thread, so the dismiss also runs there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        toggleDialog.dismiss();
                    }
                }, 1500);
            }
            viewHolder.tvAppDimValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GlobalApplication.isShortcutClickable) {
                        // The dim dialog opens only for an appliance whose model state is on.
                        // Otherwise a toast asks the user to switch it on first.
                        if (appliances.get(rPosition).isState()) {
                            setUpApplianceDialog(view, rPosition);
                            // The spinner is created here but not shown. onStopTrackingTouch in
                            // setUpApplianceDialog shows it when the user releases the seek bar.
                            waitDialog = new SimpleArcDialog(view.getContext());
                            waitDialog.setCanceledOnTouchOutside(false);
                            waitDialog.setCancelable(false);
                            applianceSettingsDialog.show();
                        } else
                            Toast.makeText(view.getContext(), "PLEASE SWITCH ON " + appliance.getApplianceName().toUpperCase(), Toast.LENGTH_LONG).show();

                    }
                }
            });

            viewHolder.userApplianceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (GlobalApplication.isShortcutClickable) {
                        waitDialog = new SimpleArcDialog(view.getContext());
                        waitDialog.setCanceledOnTouchOutside(false);
                        waitDialog.setCancelable(false);
                        waitDialog.show();
                        // Created on the main thread before the worker starts, so the result
                        // posted through it runs on the main thread where views may be touched.
                        final Handler uiHandler = new Handler();
                        // isConnected blocks until the ping process exits, so it runs on a
                        // separate thread to keep the UI responsive.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean reachable = false;
                                try {
                                    reachable = isConnected();
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                // The anonymous Runnable below can only capture effectively final
                                // locals, hence this copy.
                                final boolean connected = reachable;
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RoomAppliance roomAppliance = null;
                                        if (connected) {
                                            roomAppliance = appliances.get(rPosition);
                                            // Without a signed-in user nothing is written; the
                                            // spinner is closed and roomAppliance stays set, but
                                            // the listener block below still needs a uid and so is
                                            // skipped too.
                                            if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                                                // Path:
                                                // rooms/<uid>/roomdetails/<roomId>/<slaveId>/appliance/<applianceId>/toggle.
                                                GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails")
                                                        .child(roomAppliance.getRoomId()).child(roomAppliance.getSlaveId())
                                                        .child("appliance").child(roomAppliance.getId())
                                                        .child("toggle").runTransaction(new Transaction.Handler() {
                                                    @Override
                                                    public Transaction.Result doTransaction(MutableData mutableData) {
                                                        // Writes 1 whatever the current value is. Firebase
                                                        // may call doTransaction more than once if the node
                                                        // changes meanwhile, and each run writes 1 again.
                                                        mutableData.setValue(1);
                                                        waitDialog.dismiss();
                                                        return Transaction.success(mutableData);

                                                    }

                                                    @Override
                                                    public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                                                    }
                                                });
                                            } else {
                                                waitDialog.dismiss();
                                            }

                                        } else {
                                            waitDialog.dismiss();
                                            // In the offline branch the icon is chosen from the
                                            // state captured at bind time: R.drawable.heart when
                                            // on, R.drawable.mn_light_off when off.
                                            viewHolder.userApplianceIcon.setImageResource(appliance.isState() ? R.drawable.heart : R.drawable.mn_light_off);
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                            alertDialog.setMessage("Can't Connect Right Now!! \n Please check your Internet Connection");
                                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            alertDialog.show();
                                        }

                                        // roomAppliance is non-null only in the connected branch,
                                        // so the state listener is attached only after a
                                        // successful ping with a signed-in user.
                                        if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid() != null && roomAppliance != null && roomAppliance.getRoomId() != null) {
                                            // Removing the previous listener first keeps repeated
                                            // taps on the same row from stacking listeners on the
                                            // holder.
                                            if (viewHolder.stateListener != null)
                                                viewHolder.stateRef.removeEventListener(viewHolder.stateListener);
                                            viewHolder.stateRef = GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails")
                                                    .child(roomAppliance.getRoomId()).child(roomAppliance.getSlaveId())
                                                    .child("appliance").child(roomAppliance.getId())
                                                    .child("state");
                                            // addValueEventListener returns the listener it was
                                            // given, which is stored for later removal. It fires
                                            // once with the current value and again on every
                                            // change.
                                            viewHolder.stateListener = viewHolder.stateRef.addValueEventListener(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    // A missing or null "state" value gives null, which
                                                    // Boolean.TRUE.equals treats as off.
                                                    viewHolder.userApplianceIcon.setImageResource(Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class)) ? getOnImageResourceId(appliance.getApplianceType()) : getOffImageResourceId(appliance.getApplianceType()));
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }).start();

                    }


                }

            });
        }catch (Exception e){
            // Any exception thrown while binding is logged under notification/error/<uid>/<current
            // millis>, but only when a user is signed in. The row keeps whatever was bound before
            // the failure.
            if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid()!= null) {
                localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
            }
        }

    }

    /**
     * Reads the user's roomdetails tree once. For each room that has a roomId, it walks each child
     * and collects every appliance under the first grandchild whose reference URL contains
     * "appliance". The result replaces the appliances field.
     */
    private void getApplinacesList(){
        try {
            localRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    List<RoomAppliance> roomAppliances = new ArrayList<RoomAppliance>();
                    for (DataSnapshot roomoDataSnapshot : dataSnapshot.getChildren()) {

                        String roomId = roomoDataSnapshot.child("roomId").getValue(String.class);
                        if (roomId != null) {
                            for (DataSnapshot roomApplianceDataSnapshot : roomoDataSnapshot.getChildren()) {

                                for (DataSnapshot slaveDataSnapshot : roomApplianceDataSnapshot.getChildren()) {
                                    // The test runs on the full reference URL string. The break
                                    // stops the search at the first matching grandchild of each
                                    // child.
                                    if (slaveDataSnapshot.getRef().toString().contains("appliance")) {
                                        for (DataSnapshot applianceSnapshot : slaveDataSnapshot.getChildren()) {
                                            roomAppliances.add(applianceSnapshot.getValue(RoomAppliance.class));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                   // Points the field at a new list, so the list the caller passed to the
                   // constructor is left unchanged.
                   appliances=roomAppliances;
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                    System.out.println("The read failed: " + databaseError.getMessage());

                }
            });
        } catch (Exception e) {
            localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                    .child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
        }
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        return appliances.size();
    }

    /**
     * Builds a fresh dialog on each call from the clicked view's context. The seek bar starts at
     * the appliance's stored dim value and is visible only for dimmable appliances.
     */
    private void setUpApplianceDialog(View view, final int rPosition) {
        applianceSettingsDialog = new Dialog(view.getContext());
        applianceSettingsDialog.setContentView(R.layout.appliance);
        applianceSettingsDialog.setCanceledOnTouchOutside(true);
        discreteSeekBarAppliance = (DiscreteSeekBar) applianceSettingsDialog.findViewById(R.id.discrete_seek_bar_curtain);
        discreteSeekBarAppliance.setVisibility(appliances.get(rPosition).isDimmable() ? View.VISIBLE : View.GONE);
        discreteSeekBarAppliance.setProgress(appliances.get(rPosition).getDimableValue());

        discreteSeekBarAppliance.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            // Fires once when the finger lifts, so a whole drag produces a single write with the
            // final progress.
            @Override
            public void onStopTrackingTouch(final DiscreteSeekBar discreteSeekBar) {
                final RoomAppliance appliance = appliances.get(rPosition);
                // Relies on the dim-value click handler having assigned waitDialog, which it does
                // right after this method returns and before any touch can reach the seek bar.
                waitDialog.show();
                // The settings dialog closes as soon as the drag ends, before the write completes.
                applianceSettingsDialog.dismiss();
                if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                    GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails")
                            .child(appliance.getRoomId()).child(appliance.getSlaveId())
                            .child("appliance").child(appliance.getId()).child("dimableValue").runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData dimmerValue) {
                            if (dimmerValue.getValue() == null) {
                                dimmerValue.setValue(discreteSeekBar.getProgress());
                            } else {
                                dimmerValue.setValue(discreteSeekBar.getProgress());
                            }
                            return Transaction.success(dimmerValue);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                            // Runs on success and on failure alike, so the spinner never stays
                            // open after the transaction finishes.
                            waitDialog.dismiss();
                        }
                    });
                    // This write is started right after the transaction is queued; it does not
                    // wait for the transaction's outcome.
                    if (GlobalApplication.mAuth != null && GlobalApplication.mAuth.getCurrentUser() != null && GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                        GlobalApplication.firebaseRef.child("rooms").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child("roomdetails")
                                .child(appliance.getRoomId()).child(appliance.getSlaveId()).child("appliance").child(appliance.getId())
                                .child("dimableToggle").setValue(0);
                    }
                }

            }
        });
    }

    /**
     * Linear search of GlobalApplication.roomList that returns the first match's name in upper
     * case, for example "Kitchen" becomes "KITCHEN". If nothing matches, or an entry with a null
     * id throws inside the loop, the result is "".
     */
    private String getRoomName(String detailId) {
        String roomName = "";
        try {
        for (int j = 0; j < GlobalApplication.roomList.size(); j++) {
            if (GlobalApplication.roomList.get(j).getRoomId().equals(detailId)) {
                roomName = GlobalApplication.roomList.get(j).getRoomName().toUpperCase();
                break;
                }
            }
        } catch (Exception e) {
            if(GlobalApplication.mAuth!=null&&GlobalApplication.mAuth.getCurrentUser()!=null&&GlobalApplication.mAuth.getCurrentUser().getUid()!= null) {
                localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
            }
        }
        return roomName;
    }

    // Checks internet reachability by pinging the PING_HOST_KEY host once with the PING_PROGRAM_KEY program.
    public boolean isConnected() throws InterruptedException {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // "-c 1" sends a single echo request. The program and host come from the default
        // SharedPreferences, with fallbacks when they are unset.
        String command = settings.getString(PING_PROGRAM_KEY, "/system/bin/ping") + " -c 1 " + settings.getString(PING_HOST_KEY, "8.8.8.8");
        Runtime runtime = Runtime.getRuntime();
        try {
            Process process = runtime.exec(command);
            // waitFor blocks until ping exits. Exit code 0 means a reply arrived, and any other
            // code is reported as not connected.
            int responseCode = process.waitFor();
            boolean reach = (responseCode == 0);
            return reach;
        } catch (IOException e) {
            if(GlobalApplication.mAuth!=null&&GlobalApplication.mAuth.getCurrentUser()!=null&&GlobalApplication.mAuth.getCurrentUser().getUid()!= null) {
                localRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid())
                        .child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
            }
            // An IOException, for example when the ping program cannot be started, is logged if a
            // user is signed in and reported as not connected.
            return false;
        }
    }


    /**
     * Ignores applianceType and returns R.drawable.heart.
     */
    public int getOnImageResourceId(String applianceType) {
        return R.drawable.heart;
    }

    /**
     * Returns R.drawable.heart for every type, the same value as getOnImageResourceId.
     */
    public int getOffImageResourceId(String applianceType) {
        return R.drawable.heart;
    }

}
