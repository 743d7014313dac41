package com.pridarel.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.pridarel.api.NativeHelper;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PridarelWebChromeClient extends WebChromeClient{

    private static PridarelWebChromeClient instance;

    private final static String TAG = "PridarelWebChromeClient";
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Lazily creates one shared instance, so the callback stored on a chooser request is found
     * again when the result is forwarded later.
     */
    public static PridarelWebChromeClient getInstance(){
        if(instance == null){
            instance = new PridarelWebChromeClient();
        }
        return instance;
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        uploadMessage = valueCallback;
        openImageChooserActivity();
    }

    public void openFileChooser(ValueCallback valueCallback, String acceptType) {
        uploadMessage = valueCallback;
        openImageChooserActivity();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        uploadMessage = valueCallback;
        openImageChooserActivity();
    }




    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;
        openImageChooserActivity();
        // Returning true tells the WebView that filePathCallback will be invoked, which
        // onActivityResultAboveL does once the result comes back.
        return true;
    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // Prefers the activity in NativeHelper.curWebView when set, otherwise the Cocos2dx
        // activity; whichever one starts the chooser receives its result under
        // ACTIVITY_REQUEST_CODE_FILE_CHOOSER.
        Activity activity = NativeHelper.curWebView != null ? NativeHelper.curWebView : Cocos2dxHelper.getActivity();
        activity.startActivityForResult(Intent.createChooser(i, "Image Chooser"), WLConstant.ACTIVITY_REQUEST_CODE_FILE_CHOOSER);
    }


    /**
     * onActivityResult 回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == WLConstant.ACTIVITY_REQUEST_CODE_FILE_CHOOSER) {
            // With no pending callback there is nothing to answer, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // The array callback takes priority; if both were pending, only it is answered and the
            // single-URI callback stays stored.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                // Cleared so a later result can't reach a callback that was already answered.
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != WLConstant.ACTIVITY_REQUEST_CODE_FILE_CHOOSER || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select fills one entry per ClipData item, e.g. three picked images give
                // an array of three URIs.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string, when present, replaces any ClipData list with a one-element
                // array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Delivers null when the user cancelled or no Intent came back.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
