package com.pridarel.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.gyf.immersionbar.NotchUtils;
import com.pridarel.utils.AudioHelper;
import com.pridarel.utils.CacheDirUtil;
import com.pridarel.utils.DeviceCodeHelper;
import com.pridarel.utils.DownloadHelper;
import com.pridarel.utils.GpsUtil;
import com.pridarel.utils.ImagePackHelper;
import com.pridarel.utils.ImageUtil;
import com.pridarel.utils.LocalNotificationUtil;
import com.pridarel.utils.NetworkUtil;
import com.pridarel.utils.PermissionHelper;
import com.pridarel.utils.ProcessManager;
import com.pridarel.utils.QRCodeUtil;
import com.pridarel.utils.ShareBySystemUtil;
import com.pridarel.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public class NativeHelper {

    private static final String TAG = "NativeHelper";
    private static Activity mActivity;
    public static Cocos2dxWebView curCocosWebView;
    public static Boolean isEngineInit = false;
    public static String clickNotifyMsg = "";
    public static String webViewJSCallbackFunc;
    public static HttpDnsService httpdns = null;
    public static PortraitGameWebView curWebView = null;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void setEngineInitSuccess() {
        isEngineInit = true;
    }


    public static String getUrlScheme(){
        return ((GameBaseActivity)mActivity).getScheme();
    }

    public static int getDeviceGpsEnable() {
        return GpsUtil.isOpen(Cocos2dxActivity.getContext()) ? 1 : 0;
    }

    public static void openGpsSetting() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                GpsUtil.openGPSSetting();
            }
        });
    }

    public static void getGPSPositionCallback(final String strJson) {
        if (!isEngineInit) {
            Log.i(TAG, "getGPSPositionCallback error! engine is not Init");
            return;
        }

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                boolean result = nativeCallJSFunction("DeviceExCallbackManager", "getGPSPositionCallback", strJson);
                if (!result)
                    Log.e(TAG, "getGPSPositionCallback error strJson=" + strJson);
            }
        });
    }

    public static Object getExternalDirectory() {
        return CacheDirUtil.getExternalDirectory();
    }


    private static void dispatchCustomEventToJS(final String key, final int value) {
        if (!isEngineInit) {
            Log.w(TAG, "JS Engine is not init，key=" + key);
            return;
        }

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                String js = String.format("if(DeviceExCallbackManager)DeviceExCallbackManager.dispatchCustomEventFromNative('%s',%d);", key, value);
                int result = Cocos2dxJavascriptJavaBridge.evalString(js);
                if (result != 1) {
                    Log.e(TAG, key + " can not found DeviceExCallbackManager.dispatchCustomEventFromNative function");
                }
            }
        });
    }

    public static void handleOnNetworkChangeNotify(int value) {
        dispatchCustomEventToJS("NETWORK_STATE_CHANGED_EVENT", value);
    }

    public static void handleOnBatteryChangeNotify(int value) {
        dispatchCustomEventToJS("BATTERY_STATE_CHANGED_EVENT", value);
    }

    public static void handleOnPhoneStateChangeNotify(int state) {
        dispatchCustomEventToJS("PHONE_STATE_CHANGED_EVENT", state);
    }

    public static void onApplicationDidFinishLaunching() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
            }
        });

    }

    public static void onApplicationDidEnterBackground() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
            }
        });

    }

    public static void onApplicationWillEnterForeground() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
            }
        });

    }

    public static void callImagePicker(final String type, final String callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImagePackHelper.callImagePicker(type, callback);
            }
        });
    }

    public static boolean verifyUninatllApkInfo(Context context, String filePath) {
        boolean result = false;
        try {
            PackageManager pm = context.getPackageManager();
            Log.e("verifyUninatllApkInfo", filePath);
            PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static void installApk(String apk) {
        if (verifyUninatllApkInfo(Cocos2dxActivity.getContext(), apk)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = Cocos2dxActivity.getContext().getPackageName();
                Uri contentUri = FileProvider.getUriForFile(Cocos2dxActivity.getContext(), packageName + ".fileprovider", new File(apk));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
            }
            Cocos2dxActivity.getContext().startActivity(intent);
        }
    }


    /**
     * 回调给JS
     */
    public static void callback2JS(final String listener, final String msg) {
        if (!TextUtils.isEmpty(listener) && isEngineInit) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                public void run() {
                    boolean result = nativeJSCallback(listener, msg);
                    if (!result)
                        Log.e(TAG, "callback2JS error  listener==" + listener + " msg==" + msg);
                }
            });

        }
    }

    /**
     * 保存到相册
     */
    public static void saveImageToPhotosAlbum(final String url, final String listener) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String mImgPath = MediaStore.Images.Media.insertImage(Cocos2dxActivity.getContext().getContentResolver(), url, "title", "description");
                    String mImgOnPhonePath = ImageUtil.getFilePathByContentResolver(Cocos2dxActivity.getContext(), Uri.parse(mImgPath));
                    Log.e("saveImageToPhotosAlbum", "lua  saveImageToPhotosAlbum:" + mImgOnPhonePath);


                    MediaScannerConnection.scanFile(Cocos2dxActivity.getContext(), new String[]{mImgOnPhonePath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    callback2JS(listener, "{ \"state\":0 }");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback2JS(listener, "{ \"state\":1 }");
                }
            }
        });
    }

    public static void copyToClipboard(final String text) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setPrimaryClip(ClipData.newPlainText(null, text));
            }
        });
    }

    public static void clearClipboard() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    if (clipboard.getPrimaryClip() != null) {
                        clipboard.setPrimaryClip(clipboard.getPrimaryClip());
                    }
                    clipboard.setText(null);
                }
            }
        });
    }

    public static void getPasteboardString(final String callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                String msg = "";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    msg = clip.getText().toString();
                } else {
                    ClipData clipData = clip.getPrimaryClip();
                    if (clipData != null && clipData.getItemCount() > 0
                            && clipData.getItemAt(0) != null && !TextUtils.isEmpty(clipData.getItemAt(0).getText())) {
                        msg = clipData.getItemAt(0).getText().toString();
                    }
                }
                if (!TextUtils.isEmpty(msg) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    msg = Base64.encodeToString(msg.getBytes(), Base64.NO_WRAP);
                callback2JS(callback, msg);
            }
        });
    }

    public static void shareBySystemPlatform(final int platform, final String text, final String image, final String url) {
        ShareBySystemUtil.shareBySystem(mActivity, platform, text, image, url);
    }


    public static boolean checkCanNotification() {
        return LocalNotificationUtil.checkCanNotification(mActivity);
    }

    public static void gotoNotificationSetting() {
        LocalNotificationUtil.gotoNotificationSetting(mActivity);

    }

    public static void registLocalNotification(String message) {
        LocalNotificationUtil.registLocalNotification(mActivity, message);

    }

    public static void cancelLocalNotification(int id) {
        LocalNotificationUtil.cancelLocalNotification(mActivity, id);
    }

    public static String getLocalNotifyMsg() {
        if (NativeHelper.clickNotifyMsg == null || NativeHelper.clickNotifyMsg.equals("")) {
            return "error";
        }
        return NativeHelper.clickNotifyMsg;
    }

    public static void vibrate(int milliseconds) {
        try {
            Vibrator vibrator = (Vibrator) Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null)
                return;
            vibrator.vibrate(milliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * @param pattern 第一个参数是用来设置等待多久开始震动，
     *                震动时长，等待时长)，你想设置几组设置就写在后面。
     * @param repeat  表示从它里面的第几个索引开始震动，会一直重复，直到cancel
     */
    public static void vibrate(long[] pattern, int repeat) {
        try {
            Vibrator vibrator = (Vibrator) Cocos2dxActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null)
                return;
            vibrator.vibrate(pattern, repeat);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getIMEI() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        }
        return "";
    }

    /**
     * 获取设备的IMEI，需要已授予权限READ_PHONE_STATE
     * @param slotId 在双卡中取设备的IMEI，slotId为0或1分别代表取第一张还是第二张卡的IMEI
     * @return 返回设备的IMEI
     */
    public static String getIMEIBySlotId(int slotId) {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                Class<?> clazz = telephonyManager.getClass();
                Method getImeiMethod = clazz.getMethod("getImei", int.class);
                return (String) getImeiMethod.invoke(telephonyManager, slotId);
            } catch (Exception ignore) {
            }
        }
        return "";
    }

    public static String getDeviceName() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceCode() {
        String szImei = "";
        if (PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager tm = (TelephonyManager) mActivity
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                szImei += imei;
            }
        } else {
            szImei += DeviceCodeHelper.getDeviceId(mActivity);
        }

        String serial = Build.SERIAL;
        if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial)) {
            szImei += serial;
        }
        String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            szImei += androidId;
        }
        try {
            if (TextUtils.isEmpty(szImei)) {
                WifiManager wifiManager = (WifiManager) mActivity.getApplication().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                String macAdd = wInfo.getMacAddress();
                if (!TextUtils.isEmpty(macAdd)) {
                    szImei = macAdd;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return szImei;
    }

    public static void startRecord(final String url) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                AudioHelper.startRecord(url);
            }
        });
    }

    public static int getBatteryLevel() {
        return GameBaseActivity.getBatteryValue();
    }

    public static void stopRecord() {
        AudioHelper.stopRecord();
    }

    public static void showToast(final String toastString) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                ToastUtil.showToast(Cocos2dxActivity.getContext(), toastString);
            }
        });
    }


    public static void openSettingActivity() {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        Cocos2dxActivity.getContext().startActivity(intent);
    }

    public static boolean isNetworkConnected() {
        return NetworkUtil.isNetworkAvailable(Cocos2dxActivity.getContext());
    }


    public static void openPortraitWebView(String url, String title) {
        if (mActivity == null) return;
        Intent intent = new Intent(mActivity, PortraitGameWebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        mActivity.startActivity(intent);
    }

    public static void closePortraitWebView() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                if (curWebView != null) {
                    curWebView.finish();
                    curWebView = null;
                }
            }
        });
    }


    public static void openAppDetailByMarket(final String market) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    if (market != null && !market.isEmpty()) {
                        goToMarket.setPackage(market);
                    }
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(goToMarket);
                } catch (Exception e) {
                    Log.i(TAG, "market not found ==" + market);
                    openAppDetail();
                }
            }
        });
    }

    public static void openAppDetail() {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.startActivity(goToMarket);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    public static void gotoSettingView() {
        if (mActivity == null) return;
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                PermissionHelper.getInstance().gotoPermissionPage(mActivity);
            }
        });
    }

    public static boolean hasGotoSettingView() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + Cocos2dxHelper.getCocos2dxPackageName()));
            Cocos2dxHelper.getActivity().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }


    public static void nativeOnScreenSizeChangeNotify(boolean larger) {
        Log.e(TAG, "nativeOnScreenSizeChangeNotify: isLandscape: " + larger);
        if (!isEngineInit) {
            Log.i(TAG, "nativeOnScreenSizeChangeNotify error! engine is not Init");
            return;
        }
        String js = String.format("DeviceExCallbackManager.applicationScreenSizeChanged(%d);", (larger ? 1 : 0));
        int result = Cocos2dxJavascriptJavaBridge.evalString(js);
        if (result != 1) {
            Log.e(TAG, "nativeOnScreenSizeChangeNotify can not found DeviceExCallbackManager.applicationScreenSizeChanged function");
        }
    }


    public static void setIsAutoRotation(final boolean isAutoRotation) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {

                int curOrientation = mActivity.getRequestedOrientation();
                if (isAutoRotation) {
                    if (curOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } else {
                    if (curOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        });
    }

    public static void setIsLandscape(final boolean isLandscape) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {

                int curOrientation = mActivity.getRequestedOrientation();
                if (isLandscape) {
                    if (curOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                } else {
                    if (curOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || curOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });
    }

    public static void hideLoading(){
    }

    public static void setWebViewJSCallback(String value) {
        webViewJSCallbackFunc = value;
    }

    /**
     * 注册下载状态的回调
     */
    public static void setDownloadStateCallback(String listener){
        DownloadHelper.registerListener(listener);
    }

    public static void downloadFile(String url, String apkPath){

        DownloadHelper.startDownload(url, apkPath);
    }

    public static  String getRunningProcesses(){
        return ProcessManager.getProcessesStr(mActivity);
    }

    public static void initHTTPDNS(String accountID,boolean https, boolean cache){
        if(httpdns == null){
            httpdns = HttpDns.getService(mActivity.getApplicationContext(), accountID);
            httpdns.setHTTPSRequestEnabled(https);
            httpdns.setCachedIPEnabled(cache);
        }
    }

    public static void setPreResolveHosts(String hostsJson){
        if(httpdns != null){
            // 以 "|" 分隔的主机列表
            String[] hosts = hostsJson.split("\\|");
            ArrayList<String> hostList= new ArrayList<String>(Arrays.asList(hosts));
            httpdns.setPreResolveHosts(hostList);
        }
    }

    public static String getIpByHost(String host){
        if(httpdns == null){
            Log.e(TAG, "HttpDns is not init!");
            return null;
        }
        String ip = httpdns.getIpByHostAsync(host);

        if(ip != null){
            NetworkUtil.writeSystemDnsCache(host, ip);
        }

        return ip;
    }

    public static void clearWebViewCache(){
        if (curCocosWebView != null){
            curCocosWebView.clearCache(true);
        }
    }

    /**
     * 获取系统的手机号
     */
    public static void getPhoneNumber(final String listener) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TelephonyManager tMgr = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
                if(PermissionHelper.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                    String line1 = tMgr.getLine1Number();
                    callback2JS(listener, line1);
                } else {
                    callback2JS(listener, "");
                }
            }
        });
    }

    /***
     * 判断当前APP通知权限是否打开
     */
    public static boolean checkNotifyOpen() {
        NotificationManagerCompat compat = NotificationManagerCompat.from(mActivity);
        return compat.areNotificationsEnabled();
    }

    public static String getFileEncryptCode(String fileName){
        String ret = "";
        String sourceDir = mActivity.getPackageCodePath();
        try {
            ZipFile zipFile = new ZipFile(sourceDir);
            ZipEntry entry = zipFile.getEntry(fileName);
            if(entry != null){
                ret = String.valueOf(entry.getCrc());
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static  String getContacts(){
        JSONArray contacts = null;
        try {
            // 查询通讯录中的联系人ID和姓名
            ContentResolver resolver = mActivity.getContentResolver();
            Cursor nameCursor = resolver.query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, null);
            JSONObject contact;
            contacts = new JSONArray();
            if (nameCursor != null && nameCursor.moveToFirst()) {
                do {
                    contact = new JSONObject();
                    Long contactId = nameCursor.getLong(0);
                    String name = nameCursor.getString(1);

                    /*
                     * 查找该联系人的phone信息
                     */
                    Cursor phonesCursor = mActivity.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.CONTACT_ID + "=" + contactId, null, null);
                    String phoneNum = "";
                    if (phonesCursor != null && phonesCursor.moveToFirst()) {
                        do {
                            phoneNum = phoneNum + phonesCursor.getString(0) + "|";
                        }
                        while (phonesCursor.moveToNext());
                    }
                    if (phonesCursor != null) {
                        phonesCursor.close();
                    }
                    if(phoneNum.length() > 0){
                        phoneNum = phoneNum.substring(0, phoneNum.length() - 1);
                    }

                    contact.put("name", name.replace(" ",""));
                    contact.put("num", phoneNum.replace(" " ,""));
                    contacts.put(contact);
                } while (nameCursor.moveToNext());
            }
            if (nameCursor != null) {
                nameCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return contacts.toString();
    }

    public static void saveBase64ImageDataToFile(String base64Data, String fullPath){
        String v = base64Data.split(",")[1];
        byte[] data = Base64.decode(v, Base64.DEFAULT);
        // 调整异常数据
        for (int i = 0; i < data.length; ++i) {
            if (data[i] < 0) {
                data[i] += 256;
            }
        }

        try {
            try (OutputStream os = new FileOutputStream(fullPath)) {
                os.write(data);
                os.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开指定的系统设置页，并附带本应用包名
    public static void openSystemIntent(String action){
        try {
            Intent intent = new Intent(action);
            Uri uri = Uri.fromParts("package",mActivity.getPackageName(),null);
            intent.setData(uri);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 跳转到本应用的通知设置界面
    private static void gotoSet() {
        Intent intent = new Intent();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", mActivity.getPackageName());
            intent.putExtra("app_uid", mActivity.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }


    public static String getPublicStringParamByClass(String clzName, String paramName,boolean isPublic){
        try {
            Class clz = Class.forName(clzName);
            // 获取私有变量，必须使用getDeclaredField()和setAccessible(true),否则会报异常
            // NoSuchFieldException
            if(isPublic){
                Field recField = clz.getField(paramName);
                String keyValue = (String) recField.get(null);
                return keyValue;
            }else{
                Field field = clz.getDeclaredField(paramName);
                // 设置true，即可访问和修改私有变量
                field.setAccessible(true);
                String keyValue = (String) field.get(null);
                return keyValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static int getPublicIntParmByClass(String clzName, String paramName,boolean isPublic){
        try {
            Class clz = Class.forName(clzName);
            if(isPublic){
                Field recField = clz.getField(paramName);
                Object value = recField.get(null);
                int keyValue = Integer.parseInt(String.valueOf(value));
                return keyValue;
            }else{
                Field field = clz.getDeclaredField(paramName);
                // 设置true，即可访问和修改私有变量
                field.setAccessible(true);
                Object value = field.get(null);
                int keyValue = Integer.parseInt(String.valueOf(value));
                return keyValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getSystemProp(String key) {
        java.lang.Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            return reader.readLine();
        } catch (IOException e) {
            Log.e(TAG, "Unable to read prop " + key, e);
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static native void nativeSystemErrorDialogClickEvent(int clickEventType);

    public static void showSystemErrorDialog(final String title, final String msg) {
        try {

            Cocos2dxHelper.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(msg);
                    alertDialog.setNegativeButton("修复", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            nativeSystemErrorDialogClickEvent(2);
                        }
                    });
                    alertDialog.setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            nativeSystemErrorDialogClickEvent(1);
                        }
                    });
                    // 设置按键监听
                    alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                                return true;
                            }
                            return false;
                        }
                    });

                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static native boolean nativeCallJSFunction(String namespace, String function, String msg);

    public static native boolean nativeJSCallback(String listener, String msg);

    public static void showSystemDialog(String jsonObj, boolean canBack) {
        try {
            JSONObject p = new JSONObject(jsonObj);
            final String title = p.getString("title");
            final String msg = p.getString("msg");
            final String okBtnText = p.getString("okBtnText");
            final String channelBtnText = p.getString("channelBtnText");
            final String middleBtnText = p.getString("middleBtnText");
            final String callback = p.getString("callback");
            Cocos2dxHelper.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(msg);

                    alertDialog.setNegativeButton(okBtnText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            callback2JS(callback, "ok");
                        }
                    });
                    if (!TextUtils.isEmpty(channelBtnText)) {
                        alertDialog.setPositiveButton(channelBtnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback2JS(callback, "channel");
                            }
                        });
                    }
                    if (!TextUtils.isEmpty(middleBtnText)) {
                        alertDialog.setNeutralButton(middleBtnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                callback2JS(callback, "middle");
                            }
                        });
                    }

                    if (canBack == false) {
                        // 设置按键监听
                        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                if (i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void saveQRCodeFile(final String jsonStr, final String callback) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    QRCodeUtil.createQRCode(jsonStr);
                    callback2JS(callback, "success");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback2JS(callback, "fail");
                }
            }
        });
    }


    public static boolean hasNotchScreen(){
        return NotchUtils.hasNotchScreen(Cocos2dxHelper.getActivity());
    }

    public static int getNotchHeight(){
        return NotchUtils.getNotchHeight(Cocos2dxHelper.getActivity());
    }

    public static void doVibrator(int ms){
        Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (ms<=0){
            ms=1000;
        }
        vibrator.vibrate(ms);
    }

    /**
     * 重启应用
     * @param delayed 毫秒
     */
    public static void restartApp(int delayed){
        Activity activity = Cocos2dxHelper.getActivity();
        Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        mStartActivity.putExtra("REBOOT", "reboot");
        PendingIntent mPendingIntent = PendingIntent.getActivity(activity.getApplicationContext(),
                0, mStartActivity,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, (System.currentTimeMillis()+delayed), mPendingIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 拉起第三方app
     * @param packageName 包名
     * @param isFinish 是否关闭自己
     */
    public static void openActivity(final String packageName, final boolean isFinish) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    PackageManager packageManager = mActivity.getPackageManager();
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setPackage(packageName);
                    List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
                    if (infos.size() > 0) {
                        //找到启动程序的主Activity
                        ResolveInfo info = infos.get(0);
                        //启动主Activity
                        String tempPackageName = info.activityInfo.packageName;
                        String className = info.activityInfo.name;
                        intent.setComponent(new ComponentName(tempPackageName, className));
                        mActivity.startActivity(intent);
                        if(isFinish){
                            System.exit(0);
                        }
                    }
                }catch(Exception e){
                    Log.e("NativeHelper", "openActivity error: "+e.toString());
                }
            }
        });
    }
    public static boolean checkAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            List<PackageInfo> packageInfo = mActivity.getPackageManager().getInstalledPackages(0);
            if(packageInfo==null || packageInfo.isEmpty()){
                return false;
            }
            for(int i = 0; i < packageInfo.size(); i++){
                if(packageName.equals(packageInfo.get(i).packageName)){
                    return true;
                }
            }
        }catch (Exception e){
            Log.e("NativeHelper", "checkAppInstalled error: "+e.toString());
        }
        return false;
    }

    public static String getResStringByParam(String strKey){
        Context context = Cocos2dxActivity.getContext();
        int resId = context.getResources().getIdentifier(strKey, "string", context.getPackageName());
        return context.getResources().getString(resId);
    }
}
