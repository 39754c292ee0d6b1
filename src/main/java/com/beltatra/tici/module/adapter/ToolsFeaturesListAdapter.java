/*
 * Fills the tools grid from a list of ToolsFeatureItem. Each cell is inflated from one layout,
 * bound to its item and given the adapter's current click listener.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ToolsFeatureItem;
import com.beltatra.tici.module.holder.ToolsFeatureItemVH;

import java.util.List;

/**
 * Adapter for the tools grid; one cell per feature.
 */
public class ToolsFeaturesListAdapter extends RecyclerView.Adapter<ToolsFeatureItemVH> {

    public final LayoutInflater inflater;
    public List<ToolsFeatureItem> features;
    public ToolsFeatureItemVH.OnItemClickListener listener;

    public ToolsFeaturesListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolsFeatureItemVH holder, int position) {
        holder.bind(features.get(position));
        // The listener is set on every bind, so recycled holders always carry the current one; a
        // listener set later reaches only cells bound after that.
        holder.setListener(listener);
    }

    @NonNull
    @Override
    public ToolsFeatureItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_tools_feature_layout, parent, false);
        return new ToolsFeatureItemVH(rootView);
    }

    public void setFeatures(List<ToolsFeatureItem> features) {
        // Keeps the reference as given; null shows no cells, and the grid changes only once the
        // caller notifies the adapter.
        this.features = features;
    }

    public void setListener(ToolsFeatureItemVH.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return features == null ? 0 : features.size();
    }
}
