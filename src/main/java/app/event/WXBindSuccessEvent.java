package app.event;

/**
 * Posted when a WeChat account was bound.
 */
public class WXBindSuccessEvent {}
