package com.ta.app.process;

import android.util.Log;

public class ExceptionLogger {
    private static final String TAG = "ExceptionLogger";

    public static void logException(String msg, Exception e) {
        // Logs at error level, with the stack trace, under the tag "ExceptionLogger".
        Log.e(TAG, msg, e);
    }
}
