/*
 * Turns one image source into share data. A drawable id, a Bitmap or a File is converted to bytes
 * in imgByte through BitmapUtil, while a String is kept as imageUrl. Each constructor hands its
 * argument to dealImageByType, so at most one of the two fields is set. A null context or a failed
 * conversion leaves imgByte null and only logs an error through Logger.
 */
package com.obnetra.open.sdk.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.obnetra.open.sdk.util.BitmapUtil;
import com.obnetra.open.sdk.util.Logger;

import java.io.File;

public class MImageData extends BaseMMData {
    public static final String TAG = "MImage";
    /**
     * 本地图片数据
     */
    public byte[] imgByte = null;
    /**
     * 网络图片的url
     */
    public String imageUrl = null;

    public MImageData(Context context, int drawableId) {
        dealImageByType(context, drawableId);
    }

    public MImageData(Context context, Bitmap bm) {
        dealImageByType(context, bm);
    }

    public MImageData(Context context, File imageFile) {
        dealImageByType(context, imageFile);
    }

    public MImageData(Context context, String imageUrl) {
        dealImageByType(context, imageUrl);
    }

    /**
     * Dispatches on the runtime type, and the Integer case comes from autoboxing the int
     * constructor argument. A null obj matches no branch, so both fields stay null. The context
     * check runs before every branch, so a null context drops even a URL string.
     */
    private void dealImageByType(Context context, Object obj) {
        if (context == null) {
            Logger.logError(TAG, "withImage context is null");
            return;
        }
        if (obj instanceof Integer) {
            imgByte = BitmapUtil.resourceToBytes(context, (Integer) obj);
            if (imgByte == null) {
                Logger.logError(TAG, "本地资源图片解析失败");
            }
        } else if (obj instanceof File) {
            File imageFile = (File) obj;
            imgByte = BitmapUtil.fileToBytes(imageFile);
            if (imgByte == null) {
                Logger.logError(TAG, "本地图片解析失败,地址:" + imageFile.getPath());
            }
        } else if (obj instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) obj;
            imgByte = BitmapUtil.compressBitmap(bitmap);
            if (imgByte == null) {
                Logger.logError(TAG, "Bitmap图片解析失败");
            }
        } else if (obj instanceof String) {
            // The URL is only stored here; it is neither checked nor fetched.
            imageUrl = (String) obj;
        }
    }

}
