package app.event;

/**
 * Posted when the user's data changed and screens showing it refresh.
 */
public class RefreshUserInfoEvent {}
