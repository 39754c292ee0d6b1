/*
 * Generic base for the row holders, typed by the bean each row shows; it adds nothing beyond
 * passing the item view to RecyclerView.ViewHolder.
 */
package com.beltatra.tici.module.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("all")
public abstract class RvBaseViewHolder<T> extends RecyclerView.ViewHolder {

    public RvBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
