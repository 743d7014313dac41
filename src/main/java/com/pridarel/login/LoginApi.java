/*
 * Bridges script calls to login providers that are loaded by class name through reflection.
 * doLogin and doLogout run on the UI thread, build the provider and store the script callback name
 * in the static mListener. Providers later call onLoginResult or onLogoutResult, which switch to
 * the GL thread and evaluate callback('result') through the JS bridge. Login, logout and
 * addScriptListener all write the same mListener, so the most recent writer decides which script
 * function receives the next result.
 */
package com.pridarel.login;

import android.util.Log;

import com.pridarel.utils.ToastUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LoginApi {
    /**
     * Returns null instead of throwing when the class cannot be loaded; the error is only printed.
     */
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
     * Tries a public static getInstance() first, so a singleton provider is reused. If that method
     * is missing, throws, or returns null, it falls back to the no-arg constructor. It returns
     * null when neither path yields an object; a ClassCastException from a class that is not an
     * ILoginInterface is not caught here.
     */
    private static ILoginInterface create(String clsName) {
        Class<?> cls = getClass(clsName);
        if (cls == null)
            return null;

        ILoginInterface obj = null;
        try {
            Method method = cls.getMethod("getInstance");
            obj = (ILoginInterface)method.invoke(cls);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if (obj == null) {
            try {
                obj = (ILoginInterface) cls.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    // escapes text so it can be placed inside a single-quoted JS string literal
    private static String escapeJsString(String s) {
        if (s == null)
            return null;
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b becomes a\'b. Null input returns null, which
        // String.format then prints as "null".
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // start login
    public static void doLogin(final String clsName, final String jsonArgs, final String callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ILoginInterface api = create(clsName);
                // The callback is stored before the request is sent, so a provider that answers
                // synchronously still finds it.
                mListener = callback;
                if (api != null)
                    api.doLoginReq(jsonArgs);
                else
                    onLoginResult(String.format("{\"errcode\":-1111, \"msg\":\"登录失败（错误码：-1111)\"}"));
            }
        });
    }

    /**
     * Does nothing when no callback is set. Otherwise, with mListener "onLogin" and jsRet {"a":1},
     * it evaluates onLogin('{"a":1}') on the GL thread. mListener is read when the runnable runs,
     * not when it is posted.
     */
    public static void onLoginResult(final String jsRet) {
        if(mListener != null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    int state = Cocos2dxJavascriptJavaBridge.evalString(String.format("%s('%s')", mListener, escapeJsString(jsRet)));
                    // A negative return from evalString is treated as a failed call and shown to
                    // the user as a toast.
                    if(state < 0) {
                        Log.e("","call lua ret "+state);
						ToastUtil.showToast(Cocos2dxActivity.getContext(),"未知授权结果！");
                    }
                }
            });
        }
    }

    // logout
    public static void doLogout(final String clsName, final String jsonArgs, String callbackStr) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ILoginInterface api = create(clsName);
                if (api != null) {
                    // Unlike doLogin, the callback is replaced only when the provider was found.
                    mListener = callbackStr;
                    api.doLogoutReq(jsonArgs);
                } else {
                    Log.e("onLogoutResult", "登出类查找失败 clsName=" + clsName);
                }

            }
        });
    }

    /**
     * Uses the same flow as onLoginResult, differing only in the failure toast.
     */
    public static void onLogoutResult(final String jsRet) {
        if(mListener != null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    int state = Cocos2dxJavascriptJavaBridge.evalString(String.format("%s('%s')", mListener, escapeJsString(jsRet)));
                    if(state < 0) {
                        Log.e("","call lua ret "+state);
						ToastUtil.showToast(Cocos2dxActivity.getContext(),"登出失败请重试！");
                    }
                }
            });
        }
    }

    /**
     * Holds the name of a script function, not an object, and is shared by login and logout.
     */
    private static String mListener;
    public static void addScriptListener(String listener) {
        mListener = listener;
    }
    public static void removeScriptListener() {
        if(mListener != null)
            mListener = null;
    }

}
