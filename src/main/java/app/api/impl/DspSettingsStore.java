package app.api.impl;

import app.api.callback.CounterStore;
import app.cache.CacheManager;

/**
 * Colour and light-mode settings kept in CacheManager. Light mode defaults to 0.
 */
public class DspSettingsStore implements CounterStore {
    @Override
    public void setColors(String colors) {
        CacheManager.getInstance().putString("dsp_colors", colors);
    }

    @Override
    public void setLightMode(int lightMode) {
        CacheManager.getInstance().putInt("dsp_light_mode", lightMode);
    }

    @Override
    public int getLightMode() {
        return CacheManager.getInstance().getInt("dsp_light_mode", 0);
    }

    @Override
    public String getColors() {
        // The default is two "|"-separated pairs of hex colours joined by "@".
        return CacheManager.getInstance().getString("dsp_colors", "#0000FF@#FF0000|#FF0000@#0000FF");
    }
}
