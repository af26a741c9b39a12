package net.garrimex.core.util.bus.event;

/**
 * Base of the events sent over EventBus.
 */
public class EventCenter {
}
