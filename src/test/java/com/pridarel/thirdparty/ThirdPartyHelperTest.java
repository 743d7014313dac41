package com.pridarel.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pridarel.thirdparty.bilibili.BilibiliHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pridarel.games.AppActivity;
import pridarel.games.AppRun;

/**
 * Only hooks that BilibiliHelper defines are recorded. activeDevice, registerAccount, startPay and
 * the stay events are sent too, but the expected list leaves them out because the helper has no
 * such methods.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyHelperTest {

    @Test
    public void gameEventsReachThePresentHelpersThatDefineThem() {
        ActivityController<AppActivity> game = AppRun.startGame();
        assertTrue(BilibiliHelper.calls.containsAll(Arrays.asList("onMainCreate", "onResume")));
        // Starting the game already recorded onMainCreate and onResume, so the list is cleared and
        // the later assertion sees only the events sent after this point.
        BilibiliHelper.calls.clear();

        game.pause();
        org.robolectric.Shadows.shadowOf(game.get()).callOnActivityResult(77, 0, null);
        // The activity callback takes the request code first, but BilibiliHelper takes it last.
        // The recorded "78" checks that the arguments are reordered on the way through.
        game.get().onRequestPermissionsResult(78, new String[0], new int[0]);
        ThirdPartyHelper.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pridarel://x")));
        ThirdPartyHelper.activeDevice("{}");
        ThirdPartyHelper.registerAccount("{}");
        ThirdPartyHelper.loginSuccess("{\"uid\":1}");
        ThirdPartyHelper.startPay("{}");
        ThirdPartyHelper.paySuccess("{\"money\":6}");
        ThirdPartyHelper.nextDayStay("{}");
        ThirdPartyHelper.on3DayStay("{}");
        ThirdPartyHelper.weekStay("{}");
        assertTrue(ThirdPartyHelper.handleQuitGame("{}"));
        assertEquals(Arrays.asList("onPause", "onActivityResult 77", "onRequestPermissionsResult 78", "onNewIntent pridarel://x",
                "loginSuccess {\"uid\":1}", "paySuccess {\"money\":6}", "handleQuitGame {}"), BilibiliHelper.calls);

        // Exiting must end the process with status 0 and also leave the activity finishing.
        assertEquals(0, AppRun.exitStatus(() -> ThirdPartyHelper.exitGameProcess(game.get())));
        assertTrue(game.get().isFinishing());
    }
}
