/*
 * Lets script code take a photo or pick one from the gallery, optionally crop it, and receive the
 * resulting file path. callImagePicker stores the listener and options in static fields and starts
 * the camera or the picker for a result. The host activity must pass its results to
 * handleActivityResult. That method either starts the crop screen, whose result returns through
 * the same method, or hands a URI to handleImagePackCallback. The callback resolves the URI on the
 * GL thread and calls the listener with the path or an empty string.
 */
package com.pridarel.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.pridarel.api.NativeHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePackHelper {

    public static void addScriptListener(String fn) {
        mListener = fn;
    }

    /**
     * The listener is captured at this point, so a later callImagePicker call does not redirect
     * this result. A URI that resolves to null or to a missing file is sent as an empty string,
     * because fileIsExists catches the exception a null path raises.
     */
    private static void handleImagePackCallback(final Uri retPath) {
        final String listener = mListener;
        if(listener!= null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                public void run() {
                    String path = getRealFilePath(Cocos2dxActivity.getContext(), retPath);
                    if (!fileIsExists(path)) {
                        path = "";
                    }
                    if (!NativeHelper.nativeJSCallback(listener, path)) {
                        Log.e(TAG, "call js error  path: " + path);
                    }
                }
            });
        }
    }

    /**
     * The work is posted to the UI thread. type is required: without it the error is only logged
     * and nothing opens, though the listener has already been replaced. Any type other than camera
     * opens the gallery. Clip sizes of 0 or less are stored as 0, which the crop screen turns into
     * 240.
     */
    public static void callImagePicker(final String jsonStr, final String fn) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            public void run() {
                addScriptListener(fn);
                try {
                    JSONObject param = new JSONObject(jsonStr);
                    String type = param.getString("type");
                    mAllowEdit = param.optBoolean("allowedit");
                    int clipWidth = param.optInt("clipWidth", 0);
                    int clipHeight = param.optInt("clipHeight", 0);
                    quality = param.optInt("quality", 90);
                    ImagePackHelper.clipWidth = clipWidth > 0 ? clipWidth : 0;
                    ImagePackHelper.clipHeight = clipHeight > 0 ? clipHeight : 0;
                    if ("camera".equals(type)) {
                        openCamera();
                    } else {
                        openDCIM();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private final static String TAG = "ImagePackHelper";
    /**
     * handleActivityResult tells the three kinds of result apart only by these codes.
     */
    private static int REQ_CODE_CAMERA = WLConstant.ACTIVITY_REQUEST_CAMERA;
    private static int REQ_CODE_DCIM = WLConstant.ACTIVITY_REQUEST_DCIM;
    private static int REQ_CODE_CROP = WLConstant.ACTIVITY_REQUEST_CROP;

    private static String mListener;
    private static boolean mAllowEdit = false;

    private static int clipWidth = 0;
    private static int clipHeight = 0;
    private static int quality = 90;

    private static String getPhotoPath() {
        File path = Environment.getExternalStorageDirectory();
        return path.getPath() + File.separator + "temp_avatar.png";
    }

    private static String getCropPhotoPath() {
        File path = Environment.getExternalStorageDirectory();
        return path.getPath() + File.separator + "temp_avatar_corp.png";
    }

    /**
     * Returns free space in whole megabytes, rounded down. For example, 1000 free blocks of 4096
     * bytes are 4,096,000 bytes, which gives 3. Anything under 1 MB reads as 0, and openCamera
     * then refuses to start.
     */
    private static long getSDFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs fs = new StatFs(path.getPath());
        long availSD = fs.getAvailableBlocks() * (long) fs.getBlockSize() / 1024 / 1024;
        return availSD;
    }

    // use system camera
    private static void openCamera() {
        long freeSpace = getSDFreeSize();
        if (freeSpace <= 0) {
            ToastUtil.showToast(Cocos2dxActivity.getContext(), "默认存储空间已满！");
            return;
        }
        if (!hasCamera()) {
            ToastUtil.showToast(Cocos2dxActivity.getContext(), "系统相机不可用！");
            return;
        }
        // The old photo is deleted and an empty file is created as a fresh target. That file
        // exists even when the user cancels, which is why the camera branch of
        // handleActivityResult also checks the result code.
        String fileName = getPhotoPath();
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            ToastUtil.showToast(Cocos2dxActivity.getContext(), "创建临时文件失败！");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Context context = Cocos2dxActivity.getContext();
        // 此uri代表content类型
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // With EXTRA_OUTPUT set, the camera writes the image into that file. The camera branch
        // therefore reads it from getPhotoPath and ignores the intent's data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) Cocos2dxActivity.getContext()).startActivityForResult(intent, REQ_CODE_CAMERA);
    }

	/**
	 * Resolves a URI to a path. No scheme or the file scheme gives the URI path. The content
	 * scheme gives the DATA column of the first query row. Anything else gives null.
	 */
	private static String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    private static void openDCIM() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ((Activity) Cocos2dxActivity.getContext()).startActivityForResult(intent, REQ_CODE_DCIM);
    }

    /**
     * The old crop file is deleted first. The clip size serves as both the aspect ratio and the
     * output size: 300x200 gives aspect 300:200 and output 300x200, and unset clips give 240x240.
     * return-data asks for the bitmap in the result extras, which handleActivityResult writes into
     * the crop file.
     */
    private static void startCropActivity(Activity activity, Uri uri) {
        File file = new File(getCropPhotoPath());
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        int finalWidth = clipWidth > 0 ? clipWidth : 240;
        int finalHeight = clipHeight > 0 ? clipHeight : 240;
        intent.putExtra("aspectX", finalWidth);
        intent.putExtra("aspectY", finalHeight);
        intent.putExtra("outputX", finalWidth);
        intent.putExtra("outputY", finalHeight);

        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQ_CODE_CROP);
    }

    private static boolean fileIsExists(String str){
        try{
            File f = new File(str);
            if(!f.exists()){
                return false;
            }

        }catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * True when at least one activity can handle an image capture intent.
     */
    private static boolean hasCamera() {
        Context context = Cocos2dxActivity.getContext();
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The crop branch ignores the result code. It counts any non-empty crop file as success,
        // whether the crop activity wrote it or it came from the data bitmap. A missing extras
        // bundle throws inside the try and falls through to that check.
        if (requestCode == REQ_CODE_CROP && data != null) {
            File pPath = new File(getCropPhotoPath());
            if (!pPath.exists()) {
                try {
                    pPath.createNewFile();
                } catch (IOException e) {
                    ToastUtil.showToast(activity, "创建临时文件失败！");
                    return;
                }
            }
            try {
                Bundle extras = data.getExtras();
                Bitmap photo = extras.getParcelable("data");
                if (photo != null) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(2048);
                    try (FileOutputStream fOut = new FileOutputStream(pPath)) {
                        // quality goes to a PNG compress, which is lossless and does not use it.
                        photo.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
                        fOut.write(outputStream.toByteArray());
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            if (pPath.exists() && pPath.length() > 0) {
                handleImagePackCallback(Uri.fromFile(pPath));
            } else {
                ToastUtil.showToast(activity, "图片截取失败");
            }
        } else if (requestCode == REQ_CODE_CAMERA) {
            File file = new File(getPhotoPath());
            if ((resultCode == Activity.RESULT_OK) && fileIsExists(file.getPath())) {
                ImageUtil.setPictureDegreeZero(file.getPath());
                // Cropping receives a FileProvider content URI. The direct callback instead gets a
                // file URI, which getRealFilePath reads without a query.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                if (mAllowEdit) {
                    startCropActivity(activity, uri);
                } else {
                    handleImagePackCallback(Uri.fromFile(file));
                }
            }
        } else if (requestCode == REQ_CODE_DCIM && data != null) {
            // With editing on, a gallery result is cropped. Otherwise its content URI is resolved
            // through the DATA column query. A null data intent does nothing.
            if (mAllowEdit) {
                Uri photoUri = data.getData();
                startCropActivity(activity, photoUri);
            } else {
                handleImagePackCallback(data.getData());
                return;
            }
        }
    }

}
