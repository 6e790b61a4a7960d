/*
 * Writes debug-level log lines through android.util.Log, gated by isDebug, which is true, so every
 * call logs.
 */
package com.zenrelix.client.utils;

import android.util.Log;

/**
 * Debug logging for the app.
 */
public class AppLog {

    public static final boolean isDebug = true;

    public static void Log(String tag, String message) {
        if (isDebug) {
            // Log.d refuses a null message, and some callers log values that may be missing.
            Log.d(tag, message + "");
        }
    }
}
