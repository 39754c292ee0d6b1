/*
 * Event carrying an int result from the constructor, plus code and state strings that are set
 * afterwards through setters. Both strings stay null until they are set.
 */
package app.event;

public class WXAuthResultEvent {

    public int result;
    public String code;
    public String state;

    public WXAuthResultEvent(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Only result is printed; code and state are left out of the log text.
        return "WXAuthResultEvent{" +
                "result=" + result +
                "}";
    }
}
