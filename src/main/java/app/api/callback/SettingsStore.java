package app.api.callback;

/**
 * Synchronous getters and setters for settings text, label and visibility flags.
 */
public interface SettingsStore {
    boolean isEnabled();
    String getText();
    void setText(String s);
    boolean isVisible();
    void setVisible(boolean b);
    void setLabel(String text);
    void setFlag(boolean b);
    String getLabel();
}
