package app.event;

/**
 * Posted when the overlay content was tapped while its properties panel is open.
 */
public class ContentClickEvent {}
