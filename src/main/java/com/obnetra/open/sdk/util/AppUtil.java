/*
 * Small helpers that read the host app's package name and check whether the com.obnetra.life
 * package is installed.
 */
package com.obnetra.open.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static boolean isLifeAppInstalled(Context ctx) {
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packageInfo = null;

        // getPackageInfo throws NameNotFoundException when the package is absent, and that case is
        // reported as not installed.
        try {
            packageInfo = packageManager.getPackageInfo("com.obnetra.life", 0);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            return false;
        }

        if (packageInfo == null){
            return false;
        }else{
            return true;
        }
    }

}
