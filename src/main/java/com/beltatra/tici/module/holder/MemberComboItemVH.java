/*
 * Shows one membership plan: its name, extra text, price, and a "/" followed by the plan's
 * description as the time unit. The price is struck through when the discount is below 100. bind
 * stores the plan and sets the root's enabled and selected states. Clicks are passed on only for a
 * plan that is enabled and not already selected.
 */
package com.beltatra.tici.module.holder;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.log.util.DecimalUtils;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.MemberCombo;

public class MemberComboItemVH extends RvBaseViewHolder<MemberCombo> {
    public final LinearLayout root;
    public final TextView nameView, extendView, priceView, timeUnitView;
    public OnMemberComboClickListener listener;

    public MemberCombo memberCombo;

    public interface OnMemberComboClickListener {
        void onItemClick(View view, int position);
    }

    public MemberComboItemVH(@NonNull View itemView) {
        super(itemView);
        root = itemView.findViewById(R.id.ll_root);
        nameView = itemView.findViewById(R.id.tv_name);
        extendView = itemView.findViewById(R.id.tv_extend);
        priceView = itemView.findViewById(R.id.tv_price);
        timeUnitView = itemView.findViewById(R.id.tv_time_unit);
    }

    public void setListener(OnMemberComboClickListener listener) {
        this.listener = listener;
        root.setOnClickListener(this::onRootClick);
    }

    @SuppressLint("SetTextI18n")
    public void bind(MemberCombo memberCombo) {
        this.memberCombo = memberCombo;

        if (memberCombo == null) return;

        final String name = memberCombo.getName();
        final String extend = memberCombo.getExtend();
        // The price shown is the getPrice2 value, formatted by DecimalUtils.
        float priceVal = memberCombo.getPrice2();
        final String des = memberCombo.getDes();
        int discount = memberCombo.getDiscount();

        final boolean enable = memberCombo.isEnable();
        final boolean selected = memberCombo.isSelected();

        if (discount < 100) {
            //添加中划线, 删除中划线
            priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // A discount of 100 or more clears only the strike-through bit and keeps the other
            // paint flags.
            priceView.setPaintFlags(priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        nameView.setText(name);
        extendView.setText(extend);
        priceView.setText(DecimalUtils.formatDouble(priceVal));
        // The description is shown after a slash, so a description "year" appears as "/year".
        timeUnitView.setText("/" + des);

        root.setEnabled(enable);
        root.setSelected(selected);
    }

    /**
     * Reads the plan saved by bind at click time. Tapping the selected plan or a disabled one does
     * nothing.
     */
    private void onRootClick(View view) {
        if (memberCombo == null) return;
        final boolean enable = memberCombo.isEnable();
        final boolean selected = memberCombo.isSelected();
        if (enable && !selected && listener != null) {
            listener.onItemClick(view, getAdapterPosition());
        }
    }

}
