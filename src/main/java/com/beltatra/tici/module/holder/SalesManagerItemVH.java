/*
 * Binds one sales user to a row. The title is a masked phone number, followed by the time and a
 * paid or not-paid status. The total amount is shown after a currency symbol and colored by
 * whether it is positive.
 */
package com.beltatra.tici.module.holder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.log.util.DecimalUtils;
import app.media.util.AppContext;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.SalesUser;

public class SalesManagerItemVH extends RvBaseViewHolder<SalesUser> {
    public final TextView titleText, dynamicText, timeText, statusText;

    public SalesManagerItemVH(@NonNull View itemView) {
        super(itemView);
        titleText = itemView.findViewById(R.id.tv_title);
        dynamicText = itemView.findViewById(R.id.tv_dynamic);
        timeText = itemView.findViewById(R.id.tv_time);
        statusText = itemView.findViewById(R.id.tv_status);
    }

    @SuppressLint("SetTextI18n")
    public void bind(SalesUser user) {
        if (user != null) {
            String phone = user.getPhone();
            // Numbers longer than 7 chars keep the first three chars and everything from index 7,
            // with four stars in between, so "12345678901" becomes "123****8901". Empty or shorter
            // numbers are shown unmasked.
            if (!(TextUtils.isEmpty(phone)) && phone.length() > 7) {
                phone = phone.substring(0, 3) + "****" + phone.substring(7);
            }
            float money = user.getMoneyAll();
            String moneyStr = DecimalUtils.formatDouble(money);
            String time = user.getTime();
            // 设置赋值
            titleText.setText(phone);
            timeText.setText(time);
            // Only a strictly positive total counts as paid. Zero or a negative total shows
            // not_paid in the near_read color.
            if (money > 0f) {
                dynamicText.setTextColor(AppContext.getColor(R.color.custom_dark_green));
                statusText.setText(R.string.charges_paid);
            } else {
                dynamicText.setTextColor(AppContext.getColor(R.color.custom_near_read));
                statusText.setText(R.string.not_paid);
            }
            // The symbol from resources is prepended to the DecimalUtils formatting of the float,
            // whatever its sign.
            dynamicText.setText(AppContext.getString(R.string.amount_symbol)
                    + moneyStr);
        }
    }
}
