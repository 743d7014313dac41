package com.obnetra.open.sdk.util;

public class Logger {


    public static boolean debug = true;

    public static void log(String msg) {
        log(getTag(), msg);
    }

    public static void log(String tag, String msg) {
    }

    public static void logError(String msg) {
    }

    public static void logError(String tag, String msg) {
    }

    private static String getTag() {
        return  "";
    }
}
