package net.garrimex.data.event;

import net.garrimex.core.util.bus.event.EventCenter;

/**
 * A network error happened; the FAQ pages hide their search bar.
 */
public class NetErrorEvent extends EventCenter {
}
