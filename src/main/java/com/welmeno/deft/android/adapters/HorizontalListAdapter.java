/*
 * Shows each string in the given list as the title of a horizontal_list_view row. The adapter
 * keeps the caller's list by reference, so later edits to that list show up after a notify call.
 */
package com.welmeno.deft.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmeno.deft.android.R;

import java.util.ArrayList;

public class HorizontalListAdapter extends RecyclerView.Adapter<HorizontalListAdapter.HorizontalViewHolder> {


    private ArrayList<String> arrayList;

    /**
     * The list must be non-null, since getItemCount calls size on it directly.
     */
    public HorizontalListAdapter(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_list_view, parent, false);
        HorizontalViewHolder viewHolder = new HorizontalViewHolder(view);
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(HorizontalViewHolder holder, int position) {
        if (holder!=null) {
            holder.titleTv.setText(arrayList.get(position));
        }
     }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class HorizontalViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        ImageView appTypeIV;

        public HorizontalViewHolder(View view) {
            super(view);
            // Only the title view is looked up and bound.
            titleTv = (TextView) view.findViewById(R.id.title);
         }
    }
}
