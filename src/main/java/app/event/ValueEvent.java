/*
 * Event object with no fields and only a getValue accessor.
 */
package app.event;

public class ValueEvent {

    public int getValue() {
        throw null;
    }
}
