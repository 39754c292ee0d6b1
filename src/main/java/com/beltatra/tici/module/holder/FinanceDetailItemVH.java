/*
 * Shows one finance record: its remark, time, formatted balance and change amount. The change
 * amount is coloured by its sign.
 */
package com.beltatra.tici.module.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.media.util.AppContext;
import app.log.util.DecimalUtils;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.FinanceDetail;

public class FinanceDetailItemVH extends RvBaseViewHolder<FinanceDetail> {
    public final TextView remarkView, dynamicView, timeView, balanceView;

    public FinanceDetailItemVH(@NonNull View itemView) {
        super(itemView);
        remarkView = itemView.findViewById(R.id.tv_remark);
        dynamicView = itemView.findViewById(R.id.tv_dynamic);
        timeView = itemView.findViewById(R.id.tv_time);
        balanceView = itemView.findViewById(R.id.tv_balance);
    }

    public void bind(FinanceDetail detail) {
        if (detail == null) return;

        final String remark = detail.getRemark();
        final String time = detail.getTime();
        final float balance = detail.getBalance();
        final String total = detail.getTotal();

        remarkView.setText(remark);
        timeView.setText(time);
        final String balanceStr = DecimalUtils.formatDouble(balance);
        balanceView.setText(balanceStr);

        // The sign is taken from the text, not parsed as a number. A total starting with "-" is
        // shown as it is in the custom_near_read colour. Anything else gets a "+" prefix and
        // green, so "12.5" shows as "+12.5".
        if (total.startsWith("-")) {
            dynamicView.setTextColor(AppContext.getColor(R.color.custom_near_read));
            dynamicView.setText(total);
        } else {
            dynamicView.setTextColor(AppContext.getColor(R.color.custom_dark_green));
            dynamicView.setText("+" + total);
        }
    }

}
