/*
 * Reads facts about the running app from PackageManager and ActivityManager, and turns failures
 * into default values instead of throwing. isMainProcess compares the process name from
 * getProcessName with the package name from getPackageName. getTargetSdkVersion and getPackageInfo
 * log their failures through ExceptionLogger, while getProcessName returns null without logging.
 */
package com.ta.app.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class AppUtils {

    /** 
     * 获取targetSdkVersion 
     */  
    public static int getTargetSdkVersion(Context context) {  
        // Stays 0 when the package lookup throws.
        int targetVersion = 0;  
        try {  
            targetVersion = context.getPackageManager().getPackageInfo(  
                    context.getPackageName(), 0).applicationInfo.targetSdkVersion;  
        } catch (Exception e) {  
            ExceptionLogger.logException("", e);
        }  
        return targetVersion;  
    }
	/** 
     *  获取包名 
     **/  
    public static String getPackageName(Context context) {  
        // info is null after a failed lookup, and then an empty string is returned.
        PackageInfo info = getPackageInfo(context);  
        if (info != null){
            return info.packageName;
        }
        return "";
    }

	private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            String pkgName = context.getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            ExceptionLogger.logException("", e);
        }
        return packageInfo;
    }



    public static String getProcessName(Context context){
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            // Scans the running processes for this pid. It returns null when none matches, or when
            // anything throws, including a null list that fails in the for-each.
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return null;
        }catch (Exception e){
            return null;
        }
    }


    /**
     * Example: process "pkg:remote" against package "pkg" gives false, and process "pkg" gives
     * true. If either name is null or empty, the method also returns true.
     */
    public static boolean isMainProcess(Context context){
        String processName=getProcessName(context);
        String packageName=getPackageName(context);
        if(TextUtils.isEmpty(processName)||TextUtils.isEmpty(packageName)){
            return true;
        }else{
            if(processName.equals(packageName)){
                return true;
            }else{
                return false;
            }
        }
    }
}
