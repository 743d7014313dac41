/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib): the real one hosts the GL surface
 * that renders the game; this one keeps the context and an empty surface, and runs the "GL thread"
 * work on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext = null;
    private Cocos2dxGLSurfaceView mGLSurfaceView;
    private final Handler mGLThread = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    /**
     * The engine's activity also pauses its surface here and resumes the helper and the surface on
     * coming back; this stub only pauses the helper.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.onPause();
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLThread.post(runnable);
    }

    public void setKeepScreenOn(boolean value) {
        mGLSurfaceView.setKeepScreenOn(value);
    }

    protected void hideVirtualButton() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** The engine's render surface: here an empty view that only follows the activity's pause and resume. */
    public static class Cocos2dxGLSurfaceView extends SurfaceView {
        private boolean mPaused = true;

        public Cocos2dxGLSurfaceView(Context context) {
            super(context);
        }

        public void onResume() {
            mPaused = false;
        }

        public void onPause() {
            mPaused = true;
        }

        public boolean isPaused() {
            return mPaused;
        }
    }
}
