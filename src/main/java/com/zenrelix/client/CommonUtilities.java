/*
 * Sends a text as a broadcast with action DISPLAY_MESSAGE_ACTION and the text under EXTRA_MESSAGE,
 * for any receiver registered for that action.
 */
package com.zenrelix.client;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts GCM status texts under DISPLAY_MESSAGE_ACTION.
 */
public final class CommonUtilities {

    /**
     * Action of the broadcast that carries a GCM status text.
     */
    public static final String DISPLAY_MESSAGE_ACTION = "com.uberorg.DISPLAY_MESSAGE";

    /**
     * Extra holding the text.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Private so the class can't be instantiated, since it holds only static members.
     */
    private CommonUtilities() {
    }

    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
