package net.garrimex.core.mvp;

/**
 * Marker for the data sources a presenter reads.
 */
public interface IRepository {
}
