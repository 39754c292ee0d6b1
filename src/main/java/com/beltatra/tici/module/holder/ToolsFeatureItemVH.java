/*
 * Shows one tool entry as an icon and a name, and reports whole-row taps to an optional listener
 * with the row's adapter position. The row click handler is attached only in setListener, so rows
 * never given a listener ignore taps. bind only refreshes the icon resource and the name, and
 * skips a null item.
 */
package com.beltatra.tici.module.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ToolsFeatureItem;

/**
 * 工具条目
 */
public class ToolsFeatureItemVH extends RvBaseViewHolder<ToolsFeatureItem> {

    public interface OnItemClickListener {

        /**
         * 条目点击
         *
         * @param view     View
         * @param position 条目位置
         */
        void onItemClick(View view, int position);
    }

    public final ImageView icon;
    public final TextView nameText;
    public OnItemClickListener listener;

    public ToolsFeatureItemVH(@NonNull View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.iv_icon);
        nameText = itemView.findViewById(R.id.tv_name);
    }

    private void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Installs the itemView click handler each time it is called. The handler reads the field at
     * click time, so replacing the listener needs no rebinding.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
        itemView.setOnClickListener((view) -> {
            onClick(view);
        });
    }

    public void bind(ToolsFeatureItem item) {
        if (item != null) {
            // getIcon must return a drawable resource id, because setImageResource resolves it as
            // one.
            int iconId = item.getIcon();
            String name = item.getName();
            icon.setImageResource(iconId);
            nameText.setText(name);
        }
    }
}
