/*
 * Starts the MDID identifier SDK once and caches the OAID, VAID and AAID it reports, so other code
 * can read them through static getters. initMdidSdk registers a fresh instance of this class as
 * the SDK listener, and the SDK later calls OnSupport, which fills the static fields. Until that
 * callback arrives, or if it reports no support, the getters return empty strings.
 */
package com.pridarel.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import org.cocos2dx.lib.Cocos2dxHelper;

public class  PridarelOaidHelper implements IIdentifierListener {
    private static String TAG = "CCY_MDID";

    //获取OAID

    /**
     * oaid、vaid、aaid是用来获取设备标识的
     */
    private static volatile String OAID = "";

    /**
     * VAID and AAID, like OAID, are volatile because OnSupport may run on a worker thread, as the
     * log in initMdidSdk says, while the getters are read from other threads.
     */
    private static volatile String VAID = "";

    private static volatile String AAID = "";



    private static boolean isInited = false;



    public static void onMainCreate(Context context) throws Exception {
    }

    public static void initMdidSdk() {
        if (true == isInited) {
            Log.i(TAG,"MDID SDK 已经初始化成功！");
            return;
        }
        // Set before the SDK call, so any later call returns early even when this attempt logged
        // an error code.
        isInited = true;
        PridarelOaidHelper wlMdid = new PridarelOaidHelper();
        int errCode = MdidSdkHelper.InitSdk(Cocos2dxHelper.getActivity().getApplicationContext(), true, wlMdid);
        // Each listed code only logs its meaning; none stops or retries, and every code, listed or
        // not, reaches the final log line.
        if (1008612 == errCode) {
            Log.i(TAG,  "1008612 不支持的设备: " + String.valueOf(errCode));
        } else if (1008613 == errCode) {
            Log.i(TAG,  "1008613 加载配置文件出错: " + String.valueOf(errCode));
        } else if (1008611 == errCode) {
            Log.i(TAG,  "1008611 不支持的设备厂商: " + String.valueOf(errCode));
        } else if (1008614 == errCode) {
            Log.i(TAG,  "1008614 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程: " + String.valueOf(errCode));
        } else if (1008615 == errCode) {
            Log.i(TAG,  "1008615 反射调用出错: " + String.valueOf(errCode));
        }
        Log.i(TAG,  "MDID SDK 初始化：" + String.valueOf(errCode));
    }

    public static String getDeviceOAID() {
        Log.i(TAG, "ccy get OAID = " + OAID);
        return OAID;
    }

    public static String getDeviceVAID() {
        return VAID;
    }

    public static String getDeviceAAID() {
        return AAID;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // A null supplier leaves the cached values unchanged.
        if (_supplier == null) {
            return;
        }
        if (isSupport) {
            OAID = _supplier.getOAID();
            VAID = _supplier.getVAID();
            AAID = _supplier.getAAID();
            Log.i(TAG, "ccy OAID = " + OAID);
        } else {
            Log.i(TAG, "ccy unsupport get OAID : " + isSupport);
        }
    }
}
