/*
 * Tells whether the device is a foldable made by one of two manufacturers, and each method first
 * matches Build.MANUFACTURER without regard to case. One method asks the package manager for a
 * vendor system feature. The other calls a vendor class's static getDeviceType through reflection
 * and compares the result with foldable.
 */
package com.pridarel.utils;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FoldDeviceUtils {
    private static String TAG = "FoldDeviceUtils";
    
    /**
     * 获取华为折叠屏设备
     * @return 是否为华为折叠屏
     */
    public static boolean isHwFoldableDevice() {
        if ( "HUAWEI".equalsIgnoreCase( Build.MANUFACTURER ) ) {
            return Cocos2dxHelper.getActivity().getPackageManager().hasSystemFeature( "com.huawei.hardware.sensor.posture" );
        }
        return false;
    }
    
    /**
     * 判断是否为vivo折叠屏
     * @return 是否为vivo折叠屏
     */
    public static boolean isVivoFoldableDevice() {
        if ( "vivo".equalsIgnoreCase( Build.MANUFACTURER ) ) {
            return getVivoDeviceType().equalsIgnoreCase( "foldable" );
        }
        return false;
    }
    
    /**
     * 获取vivo当前设备类型
     * @return 设备类型，如果是折叠屏，返回“foldable”
     */
    private static String getVivoDeviceType() {
        // Any failure gives an empty string, which never matches foldable. That covers a missing
        // class or method, refused access, an exception thrown by the call, or a result that is
        // not a String.
        try {
            Class<?> cls = Class.forName("android.util.FtDeviceInfo");
            if ( cls != null) {
                try {
                    Method getDeviceType = cls.getMethod( "getDeviceType" );
                    return ( String ) getDeviceType.invoke( null );
                } catch ( NoSuchMethodException | InvocationTargetException | IllegalAccessException e ) {
                    return "";
                }
            } else {
                return "";
            }
        } catch ( Exception e2 ) {
            return "";
        }
    }
}
