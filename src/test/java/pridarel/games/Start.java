package pridarel.games;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zensania.pridarel.baohuangv.vivo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as a user launches it and prints each screen:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        SplashActivity splash = AppRun.launch().get();
        // Log output goes to the console from here on, so the first launch itself prints nothing.
        ShadowLog.stream = System.out;
        show("launch: splash", splash);
        AppRun.waitFor(() -> splash.findViewById(R.id.surebtn) != null);
        show("after 2 s: privacy screen", splash);

        System.out.println("== tap \"同意\"");
        splash.findViewById(R.id.surebtn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records the intent that was started, so the game activity is built from
        // it here.
        AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        show("game screen", game);

        // Logging is off during the second launch to keep its start-up output out of the printout,
        // then back on for that splash.
        ShadowLog.stream = null;
        SplashActivity again = AppRun.launch().get();
        ShadowLog.stream = System.out;
        show("second launch: splash", again);
        // On a second launch the splash finishes on its own once it has started the game.
        AppRun.waitFor(again::isFinishing);
        System.out.println("== second launch opens " + shadowOf(again).getNextStartedActivity().getComponent().getClassName()
                + " without the privacy screen");
    }

    private static void show(String title, Activity activity) {
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : AppRun.texts(activity.getWindow().getDecorView())) {
            System.out.println("   | " + text);
        }
    }
}
