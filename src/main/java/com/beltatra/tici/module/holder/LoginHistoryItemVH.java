/*
 * Shows one saved login account: the phone number, a delete button, and the root's enabled state.
 * The delete button is visible only on disabled entries. Row taps are passed on only for enabled
 * entries, while delete taps are always passed on with the adapter position.
 */
package com.beltatra.tici.module.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.LoginHistory;

public class LoginHistoryItemVH extends RvBaseViewHolder<LoginHistory> {
    public final LinearLayout root;
    public final ImageView deleteButton;
    public final TextView accountView;
    public OnLoginHistoryListener listener;
    public LoginHistory history;

    public interface OnLoginHistoryListener {
        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);
    }

    public LoginHistoryItemVH(@NonNull View itemView) {
        super(itemView);
        root = itemView.findViewById(R.id.ll_root);
        ImageView portraitView = itemView.findViewById(R.id.iv_portrait);
        accountView = itemView.findViewById(R.id.tv_account);
        deleteButton = itemView.findViewById(R.id.iv_delete);
    }

    public void setListener(OnLoginHistoryListener listener) {
        this.listener = listener;
        root.setOnClickListener(this::onRootClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
    }

    /**
     * A null history is stored but leaves the views unchanged. Later clicks on the row are then
     * ignored.
     */
    public void bind(LoginHistory history) {
        this.history = history;

        if (history != null) {
            final String account = history.getPhone();
            accountView.setText(account);

            boolean enable = this.history.isEnable();
            root.setEnabled(enable);
            // Enabled entries hide the delete button and disabled ones show it, so only disabled
            // accounts can be removed from here.
            if (enable) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onRootClick(View view) {
        if (history == null || !history.isEnable() || listener == null) return;
        listener.onItemClick(view, getAdapterPosition());
    }

    /**
     * This is not gated on the enabled flag, unlike the row click.
     */
    private void onDeleteClick(View view) {
        if (listener == null) return;
        listener.onDeleteClick(view, getAdapterPosition());
    }

}
