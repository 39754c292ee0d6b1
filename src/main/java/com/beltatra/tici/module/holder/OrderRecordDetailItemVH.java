/*
 * Binds one order record to a RecyclerView row of four text views. The title, time and status are
 * shown as given. The real total is colored and signed according to its first character.
 */
package com.beltatra.tici.module.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.media.util.AppContext;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.OrderRecordDetail;

public class OrderRecordDetailItemVH extends RvBaseViewHolder<OrderRecordDetail> {
    public final TextView titleText, dynamicText, timeText, statusText;

    public OrderRecordDetailItemVH(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_title);
        dynamicText = itemView.findViewById(R.id.tv_dynamic);
        timeText = itemView.findViewById(R.id.tv_time);
        statusText = itemView.findViewById(R.id.tv_status);
    }

    public void bind(OrderRecordDetail detail) {
        // A null detail skips binding entirely and leaves the views showing whatever they held
        // before.
        if (detail != null) {
            String title = detail.getTitle();
            String time = detail.getTime();
            String realTotal = detail.getRealTotal();
            String status = detail.getStatusText();
            // 设置赋值
            titleText.setText(title);
            timeText.setText(time);
            statusText.setText(status);
            // A leading minus marks a deduction, shown unchanged in the near_read color. Any other
            // value, e.g. "12.50", is shown green as "+12.50".
            if (realTotal.startsWith("-")) {
                dynamicText.setTextColor(AppContext.getColor(R.color.custom_near_read));
                dynamicText.setText(realTotal);
            } else {
                dynamicText.setTextColor(AppContext.getColor(R.color.custom_dark_green));
                dynamicText.setText("+".concat(realTotal));
            }
        }
    }

}
