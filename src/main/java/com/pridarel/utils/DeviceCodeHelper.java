package com.pridarel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceCodeHelper {
    private static final String KEY = "device_code";

    /**
     * 无 READ_PHONE_STATE 权限时的设备码：首次生成后保存，之后每次相同
     */
    public static String getDeviceId(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("device_code", Context.MODE_PRIVATE);
        String id = sp.getString(KEY, "");
        // The id is generated once as 32 hex characters (a UUID without dashes). It is lost when
        // app data is cleared.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
