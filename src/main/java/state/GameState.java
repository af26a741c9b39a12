/*
 * The flag is volatile, so a write on one thread is seen by readers on any other thread.
 */
package state;

/**
 * Whether the game is in the foreground. The no-network check only shows its hint while this is
 * true.
 */
public class GameState {

    public static volatile boolean isActive;
}
