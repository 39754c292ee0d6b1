/*
 * Binds ColorOption entries into square RecyclerView cells, sized from the screen width so that
 * eight fit across a row. The list and the checked listener come in through setters and are read
 * only when rows are counted and bound.
 */
package com.beltatra.tici.module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ColorOption;
import com.beltatra.tici.module.holder.ColorOptionItemVH;

import java.util.List;

public class ColorOptionsAdapter extends RecyclerView.Adapter<ColorOptionItemVH> {

    public LayoutInflater inflater;
    /**
     * Stored by reference as given to setOptions, and the adapter is not notified. While it is
     * null, getItemCount reports no cells.
     */
    public List<ColorOption> options;
    public ColorOptionItemVH.OnColorCheckedListener listener;

    public ColorOptionsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorOptionItemVH holder, int position) {
        // This only runs with a non-null list, because getItemCount returns 0 otherwise. The
        // listener is applied again on every bind so that recycled holders use the current one.
        holder.bind(options.get(position));
        holder.setListener(listener);
    }

    @NonNull
    @Override
    public ColorOptionItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_color_option_layout, parent, false);

        // square cells, eight per row, after 20dp is taken off the width
        int size = (ScreenUtils.getScreenWidth() - SizeUtils.dp2px(20.0F)) / 8;
        // Inflating with the parent and attachToRoot false gives the root LayoutParams, which are
        // then overwritten here.
        rootView.getLayoutParams().width = size;
        rootView.getLayoutParams().height = size;

        ColorOptionItemVH holder = new ColorOptionItemVH(rootView);

        return holder;
    }

    public void setOptions(List<ColorOption> options){
        this.options = options;
    }

    public void setListener(ColorOptionItemVH.OnColorCheckedListener listener) {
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
