/*
 * Turns images from resources or files into JPEG bytes, downscaling and recompressing any result
 * over the size limit. Both entry points decode to a Bitmap and share compressBitmap, which hands
 * oversized output to compressToLimit.
 */
package com.obnetra.open.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * bitmap asset files to bytes
 */
public final class BitmapUtil {


    /**
     * Closes each non-null stream. An IOException is printed and ignored, so one failure does not
     * stop the rest from closing.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the resource cannot be decoded as an image.
     */
    public static byte[] resourceToBytes(Context context, int resId) {

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap == null) {
            return null;
        }
        return compressBitmap(bitmap);
    }

    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//100表示质量
        // The threshold is 256 * 1000 = 256000 bytes. Anything larger is downscaled and
        // recompressed at quality 60.
        if (baos.toByteArray().length > 256 * 1000) {
            return compressToLimit(bitmap, baos);
        }
        return baos.toByteArray();
    }

    private static byte[] compressToLimit(Bitmap bitmap, ByteArrayOutputStream baos) {
        // With integer division this fires only at 1025 KiB (1049600 bytes) or more. The
        // quality-90 pass shrinks the bytes that are decoded again below.
        if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,重新压缩
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);//这里按质量90压缩，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // A bounds-only decode reads outWidth and outHeight without allocating pixels. The RGB_565
        // setting carries over to the real decode below.
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 800f;//这里设置宽度为800f
        int be = 1;//be=1表示不缩放
        // The longer side picks the sample size, truncated. For 2000x1500, 2000/800 gives 2, which
        // halves both sides; for 1000x1200, 1200/800 truncates to 1.
        if (w >= h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例

        // The bounds pass consumed the first stream, so a fresh stream over the same bytes is
        // needed.
        isBm = new ByteArrayInputStream(baos.toByteArray());//重新生成
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        baos = new ByteArrayOutputStream();
        //压缩好比例大小后在进行质量压缩
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        return baos.toByteArray();
    }

    /**
     * Returns null when the file is null, missing or not decodable.
     */
    public static byte[] fileToBytes(File file) {
        if (!isFileExists(file)) {
            return null;
        }
        Bitmap bitmap = decodeFile(file);
        if (bitmap == null) {
            return null;
        }
        return compressBitmap(bitmap);
    }

    public static Bitmap decodeFile(File f) {
        if (f == null) {
            return null;
        }
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(f));
            return BitmapFactory.decodeStream(bis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in both outcomes. A missing file is printed and yields null.
            closeQuietly(bis);
        }
        return null;
    }

    private static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}
