package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.beltatra.tici.module.holder.ColorOptionItemVH;

/**
 * Hands its subclass's context on to Dialog, which builds the window from it.
 */
public abstract class BaseDialog extends Dialog implements ColorOptionItemVH.OnColorCheckedListener{

    protected BaseDialog(Context context) {
        super(context);
    }
}
