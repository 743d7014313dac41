package com.pridarel.utils;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Plays a phone's legacy external storage, which an app that targets API 28 keeps: any public folder may take
 * a download. Robolectric's own request takes only the standard folders, as for newer targets.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        // Any dirType is taken and its folder made, so a non-standard public folder takes a
        // download as on a phone with legacy storage.
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        // The real request, not this shadow, so builder calls keep chaining.
        return request;
    }
}
