/*
 * Three static strings, empty at first, that the host fills with the player's id, name and server.
 */
package net.garrimex.common;

/**
 * The player the customer-service session is for. Empty until the host sets it.
 */
public class UserProfile {

    public static String USER_ID = "";
    public static String USER_NAME = "";
    public static String SERVER_ID = "";
}
