/*
 * Fieldless event type identified only by its class.
 */
package app.event;

public class TriggerEvent {}
