/*
 * A two-way hop: runAsync moves work to a background thread, and runOnUiThread brings it back to
 * main.
 */
package net.garrimex.core.util.concurrent;

/**
 * Runs work off the UI thread and hands results back to it.
 */
public interface ApiExecutor {

    void runAsync(Runnable runnable);

    void runOnUiThread(Runnable runnable);
}
