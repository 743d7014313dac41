package com.pridarel.utils;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

public class CacheDirUtil {
    /**
     * 应用的外部存储目录
     */
    public static String getExternalDirectory() {
        File dir = Cocos2dxActivity.getContext().getExternalFilesDir(null);
        // Gives an empty string when external storage is unavailable.
        return dir == null ? "" : dir.getAbsolutePath();
    }
}
