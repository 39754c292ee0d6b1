/*
 * Holds a colour value and a label for a view reached through WeakHolder. Each setter stores the
 * value in a field, writes it to a DspSettingsStore, and then tells the view, but only while
 * isAlive() is true. load reads both values back from the store and replays them to the view.
 * toggle flips the enabled flag, and refresh reports that flag as onEnabled or onDisabled.
 */
package app.presenter;

import android.content.Context;

import app.api.callback.CounterStore;
import app.api.core.WeakHolder;
import app.api.impl.DspSettingsStore;
import app.log.util.Logger;
import app.ui.contract.NotifyView;

public class ColorPresenter extends WeakHolder<NotifyView> {

    public static final String TAG = "z0";

    public int colorValue;
    public String label;
    public boolean enabled = true;

    public CounterStore store = new DspSettingsStore();

    public void toggle() {
        this.enabled = !this.enabled;
        refresh();
    }

    /**
     * Sends only the callback matching the current flag, and nothing if the view is gone. The flag
     * is kept either way, so a later refresh can send it again.
     */
    public void refresh() {
        if (enabled) {
            if (this.isAlive()) {
                getView().onEnabled();
            }
        } else {
            if (this.isAlive()) {
                getView().onDisabled();
            }
        }
    }

    public void setLabel(String label) {
        Logger.debugLong(TAG, "荧光棒颜色值改变回调 = " +  label);
        this.label = label;
        store.setColors(label);
        if (this.isAlive()) {
            getView().onLabelChanged(label);
        }
    }

    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
        store.setLightMode(colorValue);
        if (this.isAlive()) {
            getView().onColorValueChanged(colorValue);
        }
    }

    /**
     * Fields are filled even when no view is alive. onSettingsLoaded fires last, after the two
     * single-value callbacks, with both values already assigned.
     */
    public void load(Context context) {
        colorValue = store.getLightMode();
        label = store.getColors();

        if (this.isAlive()) {
            getView().onColorValueChanged(colorValue);
            getView().onLabelChanged(label);
            getView().onSettingsLoaded(colorValue, label);
        }
    }


}
