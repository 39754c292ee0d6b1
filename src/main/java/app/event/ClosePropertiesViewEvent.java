package app.event;

/**
 * Posted when the board's properties panel is to close.
 */
public class ClosePropertiesViewEvent {}
