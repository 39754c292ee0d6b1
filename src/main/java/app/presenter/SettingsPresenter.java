/*
 * Holds two labels and two on/off flags for a ConnectView, backed by a LedSettingsStore.
 * primaryLabel maps to the store's text, secondaryLabel to its colour, flagOne to scroll and
 * flagTwo to glint. Each setter updates the field, then the store, then the view, and the view
 * step runs only while isAlive() is true. load reads all four values from the store and passes
 * them to the view twice, first through onSettingsLoaded and then through showSettings. toggle and
 * refresh manage a separate enabled flag that is reported as onEnabled or onDisabled.
 */
package app.presenter;

import android.content.Context;

import app.api.callback.SettingsStore;
import app.api.core.WeakHolder;
import app.api.impl.LedSettingsStore;
import app.ui.contract.ConnectView;

public class SettingsPresenter extends WeakHolder<ConnectView> {

    public boolean enabled = true;
    public void toggle() {
        this.enabled = !this.enabled;
        refresh();
    }
    /**
     * Sends only the callback for the current flag, and nothing if the view has been released. The
     * flag itself stays set, so a later refresh can repeat it.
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

    public SettingsStore store = new LedSettingsStore();

    public String primaryLabel;
    public String secondaryLabel;
    public boolean flagOne;
    public boolean flagTwo;


    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
        store.setColor(secondaryLabel);
        if (this.isAlive()) {
            getView().onSecondaryLabelChanged(secondaryLabel);
        }
    }

    public void setPrimaryLabel(String primaryLabel) {
        this.primaryLabel = primaryLabel;
        store.setText(primaryLabel);
        if (this.isAlive()) {
            getView().onPrimaryLabelChanged(primaryLabel);
        }
    }

    /**
     * Index 0 sets flagOne and the store's scroll setting, and index 1 sets flagTwo and glint. Any
     * other index changes nothing and sends no callback.
     */
    public void setFlag(int index, boolean isOk) {
        if(index == 0) {
            this.flagOne = isOk;
            store.setScrollEnabled(flagOne);
            if (this.isAlive()) {
                getView().onFlagOneChanged(flagOne);
            }
        }else if(index == 1) {
            this.flagTwo = isOk;
            store.setGlintEnabled(flagTwo);
            if (this.isAlive()) {
                getView().onFlagTwoChanged(flagTwo);
            }
        }
    }

    /**
     * Overwrites all four fields from the store even when no view is attached, so a later setter
     * starts from the stored values.
     */
    public void load(Context context) {
        primaryLabel = store.getText();
        secondaryLabel = store.getColor();
        flagOne = store.isScrollEnabled();
        flagTwo = store.isGlintEnabled();

        if (this.isAlive()) {
            getView().onSettingsLoaded(primaryLabel, secondaryLabel, flagOne, flagTwo);
            getView().showSettings(primaryLabel, secondaryLabel, flagOne, flagTwo);
        }
    }

}
