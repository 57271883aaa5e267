/*
 * A RecyclerView adapter that shows one row per room, with the room's name and its counts of
 * lights, curtains and remotes. The constructor stores the list it is given. getItemCount treats a
 * null list as empty. Each bind reads the entry at its position and fills four text views from it.
 */
package com.welmeno.deft.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.model.SceneRoomDetails;

import java.util.ArrayList;

public class SceneRoomListAdapter extends RecyclerView.Adapter <SceneRoomListAdapter.RoomHolder> {

    private Context context;
    private ArrayList<SceneRoomDetails> roomList;
    private String TAG = SceneRoomListAdapter.class.getSimpleName();

    /**
     * Leaves roomList null, so getItemCount reports zero rows until an adapter is built with a
     * list.
     */
    public SceneRoomListAdapter() {
    }

    public SceneRoomListAdapter(ArrayList<SceneRoomDetails> roomArrayList, Context context) {
        this.context = context;
        this.roomList = roomArrayList;
    }

    @NonNull
    @Override
    public RoomHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated with no parent, so the layout_ attributes on the item XML's root are
        // not resolved against the RecyclerView.
        View view = inflater.inflate(R.layout.scene_room_item, null);

        RoomHolder holder = new RoomHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RoomHolder holder, final int position) {
        try {

            SceneRoomDetails roomDetails = roomList.get(position);

            // The word " Room" is appended to the stored name, so a room named "Hall" shows as
            // "Hall Room".
            holder.mTextView.setText(roomDetails.getRoomName() + " Room");
            // Concatenating with "" turns the count into text. Passing a plain int to setText
            // would be read as a string resource id instead.
            holder.mLightTv.setText("" + roomDetails.getLightCount());
            holder.mCurtainTv.setText("" + roomDetails.getCurtainCount());
            holder.mRemoteTV.setText("" + roomDetails.getRemoteCount());

        } catch (Exception e) {
            // Any exception is only logged. If binding fails partway, the row keeps whatever text
            // the recycled holder already had.
            Log.i(TAG, "--- exception :" + e.getMessage());
        }

    }

    @Override
    public int getItemCount() {
        int roomListSize = 0;
        if (roomList != null) {
            roomListSize = roomList.size();
        }
        return roomListSize;
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not repeat
     * findViewById calls.
     */
    public static class RoomHolder extends RecyclerView.ViewHolder {

        public TextView mTextView,
                mLightTv,
                mCurtainTv,
                mRemoteTV;

        public RelativeLayout mRL;

        public RoomHolder(View itemView) {
            super(itemView);

            if (itemView != null) {
                mTextView = itemView.findViewById(R.id.roomName);

                mLightTv = itemView.findViewById(R.id.light_count_tv);

                mCurtainTv = itemView.findViewById(R.id.curtain_count_tv);

                mRemoteTV = itemView.findViewById(R.id.remote_count_tv);

                mRL = itemView.findViewById(R.id.RL);

            }
        }
    }
}
