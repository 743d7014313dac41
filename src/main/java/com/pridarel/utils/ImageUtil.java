package com.pridarel.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * 媒体库 Uri 对应的文件路径
     */
    public static String getFilePathByContentResolver(Context context, Uri uri) {
        String path = null;
        // Reads the DATA column of the first row; the result is null when the query returns
        // nothing.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 压缩为不大于 maxBytes 的 JPEG：先降质量，仍过大再缩小尺寸
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int maxBytes, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap current = bmp;
        int quality = 100;
        // Each round lowers quality by 10, from 100 down to 10, which takes 10 compressions. At
        // quality 10, the size is halved instead, e.g. 800x600 to 400x300.
        while (true) {
            out.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The loop also ends at width 1 and quality 10, so an unreachable maxBytes (even 0 or
            // less) still stops; the result can then exceed maxBytes.
            if (out.size() <= maxBytes || (quality <= 10 && current.getWidth() <= 1)) {
                break;
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                Bitmap smaller = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                        Math.max(1, current.getHeight() / 2), true);
                // Intermediate copies are recycled, but the caller's bmp never is.
                if (current != bmp) {
                    current.recycle();
                }
                current = smaller;
            }
        }
        if (current != bmp) {
            current.recycle();
        }
        // With needRecycle set, the caller must not use bmp after this returns.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 相机照片的 EXIF 旋转角度清零
     */
    public static void setPictureDegreeZero(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the orientation tag is reset and saved; pixels are not rotated. A failure is
            // only logged.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e(TAG, "setPictureDegreeZero " + path, e);
        }
    }
}
