package app.api.callback;

/**
 * Holds a name and a count through synchronous getters and setters.
 */
public interface CounterStore {
    void setName(String name);
    void setCount(int count);
    int getCount();
    String getName();
}
