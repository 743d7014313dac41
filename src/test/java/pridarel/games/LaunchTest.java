package pridarel.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zensania.pridarel.baohuangv.vivo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchAsksConsentAndNextLaunchGoesStraightToTheGame() {
        SplashActivity splash = AppRun.launch().get();
        // The privacy screen is not there at launch and appears only later, so the test polls for
        // its agree button.
        assertNull(splash.findViewById(R.id.surebtn));
        AppRun.waitFor(() -> splash.findViewById(R.id.surebtn) != null);
        assertEquals("用户服务协议和隐私保护政策", ((TextView) splash.findViewById(com.pridarel.lib.R.id.title)).getText().toString());
        String text = ((TextView) splash.findViewById(R.id.context)).getText().toString();
        assertTrue(text.contains("《用户服务协议》") && text.contains("《隐私保护政策》"));

        splash.findViewById(R.id.surebtn).performClick();
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        // Agreeing both starts the game and finishes the splash.
        assertTrue(splash.isFinishing());

        // Consent is kept across launches, so the second splash goes to the game by itself and
        // never shows the buttons.
        SplashActivity again = AppRun.launch().get();
        AppRun.waitFor(() -> again.isFinishing());
        assertEquals(AppActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNull(again.findViewById(R.id.surebtn));
    }

    @Test
    public void closeOnThePrivacyScreenExits() {
        SplashActivity splash = AppRun.launch().get();
        AppRun.waitFor(() -> splash.findViewById(R.id.closebtn) != null);
        // Closing exits with status 0 without keeping consent, so the next launch asks again.
        assertEquals(0, AppRun.exitStatus(() -> splash.findViewById(R.id.closebtn).performClick()));
        SplashActivity again = AppRun.launch().get();
        AppRun.waitFor(() -> again.findViewById(R.id.surebtn) != null);
    }
}
