package com.zenrelix.client.utils;

/**
 * Values shared across screens.
 */
public class Const {

    /**
     * Set when a guest is sent to sign in from the court-info dialog, so the services screen
     * restores the stored request details once the user comes back signed in.
     */
    public static boolean IS_NAVIGATE_FROM_REQUEST = false;
}
