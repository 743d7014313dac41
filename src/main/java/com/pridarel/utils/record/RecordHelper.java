/*
 * Static bridge between script code and screen recording. init binds RecordService, whose binder
 * hands the service to RecordUtils, and registers recordListener so recorder events return to the
 * script as JSON through the stored callback id. startRecord copies its JSON options into the
 * public static fields that RecordService reads while configuring MediaRecorder, then asks
 * RecordUtils to start. onActivityResult forwards the screen-capture permission Intent to
 * RecordUtils.
 */
package com.pridarel.utils.record;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.pridarel.api.NativeHelper;
import com.pridarel.utils.WLConstant;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

public class RecordHelper {

    private static final String TAG = "RecordHelper";

    /**
     * Values sent as the result field of callbackMsg's JSON; each one identifies which recorder
     * event happened.
     */
    public static final int CB_START_RECORD  = 1;
    public static final int CB_PAUSE_RECORD  = 2;
    public static final int CB_RESUME_RECORD = 3;
    public static final int CB_STOP_RECORD   = 0;
    public static final int CB_RECORDING     = 5;
    public static final int CB_ERROR         = -1;

    public static String fileName = "";

    public static int videoFrameRate = 30;
    /**
     * Per-pixel factor: RecordService sets the bit rate to width × height × this, e.g. 1080 × 1920
     * × 3.6 = 7,464,960 bits per second.
     */
    public static double videoBitRate = 3.6f;

    /**
     * Both in seconds, counted by RecordService's once-a-second tick: shorter clips are deleted,
     * and recording stops when maxRecordTime is reached.
     */
    public static int minRecordTime = 2;
    public static int maxRecordTime = 120;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int screenDpi = 0;
    public static boolean isSaveAudio = true;

    private static RecordHelper _instance = null;
    private static String _callbackStr = "";
    private static ServiceConnection mServiceConnection = null;
    private static boolean isInit = false;


    /**
     * Lazily creates one shared instance; every other member is static and works without it.
     */
    public static RecordHelper getInstance() {
        if (_instance == null)
            _instance = new RecordHelper();
        return _instance;
    }

    /**
     * 系统是否支持录屏
     */
    public static boolean isSupport() {
        // MediaProjection screen capture needs API 21, Lollipop.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void setCallback(String strCb) {
        _callbackStr = strCb;
    }

    public static void callbackMsg(int type, String info) {
        if (!TextUtils.isEmpty(_callbackStr)) {
            // E.g. type 1 with info 开始录屏 gives {"result":1,"msg":"开始录屏"}; nothing is sent while no
            // callback id is set.
            String cbparam = String.format("{\"result\":%d,\"msg\":\"%s\"}", type, info);
            NativeHelper.callback2JS(_callbackStr, cbparam);
        }
    }

    public static void init(final String strCb) {
        // Later calls return here, so the callback id passed on a second call is ignored;
        // setCallback is the way to change it.
        if (isInit)
            return;
        _callbackStr = strCb;
        // Binding is asynchronous: RecordUtils receives the service only when onServiceConnected
        // runs, not during init.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                RecordService recordService = ((RecordService.RecordBinder) iBinder).getRecordService();
                RecordUtils.setRecordService(recordService);
                Log.i(TAG, "onServiceConnected ----------");
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.i(TAG, "onServiceDisconnected ----------");
            }
        };
        Intent mServiceIntent = new Intent(Cocos2dxHelper.getActivity(), RecordService.class);
        Cocos2dxHelper.getActivity().bindService(mServiceIntent, mServiceConnection, Service.BIND_AUTO_CREATE);

        RecordUtils.setRecordListener(recordListener);

        isInit = true;
    }

    public static void startRecord(final String jsonStr) {
        // Below API 21 the call does nothing and sends no callback.
        if (isSupport()) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                // filename is required, since getString throws when it is missing and that takes
                // the error path; every other key has a default, e.g. {"filename":"a.mp4"} gives
                // 3.6, 30 fps, 120 s, 2 s, the display's own size and dpi, and audio on.
                fileName = json.getString("filename");
                videoBitRate = json.optDouble("bitRate", 3.6);
                videoFrameRate = json.optInt("frameRate", 30);
                maxRecordTime = json.optInt("maxRecordTime", 120);
                minRecordTime = json.optInt("minRecordTime", 2);
                // 获取分辨率
                Display display = Cocos2dxHelper.getActivity().getWindowManager().getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                screenWidth = json.optInt("screenWidth", metrics.widthPixels);
                screenHeight = json.optInt("screenHeight", metrics.heightPixels);
                screenDpi = json.optInt("screenDpi", metrics.densityDpi);
                isSaveAudio = json.optBoolean("isAudio", true);
            } catch (Exception e) {
                // Bad input is reported through RecordUtils as an error and no recording starts;
                // fields assigned before the exception keep their new values.
                e.printStackTrace();
                RecordUtils.postErrorRecord("传入参数异常");
                return;
            }
            RecordUtils.startRecord();
        }
    }

    public static void pauseRecord() {
        RecordUtils.pauseRecord();
    }

    public static void resumeRecord() {
        RecordUtils.resumeRecord();
    }

    public static void endRecord() {
        RecordUtils.stopRecord("");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WLConstant.ACTIVITY_REQUEST_START_RECORD) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Only an OK result passes the permission Intent on; a refusal is just logged
                    // and no script callback is sent from here.
                    RecordUtils.setResultData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "录屏失败");
            }
        }
    }

    /**
     * Created when the class loads, so it already exists when init registers it; each event
     * becomes one callbackMsg with its CB_ code, and onRecording sends the elapsed seconds as the
     * message text.
     */
    private static RecordUtils.RecordListener recordListener = new RecordUtils.RecordListener() {

        @Override
        public void onError(String msg) {
            RecordHelper.callbackMsg(CB_ERROR, msg);
        }

        @Override
        public void onStartRecord() {
            Log.i(TAG, "RecordListener --- 开始录屏");
            RecordHelper.callbackMsg(CB_START_RECORD, "开始录屏");
        }

        @Override
        public void onPauseRecord() {
            Log.i(TAG, "RecordListener --- 暂停录屏");
            RecordHelper.callbackMsg(CB_PAUSE_RECORD, "暂停录屏");
        }

        @Override
        public void onResumeRecord() {
            Log.i(TAG, "RecordListener --- 恢复录屏");
            RecordHelper.callbackMsg(CB_RESUME_RECORD, "恢复录屏");
        }

        @Override
        public void onStopRecord(String msg) {
            Log.i(TAG, "RecordListener --- 停止录屏");
            RecordHelper.callbackMsg(CB_STOP_RECORD, msg);
        }

        @Override
        public void onRecording(int tickCount) {
            Log.i(TAG, "RecordListener --- 录制中，时长:" + tickCount + " 秒");
            RecordHelper.callbackMsg(CB_RECORDING, "" + tickCount);
        }
    };
}
