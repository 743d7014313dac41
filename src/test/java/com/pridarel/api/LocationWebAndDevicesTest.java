package com.pridarel.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.pridarel.thirdparty.AMapHelper;
import com.pridarel.thirdparty.AMapUtils;
import com.pridarel.utils.NetworkUtil;
import com.pridarel.utils.PridarelOaidHelper;
import com.pridarel.utils.WLConstant;
import com.pridarel.utils.ScreenShot.PridarelScreenShotListen;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;

import pridarel.games.AppActivity;
import pridarel.games.AppRun;
import pridarel.games.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class LocationWebAndDevicesTest {
    private static final String GPS_CALLBACK = "DeviceExCallbackManager.getGPSPositionCallback('";

    private static void location(Context context, boolean on) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void locationAnswersWithTheSdksFix() throws Exception {
        ActivityController<AppActivity> controller = AppRun.startGame();
        AppActivity game = controller.get();
        location(game, false);
        AMapHelper.getDeviceGpsInfoAsync();
        AppRun.idle();
        assertEquals(GPS_CALLBACK + "{ \"enable\":false,\"latitude\":0.0,\"longitude\":0.0}')", AppRun.lastJs());

        location(game, true);
        android.os.Bundle meta = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
        meta.putString("com.amap.api.v2.apikey", "need config");
        AMapHelper.initGpsLocation();
        assertFalse(AMapUtils.getHasInited());
        meta.putString("com.amap.api.v2.apikey", "amap-key-placeholder");
        AMapHelper.initGpsLocation();
        assertTrue(AMapUtils.getHasInited());
        Field client = AMapUtils.class.getDeclaredField("mLocationClient");
        client.setAccessible(true);
        assertNotNull(client.get(null));
        AMapHelper.startUpdatingLocation();
        AMapHelper.getDeviceGpsInfoAsync();
        Thread.sleep(4500);
        AppRun.idle();
        assertEquals(1, AppRun.js().size());
        AppRun.waitForJs(GPS_CALLBACK + "{ \"enable\":true,\"latitude\":0.0,\"longitude\":0.0}')");

        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(36.6512);
        fix.setLongitude(117.1201);
        fix.setCountry("中国");
        fix.setProvince("山东省");
        fix.setCity("济南市");
        fix.setDistrict("历下区");
        fix.setCityCode("0531");
        fix.setAdCode("370102");
        Field listener = AMapUtils.class.getDeclaredField("mLocationListener");
        listener.setAccessible(true);
        ((AMapLocationListener) listener.get(AMapUtils.getInstance())).onLocationChanged(fix);
        AppRun.idle();
        String known = "{\"enable\":true, \"latitude\":36.651200, \"longitude\":117.120100, \"country\":\"中国\", \"province\":\"山东省\","
                + " \"city\":\"济南市\", \"district\":\"历下区\",\"citycode\":\"0531\",\"adcode\":\"370102\"}";
        assertEquals(GPS_CALLBACK + known + "')", AppRun.lastJs());
        ShadowLog.clear();
        AMapHelper.requestReGeocode();
        AMapHelper.getDeviceGpsInfoAsync();
        AppRun.idle();
        assertEquals(2, AppRun.js().size());
        assertEquals(GPS_CALLBACK + known + "')", AppRun.lastJs());
        assertEquals(known, AMapHelper.getDeviceGpsInfo());
        AMapHelper.stopUpdatingLocation();
        AppRun.idle();

        Object destroyed = client.get(null);
        controller.pause().stop().destroy();
        Robolectric.buildActivity(AppActivity.class).setup();
        AMapHelper.initGpsLocation();
        assertTrue(AMapUtils.getHasInited());
        assertNotNull(client.get(null));
        assertFalse(destroyed == client.get(null));
    }

    @Test
    public void httpDnsResolvesAndFeedsTheProcessCache() throws Exception {
        AppRun.startGame();
        assertNull(NativeHelper.getIpByHost("localhost"));
        NativeHelper.initHTTPDNS("139450", true, true);
        NativeHelper.setPreResolveHosts("localhost|pridarel.invalid");
        AppRun.waitFor(() -> NativeHelper.getIpByHost("localhost") != null);
        assertEquals("127.0.0.1", NativeHelper.getIpByHost("localhost"));
        assertNull(NativeHelper.getIpByHost("pridarel.invalid"));

        NetworkUtil.writeSystemDnsCache("game.pridarel.invalid", "127.0.0.7");
        assertEquals("127.0.0.7", InetAddress.getByName("game.pridarel.invalid").getHostAddress());
    }

    @Test
    public void portraitWebViewShowsThePageWithItsHeader() throws Exception {
        AppActivity game = AppRun.startGame().get();
        NativeHelper.openPortraitWebView("https://example.org/notice", "公告");
        Intent open = shadowOf(game).getNextStartedActivity();
        ActivityController<PortraitGameWebView> controller = Robolectric.buildActivity(PortraitGameWebView.class, open).setup();
        PortraitGameWebView page = controller.get();
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("公告", "关闭")));
        assertFalse(AppRun.texts(page.getWindow().getDecorView()).contains("< 返回   "));
        WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals("https://example.org/notice", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" pridarel_android"));

        shadowOf(web).setCanGoBack(true);
        PortraitGameWebView.JsInteraction js = (PortraitGameWebView.JsInteraction) shadowOf(web).getJavascriptInterface("webviewController");
        js.refreshWebViewHeader("活动", "1", "1");
        AppRun.idle();
        assertTrue(AppRun.texts(page.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("活动", "< 返回   ")));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        assertEquals(Uri.parse("weixin://wap/pay?prepayid=1"), shadowOf(page).getNextStartedActivity().getData());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?appId=1");
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), shadowOf(page).getNextStartedActivity().getData());

        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WLConstant.ACTIVITY_REQUEST_CODE_FILE_CHOOSER, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/3");
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen.get(0));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));

        NativeHelper.closePortraitWebView();
        AppRun.idle();
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void customerServiceVoiceScreenshotsAndDeviceIds() throws Exception {
        ActivityController<AppActivity> controller = AppRun.startGame();
        AppActivity game = controller.get();
        CustomerServiceApi.start("{\"url\":\"https://kefu.example/chat?uid=9\"}");
        AppRun.idle();
        assertEquals(Uri.parse("https://kefu.example/chat?uid=9"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        File voice = new File(game.getFilesDir(), "voice.amr");
        NativeHelper.startRecord(voice.getPath());
        AppRun.idle();
        MediaRecorder recorder = (MediaRecorder) getStatic(com.pridarel.utils.AudioHelper.class, "sRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(voice.getPath(), shadow.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        NativeHelper.stopRecord();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());

        MediaProvider.install(new File(game.getExternalFilesDir(null), "Pictures"));
        PridarelScreenShotListen.setStrScreenListen("onShot");
        AppRun.idle();
        String shot = "/sdcard/Pictures/Screenshots/Screenshot_20261210.png";
        MediaProvider.add(shot);
        game.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        AppRun.idle();
        assertEquals("onShot('" + shot + "')", AppRun.lastJs());
        controller.pause();
        MediaProvider.add("/sdcard/Pictures/Screenshots/Screenshot_2.png");
        game.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        AppRun.idle();
        assertFalse(AppRun.js().contains("onShot('/sdcard/Pictures/Screenshots/Screenshot_2.png')"));
        controller.resume();
        MediaProvider.add("/sdcard/DCIM/Camera/IMG_3.jpg");
        game.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        MediaProvider.add("/sdcard/Pictures/Screenshots/Screenshot_4.png");
        game.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        AppRun.idle();
        assertEquals("onShot('/sdcard/Pictures/Screenshots/Screenshot_4.png')", AppRun.lastJs());
        assertFalse(AppRun.js().contains("onShot('/sdcard/DCIM/Camera/IMG_3.jpg')"));

        assertEquals("", PridarelOaidHelper.getDeviceOAID());
        PridarelOaidHelper.initMdidSdk();
        String oaid = PridarelOaidHelper.getDeviceOAID();
        UUID.fromString(oaid);
        assertFalse(oaid.equals(PridarelOaidHelper.getDeviceVAID()));
        UUID.fromString(PridarelOaidHelper.getDeviceAAID());
    }

    static Object getStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
