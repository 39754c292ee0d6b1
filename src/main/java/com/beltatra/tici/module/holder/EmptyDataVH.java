/*
 * Holds the list row shown when there is no data; setEmptyText puts the given message into its
 * single text view.
 */
package com.beltatra.tici.module.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beltatra.tici.R;

public class EmptyDataVH extends RvBaseViewHolder<String> {
    public final TextView textView;

    public EmptyDataVH(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tv_empty);
    }

    public void setEmptyText(String text) {
        textView.setText(text);
    }

}
