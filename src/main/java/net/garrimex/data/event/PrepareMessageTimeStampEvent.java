package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Posted when the message times of the conversation are to be prepared; the conversation page
 * then refreshes its cached unread count.
 */
public class PrepareMessageTimeStampEvent extends EventCenter {
}
