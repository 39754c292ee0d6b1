/*
 * Event carrying one boolean, isShow, passed in at construction and read back through isShow();
 * toString prints it.
 */
package app.event;

public class PropertiesViewStateEvent {
    public boolean isShow;

    public PropertiesViewStateEvent(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public String toString() {
        return "PropertiesViewStateEvent{" +
                "isShow=" + isShow +
                '}';
    }
}
