/*
 * Shows the "add account" entry of the login history list. Its enabled state comes from the bound
 * history, and taps are forwarded only while that history is enabled.
 */
package com.beltatra.tici.module.holder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.LoginHistory;

public class LoginHistoryAddVH extends RvBaseViewHolder<LoginHistory> {
    public final LinearLayout root;
    public LoginHistory history;
    public OnAddClickListener listener;

    public interface OnAddClickListener {
        void onAddClick(View view);
    }

    public LoginHistoryAddVH(@NonNull View itemView) {
        super(itemView);

        root = itemView.findViewById(R.id.ll_root);
    }

    public void setListener(OnAddClickListener listener) {
        this.listener = listener;
        root.setOnClickListener(this::onRootClick);
    }

    public void bind(LoginHistory history) {
        this.history = history;
        // There is no null check here, so bind expects a non-null history.
        root.setEnabled(history.isEnable());
    }

    private void onRootClick(View view) {
        // The enabled flag is checked again at click time. A disabled entry ignores taps even if
        // the view still accepts them.
        if (history == null || !history.isEnable() || listener == null) return;
        listener.onAddClick(view);
    }

}
