/*
 * Static glue that lets script code listen for screenshots. setStrScreenListen stores the script
 * callback id and, on its first call only, builds the ScreenShotListenManager on the UI thread
 * from the activity saved by onMainCreate, so onMainCreate has to run first. Each detected path is
 * then sent to that callback id, and onPause and onResume stop and restart listening while an id
 * is set.
 */
package com.pridarel.utils.ScreenShot;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pridarel.api.NativeHelper;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PridarelScreenShotListen {
    private static String TAG = "PridarelScreenShotListen";
    private static ScreenShotListenManager screenShotListenManager;
    private static Activity mActivity;

    /**
     * Guards startScreenShotListen and stopScreenShotListen so the manager is not started or
     * stopped twice in a row.
     */
    private static boolean isHasScreenShotListener = false;
    private static String onScreenListenId = "";

    private static boolean binit = true;

    public static void onMainCreate(Context context) {
        mActivity = (Activity)context;
    }
    public static void onPause(Context context) {
        if (false == onScreenListenId.isEmpty()) {
           stopScreenShotListen();
        }
    }
    public static void onResume(Context context) {
        if (false == onScreenListenId.isEmpty()) {
            startScreenShotListen();
        }
    }
    public static void setStrScreenListen(String strScreenListenId) {
        onScreenListenId = strScreenListenId;
        if (binit) {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screenShotListenManager = ScreenShotListenManager.newInstance(mActivity);
                    startScreenShotListen();
                }
            });
            // Cleared right after posting, before the Runnable runs, so later calls only replace
            // the id; the listener reads onScreenListenId when it fires, so results go to the
            // newest id.
            binit = false;
        }
    }

    public static void startScreenShotListen() {
        // Before the UI-thread Runnable has created the manager this is a no-op, e.g. when
        // onResume comes first.
        if (!isHasScreenShotListener && screenShotListenManager != null) {
            screenShotListenManager.setListener(
                    new OnScreenShotListener() {
                        @Override
                        public void onScreenShot(String path) {
                            Log.d(TAG, "截图成功" + path);
                            NativeHelper.callback2JS(onScreenListenId, path);
                        }
                    }
            );
            screenShotListenManager.startListen();
            isHasScreenShotListener = true;
        }
    }

    //停止监听
    public static void stopScreenShotListen() {
        if (isHasScreenShotListener && screenShotListenManager != null) {
            screenShotListenManager.stopListen();
            isHasScreenShotListener = false;
        }
    }

}
