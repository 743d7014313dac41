/*
 * Gives the game a static facade for location. It keeps the context from onMainCreate, starts and
 * stops the AMapUtils location client on the UI thread, and hands location JSON to
 * NativeHelper.getGPSPositionCallback on the GL thread. getDeviceGpsInfoAsync answers at once when
 * GPS is off or a fix is cached. Otherwise it arms a 5 s timer that reports zero coordinates
 * unless a real fix arrives first and cancels it. onMainCreate must run first, because the other
 * methods read mCtx and mActivity.
 */
package com.pridarel.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pridarel.api.NativeHelper;
import com.pridarel.utils.GpsUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;

/*
* 高德地图
* */
public class AMapHelper {

    private static String TAG = "AMapHelper";
    /**
     * All waits share one Timer, and at most one pending timeout task is kept.
     */
    private static Timer      gpsTimeoutTimer  = new Timer();
    private static TimerTask  gpsTimeoutTask   = null;
    private static Activity   mActivity;
    private static Context    mCtx;

    // method for cocos2dx main
    public static void onMainCreate(Context context) {
        mCtx = context;
        // The context must be an Activity, or this cast throws.
        mActivity = (Activity) mCtx;
    }

    public static void onDestroy(Context context) {
        AMapUtils.destroyGaoDeLocation();
    }

    public static void initGpsLocation() {
        if (AMapUtils.getHasInited()) {
            Log.i(TAG,"高德SDK已初始化！");
            return;
        }
        AMapUtils.initGpsLocation(mCtx);
    }

    public static void requestReGeocode() {
        // With no cached fix it only starts location updates; the answer arrives later from
        // AMapUtils through handleOnPositionChangeNotify.
        if (!AMapUtils.hasGotPosition()) {
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped when onMainCreate has not run.
                    if (mActivity != null) {
                        AMapUtils.enableLocationService();
                    }
                }
            });
        } else {
            NativeHelper.getGPSPositionCallback(AMapUtils.getLocationValue());
        }
    }

    public static void startUpdatingLocation() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    AMapUtils.enableLocationService();
                }
            }
        });
    }

    public static void stopUpdatingLocation() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    AMapUtils.disableLocationService();
                }
            }
        });
    }


    public static String getDeviceGpsInfo() {
        return AMapUtils.getLocationValue();
    }

    /**
     * 在 5s 内获取位置信息
     */
    public static void getDeviceGpsInfoAsync() {
        if (!GpsUtil.isOpen(mCtx)) {
            NativeHelper.getGPSPositionCallback("{ \"enable\":false,\"latitude\":0.0,\"longitude\":0.0}");
            return;
        }
        if (!AMapUtils.hasGotPosition()) {
            // A second call while a timeout is pending adds no new task, so one fix or one timeout
            // answers both calls.
            if (gpsTimeoutTask == null) {
                gpsTimeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        // This runs on the Timer thread and is sent on to the GL thread; enable
                        // reflects the GPS state at timeout time.
                        handleOnPositionChangeNotify("{ \"enable\":" + GpsUtil.isOpen(mCtx) +
                                ",\"latitude\":0.0,\"longitude\":0.0}");
                    }
                };
                gpsTimeoutTimer.schedule(gpsTimeoutTask, 5000);
            }
        } else {
            NativeHelper.getGPSPositionCallback(AMapUtils.getLocationValue());
        }
    }

    public static void handleOnPositionChangeNotify(final String gpsInfoStr) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                doOnPositionChangeNotify(gpsInfoStr);
            }
        });
    }

    /**
     * Runs on the GL thread. A real fix and the timeout both pass through here, so whichever comes
     * first clears the pending task and the other finds it null. Every fix is forwarded, even when
     * no request is waiting.
     */
    private static void doOnPositionChangeNotify(String gpsInfoStr) {
        //取消位置未更新产生的计时器
        if (gpsTimeoutTask != null) {
            gpsTimeoutTask.cancel();
            gpsTimeoutTask = null;
        }
        NativeHelper.getGPSPositionCallback(gpsInfoStr);
    }
}
