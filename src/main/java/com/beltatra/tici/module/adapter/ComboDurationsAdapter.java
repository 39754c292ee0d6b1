/*
 * Shows ComboDuration entries, one inflated duration layout per row, and gives every holder the
 * same click listener. Data and listener only enter through the setters, and are read when
 * RecyclerView counts and binds rows.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ComboDuration;
import com.beltatra.tici.module.holder.DurationItemVH;

import java.util.List;

public class ComboDurationsAdapter extends RecyclerView.Adapter<DurationItemVH> {

    public LayoutInflater inflater;
    /**
     * Held by reference, and setOptions does not notify the adapter. The caller refreshes the view
     * after swapping lists.
     */
    public List<ComboDuration> options;
    public DurationItemVH.OnDurationClickListener listener;

    public ComboDurationsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull DurationItemVH holder, int position) {
        // Only reached when options is non-null, since getItemCount gives 0 otherwise. The
        // listener is reapplied on each bind because holders are recycled between positions.
        holder.bind(options.get(position));
        holder.setListener(listener);
    }

    @NonNull
    @Override
    public DurationItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_duration_option_layout, parent, false);
        DurationItemVH holder = new DurationItemVH(rootView);

        return holder;
    }

    public void setOptions(List<ComboDuration> options){
        this.options = options;
    }

    public void setListener(DurationItemVH.OnDurationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (options != null){
            return options.size();
        }
        return 0;
    }
}
