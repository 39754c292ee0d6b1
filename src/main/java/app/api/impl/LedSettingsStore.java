package app.api.impl;

import app.api.callback.SettingsStore;
import app.cache.CacheManager;

/**
 * LED settings kept in CacheManager. Defaults: glint off, empty text, scrolling on, and a
 * two-colour string separated by "|".
 */
public class LedSettingsStore implements SettingsStore {
    @Override
    public boolean isGlintEnabled() {
        return CacheManager.getInstance().getBoolean("led_is_glint", false);
    }

    @Override
    public String getText() {
        return CacheManager.getInstance().getString("led_text", "");
    }

    @Override
    public void setText(String text) {
        CacheManager.getInstance().putString("led_text", text);
    }

    @Override
    public boolean isScrollEnabled() {
        return CacheManager.getInstance().getBoolean("led_is_scroll", true);
    }

    @Override
    public void setGlintEnabled(boolean enabled) {
        CacheManager.getInstance().putBoolean("led_is_glint", enabled);
    }

    @Override
    public void setColor(String text) {
        CacheManager.getInstance().putString("led_color", text);
    }

    @Override
    public void setScrollEnabled(boolean enabled) {
        CacheManager.getInstance().putBoolean("led_is_scroll", enabled);
    }

    @Override
    public String getColor() {
        // The default holds two hex colours joined by "|". Callers of setColor should keep that
        // format.
        return CacheManager.getInstance().getString("led_color", "#E75E59|#4083E5");
    }
}
