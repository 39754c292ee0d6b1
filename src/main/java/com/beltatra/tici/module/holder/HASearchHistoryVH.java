/*
 * Shows one search-history keyword with a remove button. It reports keyword taps and remove taps
 * separately, each with the adapter position. The click handlers are attached once in the
 * constructor and forward to whatever listener is set later.
 */
package com.beltatra.tici.module.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beltatra.tici.R;

public class HASearchHistoryVH extends RvBaseViewHolder<String> {
    public final TextView keywordView;
    public final ImageButton removeButton;
    public OnHistoryClickListener listener;


    public interface OnHistoryClickListener {
        void onKeywordClick(View view, int position);

        void onRemoveClick(View view, int position);
    }

    public HASearchHistoryVH(@NonNull View itemView) {
        super(itemView);
        keywordView = itemView.findViewById(R.id.tv_keyword);
        removeButton = itemView.findViewById(R.id.ibt_remove);
        // Attaching here means setListener only swaps the target. Taps made before a listener is
        // set are dropped.
        bindClickListeners();
    }

    public void setListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    public void bindKeyword(String keyword) {
        // A null keyword leaves whatever text the recycled view already had.
        if (keyword != null) keywordView.setText(keyword);
    }

    public final void bindClickListeners() {
        keywordView.setOnClickListener(this::onKeywordClick);
        removeButton.setOnClickListener(this::onRemoveClick);
    }

    private void onKeywordClick(View v) {
        if (listener != null) {
            listener.onKeywordClick(v, getAdapterPosition());
        }
    }

    private void onRemoveClick(View v) {
        if (listener != null) {
            listener.onRemoveClick(v, getAdapterPosition());
        }
    }

}
