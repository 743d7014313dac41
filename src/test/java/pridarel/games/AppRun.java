package pridarel.games;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pridarel.api.NativeHelper;
import com.pridarel.api.SPUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as a user does: launcher SplashActivity, privacy consent, AppActivity, then the game's engine. */
public final class AppRun {
    private AppRun() {
    }

    /** A new process: the statics that a fresh start of the app finds empty. */
    public static void newProcess() {
        // Statics outlive a test in the shared sandbox. Without this reset, a start would find the
        // previous test's activity, context, preferences and engine flag.
        setStatic(SplashActivity.class, "mActivity", null);
        setStatic(Cocos2dxActivity.class, "sContext", null);
        setStatic(SPUtils.class, "sInstance", null);
        NativeHelper.isEngineInit = false;
        // js() reads the log, so clearing it limits the scripts to this run.
        ShadowLog.clear();
    }

    public static ActivityController<SplashActivity> launch() {
        newProcess();
        return Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Launch, agree to the privacy terms, open the game screen and let its engine report ready. */
    public static ActivityController<AppActivity> startGame() {
        SplashActivity splash = launch().get();
        // The consent button may show only after the splash appears, so wait until it exists.
        waitFor(() -> splash.findViewById(com.zensania.pridarel.baohuangv.vivo.R.id.surebtn) != null);
        splash.findViewById(com.zensania.pridarel.baohuangv.vivo.R.id.surebtn).performClick();
        // The click starts AppActivity; its intent builds the game screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, next).setup();
        // Reports the engine ready, then idles so work waiting on that runs.
        NativeHelper.setEngineInitSuccess();
        idle();
        return game;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most 10 s of real time). */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline: idling the looper does not move real time. Sleeping gives other
        // threads time, and idle then runs what they posted.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** The scripts the Java side sent to the game (log tag "JS"). */
    public static List<String> js() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JS")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    public static String lastJs() {
        List<String> scripts = js();
        // null until a script is sent.
        return scripts.isEmpty() ? null : scripts.get(scripts.size() - 1);
    }

    public static void waitForJs(String script) {
        waitFor(() -> js().contains(script));
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** The texts that a screen shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Only VISIBLE views count. A visible text inside a hidden parent is still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Runs the action and returns the status it exits the process with (-1 when it does not exit). */
    @SuppressWarnings("removal")
    public static int exitStatus(Runnable action) {
        // Stays -1 when the action returns, or throws a SecurityException without exiting.
        final int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // Permits everything but exit, which becomes an exception carrying the code, so the JVM
        // running the tests survives.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // the process would end here
        } finally {
            // The previous manager comes back even when the action fails.
            System.setSecurityManager(before);
        }
        return status[0];
    }

    public static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            // Private fields allowed. A wrong name fails the test through AssertionError.
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
