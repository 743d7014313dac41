/*
 * Wraps Android runtime permission checks and requests for a Cocos2d-x game, for both Java callers
 * and the JS layer. Single and batch requests share one static pending callback: a new request
 * from a different callback is rejected while one is outstanding. onRequestPermissionsResult,
 * which the hosting activity must forward, delivers the outcome and clears that callback. JS entry
 * points wrap a JS function name in a PermissionInterface whose results are posted to the GL
 * thread through NativeHelper.callback2JS. When a permission is refused, a dialog can offer a
 * settings page chosen by device manufacturer, falling back to the system app-details screen.
 */
package com.pridarel.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pridarel.api.NativeHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限检测封装类
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * Created on the first getInstance call and kept for the life of the process; the batch state
     * fields below live on this one instance.
     */
    private static PermissionHelper instance;

    /**
     * The one outstanding request's callback, shared by the single and batch paths. It is set just
     * before ActivityCompat.requestPermissions and cleared once a result is delivered or
     * cleanPermissionInterface runs; while it is non-null, new requests are refused.
     */
    private static PermissionInterface permissionInterface;
    /**
     * Only ever set to true here, when the dialog's settings button is tapped; this class never
     * resets it.
     */
    public static boolean isPermissionView      = false;
    /**
     * Copied from the latest batch request and read by showPermissionDialogByBatch after its
     * result arrives.
     */
    private        boolean mIsForceHideDialog   = false;
    private        boolean mIsImportant         = false;

    /**
     * Permissions denied in the current batch result, without duplicates; cleared when the next
     * batch starts.
     */
    private List<String>           mDisPermissions = new ArrayList();  //被拒绝的权限
    /**
     * Batch permissions not yet granted when requested, without duplicates; used as the key list
     * of the fail JSON if building the result JSON throws.
     */
    private List<String>           mNeedPermissions = new ArrayList();  //需要申请的权限
    /**
     * Maps each batch permission to its dialog text by list index, or "" when no message exists at
     * that index; a repeated permission keeps its last message.
     */
    private HashMap<String,String> mPerDialogMap   = new HashMap();  //权限对于提示框内容的映射

    /**
     * Ends the pending request, if any, with the int PERMISSION_RESULT_FAIL, even for batch
     * callers, and frees the slot so a new request can start.
     */
    public void cleanPermissionInterface(){
        if(permissionInterface != null) {
            permissionInterface.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
        }
        permissionInterface = null;
    }

    /**
     * The int callback carries single-permission results; the String callback carries the batch
     * result, a JSON object from permission name to its result code as a string.
     */
    public interface PermissionInterface {
        /**
         * REFUSE means different things per path: for a single request it is reported when the
         * system says a rationale should be shown; in a batch it marks a denied permission for
         * which no rationale is shown any more.
         */
        public static final int PERMISSION_RESULT_SUCCESS  = 0
                ,PERMISSION_RESULT_FAIL     = 1
                ,PERMISSION_RESULT_REFUSE   = 2; //用户拒绝过
        void callback(int resultCode);
        void callback(String result);
    }

    /**
     * Lazy creation without locking, so first use is expected from one thread at a time.
     */
    public static PermissionHelper getInstance(){
        if(instance == null){
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * 权限检测
     */
    public static boolean checkPermission(String permission) {
        // True only for PERMISSION_GRANTED on the current Cocos2d-x activity; any exception during
        // the check, such as a missing activity, yields false.
        boolean result = false;
        try {
            int permissionResult = ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), permission);
            if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }catch(Exception e){
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 显示提示框
     */
    private void showPermissionDialog(final Activity activity, final String dialogMessage){
        // Uses the fixed default title "提示".
        showPermissionDialog(activity,dialogMessage,"提示");
    }

    private void showPermissionDialog(final Activity activity, final String dialogMessage, final String dialogTitle){
        // The dialog is built on the UI thread because callers, including the JS entry points, may
        // run on another thread.
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks up the launcher icon by name; getIdentifier returns 0 when no such
                // resource exists.
                int icon = activity.getResources().getIdentifier("ic_launcher","mipmap",activity.getPackageName());
                new AlertDialog.Builder(activity)
                        .setIcon(icon)
                        .setTitle(dialogTitle).setMessage(dialogMessage)
                        .setPositiveButton("取消",null)
                        .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isPermissionView = true;
                                gotoPermissionPage(activity);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * 权限申请
     * @param permission 权限#{Manifest.permission}
     * @return 1.返回true时,已有权限,直接执行权限对应功能。
     *          2.返回false时,需要权限,需要等待回调接口返回申请权限结果。
     */
    public boolean requestPermission(Activity activity, String permission, PermissionInterface pi, boolean isNeedDialog, String dialogMessage) {
        // Same as the full overload with isForceHideDialog false, so the rationale branch can
        // apply.
        return requestPermission(activity,permission,pi,isNeedDialog,dialogMessage,false);
    }
    /**
     * 权限申请
     * @param permission 权限#{Manifest.permission}
     * @param pi 返回回调会根据返回值走不同的分支。
     * @return 1.返回true时,已有权限,直接执行权限对应功能。
     *          2.返回false时,尚无权限,结果通过回调接口返回(已有相同权限申请时不回调)。
     */
    public boolean requestPermission(Activity activity, String permission, PermissionInterface pi, boolean isNeedDialog, String dialogMessage,boolean isForceHideDialog) {
        // When already granted, the SUCCESS callback fires synchronously before returning true. In
        // the rationale case REFUSE also fires synchronously and no system prompt is shown. Only
        // the last branch asks the system, and its result comes later through
        // onRequestPermissionsResult.
        boolean result = false;
        int permissionResult = ContextCompat.checkSelfPermission(activity, permission);
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            pi.callback(PermissionInterface.PERMISSION_RESULT_SUCCESS);
            result = true;
        } else {
            // shouldShowRequestPermissionRationale is true after an earlier denial without "don't
            // ask again". The code then reports REFUSE instead of asking again; isForceHideDialog
            // true skips this branch and shows the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permission) && !isForceHideDialog){  //用户间接拒绝的情况，希望用户手动开启
                if(isNeedDialog) {
                    showPermissionDialog(activity, dialogMessage);
                }
                pi.callback(PermissionInterface.PERMISSION_RESULT_REFUSE);
            }else{
                // Same callback already pending: return false with no callback, since the earlier
                // request will answer it. A different callback gets a toast and an immediate FAIL.
                // JS wrappers build a new callback on each call, so a second JS request during a
                // pending one always fails.
                if(permissionInterface != null){
                    if(permissionInterface == pi){
                        return result;
                    }
                    ToastUtil.showToast(activity,"同一时间只能处理一个权限请求! permission:"+permission);
                    pi.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
                    return result;
                }
                // Stored before the system request so the result handler can find it.
                permissionInterface = pi;
                ActivityCompat.requestPermissions(activity, new String[]{permission}, CMD_REQUEST_PERMISSION);
            }
        }
        return result;
    }

    /**
     * Must be called from the activity's onRequestPermissionsResult; other request codes are
     * ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode == CMD_REQUEST_PERMISSION) {
            // A single request asks for one permission, so only index 0 is read. An empty result
            // array, which the system returns when the request is interrupted, counts as FAIL.
            if (grantResults.length > 0){
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.i(TAG, permissions[0] + "权限申请成功");
                    if(permissionInterface != null) {
                        permissionInterface.callback(PermissionInterface.PERMISSION_RESULT_SUCCESS);
                        permissionInterface = null;
                    }
                } else{
                    Log.i(TAG, permissions[0] + "权限申请失败");
                    if(permissionInterface != null) {
                        permissionInterface.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
                        permissionInterface = null;
                    }
                }
            } else if (permissionInterface != null) {
                permissionInterface.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
                permissionInterface = null;
            }
        }else if(requestCode == CMD_REQUEST_PERMISSION_BATCH){
            // Batch results take a separate path that reports every permission as JSON.
            onRequestPermissionsResultByBatch(permissions,grantResults);
        }
    }

    /**
     * Matches Build.MANUFACTURER exactly and case-sensitively against each known value. Any other
     * value, or a different spelling, goes to the generic app-details screen.
     */
    public void gotoPermissionPage(Activity activity){
        String name = Build.MANUFACTURER;
        Log.i(TAG,"jumpPermissionPage --- name : " + name);
        if ("HUAWEI".equals(name)) {//华为
            goHuaWeiMainager(activity);
        } else if ("vivo".equals(name)) {//vivo
            goVivoMainager(activity);
        } else if ("OPPO".equals(name)) {//OPPO
            goOppoMainager(activity);
        } else if ("Coolpad".equals(name)) {//酷派
            goCoolpadMainager(activity);
        } else if ("Meizu".equals(name)) {//魅族
            goMeizuMainager(activity);
        } else if ("Xiaomi".equals(name)) {//小米
            goXiaoMiMainager(activity);
        } else if ("samsung".equals(name)) {//三星
            goSangXinMainager(activity);
        } else if ("Sony".equals(name)) {//索尼
            goSonyMainager(activity);
        } else if ("LG".equals(name)) {//LG
            goLGMainager(activity);
        } else {
            goIntentSetting(activity);
        }
    }

    private void goLGMainager(Activity activity) {
        // Targets a fixed settings component; setComponent picks the target regardless of the
        // action string. Any exception, such as ActivityNotFoundException when the component is
        // absent, shows a toast and falls back to the app-details screen.
        try {
            Intent intent = new Intent(activity.getPackageName());
            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(activity,"跳转到设置界面失败，请手动设置");
            e.printStackTrace();
            goIntentSetting(activity);
        }
    }

    private void goSonyMainager(Activity activity) {
        // Same pattern: an explicit vendor component, with a toast and app-details fallback on any
        // exception.
        try {
            Intent intent = new Intent(activity.getPackageName());
            ComponentName comp = new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity");
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(activity,"跳转到设置界面失败，请手动设置");
            e.printStackTrace();
            goIntentSetting(activity);
        }
    }

    private void goHuaWeiMainager(Activity activity) {
        // Unlike the other vendor helpers, this one adds FLAG_ACTIVITY_NEW_TASK before starting
        // its vendor permission component.
        try {
            Intent intent = new Intent(activity.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showToast(activity,"跳转到设置界面失败，请手动设置");
            e.printStackTrace();
            goIntentSetting(activity);
        }
    }

    /**
     * 获取miui版本号
     */
    private static String getMiuiVersion() {
        // Runs getprop as a child process and returns the first line it prints. The result is null
        // on IOException or when the process prints nothing.
        String line;
        BufferedReader input = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            // The reader is closed here and again in finally; closing an already closed
            // BufferedReader has no effect.
            input.close();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private void goXiaoMiMainager(Activity activity) {
        // Only the exact strings "V6" to "V9" choose an editor activity; for example "V10" or a
        // null result goes to the app-details screen and returns.
        String rom = getMiuiVersion();
        Log.i(TAG,"goMiaoMiMainager --- rom : " + rom);
        Intent intent = new Intent();
        // Versions V6 and V7 use one editor class and V8 and V9 use another; both get the app
        // package in the "extra_pkgname" extra.
        if ("V6".equals(rom) || "V7".equals(rom)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
        } else if ("V8".equals(rom) || "V9".equals(rom)) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", activity.getPackageName());
        } else {
            goIntentSetting(activity);
            return;
        }
        activity.startActivity(intent);
    }

    private void goMeizuMainager(Activity activity) {
        try {
            // Uses a vendor action with the package name as an extra. Only
            // ActivityNotFoundException is caught, which falls back to app details.
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", activity.getPackageName());
            activity.startActivity(intent);
        }  catch (ActivityNotFoundException e) {
            e.printStackTrace();
            //otherwise jump to app details
            goIntentSetting(activity);
        }
    }

    /**
     * No vendor page is tried for this manufacturer.
     */
    private void goSangXinMainager(Activity activity) {
        //直接进入应用详情设置
        goIntentSetting(activity);
    }

    /**
     *  打开应用详情设置页
     */
    private void goIntentSetting(Activity activity) {
        // Opens the system's per-app details screen for the Cocos2d-x package and is the final
        // fallback of every route. It starts from Cocos2dxHelper.getActivity() with
        // FLAG_ACTIVITY_NEW_TASK, and any failure is only logged.
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + Cocos2dxHelper.getCocos2dxPackageName()));
            Cocos2dxHelper.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the next two helpers, this one opens a vendor security app's launcher activity by
     * package name.
     */
    private void goOppoMainager(Activity activity) {
        doStartApplicationWithPackageName(activity,"com.coloros.safecenter");
    }

    private void goCoolpadMainager(Activity activity) {
        doStartApplicationWithPackageName(activity,"com.yulong.android.security");
    }

    private void goVivoMainager(Activity activity) {
        doStartApplicationWithPackageName(activity,"com.iqoo.secure");
    }

    /**
     * Checks the package is installed, finds its launcher activities and starts one. A missing
     * package, no launcher activity or a failed start each falls back to goIntentSetting.
     */
    private void doStartApplicationWithPackageName(Activity activity,String packagename) {
        PackageInfo packageinfo = null;
        try {
            // NameNotFoundException leaves packageinfo null, which triggers the fallback below.
            packageinfo = activity.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null){
            goIntentSetting(activity);
            return;
        }

        // A MAIN/LAUNCHER intent limited to the package finds the activities its home-screen icon
        // would open.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);
        List<ResolveInfo> resolveinfoList = activity.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);
        // Logs the match count and each package and class at error level to help diagnose devices.
        Log.e("PermissionPageManager","resolveinfoList" + resolveinfoList.size());
        for(int i = 0;i<resolveinfoList.size();i++){
            Log.e("PermissionPageManager",resolveinfoList.get(i).activityInfo.packageName+resolveinfoList.get(i).activityInfo.name);
        }
        if(resolveinfoList.size()<1){
            goIntentSetting(activity);
            return;
        }

        // The body runs once: a fresh iterator's next() is the first resolved activity, and the
        // method returns after one launch attempt.
        while (true){
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                String packageName = resolveinfo.activityInfo.packageName;
                String className = resolveinfo.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    goIntentSetting(activity);
                    e.printStackTrace();
                }
            }
            return;
        }
    }

    /**
     * A null callback name sends nothing. Otherwise the result becomes a decimal string, e.g. 2
     * becomes "2", and is posted to the Cocos2d-x GL thread so callback2JS runs there and not on
     * the caller's thread.
     */
    private static void permissionCallback(final String callback, final int result){
        if(callback != null){
            // 给js层提供的权限回调，权限回调至js层。
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String str = "" + result;
                    NativeHelper.callback2JS(callback, str);
                }
            });
        }
    }

    /**
     * String concatenation turns a null result into "null", e.g. when getPermissionStr fails, so
     * JS always receives some string.
     */
    private static void permissionCallback(final String callback, final String result){
        if(callback != null){
            // 给js层提供的权限回调，权限回调至js层。
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    String str = "" + result;
                    NativeHelper.callback2JS(callback, str);
                }
            });
        }
    }

    /**
     * js调用权限申请
     * @param callback 回调的 JS 方法名称
     * @param isNeedDialog 被拒绝时是否需要弹框提示用户
     * @param permission 要申请的权限
     * @param dialogMessage 拒绝提示信息
     */
    public static void requestPermissionForJS(final String callback,boolean isNeedDialog,final String permission,String dialogMessage){
        // Same as the full overload with isForceHideDialog false.
        requestPermissionForJS(callback,isNeedDialog,permission,dialogMessage,false);
    }

    /**
     * js调用权限申请
     * @param callback 回调的 JS 方法名称
     * @param isNeedDialog 被拒绝时是否需要弹框提示用户
     * @param permission 要申请的权限
     * @param dialogMessage 拒绝提示信息
     * @param isForceHideDialog 是否不触发"拒绝提示框"
     */
    public static void requestPermissionForJS(final String callback, boolean isNeedDialog, final String permission, String dialogMessage, boolean isForceHideDialog){
        // A new callback per call forwards the int result to JS as "0", "1" or "2"; other codes
        // send nothing. The String variant stays empty because the single path only uses int
        // results.
        PermissionInterface pi = new PermissionInterface() {
            @Override
            public void callback(int result) {
                switch (result){
                    case PermissionInterface.PERMISSION_RESULT_SUCCESS:{
                        Log.i(TAG, "申请"+permission+"权限成功");
                        permissionCallback(callback,String.valueOf(PERMISSION_RESULT_SUCCESS));
                    }
                    break;
                    case PermissionInterface.PERMISSION_RESULT_FAIL:{
                        Log.i(TAG, "申请"+permission+"权限失败");
                        permissionCallback(callback,String.valueOf(PERMISSION_RESULT_FAIL));
                    }
                    break;
                    case PermissionInterface.PERMISSION_RESULT_REFUSE:{
                        Log.i(TAG, "用户拒绝权限" + permission +"请求，第二次获取权限需要弹框提示");
                        permissionCallback(callback,String.valueOf(PERMISSION_RESULT_REFUSE));
                    }
                    break;
                }
            }
            public void callback(String result){

            }
        };
        // The boolean return is ignored because every immediate outcome already fires the
        // callback. Any exception, such as a null activity, is reported to JS as FAIL.
        try{
            getInstance().requestPermission(Cocos2dxHelper.getActivity(), permission, pi, isNeedDialog, dialogMessage,isForceHideDialog);
        }catch(Exception e){
            e.printStackTrace();
            pi.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
        }
    }

    /**
     * The two request codes tell single and batch results apart in onRequestPermissionsResult, so
     * they must differ from each other and from other request codes the activity uses.
     */
    private static final int CMD_REQUEST_PERMISSION = WLConstant.ACTIVITY_REQUEST_PERMISSION,
                            CMD_REQUEST_PERMISSION_BATCH = WLConstant.ACTIVITY_REQUEST_PERMISSION_BATCH;
    private void showPermissionDialogByBatch(Activity activity){
        // The combined dialog appears only when not force-hidden, the batch was marked important
        // and at least one permission was denied.
        if (mIsForceHideDialog || !mIsImportant || mDisPermissions.size() == 0 ){
            return;
        }
        Log.i(TAG, "showPermissionDialogByBatch: mDisPermissions.size:"+mDisPermissions.size());
        String dialogMessage = "";
        // Joins the non-empty messages of the denied permissions with newlines. Example: denied A
        // with "x" and B with "" gives just "x"; A "x" and B "y" gives "x\ny". If every message is
        // empty, no dialog appears.
        for (int i=0; i < mDisPermissions.size(); i++){
            String permission = mDisPermissions.get(i);
            String dialogMessageOne = mPerDialogMap.get(permission);
            if (!TextUtils.isEmpty(dialogMessageOne)) {
                if (!TextUtils.isEmpty(dialogMessage)){
                    dialogMessage += "\n";
                }
                dialogMessage += dialogMessageOne;
            }
        }
        Log.i(TAG, "showPermissionDialogByBatch: dialogMessage: "+dialogMessage);
        if (!TextUtils.isEmpty(dialogMessage)) {
            showPermissionDialog(activity, dialogMessage);
        }
    }

    /**
     * Maps each permission to value as a string. Example: [CAMERA, RECORD_AUDIO] with 1 gives
     * {"android.permission.CAMERA":"1","android.permission.RECORD_AUDIO":"1"}. Duplicates collapse
     * into one key, and the result is null on JSONException.
     */
    private static String getPermissionStr(List<String> permissions, int value){
        String  permissionStr = null;
        try {
            JSONObject permissionObj = new JSONObject();
            for (int j = 0; j < permissions.size(); j++) {
                permissionObj.put(permissions.get(j), String.valueOf(value));
            }
            permissionStr = permissionObj.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }
        return permissionStr;
    }

    /**
     * 权限申请
     * @param permissions 要批量申请的权限
     * @param permissionInterface 权限同意与拒绝的回调
     * @param isImportant 是否为重要权限
     * @param dialogMessages 重要权限时拒绝提示信息
     * @param isForceHideDialog 是否不触发"拒绝提示框"
     * @return 1.返回true时,已全有权限,直接执行权限对应功能。
     *          2.返回false时,需要权限,需要等待回调接口返回申请权限结果。
     */
    public boolean requestPermission(Activity activity, List<String> permissions, PermissionInterface permissionInterface, boolean isImportant, List<String> dialogMessages,boolean isForceHideDialog) {
        // Unlike the single path, any pending request blocks a batch. The same callback just gets
        // false; a different one gets a toast and a fail JSON covering its whole list.
        if(PermissionHelper.permissionInterface != null){
            if(PermissionHelper.permissionInterface != permissionInterface){
                ToastUtil.showToast(activity,"同一时间只能处理一批权限请求! \n"+permissions.toString());
                permissionInterface.callback(getPermissionStr(permissions,PermissionInterface.PERMISSION_RESULT_FAIL));
            }
            return false;
        }else{
            // Batch state is reset only once the slot is known to be free, so a rejected call
            // cannot disturb a pending batch.
            mIsForceHideDialog = isForceHideDialog;
            mIsImportant = isImportant;
            mDisPermissions.clear();
            mNeedPermissions.clear();
            mPerDialogMap.clear();
        }

        for (int i = 0; i < permissions.size(); i++) {
            String permission = permissions.get(i);
            String dialogMessage = "";
            // Messages pair with permissions by index, and missing trailing messages become "".
            if (dialogMessages.size()>i){
                dialogMessage = dialogMessages.get(i);
            }
            mPerDialogMap.put(permission,dialogMessage);
            // Only permissions not granted yet go into mNeedPermissions, and each goes in once.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED && mNeedPermissions.indexOf(permission) == -1) {
                mNeedPermissions.add(permission);
            }
        }
        Log.i(TAG, "requestPermission: permissions.size:"+permissions.size());
        Log.i(TAG, "requestPermission: mNeedPermissions.size:"+mNeedPermissions.size());
        Log.i(TAG, "requestPermission: mDisPermissions.size:"+mDisPermissions.size());

        if(mNeedPermissions.size() > 0) {
            PermissionHelper.permissionInterface = permissionInterface;
            // The full input list is sent, already granted ones included, so the system result and
            // the JSON cover every requested permission.
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), CMD_REQUEST_PERMISSION_BATCH);
        }else{
            // When everything is already granted, the success JSON is delivered synchronously and
            // true is returned.
            permissionInterface.callback(getPermissionStr(permissions,PermissionInterface.PERMISSION_RESULT_SUCCESS));
            return true;
        }
        return false;
    }

    /**
     * js调用批量权限申请
     * @param callback 回调的 JS 方法名称
     * @param isNeedDialog 被拒绝时是否需要弹框提示用户
     * @param permissions 要申请的权限
     * @param dialogMessage 拒绝提示信息
     * @param isForceHideDialog 是否不触发"拒绝提示框"
     */
    public static void requestPermissionForJSByBatch(final String callback, boolean isNeedDialog, final String permissions, final String dialogMessage, boolean isForceHideDialog){
        // The int variant reaches JS only on a JSON parse failure or from
        // cleanPermissionInterface. The String variant forwards the batch JSON unchanged.
        PermissionInterface pi = new PermissionInterface() {
            @Override
            public void callback(int result) {
                Log.i(TAG, "申请批量权限解析失败:"+permissions);
                permissionCallback(callback,result);
            }
            public void callback(String result){
                Log.i(TAG, "申请批量权限结果:"+result);
                permissionCallback(callback,result);
            }
        };
        // permissions must be a JSON array of permission names, e.g.
        // ["android.permission.CAMERA"]; a null or empty dialogMessage means no messages at all.
        try{
            List<String> perList = new ArrayList<>();
            JSONArray jsonPerArr = new JSONArray(permissions);
            String permission;
            Log.i(TAG, "requestPermissionForJSByBatch: jsonPerArr.length:"+jsonPerArr.length());
            for (int i = 0; i < jsonPerArr.length(); i++){
                permission = (String) jsonPerArr.get(i);
                Log.i(TAG, "requestPermissionForJSByBatch: permission:"+permission);
                perList.add(permission);
            }

            List<String> diaList = new ArrayList<>();
            String dialog;
            if (!TextUtils.isEmpty(dialogMessage)){
                JSONArray jsonDiaArr = new JSONArray(dialogMessage);
                Log.i(TAG, "requestPermissionForJSByBatch: jsonDiaArr.length:"+jsonDiaArr.length());
                for (int i = 0; i < jsonDiaArr.length(); i++){
                    dialog = (String) jsonDiaArr.get(i);
                    Log.i(TAG, "requestPermissionForJSByBatch: dialog:"+dialog);
                    diaList.add(dialog);
                }
            }

            try {
                // isNeedDialog is passed as isImportant, so it alone decides whether the combined
                // refusal dialog may appear.
                getInstance().requestPermission(Cocos2dxHelper.getActivity(), perList, pi, isNeedDialog, diaList,isForceHideDialog);
            }catch(Exception e){
                e.printStackTrace();
                // Exceptions from the request itself become a fail JSON over the parsed list
                // rather than a bare code.
                pi.callback(getPermissionStr(perList,PermissionInterface.PERMISSION_RESULT_FAIL));
            }
        }catch(JSONException e){
            e.printStackTrace();
            // Malformed JSON input yields the bare code "1", not a JSON object, so JS must handle
            // both forms.
            pi.callback(PermissionInterface.PERMISSION_RESULT_FAIL);
        }
    }

    /**
     * 批量权限申请结果回调处理
     */
    private void onRequestPermissionsResultByBatch(String permissions[], int[] grantResults){
        // No pending callback, for example after cleanPermissionInterface, means the result is
        // only logged.
        if(permissionInterface == null){
            Log.i(TAG, "批量权限申请结果回调为空");
            return;
        }
        try{
            JSONObject permissionObj = new JSONObject();
            // grantResults and permissions are parallel arrays; each denied entry is recorded once
            // in mDisPermissions.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                int result = (grantResults[i] == PackageManager.PERMISSION_GRANTED) ? PermissionInterface.PERMISSION_RESULT_SUCCESS : PermissionInterface.PERMISSION_RESULT_FAIL;
                Log.i(TAG, "批量权限申请结果: "+permission+" : "+(result==PermissionInterface.PERMISSION_RESULT_SUCCESS ? "权限申请成功" : "权限申请失败"));
                if(result == PermissionInterface.PERMISSION_RESULT_FAIL ) {
                    if (mDisPermissions.indexOf(permission) == -1) {
                        mDisPermissions.add(permission);
                    }
                }
                permissionObj.put(permission, String.valueOf(result));
            }
            Log.i(TAG, "onRequestPermissionsResultByBatch: mDisPermissions.size:"+mDisPermissions.size());
            //查看用户是否勾选拒绝再次弹框提示的
            for (int i=0; i < mDisPermissions.size(); i++){
                String permission = mDisPermissions.get(i);
                if(!ActivityCompat.shouldShowRequestPermissionRationale(Cocos2dxHelper.getActivity(), permission )){
                    permissionObj.put(permission, String.valueOf(PermissionInterface.PERMISSION_RESULT_REFUSE));
                }
            }

            // The callback fires before the slot is cleared and the dialog shown; the dialog reads
            // mDisPermissions, which stays filled until the next batch.
            permissionInterface.callback(permissionObj.toString());
            permissionInterface = null;
            showPermissionDialogByBatch(Cocos2dxHelper.getActivity());
        }catch(JSONException e){
            e.printStackTrace();
            // On a JSON error only mNeedPermissions is reported as failed, not the already granted
            // ones.
            String permissionStr = getPermissionStr(mNeedPermissions,PermissionInterface.PERMISSION_RESULT_FAIL);
            permissionInterface.callback(permissionStr);
            permissionInterface = null;
        }
    }

    /**
     * js调用读取SD卡权限
     * @param callback 回调的 JS 方法名称
     * @param isNeedDialog 是否需要弹框
     * @param dialogMessage 拒绝提示信息
     */
    public static void requestSDCardPermission(final String callback,boolean isNeedDialog, String dialogMessage){
        // This and the wrappers below request one fixed permission through requestPermissionForJS
        // with isForceHideDialog false.
        Log.i(TAG, "request sd card permission");
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        requestPermissionForJS(callback,isNeedDialog,permission,dialogMessage);
    }

    /**
     * js调用定位权限申请
     * @param callback 回调的 JS 方法名称
     * @param isNeedDialog 是否需要弹框
     */
    public static void requestLocationPermission(final String callback, boolean isNeedDialog, String dialogMessage){
        Log.i(TAG, "request Location permission");
        // Only coarse location is requested here, not fine location.
        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        requestPermissionForJS(callback,isNeedDialog,permission,dialogMessage);
    }

    /**
     * js调用相机权限申请
     * @param callback 回调的 JS 方法名称
     * @param isNeedDialog 是否需要弹框
     */
    public static void requestCameraPermission(final String callback, boolean isNeedDialog, String dialogMessage){
        Log.i(TAG, "request camera permission");
        // Results reach the JS function named by callback as "0", "1" or "2".
        String permission = Manifest.permission.CAMERA;
        requestPermissionForJS(callback,isNeedDialog,permission,dialogMessage);
    }

    /**
     * js调用通讯录权限申请
     * @param callback 回调的 JS 方法名称
     * @param isNeedDialog 是否需要弹框
     */
    public static void requestContactsPermission(final String callback, boolean isNeedDialog, String dialogMessage){
        Log.i(TAG, "request contacts permission");
        // Asks for read access to contacts only.
        String permission = Manifest.permission.READ_CONTACTS;
        requestPermissionForJS(callback,isNeedDialog,permission,dialogMessage);
    }

    /**
     * js调用手机状态权限申请
     * @param callback 回调的 JS 方法名称
     * @param isNeedDialog 是否需要弹框
     */
    public static void requestPhoneStatePermission(final String callback, boolean isNeedDialog, String dialogMessage){
        Log.i(TAG, "request phone state permission");
        // Uses the same single-request path, so it fails at once while another request is pending.
        String permission = Manifest.permission.READ_PHONE_STATE;
        requestPermissionForJS(callback,isNeedDialog,permission,dialogMessage);
    }
    /**
     * js调用录音权限申请
     * @param callback 回调的 JS 方法名称
     * @param isNeedDialog 是否需要弹框
     */
    public static void requestRecordAudioPermission(final String callback, boolean isNeedDialog, String dialogMessage){
        Log.i(TAG, "request phone state permission");
        // Requests microphone recording through the same single-request path.
        String permission = Manifest.permission.RECORD_AUDIO;
        requestPermissionForJS(callback,isNeedDialog,permission,dialogMessage);
    }
}
