/*
 * Shows one subscription combo: its name, extra text, the price of its selected duration and a day
 * or month unit. It also sets the root's enabled and selected states from the combo. bind stores
 * the combo so that a later click can check those flags before notifying the listener. For combos
 * with vip of 20 or more, showExtend may replace the extra text with a fixed label. This depends
 * on the install channel and a version number read from cached online data.
 */
package com.beltatra.tici.module.holder;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.cache.CacheManager;
import app.media.util.AppContext;
import app.media.util.TagParser;
import app.log.util.DecimalUtils;
import app.log.util.Logger;
import app.log.util.PackageUtils;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ComboDuration;
import com.beltatra.tici.module.bean.ComboVersion;

import java.util.List;

public class CombosItemVH extends RvBaseViewHolder<ComboVersion> {
    public final LinearLayout root;
    public final TextView nameView, extendView, priceView, timeUnitView;
    public OnComboClickListener listener;
    public ComboVersion combo;
    public static final String TAG = CombosItemVH.class.getSimpleName();

    public interface OnComboClickListener {
        void onComboClick(View view, int position);
    }

    public CombosItemVH(@NonNull View itemView) {
        super(itemView);
        root = itemView.findViewById(R.id.ll_root);
        nameView = itemView.findViewById(R.id.tv_name);
        extendView = itemView.findViewById(R.id.tv_extend);
        priceView = itemView.findViewById(R.id.tv_price);
        timeUnitView = itemView.findViewById(R.id.tv_time_unit);
    }

    public void setListener(OnComboClickListener listener) {
        this.listener = listener;
        root.setOnClickListener(this::onRootClick);
    }

    @SuppressLint("SetTextI18n")
    public void bind(ComboVersion combo) {
        this.combo = combo;

        if (combo == null) return;

        final String extend = combo.getExtend();
        final String name = combo.getName();
        final int vip = combo.getVip();
        final boolean enable = combo.isEnable();
        final boolean selected = combo.isSelected();

        // The price comes from the first duration whose selected flag is set. If no duration is
        // selected, the price shows 0 and the strike-through flag keeps whatever the recycled view
        // last had.
        float price = 0f;
        final List<ComboDuration> durationList = combo.getList();
        if (durationList != null) {
            for (int i = 0; i < durationList.size(); i++) {
                final ComboDuration duration = durationList.get(i);
                if (duration.isSelected()) {
                    price = duration.getPrice();

                    final int percent = duration.getDiscount();
                    // A discount below 100 means the price is reduced, so it is struck through.
                    // For example, 80 gives struck text and 100 gives plain text. The flag is
                    // added or removed by bit masking, so other paint flags stay as they are.
                    if (percent < 100) {
                        priceView.setPaintFlags(priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        priceView.setPaintFlags(priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    break;
                }
            }
        }

        nameView.setText(name);
        if (vip >= 20) {
            showExtend(extend);
        } else {
            extendView.setText(extend);
        }
        priceView.setText(DecimalUtils.formatDouble(price));
        // A vip value of exactly 1 shows the day unit. Every other value shows the month unit.
        if (vip == 1) {
            timeUnitView.setText(R.string.unit_day);
        } else {
            timeUnitView.setText(R.string.unit_month);
        }

        root.setEnabled(enable);
        root.setSelected(selected);
    }

    /**
     * Reads the combo stored by bind at click time. Only a combo that is enabled and not already
     * selected reports a click, so tapping the current choice does nothing.
     */
    private void onRootClick(View view) {
        if (combo == null) return;
        final boolean enable = combo.isEnable();
        final boolean selected = combo.isSelected();
        if (enable && !selected && listener != null) {
            listener.onComboClick(view, getAdapterPosition());
        }
    }

    /**
     * The fixed label is shown only when the UMENG_CHANNEL meta-data equals "qq" (ignoring case)
     * and the app's version code is greater than the "tencent" tag parsed from the cached
     * "platform_online_data" string, which defaults to 0. For example, version code 50 with a tag
     * of 40 shows the label, while a tag of 60 shows extend. Every other case shows extend.
     */
    public final void showExtend(String extend) {
        final String channel = PackageUtils.getMetaData(AppContext.getAppContext(), "UMENG_CHANNEL");
        Logger.debugLong(TAG, "CHANNEL = " + channel);
        if ("qq".equalsIgnoreCase(channel)) {
            final String json = CacheManager.getInstance().getString("platform_online_data", "");
            final int ver = TagParser.parseIntTag(json, "tencent", 0);
            Logger.debugLong(TAG, "CHANNEL = " + channel + " | VER = " + ver);
            if (PackageUtils.getVersionCode(AppContext.getAppContext()) > ver) {
                extendView.setText("台本不限");
                return;
            }
        }
        extendView.setText(extend);
    }
}
