/*
 * Event holding a delay flag, a count and a recharge flag. isDelayed and count have getters but no
 * setters, so senders assign those public fields directly. toRecharge has both a getter and a
 * setter.
 */
package app.event;

public class OverlayCloseEvent {

    public boolean isDelayed;
    public int count;

    public boolean toRecharge = false;

    public OverlayCloseEvent() {
    }

    public int getCount() {
        return count;
    }

    public boolean isDelayed() {
        return isDelayed;
    }

    public boolean isToRecharge() {
        return toRecharge;
    }

    public void setToRecharge(boolean toRecharge) {
        this.toRecharge = toRecharge;
    }

    @Override
    public String toString() {
        return "OverlayCloseEvent{" +
                "isDelayed=" + isDelayed +
                ", count=" + count +
                ", toRecharge=" + toRecharge +
                '}';
    }
}
