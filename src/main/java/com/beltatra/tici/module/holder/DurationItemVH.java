/*
 * Shows one purchase duration with its description and an optional discount badge. bind sets the
 * root's enabled and selected states and greys the text when the duration is disabled. Clicks are
 * passed on only for durations that are enabled and not yet selected.
 */
package com.beltatra.tici.module.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.media.util.AppContext;
import app.log.util.DecimalUtils;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ComboDuration;

import java.math.BigDecimal;

public class DurationItemVH extends RvBaseViewHolder<ComboDuration> {
    public final FrameLayout rootLayout;
    public final TextView descView, discountView;
    public OnDurationClickListener listener;
    public ComboDuration duration;

    public DurationItemVH(@NonNull View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.fl_root);
        descView = itemView.findViewById(R.id.tv_desc);
        discountView = itemView.findViewById(R.id.tv_discount);
    }

    public interface OnDurationClickListener {
        void onDurationClick(View view, int position);
    }

    public void setListener(OnDurationClickListener listener) {
        this.listener = listener;
        rootLayout.setOnClickListener(this::onRootClick);
    }

    public void bind(ComboDuration duration) {
        this.duration = duration;
        if (duration == null) return;

        final String desc = duration.getDesc();
        final int discount = duration.getDiscount();
        final boolean enable = duration.isEnable();
        final boolean selected = duration.isSelected();

        descView.setText(desc);

        // Only discounts from 1 to 99 show a badge. 0, negative values and 100 or more hide it and
        // clear its text.
        if (discount <= 0 || discount >= 100) {
            discountView.setVisibility(View.GONE);
            discountView.setText("");
        } else {
            discountView.setVisibility(View.VISIBLE);
            // The discount is divided by 10 and rounded half-up to 2 decimals. For example, 85
            // becomes 8.5, which is formatted and followed by the 折 suffix.
            final float value = DecimalUtils.divideDouble(discount, 10.0d, 2, BigDecimal.ROUND_HALF_UP).floatValue();
            String discountStr = DecimalUtils.formatDouble(value);
            discountView.setText(discountStr + "折");
        }

        rootLayout.setEnabled(enable);
        rootLayout.setSelected(selected);

        // The text colour follows the enabled flag, so a disabled duration appears light gray.
        if (enable) {
            descView.setTextColor(AppContext.getColor(R.color.custom_black));
        } else {
            descView.setTextColor(AppContext.getColor(R.color.custom_light_gray));
        }
    }

    /**
     * Reads the duration saved by bind at click time. A disabled duration or the one already
     * selected produces no callback.
     */
    private void onRootClick(View view) {
        if (duration == null) return;
        final boolean enable = duration.isEnable();
        final boolean selected = duration.isSelected();
        if (enable && !selected && listener != null) {
            listener.onDurationClick(view, getAdapterPosition());
        }
    }

}
