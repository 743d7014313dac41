/*
 * Fans lifecycle, account, payment and retention events out to a fixed list of helper classes by
 * reflection, so this class never references any of them directly. Each public entry point loads
 * every listed class by name and looks up a public method with the same name and exact parameter
 * types. It then invokes that method with a null receiver. A class missing from the build, or one
 * lacking that method, is skipped, so any subset of helpers can be packaged. The only shared state
 * is the name array, and its order is the call order. exitGameProcess is the exception: it
 * finishes the activity and ends the app's processes instead.
 */
package com.pridarel.thirdparty;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThirdPartyHelper {

    /**
     * Fully qualified names, resolved on every dispatch, because nothing is cached. Array order
     * sets invocation order, and for handleQuitGame it decides which helper wins. To hook in a new
     * helper, add its name here and give it public static methods whose names and parameter types
     * match the ones looked up below. An instance method would fail, because invoke is given no
     * object.
     */
    private static String[] thirdPartyHelperClasses = {
        "com.pridarel.thirdparty.weixin.WXEntryHandler",
        "com.pridarel.thirdparty.ysdk.YSDKHelper",
        "com.pridarel.thirdparty.baidu.BaiduHelper",
        "com.pridarel.thirdparty.qihoo.QihooHelper",
        "com.pridarel.thirdparty.huawei.HWHelper",
        "com.pridarel.thirdparty.trackingio.TrackingIOHelper",
        "com.pridarel.thirdparty.paptrans.PaptransHelper",
        "com.pridarel.thirdparty.xiaomi.XiaomiHelper",
        "com.pridarel.thirdparty.vivo.VivoHelper",
        "com.pridarel.thirdparty.oppo.OppoHelper",
        "com.pridarel.thirdparty.toutiao.ToutiaoHelper",
        "com.pridarel.thirdparty.gdt.GDTHelper",
        "com.pridarel.thirdparty.push.PushHelper",
        "com.pridarel.thirdparty.youqushare.YouQuShareHelper",
        "com.pridarel.thirdparty.meizu.MeizuHelper",
        "com.pridarel.thirdparty.samsung.SamsungHelper",
        "com.pridarel.thirdparty.toutiaoapplog.ToutiaoAppLog",
        "com.pridarel.thirdparty.baidu.BaiduAdHelper",
        "com.pridarel.thirdparty.csj.CsjAdHelper",
        "com.pridarel.thirdparty.adzone.AdZoneHelper",
        "com.pridarel.utils.record.RecordHelper",
        "com.pridarel.thirdparty.douyin.DouyinHelper",
        "com.pridarel.thirdparty.douyin.DouyinLiveHelper",
        "com.pridarel.utils.PridarelOaidHelper",
        "com.pridarel.thirdparty.alimobile.AlimobileHelper",
        "com.pridarel.thirdparty.kwaireport.KwaireportHelper",
        "com.pridarel.thirdparty.mopush.MopushHelper",
        "com.pridarel.thirdparty.baiduocpc.BaiduOcpcHelper",
        "com.pridarel.thirdparty.kwaiopen.KwaiOpenHelper",
        "com.pridarel.thirdparty.kwaiallin.KwaiAllinHelper",
        "com.pridarel.thirdparty.kwaimonitor.KwaiMonitorHelper",
        "com.pridarel.thirdparty.toutiaorangersapplog.ToutiaoRangersAppLog",
        "com.pridarel.thirdparty.shushu.ShuShuIOHelper",
        "com.pridarel.utils.ScreenShot.PridarelScreenShotListen",
        "com.pridarel.thirdparty.AMapHelper",
        "com.pridarel.thirdparty.bilibili.BilibiliHelper",
    };

    /**
     * Returns true as soon as one helper's handleQuitGame returns true, and helpers later in the
     * array are then not asked. Returns false if none claims the quit or none is present.
     */
    public static boolean handleQuitGame(String json) {
        boolean quit = false;
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("handleQuitGame", String.class);
                    // The hook must return a non-null boolean. The result is cast to Boolean and
                    // unboxed, and only the three reflection exceptions below are caught, so a
                    // null or non-Boolean result would propagate to the caller.
                    Boolean result = (Boolean) method.invoke(null, json);
                    if (result) {
                        quit = true;
                        break;
                    }
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
        return quit;
    }

    /**
     * Yields null when the class cannot be loaded, which is the normal case for helpers left out
     * of a build. Only Exception subclasses are absorbed here. Errors raised while linking the
     * class or running its static initializer on first load still propagate.
     */
    private static Class<?> getClass(String className) {
        Class<?> cls = null;
        try {
            cls = Class.forName(className);
        } catch (Exception ex) {

        }
        return cls;
    }

    /**
     * Missing classes or hooks are skipped silently. A hook that throws is wrapped in
     * InvocationTargetException and swallowed, so it does not stop the remaining helpers from
     * being called.
     */
    public static void onLaunchCreate(Context app) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onLaunchCreate", Context.class);
                    method.invoke(null, app);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Unlike its siblings, this loop prints a stack trace for every listed class that lacks
     * onMainCreate or fails in it. The log therefore shows one trace per present helper without
     * this hook.
     */
    public static void onMainCreate(Context app) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onMainCreate", Context.class);
                    method.invoke(null, app);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards the resume event to each present helper in array order, using the same
     * skip-and-swallow handling as onLaunchCreate.
     */
    public static void onResume(Context context) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onResume", Context.class);
                    method.invoke(null, context);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Forwards the pause event to each present helper in array order, using the same
     * skip-and-swallow handling as onLaunchCreate.
     */
    public static void onPause(Context context) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onPause", Context.class);
                    method.invoke(null, context);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Forwards the stop event to each present helper in array order. Exceptions thrown inside a
     * hook are not reported.
     */
    public static void onStop(Context context) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onStop", Context.class);
                    method.invoke(null, context);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Forwards the destroy event to each present helper in array order. Exceptions thrown inside a
     * hook are not reported.
     */
    public static void onDestroy(Context context) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onDestroy", Context.class);
                    method.invoke(null, context);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Forwards the restart event to each present helper in array order. Exceptions thrown inside a
     * hook are not reported.
     */
    public static void onRestart(Context context) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onRestart", Context.class);
                    method.invoke(null, context);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * The hook must take exactly an Intent parameter, because getMethod matches declared types,
     * not subtypes or supertypes.
     */
    public static void onNewIntent(Intent intent) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onNewIntent", Intent.class);
                    method.invoke(null, intent);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * The hook must declare primitive int parameters. The arguments are boxed by invoke and
     * unboxed again for the call, but a hook declared with Integer parameters would not be found.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onActivityResult", int.class, int.class, Intent.class);
                    method.invoke(null, requestCode, resultCode, data);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Passes the same JSON string unchanged to every helper that has an activeDevice hook. This
     * class does not parse or check the string.
     */
    public static void activeDevice(String json) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("activeDevice", String.class);
                    method.invoke(null, json);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Passes the JSON string unchanged to each helper's registerAccount hook.
     */
    public static void registerAccount(String json) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("registerAccount", String.class);
                    method.invoke(null, json);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Passes the JSON string unchanged to each helper's loginSuccess hook.
     */
    public static void loginSuccess(String json) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("loginSuccess", String.class);
                    method.invoke(null, json);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Passes the JSON string unchanged to each helper's startPay hook.
     */
    public static void startPay(String json) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("startPay", String.class);
                    method.invoke(null, json);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Passes the JSON string unchanged to each helper's paySuccess hook.
     */
    public static void paySuccess(String json) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("paySuccess", String.class);
                    method.invoke(null, json);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Passes the JSON string unchanged to each helper's nextDayStay hook.
     */
    public static void nextDayStay(String json) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("nextDayStay", String.class);
                    method.invoke(null, json);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Passes the JSON string unchanged to each helper's on3DayStay hook.
     */
    public static void on3DayStay(String json) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("on3DayStay", String.class);
                    method.invoke(null, json);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Passes the JSON string unchanged to each helper's weekStay hook.
     */
    public static void weekStay(String json) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("weekStay", String.class);
                    method.invoke(null, json);
                } catch (NoSuchMethodException e) {

                } catch (InvocationTargetException e) {

                } catch (IllegalAccessException e) {

                }
            }
        }
    }

    /**
     * Finishes the activity, kills every process whose name equals the package name, then exits
     * the current VM. Any exception swallows the remaining steps. For example, a failure inside
     * getRunningApp happens before finish, so then neither finish nor exit runs.
     */
    public static void exitGameProcess(Activity activity) {
        try {
            // Process ids are collected before the activity is finished. Killing happens only
            // after finish has been requested.
            List<Integer> pids = new ArrayList<Integer>();
            Iterator<ActivityManager.RunningAppProcessInfo> it = getRunningApp(activity);
            if (it != null) {
                String pkgName = activity.getPackageName();
                while (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo runappinfo = it.next();
                    // Only the process named exactly like the package matches. Processes given a
                    // suffix such as ":remote" are not collected.
                    if (runappinfo.processName.equals(pkgName)) {
                        pids.add(runappinfo.pid);
                    }
                }
            }
            // Skips finish when the activity is already finishing, so finish is requested at most
            // once here.
            if (!activity.isFinishing()){
                activity.finish();
            }
            for (int pid : pids) {
                // A pid of 0 is skipped rather than passed to killProcess.
                if (0 != pid) {
                    android.os.Process.killProcess(pid);
                }
            }
            // Exits the current VM with status 0 once the collected processes have been signalled.
            System.exit(0);
        } catch (Exception ex) {

        }
    }

    /**
     * Returns null instead of an iterator when the system reports no processes or a null list.
     * This lets the caller skip the scan and still go on to finish and exit.
     */
    private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningApp(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (null != runningApps && !runningApps.isEmpty()) {
            return runningApps.iterator();
        } else {
            return null;
        }
    }

    /**
     * The hook signature must be (String[], int[], int), with the request code last. Unlike the
     * other dispatchers, this one catches every Exception and prints it, so a missing hook logs a
     * trace for each present helper.
     */
    public static void onRequestPermissionsResult(String[] permissions,int[] grantResults,int requestCode ) {
        for (String className : thirdPartyHelperClasses) {
            Class<?> cls = getClass(className);
            if (cls != null) {
                try {
                    Method method = cls.getMethod("onRequestPermissionsResult", String[].class, int[].class, int.class);
                    // Three arguments are passed, so invoke wraps them in a fresh Object array.
                    // The String[] is therefore not spread into separate arguments.
                    method.invoke(null, permissions,grantResults,requestCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
