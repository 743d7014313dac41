/*
 * Base Cocos2d-x activity that reports device and lifecycle events to native game code through
 * NativeHelper. Battery, connectivity and call-state listeners each turn their readings into small
 * integer codes and push them to NativeHelper. Battery is tracked only between onResume and
 * onPause, and connectivity from onCreate to onDestroy. A user-state code (1 foreground, 2
 * background, 3 background during a call) is shared by onResume, onPause and phoneStateChanged,
 * and each notifies only when the code changes. Launch and new-intent URIs are kept for one read
 * through getScheme, and activity and permission results are forwarded to helpers.
 */
package com.pridarel.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.pridarel.utils.ImagePackHelper;
import com.pridarel.utils.PermissionHelper;
import com.pridarel.utils.PridarelWebChromeClient;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameBaseActivity extends Cocos2dxActivity {
    protected static final String TAG = "GameBaseActivity";
    /**
     * Set true in onPause and false in onResume; it gates network notifications and picks the user
     * state in phoneStateChanged.
     */
    public boolean m_isPause = false;
    /**
     * True while a call is off-hook; seeded in onCreate and updated by MyPhoneStateListener
     * through phoneStateChanged.
     */
    protected boolean mPhoneInUse = false;
    /**
     * Last user-state code sent to native code: 1 resumed, 2 paused, 3 paused with a call
     * off-hook. It starts at 1, so the first onResume sends nothing.
     */
    protected int mUserState = 1;

    /**
     * Holds the latest launch or new-intent URI string; an empty string means none is pending.
     */
    private String mSchemeStr = "";


    public void log(String str) {
        Log.e(TAG, str);
    }

    /**
     * Read-once: returns the pending URI and clears it, so a second call straight after gets an
     * empty string until a new intent arrives.
     */
    public String getScheme() {
        String tempSchemeStr = mSchemeStr;
        mSchemeStr = "";
        return tempSchemeStr;
    }

    /**
     * A null URI clears any pending one, so an intent without data wipes a URI that was never
     * read.
     */
    private void setSchemeUri(Uri uri) {
        if (uri != null) {
            Log.e("--------dispatchUri", uri.toString());
            mSchemeStr = uri.toString();
        } else {
            mSchemeStr = "";
            Log.e(TAG, "Uri is null");
        }
    }

    /**
     * Last battery level seen by the receiver; stays 0 until the first broadcast arrives.
     */
    private static int mBatteryValue;
    /**
     * Static so getBatteryValue can read the level without an instance; registered in onResume and
     * unregistered in onPause.
     */
    static BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Maps the platform status to 0 unknown, 1 discharging or not charging (and any other
            // value), 2 charging, 3 full.
            int batteryStatus = 0;
            switch (status) {
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    batteryStatus = 0;
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    batteryStatus = 2;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    batteryStatus = 1;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    batteryStatus = 3;
                    break;
                default:
                    batteryStatus = 1;
            }

            // Packs the status into the high 16 bits and the level into the low bits. For example,
            // charging at level 57 gives (2 << 16) | 57 = 131129, and the two fields come back
            // with >> 16 and & 0xFFFF.
            int notify_info = (batteryStatus << 16) | level;
            mBatteryValue = level;
            NativeHelper.handleOnBatteryChangeNotify(notify_info);
        }
    };

    public static int getBatteryValue() {
        return mBatteryValue;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // 监听网络状态变化
    ////////////////////////////////////////////////////////////////////////////////////////////
    private BroadcastReceiver myNetStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored while paused. Codes sent are 1 for Wi-Fi, 2 for any other
            // available network, and 0 when there is no active or available network.
            if ((!m_isPause) && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isAvailable()) {
                    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        NativeHelper.handleOnNetworkChangeNotify(1);
                    else//认为 netInfo.getType() == ConnectivityManager.TYPE_MOBILE
                        NativeHelper.handleOnNetworkChangeNotify(2);
                } else {
                    NativeHelper.handleOnNetworkChangeNotify(0);
                }
            }
        }
    };

    protected TelephonyManager manager;
    private PhoneStateListener phoneStateListener;

    /**
     * Reads a string from the application's manifest meta-data; returns null when the package
     * lookup fails.
     */
    private String getMetaData(Context context, final String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the app is built debuggable; any exception leaves it false.
     */
    private boolean checkIsDebug(Context context) {
        boolean isDebug = false;
        try {
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception ee) {
        }
        return isDebug;
    }

    /**
     * Skips crash reporting when the BUGLY_APPID meta-data is missing, empty, or still the
     * placeholder "need config"; debuggable builds are also marked as development devices.
     */
    private void initBugly(Context context) {
        String appId = getMetaData(context, "BUGLY_APPID");
        if (TextUtils.isEmpty(appId) || appId.equals("need config")) {
            return;
        }

        CrashReport.initCrashReport(getApplicationContext(), appId, checkIsDebug(context));
        CrashReport.setIsDevelopmentDevice(this, (checkIsDebug(context)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBugly(this);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // NativeHelper receives this activity before any receiver or listener below can call into
        // it.
        NativeHelper.init(this);

        setKeepScreenOn(true);   // 保持屏幕常亮

        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so it lives for the whole activity,
        // unlike the battery receiver.
        registerReceiver(myNetStateReceiver, netFilter);

        manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Seeds the call flag from the current state so a pause before the first call-state
        // callback still reports 3 if a call is active.
        mPhoneInUse = (manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
        phoneStateListener = new MyPhoneStateListener(this);
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Captures the URI the activity was launched with, for getScheme.
        setSchemeUri(getIntent().getData());
        // 初始化x5内核
        initX5();


    }


    /**
     * X5 environment setup is skipped when the YSDKLogin class is on the classpath; otherwise
     * QbSdk.initX5Environment runs with no callback.
     */
    private void initX5() {
        boolean isYsdk = false;
        try {
            Class c = Class.forName("com.pridarel.thirdparty.ysdk.YSDKLogin");
            if (c != null) {
                isYsdk = true;
            }
        } catch (ClassNotFoundException e) {
            isYsdk = false;
        }
        if (!isYsdk) {
            QbSdk.initX5Environment(this, null);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets onResume read the new intent's action instead of the
        // launch intent's.
        this.setIntent(intent);
        setSchemeUri(intent.getData());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to both helpers before super, whatever the request code.
        ImagePackHelper.handleActivityResult(this, requestCode, resultCode, data);
        PridarelWebChromeClient.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once and
        // native code gets a fresh value on every resume.
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        m_isPause = false;
        // Returning to the foreground sends state 1 only if a pause or call had changed it.
        if (mUserState != 1) {
            mUserState = 1;
            NativeHelper.handleOnPhoneStateChangeNotify(1);
        }
        super.onResume();

        Intent intent = getIntent();
        String action = intent.getAction();
        // The same intent stays current across later resumes, so the message is stored again each
        // time until a new intent replaces it.
        if ("push_click".equals(action)) {//如果是此action则是点击通知打开了App
            String msg = intent.getStringExtra("push_click_msg");
            Log.i(TAG, "click notify msg====" + msg);
            NativeHelper.clickNotifyMsg = msg;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_isPause = true;
        try {
            // Wrapped because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            unregisterReceiver(mBatteryInfoReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onPause", e);
        }

        int oldUserState = mUserState;
        // The state becomes 3 when a call is off-hook, else 2. For example, pausing with no call
        // from state 1 sends 2, while a pause already in state 2 sends nothing.
        int tempState = 2;
        if (mPhoneInUse) {
            tempState = 3;
        }
        if (tempState != oldUserState) {
            mUserState = tempState;
            NativeHelper.handleOnPhoneStateChangeNotify(mUserState);
        }

        log("----onPause----");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myNetStateReceiver);
        // Stops call-state callbacks so the listener no longer calls phoneStateChanged after
        // destroy.
        manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
        log("----onDestroy----");
    }

    /**
     * Called by MyPhoneStateListener; recomputes the user state from the new call flag and the
     * pause flag. For example, when a call goes off-hook while paused in state 2, the state
     * becomes 3 and is sent. While resumed the state stays 1 and nothing is sent, but mPhoneInUse
     * is still updated for the next onPause.
     */
    public void phoneStateChanged(boolean isInuse) {

        mPhoneInUse = isInuse;
        int newUserState = mUserState;
        if (m_isPause) {
            newUserState = isInuse ? 3 : 2;
        } else {
            newUserState = 1;
        }

        if (newUserState != mUserState) {
            mUserState = newUserState;
            NativeHelper.handleOnPhoneStateChangeNotify(mUserState);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {//如果使用android:configChanges="orientation"，横竖屏切换时不会执行onCreate，而会执行这个函数
        log("onConfigurationChanged newConfig: ");
        super.onConfigurationChanged(newConfig);

        hideVirtualButton();

        // The orientation notice is posted to the GL thread so native code runs on the renderer
        // thread; landscape sends true, any other orientation false.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    NativeHelper.nativeOnScreenSizeChangeNotify(true);
                } else {
                    NativeHelper.nativeOnScreenSizeChangeNotify(false);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is also passed to the PermissionHelper singleton after super.
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initAgora(Context context) {
    }
}
