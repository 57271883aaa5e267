/*
 * Binds rooms from a Firebase Realtime Database query, through FirebaseUI's
 * FirebaseRecyclerAdapter, into rows that show the room name and type. appName selects the
 * behaviour. When it is "deft", a row tap opens RoomSetting and a settings icon offers edit and
 * delete through a popup menu. For any other value, including null, a tap opens
 * WifinityControllerActivity and the icon is hidden. Both screens get roomId and roomName extras,
 * and edit, delete and item-count changes are handed to the RoomAdapterActionListener.
 */
package com.welmeno.deft.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.RoomAdapterActionListener;
import com.welmeno.deft.android.activity.RoomSetting;
import com.welmeno.deft.android.activity.WifinityControllerActivity;
import com.welmeno.deft.android.model.RoomDetails;

public class RecyclerRoomAdapter extends FirebaseRecyclerAdapter<RoomDetails, RecyclerRoomAdapter.RoomViewHolder> {

    private Context context;
    private RoomAdapterActionListener roomAdapterActionListener;
    private String appName;

    public RecyclerRoomAdapter(@NonNull FirebaseRecyclerOptions<RoomDetails> options, Context context, RoomAdapterActionListener roomAdapterActionListener,String  appName) {
        super(options);
        this.context = context;
        this.roomAdapterActionListener = roomAdapterActionListener;
        this.appName = appName;
    }

    /**
     * FirebaseUI calls this after a batch of snapshot changes has been applied, so the count
     * passed on is for the settled list, including 0 when there are no rooms.
     */
    @Override
    public void onDataChanged() {
        super.onDataChanged();
        // The listener must be non-null here; the menu handler checks it but this call does not.
        roomAdapterActionListener.onListItemCount(getItemCount());
    }

    @Override
    protected void onBindViewHolder(@NonNull RoomViewHolder viewHolder, int i, @NonNull RoomDetails information) {
        // An exception while binding is caught and ignored, so the row keeps whatever was set
        // before it was thrown.
        try {
            final RoomDetails model = information;
            // Prefixing "" makes a null name or type show as the text "null".
            viewHolder.roomNameTV.setText("" + model.getRoomName());
            viewHolder.roomTypeTV.setText("" + model.getRoomType());
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // appName is fixed at construction, so every row takes the same branch.
                    if (appName != null && appName.equals("deft")) {
                        Intent intent = new Intent(context, RoomSetting.class);
                        intent.putExtra("roomId", model.getRoomId());
                        intent.putExtra("roomName", model.getRoomName());
                        context.startActivity(intent);
                    }   else {
                        Intent intent = new Intent(context, WifinityControllerActivity.class);
                        intent.putExtra("roomId", model.getRoomId());
                        intent.putExtra("roomName", model.getRoomName());
                        context.startActivity(intent);
                    }
                }
            });

            // Visibility is set on each bind, so recycled rows match appName just as new ones do.
            if (appName != null && appName.equals("deft")) {
                viewHolder.roomSettingIV.setVisibility(View.VISIBLE);
            } else {
               viewHolder.roomSettingIV.setVisibility(View.GONE);
            }

            viewHolder.roomSettingIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.scene_menu, popup.getMenu());
                    // Attaching the listener after show() still works, because menu clicks only
                    // arrive after this handler returns.
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                                // Returning true marks the click as handled, and unknown items
                                // return false so default handling can run.
                                switch (item.getItemId()) {
                                    case R.id.edit:
                                        if (roomAdapterActionListener != null) {
                                            // The model captured at bind time supplies the id,
                                            // name and type passed on.
                                            roomAdapterActionListener.editRoom(model.getRoomId(), model.getRoomName(), model.getRoomType());
                                        }
                                        return true;
                                    case R.id.delete:
                                        if (roomAdapterActionListener != null) {
                                            roomAdapterActionListener.deleteRoom(model.getRoomId(), model.getRoomName());
                                        }
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                    });

                }
            });

        } catch (Exception e) {

        }
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.room_list_item, viewGroup, false);
        RoomViewHolder roomViewHolder = new RoomViewHolder(view);
        return roomViewHolder;     }

    /**
     * Holds the views from room_list_item; the ll view is the row's tap target, and edit_room_iv
     * opens the popup menu.
     */
    public static class RoomViewHolder extends RecyclerView.ViewHolder {
        public TextView roomNameTV;
        public TextView roomTypeTV;
        public ImageView roomSettingIV;
        public RelativeLayout linearLayout;
        public RoomViewHolder(@NonNull View itemView) {
            super(itemView);
            roomSettingIV=itemView.findViewById(R.id.edit_room_iv);
            roomNameTV=itemView.findViewById(R.id.room_name_tv);
            roomTypeTV=itemView.findViewById(R.id.room_type);
            linearLayout = itemView.findViewById(R.id.ll);

        }
    }
}
