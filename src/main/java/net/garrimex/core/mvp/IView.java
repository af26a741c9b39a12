package net.garrimex.core.mvp;

/**
 * Marker for the views a presenter drives.
 */
public interface IView {
}
