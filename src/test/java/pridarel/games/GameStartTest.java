package pridarel.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.pridarel.api.NativeHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * True if any registered receiver's filter has the action.
     */
    static boolean registered(String action) {
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(action)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void gameScreenStartsAndRunsItsLifecycleHandlers() {
        ActivityController<AppActivity> controller = AppRun.startGame();
        AppActivity game = controller.get();
        assertTrue(Cocos2dxActivity.getContext() == game && Cocos2dxHelper.isActivityVisible());
        assertTrue(registered(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(registered(Intent.ACTION_BATTERY_CHANGED));
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // A phone-state listener is registered at start.
        assertTrue(shadowOf(tm).getListener() != null);
        assertEquals("", NativeHelper.getUrlScheme());
        assertFalse(game.getGLSurfaceView().isPaused());

        // Pausing sends the phone-state event with 2, unregisters the battery receiver, and pauses
        // the GL view.
        controller.pause();
        AppRun.idle();
        assertEquals("if(DeviceExCallbackManager)DeviceExCallbackManager.dispatchCustomEventFromNative('PHONE_STATE_CHANGED_EVENT',2);", AppRun.lastJs());
        assertFalse(registered(Intent.ACTION_BATTERY_CHANGED));
        assertTrue(game.getGLSurfaceView().isPaused() && !Cocos2dxHelper.isActivityVisible());

        // Resuming sends the same event with 1.
        controller.resume();
        AppRun.idle();
        assertEquals("if(DeviceExCallbackManager)DeviceExCallbackManager.dispatchCustomEventFromNative('PHONE_STATE_CHANGED_EVENT',1);", AppRun.lastJs());

        // After destroy the connectivity receiver is gone.
        controller.pause().stop().destroy();
        assertFalse(registered(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
