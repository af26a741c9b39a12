package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * Leaves the FAQ search and goes back to the section root.
 */
public class SearchBackEvent extends EventCenter {
}
