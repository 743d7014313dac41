package com.pridarel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pridarel.utils.PermissionHelper;
import com.pridarel.utils.WLConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import pridarel.games.AppActivity;
import pridarel.games.AppRun;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndPermissionTest {

    @Test
    public void localNotificationFiresAndItsTapOpensTheGame() throws Exception {
        AppActivity game = AppRun.startGame().get();
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(NativeHelper.checkCanNotification());
        assertTrue(NativeHelper.checkNotifyOpen());
        assertEquals("error", NativeHelper.getLocalNotifyMsg());

        long before = System.currentTimeMillis();
        NativeHelper.registLocalNotification("{\"notifyId\":7,\"title\":\"开局啦\",\"content\":\"好友在等你\",\"delayTime\":60,\"notifyMsg\":\"room=5\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() < before + 65000);
        NativeHelper.registLocalNotification("{\"notifyId\":9,\"title\":\"签到\",\"delayTime\":120,\"notifyMsg\":\"sign=day\"}");
        alarm.operation.send();
        shadowOf(am).getNextScheduledAlarm().operation.send();
        AppRun.idle();
        Notification shown = shadowOf(nm).getNotification(7);
        assertEquals("开局啦", shadowOf(shown).getContentTitle());
        assertEquals("好友在等你", shadowOf(shown).getContentText());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("push_click", tap.getAction());
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(AppActivity.class, tap).setup();
        assertEquals("room=5", NativeHelper.getLocalNotifyMsg());
        Robolectric.buildActivity(AppActivity.class, shadowOf(shadowOf(nm).getNotification(9).contentIntent).getSavedIntent()).setup();
        assertEquals("sign=day", NativeHelper.getLocalNotifyMsg());

        NativeHelper.registLocalNotification("{\"notifyId\":8,\"title\":\"每日\",\"delayTime\":10,\"repeatTime\":3600}");
        assertEquals(3600 * 1000L, shadowOf(am).peekNextScheduledAlarm().getIntervalMs());
        NativeHelper.cancelLocalNotification(7);
        assertNull(shadowOf(nm).getNotification(7));
        NativeHelper.cancelLocalNotification(8);
        assertNull(shadowOf(am).peekNextScheduledAlarm());
        assertNotNull(game);
    }

    /** The system's permission dialog answers, and closes. */
    private static void answer(AppActivity game, int requestCode, String[] permissions, int... results) {
        try {
            java.lang.reflect.Field pending = android.app.Activity.class.getDeclaredField("mHasCurrentPermissionsRequest");
            pending.setAccessible(true);
            pending.set(game, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        game.onRequestPermissionsResult(requestCode, permissions, results);
        AppRun.idle();
    }

    @Test
    public void permissionRequestsAnswerTheGame() {
        AppActivity game = AppRun.startGame().get();
        Application app = RuntimeEnvironment.getApplication();
        String[] camera = {Manifest.permission.CAMERA};

        PermissionHelper.requestCameraPermission("onPerm", true, "需要相机");
        assertEquals(Manifest.permission.CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        PermissionHelper.requestRecordAudioPermission("onBusy", false, "");
        AppRun.idle();
        assertEquals("onBusy('1')", AppRun.lastJs());
        answer(game, WLConstant.ACTIVITY_REQUEST_PERMISSION, camera, PackageManager.PERMISSION_DENIED);
        assertEquals("onPerm('1')", AppRun.lastJs());

        PermissionHelper.requestCameraPermission("onPerm", false, "");
        answer(game, WLConstant.ACTIVITY_REQUEST_PERMISSION, camera, PackageManager.PERMISSION_GRANTED);
        assertEquals("onPerm('0')", AppRun.lastJs());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.requestCameraPermission("onPerm2", false, "");
        AppRun.idle();
        assertEquals("onPerm2('0')", AppRun.lastJs());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        PermissionHelper.requestContactsPermission("onContacts", true, "请在设置中打开通讯录权限");
        AppRun.idle();
        assertEquals("onContacts('2')", AppRun.lastJs());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        PermissionHelper.requestSDCardPermission("sd", false, "");
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        answer(game, WLConstant.ACTIVITY_REQUEST_PERMISSION, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PackageManager.PERMISSION_GRANTED);
        PermissionHelper.requestLocationPermission("location", false, "");
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        answer(game, WLConstant.ACTIVITY_REQUEST_PERMISSION, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PackageManager.PERMISSION_GRANTED);
        PermissionHelper.requestPhoneStatePermission("phone", false, "");
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        answer(game, WLConstant.ACTIVITY_REQUEST_PERMISSION, new String[]{Manifest.permission.READ_PHONE_STATE}, PackageManager.PERMISSION_DENIED);
        assertTrue(AppRun.js().contains("sd('0')") && AppRun.js().contains("location('0')") && AppRun.js().contains("phone('1')"));

        PermissionHelper.requestPermissionForJSByBatch("onBatch", true,
                "[\"android.permission.CAMERA\",\"android.permission.RECORD_AUDIO\",\"android.permission.READ_PHONE_STATE\"]",
                "[\"相机\",\"录音\",\"电话\"]", false);
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        PermissionHelper.requestPermissionForJSByBatch("onBusy", false, "[\"android.permission.READ_CONTACTS\"]", "", false);
        AppRun.idle();
        assertEquals("onBusy('{\"android.permission.READ_CONTACTS\":\"1\"}')", AppRun.lastJs());
        answer(game, WLConstant.ACTIVITY_REQUEST_PERMISSION_BATCH, asked, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertEquals("onBatch('{\"android.permission.CAMERA\":\"0\",\"android.permission.RECORD_AUDIO\":\"2\","
                + "\"android.permission.READ_PHONE_STATE\":\"1\"}')", AppRun.lastJs());
        assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        PermissionHelper.requestPermissionForJSByBatch("onBad", false, "not json", "", false);
        AppRun.idle();
        assertEquals("onBad('1')", AppRun.lastJs());
    }
}
