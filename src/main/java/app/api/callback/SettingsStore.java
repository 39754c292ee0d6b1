/*
 * Holds a text string, a color string and the glint and scroll flags, each with its own getter and
 * setter.
 */
package app.api.callback;

public interface SettingsStore {
    boolean isGlintEnabled();
    String getText();
    void setText(String s);
    boolean isScrollEnabled();
    void setGlintEnabled(boolean b);
    void setColor(String text);
    void setScrollEnabled(boolean b);
    String getColor();
}
