package app.event;

/**
 * Posted when the user logged out.
 */
public class ExitLoginEvent {}
