/*
 * Lists ComboVersion entries with the version option layout, one CombosItemVH per row. Each row is
 * wired to the single OnComboClickListener the adapter holds. setOptions and setListener only
 * store their arguments, which are read on every count and bind.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ComboVersion;
import com.beltatra.tici.module.holder.CombosItemVH;

import java.util.List;

public class ComboVersionsAdapter extends RecyclerView.Adapter<CombosItemVH> {

    public LayoutInflater inflater;
    public List<ComboVersion> options;
    public CombosItemVH.OnComboClickListener listener;

    public ComboVersionsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull CombosItemVH holder, int position) {
        // The position indexes straight into options. With a null list getItemCount reports 0, so
        // this is not called. Setting the listener here keeps recycled holders on the current
        // listener.
        holder.bind(options.get(position));
        holder.setListener(listener);
    }

    @NonNull
    @Override
    public CombosItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_version_option_layout, parent, false);
        CombosItemVH holder = new CombosItemVH(rootView);

        return holder;
    }

    public void setOptions(List<ComboVersion> options){
        this.options = options;
    }

    public void setListener(CombosItemVH.OnComboClickListener listener) {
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
