/*
 * Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib): the activity, its visibility,
 * its paths and assets, and the threads the game's calls run on.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.res.AssetManager;

public class Cocos2dxHelper {
    private static Activity sActivity = null;
    private static boolean sActivityVisible;

    public static void init(final Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void onResume() {
        sActivityVisible = true;
    }

    public static void onPause() {
        sActivityVisible = false;
    }

    public static boolean isActivityVisible() {
        return sActivityVisible;
    }

    public static String getCocos2dxPackageName() {
        return sActivity.getPackageName();
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static AssetManager getAssetManager() {
        return sActivity.getAssets();
    }

    public static void runOnUiThread(Runnable r) {
        sActivity.runOnUiThread(r);
    }

    public static void runOnGLThread(Runnable r) {
        ((Cocos2dxActivity) sActivity).runOnGLThread(r);
    }
}
