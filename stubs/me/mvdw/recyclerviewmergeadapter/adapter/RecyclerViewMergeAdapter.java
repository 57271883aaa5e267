// Stand-in for me.mvdw.recyclerviewmergeadapter's RecyclerViewMergeAdapter: shows several RecyclerView
// adapters one after another in one list, with their own view types; a data-set change of one redraws the list.
// Written from this project's callers.
package me.mvdw.recyclerviewmergeadapter.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();
    /** Merged view type i stands for the adapter viewTypeAdapters[i] and its own type viewTypes[i]. */
    private final List<RecyclerView.Adapter> viewTypeAdapters = new ArrayList<>();
    private final List<Integer> viewTypes = new ArrayList<>();

    public void addAdapter(final RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter a : adapters) {
            count += a.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (RecyclerView.Adapter a : adapters) {
            if (position < a.getItemCount()) {
                int type = a.getItemViewType(position);
                for (int i = 0; i < viewTypes.size(); i++) {
                    if (viewTypeAdapters.get(i) == a && viewTypes.get(i) == type) {
                        return i;
                    }
                }
                viewTypeAdapters.add(a);
                viewTypes.add(type);
                return viewTypes.size() - 1;
            }
            position -= a.getItemCount();
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewTypeAdapters.get(viewType).onCreateViewHolder(parent, viewTypes.get(viewType));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        for (RecyclerView.Adapter a : adapters) {
            if (position < a.getItemCount()) {
                a.onBindViewHolder(holder, position);
                return;
            }
            position -= a.getItemCount();
        }
    }
}
