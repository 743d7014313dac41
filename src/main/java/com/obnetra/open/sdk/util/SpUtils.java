/*
 * Wraps private SharedPreferences files and keeps one wrapper per file name in a static map, so
 * repeated lookups reuse it. getDefault names a fixed file, and blank names fall back to spUtils.
 */
package com.obnetra.open.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnetra.open.sdk.MConfigure;

import java.util.HashMap;
import java.util.Map;

public class SpUtils {

    private SharedPreferences preferences;

    private static Map<String, SpUtils> instances = new HashMap<>();

    private SpUtils(String name) {
        // Relies on MConfigure.getContext() returning a context by the time the first instance is
        // built.
        preferences = MConfigure.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SpUtils getDefault() {
        return getInstance("mostone_open");
    }

    public static SpUtils getInstance(String name) {
        if (isBlank(name)) {
            name = "spUtils";
        }
        SpUtils utils = instances.get(name);
        if (null == utils) {
            utils = new SpUtils(name);
            instances.put(name, utils);
        }
        return utils;
    }

    private static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        int len = s.length();

        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // getString that follows sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // An absent key reads as an empty string.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void clear() {
        preferences.edit().clear().apply();
    }

}
