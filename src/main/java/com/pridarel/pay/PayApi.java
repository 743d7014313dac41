/*
 * Sends a payment request from script to a provider that is loaded by class name. On the UI thread
 * it configures the provider with jsonCfg, then passes it jsonArgs parsed into an OrderBean. The
 * result comes back through onPayResult, which sends {"status":..,"type":..} to the script
 * function set by addScriptListener. That function is then cleared, so each registration serves a
 * single result.
 */
package com.pridarel.pay;

import android.util.Log;

import com.pridarel.utils.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class PayApi {

    private static Class<?> getClass(String clsName){
        Class<?> rtClass=null;
        try {
            rtClass = Class.forName(clsName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtClass;
    }

    /**
     * Uses the same lookup as login: getInstance() first, then the no-arg constructor. It returns
     * null when both fail.
     */
    private static IPayInterface create(String clsName) {
        Class<?> cls = getClass(clsName);
        if (cls == null)
            return null;

        IPayInterface obj = null;
        try {
            Method method = cls.getMethod("getInstance");
            obj = (IPayInterface)method.invoke(cls);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if (obj == null) {
            try {
                obj = (IPayInterface) cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static void doPay(final String clsName, final String jsonArgs, final String jsonCfg) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IPayInterface api = create(clsName);
                if (api != null) {
                    // initCfg runs before doPayReq so the provider is configured before it sees
                    // the order.
                    api.initCfg(jsonCfg);
                    api.doPayReq(OrderBean.create(jsonArgs));
                } else {
                    // An unknown provider is reported only by a toast; no script callback is made.
                    ToastUtil.showToast(Cocos2dxActivity.getContext(), "不支持的支付方式：" + clsName);
                }
            }
        });
    }

    // escapes text so it can be placed inside a single-quoted JS string literal
    private static String escapeJsString(String s) {
        if (s == null)
            return null;
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * For example, status 0 with type "x" evaluates listener('{"status":0, "type":"x"}').
     * orderType goes into the JSON as is; escaping is applied only to the whole JSON, for the JS
     * string.
     */
    public static void onPayResult(String orderType,int status) {
        Log.i("PayApi","onPayResult type="+orderType+"  status="+status);
        // The listener is captured now, so the result goes to the function that was registered
        // when the result arrived.
        final String listener = mListener;
        if(listener != null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String json = String.format("{\"status\":%d, \"type\":\"%s\"}", status, orderType);
                    int state = Cocos2dxJavascriptJavaBridge.evalString(String.format("%s(\'%s\');", listener, escapeJsString(json)));
                    Log.i("PayApi","onPayResult callback state="+state);
                    // The listener is cleared after every result whatever evalString returned, so
                    // the next payment must register again.
                    removeScriptListener();
                }
            });
        }
    }

    private static String mListener;
    public static void addScriptListener(String listener) {
        mListener = listener;
    }
    public static void removeScriptListener() {
        if(mListener != null)
            mListener = null;
    }
}
