/*
 * A Firebase-backed list of controller devices. Each row shows the device id, a live
 * online/offline colour and the last keep-alive time. A settings popup offers delete, behind a
 * confirmation dialog, or reset. Tapping the row of a switch controller opens appliance setup. The
 * first letter of the id selects the device type: C switch, S sensor, M curtain, I IR, L lock.
 * Deletion removes the records that depend on that type, then the device's own entry under
 * wifinityDevices for the signed-in user. Every data change reports the current row count to the
 * optional listener.
 */
package com.welmeno.deft.android.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.RoomAdapterActionListener;
import com.welmeno.deft.android.activity.AddApplianceToWifinityControlller;
import com.welmeno.deft.android.activity.ResetWifinityController;
import com.welmeno.deft.android.model.RemoteDetails;
import com.welmeno.deft.android.model.RoomAppliance;
import com.welmeno.deft.android.model.WifinitySensor;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WifinityControllerListAdapter extends FirebaseRecyclerAdapter<WifinitySensor, WifinityControllerListAdapter.WifinityControllerViewHolder> {

    private Context context;
    private RoomAdapterActionListener listener;
    /**
     * Read once when the adapter is built. FirebaseAuth returns no current user when nobody is
     * signed in, so the adapter must only be created after sign-in.
     */
    private String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

    /**
     * Initialize a {@link RecyclerView.Adapter} that listens to a Firebase query. See
     * {@link FirebaseRecyclerOptions} for configuration options.
     *
     * @param options
     */
    public WifinityControllerListAdapter(@NonNull FirebaseRecyclerOptions<WifinitySensor> options, Context context, RoomAdapterActionListener listener) {
        // The options supply the query and how each child is turned into a WifinitySensor.
        super(options);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onBindViewHolder(@NonNull WifinityControllerViewHolder holder, int position, @NonNull WifinitySensor model) {

        try {
            // Concatenating with "" shows a null id as the text "null" instead of throwing.
            holder.hardwareIdTv.setText("" + model.getId());
            // The room name appears only until keep-alive data arrives, which then replaces it
            // with the last-seen time or "NA".
            holder.roomNameTv.setText("" + model.getRoomName());
            // Listens continuously on deftWifinity_keepAlive/<id>, so the colour and time refresh
            // each time the device's keep-alive node changes.
            GlobalApplication.firebaseRef.child("deftWifinity_keepAlive").child("" + model.getId()).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {


                        // A true online flag paints the status view green and false paints it red.
                        // The cast requires the status view's background in the layout to be a
                        // GradientDrawable.
                        if (snapshot.child("online").getValue(Boolean.class)) {
                            ((GradientDrawable) holder.hardwareStatusTv.getBackground()).setColor(Color.GREEN);
                        } else {
                            ((GradientDrawable) holder.hardwareStatusTv.getBackground()).setColor(Color.RED);
                        }

                        if (snapshot.child("time").exists()) {

                            Calendar calendar = Calendar.getInstance();
                            // The time is stored as epoch milliseconds and shown in the device's
                            // default time zone.
                            calendar.setTimeInMillis(snapshot.child("time").getValue(Long.class));
                            // HH is the 24-hour clock and aa appends the AM/PM marker, so 2:05 in
                            // the afternoon shows as "14:05  PM" after the date and two spaces.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm  aa");
                            holder.roomNameTv.setText("" + format
                                    .format(calendar.getTime()));
                        } else {
                            holder.roomNameTv.setText("NA");

                        }

                    } else {
                        ((GradientDrawable) holder.hardwareStatusTv.getBackground()).setColor(Color.RED);
                        // With no keep-alive node, the device is shown offline (red) with "NA".
                        holder.roomNameTv.setText("NA");
                    }
                }

                // Read failures are ignored, so the row keeps its last status and text.
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            holder.settingIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored to the gear icon. Its item listener is attached right
                    // after show, before the user can choose anything.
                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.controller_setting_menu, popup.getMenu());
                    popup.show();

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete:

                                    // Delete only opens a confirmation dialog. The removal runs
                                    // from the dialog's positive button.
                                    Dialog dialog = getDialog(model);

                                    dialog.show();

                                    return true;
                                case R.id.reset_controller:

                                    Intent intent = new Intent(context, ResetWifinityController.class);
                                    // The id prefix picks the controllerType passed to the reset
                                    // screen, for example "S12" sends "Sensor". IR controllers
                                    // send an empty controllerName. An id with none of these
                                    // prefixes starts no activity.
                                    if (model.getId().startsWith("C")) {
                                        intent.putExtra("controllerType", "Switch");
                                        intent.putExtra("hardwareId", "" + model.getId());
                                        intent.putExtra("controllerName", "" + model.getName());
                                        context.startActivity(intent);

                                    } else if (model.getId().startsWith("S")) {
                                        intent.putExtra("hardwareId", "" + model.getId());
                                        intent.putExtra("controllerType", "Sensor");
                                        intent.putExtra("controllerName", "" + model.getName());
                                        context.startActivity(intent);

                                    } else if (model.getId().startsWith("M")) {
                                        intent.putExtra("hardwareId", "" + model.getId());
                                        intent.putExtra("controllerType", "Curtain");
                                        intent.putExtra("controllerName", "" + model.getName());
                                        context.startActivity(intent);

                                    } else if (model.getId().startsWith("I")) {
                                        intent.putExtra("hardwareId", "" + model.getId());
                                        intent.putExtra("controllerType", "IR");
                                        intent.putExtra("controllerName", "");
                                        context.startActivity(intent);

                                    } else if (model.getId().startsWith("L")) {
                                        intent.putExtra("hardwareId", "" + model.getId());
                                        intent.putExtra("controllerType", "Lock");
                                        intent.putExtra("controllerName", "" + model.getName());
                                        context.startActivity(intent);

                                    }

                                default:
                                    return false;
                            }
                        }
                    });


                }
            });
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only switch controllers (prefix C) react to a row tap. They open appliance
                    // setup with the room id, hardware id and room name. Other types, and a null
                    // id, do nothing.
                    if (model.getId() != null) {
                        if (model.getId().startsWith("C")) {
                            Intent intent = new Intent(context, AddApplianceToWifinityControlller.class);
                            intent.putExtra("roomId", model.getRoomId());
                            intent.putExtra("hardwareId", model.getId());
                            intent.putExtra("roomName", model.getRoomName());
                            context.startActivity(intent);
                        }
                    }

                }
            });

        } catch (Exception e) {
            // Any exception while binding is shown as a short toast that begins with "onBind() :
            // ".
            Toast.makeText(context, "onBind() : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Builds the dialog without showing it, so the caller decides when. Delete runs deleteDevice
     * and swallows any exception it throws, and Cancel just dismisses.
     */
    public Dialog getDialog(WifinitySensor details) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete device  ");
        builder.setMessage("Would you like to Delete controller " + details.getId() + " ?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    deleteDevice(details);
                } catch (Exception e) {
                    Log.d("", "");
                }


            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Removes the records that depend on the device type first. IR: remotes whose IRId matches,
     * plus their keys. Switch: appliances whose hardwareId matches. Sensor: its message, token and
     * setting nodes. Curtain, lock and other ids only lose the device entry at the end.
     */
    private void deleteDevice(WifinitySensor model) {

        if (model != null && model.getId() != null) {

            if (model.getId().startsWith("I")) {

                // A single-value listener reads the matching remotes once, so later changes to
                // them do not trigger more deletions.
                GlobalApplication.firebaseRef.child("remote").child(uid).orderByChild("IRId").equalTo("" + model.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {


                            for (
                                    DataSnapshot ds : snapshot.getChildren()) {
                                if (ds.exists()) {


                                    RemoteDetails remoteDetails = ds.getValue(RemoteDetails.class);

                                    // Each remote is stored under remote/<uid> using its getIds()
                                    // value as the key.
                                    GlobalApplication.firebaseRef.child("remote").child(uid).child("" + remoteDetails.getIds()).removeValue();
                                    // The remote's keys live separately, under
                                    // remoteKey1/<uid>/<IRId>/<remoteId>, so they need a removal
                                    // of their own.
                                    deleteRemoteKeys(remoteDetails);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

            } else if (model.getId().startsWith("C")) {

                GlobalApplication.firebaseRef.child("ApplianceDetails")
                        .child(uid)
                        .orderByChild("hardwareId")
                        .equalTo("" + model.getId())
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if (snapshot.exists()) {

                                    for (DataSnapshot ds : snapshot.getChildren()) {

                                        if (ds.exists()) {
                                            RoomAppliance roomAppliance = ds.getValue(RoomAppliance.class);

                                            // Appliances with a missing or blank hardware id are
                                            // skipped, because their key is built from it.
                                            if (roomAppliance != null &&
                                                    roomAppliance.getHardwareId() != null &&
                                                    !roomAppliance.getHardwareId().equals("")) {

                                                // Appliance keys join hardware id and appliance id,
                                                // so hardware "C7" with appliance id "3" is removed
                                                // at "C7_3".
                                                GlobalApplication
                                                        .firebaseRef.child("ApplianceDetails")
                                                        .child(uid)
                                                        .child(roomAppliance.getHardwareId() + "_" + roomAppliance.getId())
                                                        .removeValue();

                                            }

                                        }
                                    }


                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });


            } else if (model.getId().startsWith("S")) {

                // The sensor's message node is keyed by user id and device id together, for
                // example "<uid>_S4". The token and setting nodes use the device id alone.
                String value = uid+"_"+model.getId() ;

                DatabaseReference wifinityMessage = GlobalApplication
                        .firebaseRef
                        .child("wifinityMessage")
                        .child(value)
                        .child("message");

                DatabaseReference wifinitySensorDeviceToken = GlobalApplication
                        .firebaseRef
                        .child("wifinitySensorDeviceToken")
                        .child(""+model.getId());

                DatabaseReference wifinitySensorSetting = GlobalApplication
                        .firebaseRef
                        .child("wifinitySensorSetting")
                        .child(""+model.getId());

                // The three removals are issued together without waiting for each other. None of
                // them depends on another finishing.
                wifinityMessage.removeValue();

                wifinitySensorDeviceToken.removeValue();

                wifinitySensorSetting.removeValue();

            }


        } else {
            Toast.makeText(context, "Some issue with id", Toast.LENGTH_SHORT).show();
        }

        // This removal is issued straight after the type-specific requests, which complete
        // asynchronously. The toast reports only whether this device entry was removed.
        GlobalApplication.firebaseRef.child("wifinityDevices")
                .child(uid)
                .child("" + model.getId())
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(context, "deleted successfully !!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "" + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }

    /**
     * The remote's IRId and remoteId together locate its key set. A null remote removes nothing.
     */
    private void deleteRemoteKeys(RemoteDetails remoteDetails) {
        if (remoteDetails != null) {
            GlobalApplication.firebaseRef.child("remoteKey1").child(uid).child(remoteDetails.getIRId()).child(""+remoteDetails.getRemoteId()).removeValue();
        }
    }

    @NonNull
    @Override
    public WifinityControllerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching lets the row's layout_ attributes resolve
        // against the RecyclerView, which attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifinity_controller_list_item, parent, false);
        return new WifinityControllerViewHolder(view);
    }

    /**
     * FirebaseUI calls this after it applies a batch of snapshot changes. Forwarding getItemCount
     * lets the listener react to the current count, including zero.
     */
    @Override
    public void onDataChanged() {
        super.onDataChanged();
        if (listener != null) {
            listener.onListItemCount(getItemCount());
        }
    }

    /**
     * Caches the row's views so binding does not look them up again. The status view's background
     * is recoloured per device.
     */
    public static class WifinityControllerViewHolder extends RecyclerView.ViewHolder {

        public TextView hardwareIdTv;
        public TextView roomNameTv;
        public TextView hardwareStatusTv;
        public ImageView settingIV;
        public RelativeLayout relativeLayout;

        public WifinityControllerViewHolder(View itemView) {
            super(itemView);
            if (itemView != null) {

                relativeLayout = itemView.findViewById(R.id.rl);

                hardwareIdTv = itemView.findViewById(R.id.hardware_id);

                roomNameTv = itemView.findViewById(R.id.room_name_tv);

                hardwareStatusTv = itemView.findViewById(R.id.status_tv);

                settingIV = itemView.findViewById(R.id.setting_iv);


            }
        }
    }
}
