/*
 * Renders rooms as selectable cards and keeps the current selection in GlobalApplication's static
 * fields selected_room_index, roomID and roomName. A card tap writes those fields, informs the
 * RoomSelectionListener and redraws every card. On redraw, a card is highlighted only when both
 * its position and its room id match the stored selection. setOnItemSelected must be called before
 * any card is tapped, because the tap calls the listener without a null check.
 */
package com.welmeno.deft.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.RoomDetails;
import com.welmeno.deft.android.user.CommonMethods;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.RoomDetailsViewHolder> {

    private Context context;
    private ArrayList<RoomDetails> list;
    RoomSelectionListener roomSelectionListener;

    public GridAdapter() {
    }

    public GridAdapter(Context context, ArrayList<RoomDetails> arrayList) {
        this.context = context;
        this.list = arrayList;
    }
    public void setOnItemSelected(RoomSelectionListener onItemSelected){
        this.roomSelectionListener = onItemSelected;
    }



    /**
     * Keeps the given list reference itself and redraws all cards.
     */
    public void updateRoomList(ArrayList<RoomDetails> roomDetails){
        this.list = roomDetails;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RoomDetailsViewHolder onCreateViewHolder(@NonNull  ViewGroup viewGroup, int i) {

        // Inflated with no parent, so layout_ attributes on the root of grid_item are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item, null, false);
        RoomDetailsViewHolder roomDetailsViewHolder = new RoomDetailsViewHolder(view);
        return roomDetailsViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RoomDetailsViewHolder holder, final int position) {
        if (holder != null) {
            holder.roomTitleTV.setText( CommonMethods.convertToFirstCapital(list.get(position).getRoomName()));
        }
        holder.roomLastActiveTV.setText("Active " + CommonMethods.getDateTimeFromTimestamp(list.get(position).getLastActive()));
        // A temperature of exactly 0 counts as absent and hides the field; INVISIBLE keeps the
        // field's space, so card layout does not shift.
        if (list.get(position).getCurrentTemperature() != 0) {
            holder.temperatureTV.setVisibility(View.VISIBLE);
            holder.temperatureTV.setText( list.get(position).getCurrentTemperature()+"℃");
        }else {
            holder.temperatureTV.setVisibility(View.INVISIBLE);
        }
        // The last card gets new WRAP_CONTENT params with a 30-pixel right margin. Recycled
        // holders can still carry those params, so every other card resets its right margin to 0.
        if (list.size()-1==position){
            RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParam.setMargins(0,0, 30, 0);
            holder.relativeLayout.setLayoutParams(relativeParam);
        } else if (holder.relativeLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParam = (ViewGroup.MarginLayoutParams) holder.relativeLayout.getLayoutParams();
            marginParam.rightMargin = 0;
            holder.relativeLayout.setLayoutParams(marginParam);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, and roomID and roomName are read
                // from that index of the current list.
                GlobalApplication.selected_room_index = position;
                roomSelectionListener.roomSelectedID(position);
                GlobalApplication.roomID = list.get(position).getRoomId();
                GlobalApplication.roomName = list.get(position).getRoomName();
                // A full redraw re-runs the highlight test on every card, which moves the
                // highlight from the old selection to the new one.
                notifyDataSetChanged();
            }
        });
        // GlobalApplication.roomID must be non-null whenever a card at selected_room_index binds,
        // because equals is called on it.
        if (GlobalApplication.selected_room_index==position && GlobalApplication.roomID.equals(list.get(position).getRoomId())){
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color._7));
        }else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color._8));
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id moves with its index, not with its room.
        return position;
    }

    public static class RoomDetailsViewHolder extends RecyclerView.ViewHolder {
        public TextView roomTitleTV;
        public TextView roomLastActiveTV;
        public TextView temperatureTV;
        public RelativeLayout relativeLayout;
        public CardView cardView;

        public RoomDetailsViewHolder(@NonNull  View itemView) {
            super(itemView);
            if (itemView != null) {
                roomTitleTV = itemView.findViewById(R.id.room_name_tv);
                relativeLayout = itemView.findViewById(R.id.grid_rl);
                roomLastActiveTV = itemView.findViewById(R.id.last_Active_time);
                cardView = itemView.findViewById(R.id.card_view);
                temperatureTV = itemView.findViewById(R.id.temperature_tv);
            }
        }
    }

    public interface RoomSelectionListener{
         void roomSelectedID(int index);
    }
}
