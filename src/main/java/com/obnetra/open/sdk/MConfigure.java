/*
 * Initializes the SDK: stores the application as the process-wide context and saves the app key
 * under ak, which ApiHandlerImpl reads for every request. init must run before sharing or
 * authorization; until then getContext returns null and those calls stop at the context check.
 */
package com.obnetra.open.sdk;

import android.app.Application;
import android.content.Context;

import com.obnetra.open.sdk.util.AppUtil;
import com.obnetra.open.sdk.util.Logger;
import com.obnetra.open.sdk.util.SignatureUtil;
import com.obnetra.open.sdk.util.SpUtils;

/**
 * func:SDK初始化
 */
public class MConfigure {

    private static Context context;
    private static final String TAG = "MConfigure";


    public static Context getContext() {
        return context;
    }

    /**
     * 初始化 SDK
     *
     * @param application 全局的application
     * @param appKey      开通后获取到的appKey
     */

    public static void init(Application application, String appKey) {
        // Invalid input returns early, leaving any earlier context and key in place.
        if (application == null) {
            Logger.log(TAG, "MConfigure.init 初始化 application不能为空");
            return;
        }
        if (SignatureUtil.isBlank(appKey)) {
            Logger.log(TAG, "MConfigure.init 初始化 appKey不能为空");
            return;
        }
        MConfigure.context = application;
        SpUtils.getDefault().putString("ak",appKey);
    }

    public static boolean isMOAppInstalled() {
        // Returns false before init instead of querying installed packages.
        if (context == null) {
            Logger.log(TAG, "MConfigure.init 未初始化");
            return false;
        }
        return AppUtil.isLifeAppInstalled(context);
    }

    /**
     * 开启日志
     */
    public static void debug(boolean isDebug){
        // Sets Logger.debug, which also decides whether dispatch prints the loaded platform
        // configuration.
        Logger.debug = isDebug;
    }

}
