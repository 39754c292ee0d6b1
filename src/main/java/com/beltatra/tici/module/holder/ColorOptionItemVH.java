/*
 * Binds one colour choice in a list to a CheckBox and reports the user's check changes with the
 * item's adapter position. The listener is only attached after setListener is called. bind sets a
 * guard flag so that checking the box from code is not reported as a user action.
 */
package com.beltatra.tici.module.holder;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.beltatra.tici.R;
import com.beltatra.tici.module.bean.ColorOption;

public class ColorOptionItemVH extends RvBaseViewHolder<ColorOption> {
    public final CheckBox checkBox;
    public OnColorCheckedListener listener;

    public interface OnColorCheckedListener {
        void onColorChecked(View checkBox, int position);
    }

    public ColorOptionItemVH(@NonNull View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.cb_color_option);
    }

    public void setListener(OnColorCheckedListener listener) {
        this.listener = listener;
        checkBox.setOnCheckedChangeListener(this::onCheckChanged);
    }

    public boolean suppressListener;

    public void bind(ColorOption option) {
        if (option == null) return;

        final boolean checked = option.isChecked();
        final StateListDrawable drawable = option.getDrawable();

        checkBox.setButtonDrawable(drawable);

        // Without this flag, setChecked from bind would call onCheckChanged. A recycled holder
        // would then report a change the user never made.
        suppressListener = true;
        checkBox.setChecked(checked);
        suppressListener = false;
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressListener) return;
        if (listener != null) {
            // getBindingAdapterPosition returns NO_POSITION (-1) when the holder is not bound to
            // an adapter.
            listener.onColorChecked(buttonView, getBindingAdapterPosition());
        }
    }

}
