/*
 * Data-free event type; subscribers react to its class alone.
 */
package app.event;

public class NotifyEvent {
}
