package com.obnetra.open.sdk.util;

public class SignatureUtil {
    public static boolean isBlank(String s) {
        // Null, empty and whitespace-only strings all count as blank.
        return s == null || s.trim().isEmpty();
    }
}
