/*
 * Shares text or images to one fixed external package through Android send intents, then reports a
 * status JSON to a script callback. shareBySystem turns a JSON array of file paths into MediaStore
 * content URIs, builds a single-item intent (type 0) or a multi-image intent (type 1), and starts
 * it. The static errorCode is reset to 0 at the start of each call and set to 101 when an image
 * fails to convert. Its value is captured when the activity starts and delivered about two seconds
 * later on the GL thread. When no intent can be built, status -1 is reported at once.
 */
package com.pridarel.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.pridarel.api.NativeHelper;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;

public class ShareBySystemUtil {
    private static final String TAG = "ShareBySystemUtil";
    private static final String SHARE_TYPE_TEXT = "text/*";
    private static final String SHARE_TYPE_IMAGE = "image/*";
    private static int errorCode = -1;
//    -1--默认错误，101-其他错误 0-发送成功
    public static Uri getShareUriByPath(Context context, String path) {
        try {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            byte[] resByteArray = ImageUtil.bmpToByteArray(bmp, 32 * 1024, true);
            Bitmap scaleBitmap = BitmapFactory.decodeByteArray(resByteArray, 0, resByteArray.length);
            // Only the original bitmap is recycled, after the re-decoded copy exists; the copy is
            // what gets inserted.
            bmp.recycle();
            ContentResolver cr = context.getContentResolver();
            String url =
                MediaStore.Images.Media.insertImage(cr, scaleBitmap, null, null);
            Uri uri = Uri.parse(url);
            return uri;
        }catch (Exception e){
            e.printStackTrace();
            errorCode = 101;
        }
        return  null;
    }
    private static ArrayList<Uri> getImgPathsByJson(Activity context, String imgPathJson){
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        // Null, empty or malformed JSON gives an empty list.
        if(imgPathJson != null && !"".equals(imgPathJson)) {
            try {
                Log.i("zqdebug","imgPathJson====" + imgPathJson);
                JSONArray jsonArray = new JSONArray(imgPathJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String path = (String)jsonArray.get(i);
                    Uri uri = getShareUriByPath(context,path);
                    // Paths that fail to convert are skipped, so the list can be shorter than the
                    // array.
                    if(uri != null){
                        uriArrayList.add(uri);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return uriArrayList;
    }
    private static Intent getShareWechatFriendIntent(Activity context,String text,Uri uri){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // Non-empty text takes precedence, and the intent then carries only the text, ignoring the
        // URI. With no text and no URI there is nothing to send, so null is returned.
        if (text == null || "".equals(text)) {
            intent.setType(SHARE_TYPE_IMAGE);
            if (uri == null) {
                return null;
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setType(SHARE_TYPE_TEXT);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("Kdescription",text);
        }
        return intent;
    }
    private static Intent getShareWechatLineIntent(Activity context,String text,ArrayList<Uri> uris){
        Intent intent = null;
        if (uris == null || uris.size() < 1) {
            Log.e(TAG, "ShareWechatLineIntent imgs size < 1");
            return null;
        } else {
            // Two or more URIs need ACTION_SEND_MULTIPLE with a URI list, and exactly one uses
            // ACTION_SEND; a null or empty list has already returned null.
            if (uris.size() > 1) {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else {
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
            if (text != null && !"".equals(text)) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra("Kdescription",text);
            }
            intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setType(SHARE_TYPE_IMAGE);
            return intent;
        }
    }
    public static void shareBySystem(final Activity context, final int type, String text, String imagePathJson, final String callback ){
        errorCode = 0;
        Intent intent = null;
        ArrayList<Uri> uriArrayList = getImgPathsByJson(context,imagePathJson);

        // Type 0 uses only the first URI and type 1 uses all of them; any other type leaves intent
        // null and reports -1.
        switch (type) {
            case 0:
                {
                    Uri uri = null;
                    if(uriArrayList != null && uriArrayList.size() > 0) {
                        uri = uriArrayList.get(0);
                    }
                    intent = getShareWechatFriendIntent(context,text,uri);
                    break;
                }
            case 1:
                {
                    intent =  getShareWechatLineIntent(context,text,uriArrayList);
                    break;
                }
        }
        if(intent != null){
            context.startActivity(intent);
            // errorCode is captured here, so an image that failed earlier in this call still
            // reports 101 even though the intent started.
            final  String retStr = "{\"status\":"+errorCode+"}";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits two seconds off the UI thread, then posts the callback to the
                        // Cocos2d-x GL thread; an interrupt skips the callback.
                        Thread.sleep(2000);
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                NativeHelper.callback2JS(callback,retStr);
                            }
                        });

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else {
            NativeHelper.callback2JS(callback,"{\"status\":-1 }");
        }
    }
}
