/*
 * A RecyclerView adapter for an ordered list of chosen remote keys. Each row shows its 1-based
 * number, the text "key (remote)" and a remove icon. The adapter holds the caller's list itself,
 * so a removal here also changes that list. A removal sets the host activity's isNeedToSave flag
 * and refreshes every row. The context must be a SequentiallyRemoteKeySelectionActivity, because
 * both removal and getItemCount cast to it. getItemCount also shows or hides the activity's title
 * view.
 */
package com.welmeno.deft.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;
import com.welmeno.deft.android.activity.SequentiallyRemoteKeySelectionActivity;
import com.welmeno.deft.android.model.SceneRemoteKey;

import java.util.ArrayList;

public class SequentialKeySelectedAdapter extends RecyclerView.Adapter<SequentialKeySelectedAdapter.ListHolder> {

    public ArrayList<SceneRemoteKey> mList;

    private Context context;

    public SequentialKeySelectedAdapter(Context context, ArrayList<SceneRemoteKey> mList) {
        this.context = context;
        this.mList = new ArrayList<>();
        // The reference passed in is kept, not a copy, so the caller and the adapter share one
        // list.
        this.mList = mList;
    }

    /**
     * A full refresh is needed because row numbers depend on position. Removing one key renumbers
     * every row after it.
     */
    public void updateList() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sequentially_key_item, parent, false);
        ListHolder viewHolder = new ListHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ListHolder holder, final int position) {

        holder.removeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read when the click happens rather than the one captured at bind
                // time, because earlier rows may have been removed since. A click on a row that is
                // already leaving (NO_POSITION) or is beyond the list is ignored.
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION && currentPosition < mList.size())
                    removeKeyFromList(currentPosition);
            }
        });

        // For key "Power" on remote "TV", the row reads "Power (TV)".
        String statement = mList.get(position).getKeyName() + " (" + mList.get(position).getRemoteName() + ")";

        holder.keyTV.setText(statement);

        // Numbering is 1-based: position 0 shows "1. ".
        holder.keyNumberTV.setText((position + 1) + ". ");
    }

    private void removeKeyFromList(int position) {

        // ArrayList.remove(int) shifts every later key down one place, which is why all rows are
        // refreshed afterwards.
        mList.remove(position);

        ((SequentiallyRemoteKeySelectionActivity) context).isNeedToSave = true;

        updateList();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero keys.
        int size = mList == null ? 0 : mList.size();

        // RecyclerView calls getItemCount often, so the title's visibility tracks the list:
        // visible while at least one key is chosen, otherwise INVISIBLE, which keeps its space in
        // the layout.
        if (size > 0)
            ((SequentiallyRemoteKeySelectionActivity) context).keySelectionTitleTV.setVisibility(View.VISIBLE);
        else
            ((SequentiallyRemoteKeySelectionActivity) context).keySelectionTitleTV.setVisibility(View.INVISIBLE);

        return size;
    }

    public static class ListHolder extends RecyclerView.ViewHolder {

        public ImageView removeIV;
        public TextView keyTV;
        public TextView keyNumberTV;

        public ListHolder(@NonNull View itemView) {
            super(itemView);

            removeIV = itemView.findViewById(R.id.imageView);

            keyTV = itemView.findViewById(R.id.statementTV);

            keyNumberTV = itemView.findViewById(R.id.key_number_tv);

        }
    }
}
