package com.pridarel.utils.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.hardware.display.DisplayManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;

import com.pridarel.utils.WLConstant;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import pridarel.games.AppActivity;
import pridarel.games.AppRun;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TargetSdkCompatChanges.class, PhoneMediaRecorder.class})
public class ScreenRecordTest {

    /** The system's consent answer: a media projection token, whose service plays along. */
    private static Intent systemProjection() {
        // Answers every call on the token: true for booleans, 0 for int and long, null for
        // anything else.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return Boolean.TRUE;
                    }
                    return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        Binder token = new Binder();
        // The descriptor must match, so queryLocalInterface returns the proxy in process, with no
        // transact.
        token.attachInterface((IInterface) projection, IMediaProjection.class.getName());
        // The platform's projection manager reads the token from this extra.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
    }

    private static void second() {
        // Advances the main looper's clock by one second and runs whatever falls due, which is how
        // the recorder's timer ticks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void screenRecordingWithCaptureConsent() {
        AppActivity game = AppRun.startGame().get();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        // Binding to RecordService returns this instance's binder, so the test and the app share
        // one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), service.onBind(null));
        RecordHelper.init("onRec");
        AppRun.idle();
        // With no filename the request is rejected as bad parameters before consent is asked.
        RecordHelper.startRecord("{\"bitRate\":2.0}");
        AppRun.idle();
        assertEquals("onRec('{\"result\":-1,\"msg\":\"传入参数异常\"}')", AppRun.lastJs());
        // Until a consent activity resolves, startRecord answers with the authorization failure.
        RecordHelper.startRecord("{\"filename\":\"r.mp4\"}");
        AppRun.idle();
        assertEquals("onRec('{\"result\":-1,\"msg\":\"授权失败，无法录屏\"}')", AppRun.lastJs());

        Intent consent = ((MediaProjectionManager) game.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(consent.getComponent());
        String json = "{\"filename\":\"r.mp4\",\"minRecordTime\":2,\"screenWidth\":640,\"screenHeight\":360}";
        RecordHelper.startRecord(json);
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(WLConstant.ACTIVITY_REQUEST_START_RECORD, asked.requestCode);
        assertEquals(consent.getComponent(), asked.intent.getComponent());

        DisplayManager displays = (DisplayManager) game.getSystemService(Context.DISPLAY_SERVICE);
        // Display count before recording. The last check confirms none is left behind.
        int screens = displays.getDisplays().length;
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, systemProjection());
        AppRun.idle();
        // The first try after consent fails at setup: the wlgamecache folder is missing, so
        // PhoneMediaRecorder.prepare throws.
        assertEquals("onRec('{\"result\":-1,\"msg\":\"设置录屏参数失败！\"}')", AppRun.lastJs());
        ShadowLog.clear();
        // The retry starts no new consent request.
        RecordHelper.startRecord(json);
        AppRun.idle();
        assertEquals("onRec('{\"result\":-1,\"msg\":\"设置录屏参数失败！\"}')", AppRun.lastJs());
        // With the folder in place, prepare passes.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "wlgamecache").mkdirs());
        RecordHelper.startRecord(json);
        AppRun.idle();
        assertEquals("onRec('{\"result\":1,\"msg\":\"开始录屏\"}')", AppRun.lastJs());
        assertTrue(service.isRunning());
        second();
        // Result 5 reports elapsed seconds, here 1.
        assertEquals("onRec('{\"result\":5,\"msg\":\"1\"}')", AppRun.lastJs());
        RecordHelper.pauseRecord();
        AppRun.idle();
        assertEquals("onRec('{\"result\":2,\"msg\":\"暂停录屏\"}')", AppRun.lastJs());
        // The paused second is not counted: one more second after resume gives 2, not 3.
        second();
        RecordHelper.resumeRecord();
        AppRun.idle();
        assertEquals("onRec('{\"result\":3,\"msg\":\"恢复录屏\"}')", AppRun.lastJs());
        second();
        assertEquals("onRec('{\"result\":5,\"msg\":\"2\"}')", AppRun.lastJs());
        RecordHelper.endRecord();
        AppRun.idle();
        assertEquals("onRec('{\"result\":0,\"msg\":\"\"}')", AppRun.lastJs());

        // A recording after endRecord asks for consent again.
        RecordHelper.startRecord("{\"filename\":\"short.mp4\",\"minRecordTime\":2,\"screenWidth\":640,\"screenHeight\":360}");
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, systemProjection());
        AppRun.idle();
        assertEquals("onRec('{\"result\":1,\"msg\":\"开始录屏\"}')", AppRun.lastJs());
        // Ends with no time elapsed, short of minRecordTime 2.
        RecordHelper.endRecord();
        AppRun.idle();
        assertEquals("onRec('{\"result\":-1,\"msg\":\"录像时长过短\"}')", AppRun.lastJs());
        assertEquals(screens, displays.getDisplays().length);
    }
}
