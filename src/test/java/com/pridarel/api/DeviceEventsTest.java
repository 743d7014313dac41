package com.pridarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import pridarel.games.AppActivity;
import pridarel.games.AppRun;

@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {
    private static String event(String key, int value) {
        return "if(DeviceExCallbackManager)DeviceExCallbackManager.dispatchCustomEventFromNative('" + key + "'," + value + ");";
    }

    private static void network(AppActivity game, int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRun.idle();
    }

    @Test
    public void deviceStateReachesTheGameOnceItsEngineIsUp() {
        ActivityController<AppActivity> controller = AppRun.startGame();
        AppActivity game = controller.get();
        network(game, ConnectivityManager.TYPE_WIFI, true);
        assertEquals(event("NETWORK_STATE_CHANGED_EVENT", 1), AppRun.lastJs());
        network(game, ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(event("NETWORK_STATE_CHANGED_EVENT", 2), AppRun.lastJs());
        network(game, 0, false);
        assertEquals(event("NETWORK_STATE_CHANGED_EVENT", 0), AppRun.lastJs());

        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        AppRun.idle();
        assertEquals(event("BATTERY_STATE_CHANGED_EVENT", (2 << 16) | 80), AppRun.lastJs());
        assertEquals(80, NativeHelper.getBatteryLevel());

        game.onConfigurationChanged(landscape(Configuration.ORIENTATION_LANDSCAPE));
        AppRun.idle();
        assertEquals("DeviceExCallbackManager.applicationScreenSizeChanged(1);", AppRun.lastJs());
        game.onConfigurationChanged(landscape(Configuration.ORIENTATION_PORTRAIT));
        AppRun.idle();
        assertEquals("DeviceExCallbackManager.applicationScreenSizeChanged(0);", AppRun.lastJs());

        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        controller.pause();
        AppRun.idle();
        assertEquals(event("PHONE_STATE_CHANGED_EVENT", 3), AppRun.lastJs());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppRun.idle();
        assertEquals(event("PHONE_STATE_CHANGED_EVENT", 2), AppRun.lastJs());
        int sent = AppRun.js().size();
        network(game, ConnectivityManager.TYPE_WIFI, true);
        assertEquals(sent, AppRun.js().size());
        controller.resume();
        AppRun.idle();
        assertTrue(AppRun.js().contains(event("PHONE_STATE_CHANGED_EVENT", 1)));

        NativeHelper.isEngineInit = false;
        sent = AppRun.js().size();
        network(game, ConnectivityManager.TYPE_WIFI, true);
        game.onConfigurationChanged(landscape(Configuration.ORIENTATION_LANDSCAPE));
        NativeHelper.callback2JS("cb", "x");
        AppRun.idle();
        assertEquals(sent, AppRun.js().size());
    }

    private static Configuration landscape(int orientation) {
        Configuration config = new Configuration();
        config.orientation = orientation;
        return config;
    }

    @Test
    public void launchUrlIsGivenOnce() {
        AppRun.startGame();
        Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("pridarel://room?id=9"))).setup();
        assertEquals("pridarel://room?id=9", NativeHelper.getUrlScheme());
        assertEquals("", NativeHelper.getUrlScheme());
    }
}
