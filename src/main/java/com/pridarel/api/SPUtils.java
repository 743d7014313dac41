package com.pridarel.api;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static SPUtils sInstance;
    private final SharedPreferences mSp;

    private SPUtils(SharedPreferences sp) {
        mSp = sp;
    }

    public static SPUtils getInstance() {
        if (sInstance == null) {
            // Utils.init must have run first; otherwise getApp() is null and this line throws.
            sInstance = new SPUtils(Utils.getApp().getSharedPreferences("spUtils", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    public boolean getBoolean(String key) {
        // A key that was never stored reads as false.
        return mSp.getBoolean(key, false);
    }

    public void put(String key, boolean value) {
        // apply() updates the in-memory value at once and writes to disk asynchronously.
        mSp.edit().putBoolean(key, value).apply();
    }
}
