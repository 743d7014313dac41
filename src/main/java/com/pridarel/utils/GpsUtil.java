/*
 * Reports whether any location provider is on, and opens the system settings so the user can
 * switch one on.
 */
package com.pridarel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 判断定位是否开启，GPS或者网络定位开启一个就认为是开启的
 */
public class GpsUtil {

    /**
     * True when either the GPS or the network provider is enabled, so network-only location counts
     * as on.
     */
    public static final boolean isOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // GPS定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 网络定位Network Location
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    }

    public static void openGPSSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // 设置一个启动的标志
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity handles the location settings action, the same intent is retried with the
        // general settings page. A second failure is ignored.
        try {
            // 打开定位设置页面
            Cocos2dxActivity.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Settings.ACTION_SETTINGS);
            try {
                Cocos2dxActivity.getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }
}
