package app.event;

/**
 * Posted when the account was cancelled on this device.
 */
public class CancelAccountEvent {}
