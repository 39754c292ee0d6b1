/*
 * Event type with no fields; posting it is the whole message.
 */
package app.event;

public class SignalEvent {
}
