/*
 * Lists search-history keywords held as plain strings, one row each, and gives the same
 * OnHistoryClickListener to every holder. The list and listener are stored by setters and read
 * when rows are counted and bound. Nothing is shown while the list is null.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.holder.HASearchHistoryVH;

import java.util.List;

public class HASearchHistoriesAdapter extends RecyclerView.Adapter<HASearchHistoryVH> {

    public final LayoutInflater inflater;
    public List<String> histories;
    public HASearchHistoryVH.OnHistoryClickListener listener;

    public HASearchHistoriesAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull HASearchHistoryVH holder, int position) {
        // The raw string at this position goes to bindKeyword. The listener is reapplied on each
        // bind so recycled rows follow the current one.
        holder.bindKeyword(histories.get(position));
        holder.setListener(listener);
    }

    @NonNull
    @Override
    public HASearchHistoryVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_ha_search_history_layout, parent, false);
        HASearchHistoryVH vh = new HASearchHistoryVH(rootView);

        return vh;
    }

    /**
     * Stores the reference without notifying RecyclerView, so the caller refreshes afterwards.
     */
    public void setHistories(List<String> histories) {
        this.histories = histories;
    }

    public void setListener(HASearchHistoryVH.OnHistoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (histories != null){
            return histories.size();
        }
        return 0;
    }
}
