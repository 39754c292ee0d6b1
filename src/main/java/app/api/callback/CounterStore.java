/*
 * Pairs setters and getters for a colors string and an integer light mode.
 */
package app.api.callback;

public interface CounterStore {
    void setColors(String name);
    void setLightMode(int count);
    int getLightMode();
    String getColors();
}
