/*
 * Forwards every change notification for one media content URI to the ScreenShotListenManager,
 * which decides what the change means; the Handler passed to the constructor chooses the thread on
 * which onChange runs.
 */
package com.pridarel.utils.ScreenShot;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public class MediaContentObserver extends ContentObserver {
    private Uri mContentUri;
    private final ScreenShotListenManager screenShotListenManager;

    public MediaContentObserver(ScreenShotListenManager screenShotListenManager, Uri contentUri, Handler handler) {
        super(handler);
        this.screenShotListenManager = screenShotListenManager;
        this.mContentUri = contentUri;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // 处理媒体数据库内容改变
        screenShotListenManager.handleMediaContentChange(mContentUri);
    }
}
