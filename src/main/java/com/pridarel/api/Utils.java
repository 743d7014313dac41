package com.pridarel.api;

import android.content.Context;

public class Utils {
    private static Context sApp;

    public static void init(Context context) {
        // Keeps the application context so the static field never holds an Activity. getApp()
        // returns null until this runs.
        sApp = context.getApplicationContext();
    }

    public static Context getApp() {
        return sApp;
    }
}
