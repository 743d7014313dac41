package com.pridarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;

import java.io.File;

import com.pridarel.utils.FoldDeviceUtils;
import com.ta.app.process.AppUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import pridarel.games.AppActivity;
import pridarel.games.AppRun;
import pridarel.games.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class SystemCallsTest {

    private static Intent started() {
        AppRun.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void clipboardToastAndVibration() {
        AppActivity game = AppRun.startGame().get();
        NativeHelper.copyToClipboard("房间 123");
        NativeHelper.getPasteboardString("onPaste");
        AppRun.idle();
        assertEquals("onPaste('" + Base64.encodeToString("房间 123".getBytes(), Base64.NO_WRAP) + "')", AppRun.lastJs());
        NativeHelper.clearClipboard();
        NativeHelper.getPasteboardString("onPaste");
        AppRun.idle();
        assertEquals("onPaste('')", AppRun.lastJs());

        NativeHelper.showToast("已复制");
        AppRun.waitForToast("已复制");

        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        NativeHelper.vibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        NativeHelper.vibrate(new long[]{0, 100, 50, 100}, 1);
        assertEquals(1, shadowOf(vibrator).getRepeat());
        NativeHelper.doVibrator(0);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
        NativeHelper.doVibrator(20);
        assertEquals(20, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void systemDialogsAnswerWithTheTappedButton() {
        AppRun.startGame();
        NativeHelper.showSystemDialog("{\"title\":\"提示\",\"msg\":\"网络断开\",\"okBtnText\":\"重试\",\"channelBtnText\":\"换线路\","
                + "\"middleBtnText\":\"\",\"callback\":\"onDialog\"}", false);
        AppRun.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("onDialog('channel')", AppRun.lastJs());

        NativeHelper.showSystemDialog("{\"title\":\"提示\",\"msg\":\"m\",\"okBtnText\":\"好\",\"channelBtnText\":\"\","
                + "\"middleBtnText\":\"稍后\",\"callback\":\"onDialog\"}", true);
        AppRun.idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.idle();
        assertEquals("onDialog('middle')", AppRun.lastJs());
        NativeHelper.showSystemDialog("{\"title\":\"提示\",\"msg\":\"m\",\"okBtnText\":\"好\",\"channelBtnText\":\"\","
                + "\"middleBtnText\":\"\",\"callback\":\"onDialog\"}", true);
        AppRun.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals("onDialog('ok')", AppRun.lastJs());

        NativeHelper.showSystemErrorDialog("出错了", "资源损坏");
        AppRun.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals("nativeSystemErrorDialogClickEvent(2)", AppRun.lastJs());
        NativeHelper.showSystemErrorDialog("出错了", "资源损坏");
        AppRun.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals("nativeSystemErrorDialogClickEvent(1)", AppRun.lastJs());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        AppActivity game = AppRun.startGame().get();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Build.MODEL, NativeHelper.getDeviceName());
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setImei(0, "860000000000001");
        shadowOf(tm).setLine1Number("13800000000");
        assertEquals("", NativeHelper.getIMEI());
        assertEquals("", NativeHelper.getIMEIBySlotId(0));
        String code = NativeHelper.getDeviceCode();
        assertTrue(code.length() >= 32);
        assertEquals(code, NativeHelper.getDeviceCode());
        NativeHelper.getPhoneNumber("onPhone");
        AppRun.idle();
        assertFalse(AppRun.js().contains("onPhone('13800000000')"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("860000000000001", NativeHelper.getIMEI());
        assertEquals("860000000000001", NativeHelper.getIMEIBySlotId(0));
        assertTrue(NativeHelper.getDeviceCode().startsWith("860000000000001"));
        NativeHelper.getPhoneNumber("onPhone");
        AppRun.idle();
        assertEquals("onPhone('13800000000')", AppRun.lastJs());

        ContactsProvider.install();
        assertEquals("[{\"name\":\"张三\",\"num\":\"13800000001|0531-1234\"},{\"name\":\"李四\",\"num\":\"13900000002\"}]",
                NativeHelper.getContacts());
        assertTrue(ContactsProvider.handedOut.size() == 3 && ContactsProvider.handedOut.stream().allMatch(Cursor::isClosed));
        assertEquals(app.getPackageName(), new JSONArray(NativeHelper.getRunningProcesses()).getJSONObject(0).getString("name"));
        assertTrue(NativeHelper.isNetworkConnected());
        File apk = new File("target/resources.ap_");
        game.getApplicationInfo().sourceDir = apk.getAbsolutePath();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(apk)) {
            assertEquals(String.valueOf(zip.getEntry("AndroidManifest.xml").getCrc()), NativeHelper.getFileEncryptCode("AndroidManifest.xml"));
        }
        assertEquals("", NativeHelper.getFileEncryptCode("assets/none.js"));
        LocationManager lm = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(0, NativeHelper.getDeviceGpsEnable());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(1, NativeHelper.getDeviceGpsEnable());
        assertFalse(NativeHelper.hasNotchScreen());
        assertEquals(0, NativeHelper.getNotchHeight());

        assertEquals("保皇", NativeHelper.getResStringByParam("app_name"));
        String buildConfig = "com.zensania.pridarel.baohuangv.vivo.BuildConfig";
        assertEquals("1.2.37", NativeHelper.getPublicStringParamByClass(buildConfig, "VERSION_NAME", true));
        assertEquals("release", NativeHelper.getPublicStringParamByClass(buildConfig, "BUILD_TYPE", false));
        assertEquals("", NativeHelper.getPublicStringParamByClass(buildConfig, "NONE", true));
        assertEquals(18, NativeHelper.getPublicIntParmByClass(buildConfig, "VERSION_CODE", true));
        assertEquals(-1, NativeHelper.getPublicIntParmByClass("no.such.Cls", "VERSION_CODE", false));

        assertFalse(NativeHelper.checkAppInstalled("com.tencent.mm"));
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wx);
        assertTrue(NativeHelper.checkAppInstalled("com.tencent.mm"));
        assertFalse(NativeHelper.checkAppInstalled(""));

        assertEquals(28, AppUtils.getTargetSdkVersion(app));
        assertEquals(app.getPackageName(), AppUtils.getPackageName(app));
        assertEquals(app.getPackageName(), AppUtils.getProcessName(app));
        assertTrue(AppUtils.isMainProcess(app));

        assertFalse(FoldDeviceUtils.isHwFoldableDevice());
        ShadowBuild.setManufacturer("HUAWEI");
        shadowOf(app.getPackageManager()).setSystemFeature("com.huawei.hardware.sensor.posture", true);
        assertTrue(FoldDeviceUtils.isHwFoldableDevice());
        ShadowBuild.setManufacturer("vivo");
        assertFalse(FoldDeviceUtils.isVivoFoldableDevice());
    }

    @Test
    public void settingsAndOtherAppsAreOpened() {
        AppActivity game = AppRun.startGame().get();
        Application app = RuntimeEnvironment.getApplication();
        NativeHelper.openGpsSetting();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
        NativeHelper.openSettingActivity();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, started().getAction());
        NativeHelper.openSystemIntent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Intent details = started();
        assertEquals("package:" + app.getPackageName(), details.getDataString());
        NativeHelper.gotoNotificationSetting();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started().getAction());

        ShadowBuild.setManufacturer("Meizu");
        NativeHelper.gotoSettingView();
        assertEquals("com.meizu.safe.security.SHOW_APPSEC", started().getAction());
        ShadowBuild.setManufacturer("Google");
        NativeHelper.gotoSettingView();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        assertTrue(NativeHelper.hasGotoSettingView());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());

        NativeHelper.openAppDetailByMarket("com.bbk.appstore");
        Intent market = started();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals("com.bbk.appstore", market.getPackage());
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.vending", "com.android.vending.Details"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.vending", "com.android.vending.Details"),
                filter(Intent.ACTION_VIEW, "market"));
        NativeHelper.openAppDetailByMarket("com.missing.store");
        market = started();
        assertNull(market.getPackage());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        shadowOf(app).checkActivities(false);

        ComponentName lobby = new ComponentName("com.pridarel.lobby", "com.pridarel.lobby.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(lobby);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(lobby, launcher);
        NativeHelper.openActivity("com.pridarel.lobby", false);
        assertEquals(lobby, started().getComponent());
        ShadowBuild.setManufacturer("vivo");
        NativeHelper.gotoSettingView();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().getAction());
        ComponentName iqoo = new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(iqoo);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(iqoo, launcher);
        NativeHelper.gotoSettingView();
        assertEquals(iqoo, started().getComponent());

        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // as the manifest asks
        NativeHelper.restartApp(500);
        android.app.AlarmManager am = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("pridarel.games.SplashActivity", relaunch.getComponent().getClassName());
        assertEquals("reboot", relaunch.getStringExtra("REBOOT"));

        NativeHelper.setIsLandscape(false);
        AppRun.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        NativeHelper.setIsLandscape(true);
        AppRun.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        NativeHelper.setIsAutoRotation(false);
        AppRun.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        NativeHelper.setIsAutoRotation(true);
        AppRun.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
    }

    private static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }
}
