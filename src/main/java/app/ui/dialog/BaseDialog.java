package app.ui.dialog;

import android.app.Dialog;

import com.beltatra.tici.module.holder.ColorOptionItemVH;

/**
 * Passes null to Dialog as the context, so instances cannot build a window from it.
 */
public abstract class BaseDialog extends Dialog implements ColorOptionItemVH.OnColorCheckedListener{

    protected BaseDialog() {
        super(null);
    }
}
