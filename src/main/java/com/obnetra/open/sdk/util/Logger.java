/*
 * Thin wrapper over android.util.Log. Info messages are gated by the debug flag, while errors are
 * always written.
 */
package com.obnetra.open.sdk.util;

import android.util.Log;

public class Logger {


    /**
     * Public and mutable, so callers can switch info logging off at runtime.
     */
    public static boolean debug = true;

    public static void log(String msg) {
        log(getTag(), msg);
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void logError(String msg) {
        logError(getTag(), msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static String getTag() {
        return  "";
    }
}
