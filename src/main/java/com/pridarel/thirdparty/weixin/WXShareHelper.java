/*
 * Sends share and mini-program requests from the game to WeChat and reports their outcomes back
 * into the game's JavaScript. doShareToWX parses a JSON config, keeps one IWXAPI per app id
 * through registerApi, stores the JavaScript callback name in mListener, sets sharing and
 * dispatches on sharetype to a builder that fills a WXMediaMessage and calls sendReq. Results come
 * back through onShareRespHandler or onShareMiniGameRespHandler. These are called by
 * WXEntryHandler, by onResume when sharing is still set, or directly with -1 on validation
 * failures. Each handler clears sharing and evaluates the listener call on the GL thread. All
 * state is static; WXEntryHandler reads mAppid and sharing to choose its app id.
 */
package com.pridarel.thirdparty.weixin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pridarel.api.NativeHelper;
import com.pridarel.utils.ImageUtil;
import com.pridarel.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WXShareHelper {
    /**
     * Edge length in pixels of the square thumbnails; each source image is scaled to 150x150
     * without keeping its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * App id of the current mWXapi. It starts empty, so WXEntryHandler falls back to its config
     * file until registerApi has run.
     */
    private static String mAppid = "";
    private static IWXAPI mWXapi;
    /**
     * Name of the JavaScript function that receives share results. It is set only after the
     * install check, so earlier failures go to the previous share's listener, or to none if there
     * was none.
     */
    private static String mListener;
    /**
     * Byte cap passed to bmpToByteArray for thumbnails: 1024 * 32 = 32768 bytes.
     */
    private static int MAX_WEIXIN_IMAGE_BYTES = 1024 * 32;
    /**
     * Custom statuses for the result handlers: 1 when WeChat is not installed, 2 when the user
     * returns while a share is still flagged.
     */
    public static int CUSTOM_WX_ERROR_UNINSTALL = 1;
    public static int CUSTOM_WX_ERROR_UNKNOWN = 2;
    /**
     * True from a dispatched share until any result handler runs; WXEntryHandler and onResume both
     * read it.
     */
    private static boolean sharing = false;

    public static String getAppid() {
        return mAppid;
    }

    public static Boolean isSharing() {
        return sharing;
    }

    /**
     * Returns true when no API has been registered yet. Only a registered API that reports WeChat
     * missing yields false, after a toast.
     */
    public boolean isWXAppInstalled() {
        if (mWXapi != null && !mWXapi.isWXAppInstalled()) {
            ToastUtil.showToast(Cocos2dxActivity.getContext(), "请安装微信！", Toast.LENGTH_SHORT);
            return false;
        }
        return  true;
    }

    public static void doOpenWX(final String appid) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A throwaway API for the given appid is built on the UI thread; it is not stored
                // in mWXapi and does not change mAppid.
                IWXAPI api = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), appid, false);
                if (api.isWXAppInstalled()) {
                    api.openWXApp();
                } else {
                    Toast.makeText(Cocos2dxActivity.getContext(), "请安装微信！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void onShareMiniGameRespHandler(final int status, final String extMsg) {
        sharing = false;
        if (mListener != null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // extMsg 来自小程序，需转义后再放入 JS 单引号字符串
                    String safeMsg = extMsg == null ? null : extMsg.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // For listener onShare, status 0 and extMsg it's done, this evaluates
                    // onShare(0, 'miniGame', 'it\'s done'). A null extMsg is formatted as the text
                    // null inside the quotes.
                    String methodCall = String.format("%s(%d, '%s', '%s')", mListener, status,
                            "miniGame", safeMsg);
                    // A negative return from evalString is shown in a toast together with the
                    // code.
                    int retCode = Cocos2dxJavascriptJavaBridge.evalString(methodCall);
                    if (retCode < 0) {
                        ToastUtil.showToast(Cocos2dxActivity.getContext(), "未知结果！" + retCode);
                    }
                }
            });
        }
    }

    public static void onShareRespHandler(final int status) {
        sharing = false;
        if (mListener != null) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // For listener onShare and status -1 this evaluates onShare(-1, 'wechat').
                    String methodCall = String.format("%s(%d, '%s')", mListener, status,
                            "wechat");
                    int retCode = Cocos2dxJavascriptJavaBridge.evalString(methodCall);
                    if (retCode < 0) {
                        ToastUtil.showToast(Cocos2dxActivity.getContext(), "未知结果！" + retCode);
                    }
                }
            });
        }
    }

    public static void doShareToWX(String extraConfig) {
        try
        {
            // Every early failure in this method reports -1 through onShareRespHandler, which also
            // clears sharing.
            if (TextUtils.isEmpty(extraConfig)) {
                onShareRespHandler(-1);
                return;
            }

            JSONObject json = new JSONObject(extraConfig);
            if (json.length() == 0) {
                onShareRespHandler(-1);
                return;
            }

            String appid = json.getString("appid");
            // Reuses the cached API when appid matches the stored id; otherwise it replaces the
            // cached API.
            registerApi(appid);

            if (!mWXapi.isWXAppInstalled()) {
                ToastUtil.showToast(Cocos2dxActivity.getContext(), "请安装微信！", Toast.LENGTH_SHORT);
                onShareRespHandler(CUSTOM_WX_ERROR_UNINSTALL);
                return;
            }

            String shareType = json.getString("sharetype");
            mListener = json.getString("listener");
            // Set before dispatch. The builders report their own failures with -1, and an unknown
            // sharetype also gets -1.
            sharing = true;

            if ("web".equals(shareType)) {
                shareWebType(json.getString("title"), json.getString("imgurl"),
                        json.getString("weburl"),
                        json.getInt("wxscene"), json.getString("desc"));
            }
            else if ("appweb".equals(shareType)) { // 分享游戏网页和游戏appinfo
                shareAppWebType(json.getString("title"), json.getString("desc"),
                        json.getString("weburl"), json.getInt("wxscene"));
            }
            else if ("image".equals(shareType)) {
                String imgPath = json.getString("imgpath");
                shareImageType(imgPath, json.getInt("wxscene"));
            }
            else if ("text".equals(shareType)) {
                shareTextType(json.getString("text"), json.getInt("wxscene"));
            } else if ("miniGame".equals(shareType)) {
                // gameid becomes the mini-program userName. programType defaults to 0 and
                // isWithShareTicket to true when the key is absent.
                shareMiniGameType(json.getString("webPageUrl"), json.getString("gameid"),
                        json.getString("gamePath"),
                        json.getString("title"), json.getString("description"),
                        json.getString("imgpath"),
                        json.has("programType")?json.getInt("programType") : 0, // 小程序类型
                        json.has("isWithShareTicket")?json.getBoolean("isWithShareTicket") : true);
            } else {
                onShareRespHandler(-1);
            }
        }
        catch (JSONException e)
        {
            // Any missing key or wrong value type read above ends here, including those thrown
            // after sharing was set.
            Log.e("doShareToWX config", String.format("doShareToWX 配置解析失败:%1$s", e.getMessage()));
            onShareRespHandler(-1);
        }
    }

    public static void shareMiniGameType(String webPageUrl, String userName, String path, String title, String description, String imgUrl,
            int miniprogramType, boolean isWithShareTicket) {
        // Always targets a chat session, whatever the config holds. If the thumbnail cannot be
        // read, thumbData stays null and the request is still sent.
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webPageUrl; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = miniprogramType;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = userName;     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径
        miniProgramObj.withShareTicket = isWithShareTicket; // 接入的微信小程序支持shareTicket

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = description;               // 小程序消息desc
        msg.thumbData = miniGameImagePathToByteArray(imgUrl);      // 小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("miniGame"); // 用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 目前支持会话
        mWXapi.sendReq(req);    //向微信发送请求
    }

    // 分享小游戏(小程序实现)
    private static byte[] miniGameImagePathToByteArray(String iconUrl) {
        // Treats iconUrl as a local file path through Uri.fromFile and compresses the bitmap to at
        // most 128 * 1024 = 131072 bytes. An IOException shows a toast and returns null.
        byte[] imageData = null;
        try {
            Uri imgUri = Uri.fromFile(new File(iconUrl));
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(Cocos2dxHelper.getActivity().getContentResolver(), imgUri);
            imageData = ImageUtil.bmpToByteArray(bitmap, 128 * 1024, true);
        }catch (IOException exception){
            exception.printStackTrace();
            NativeHelper.showToast("获取图片path=");
        }
        return imageData;
    }

    // 打开微信小游戏，userName为游戏在微信上的id
    public static void openWechatMiniGame(String appid, String userName, String path, int miniprogramType) {
        // Launches a mini-program without touching sharing, so onResume never reports for it. A
        // null or empty path leaves the request path unset, and the reply reaches WXEntryHandler
        // as a mini-program launch result.
        registerApi(appid);
        WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
        launchMiniProgramReq.userName = userName;  // 填小程序原始id
        if (path != null && !"".equals(path)) {
            launchMiniProgramReq.path = path;  // 拉起的小程序的路径
        }
        launchMiniProgramReq.miniprogramType = miniprogramType; //拉起小程序的类型
                                    // 正式版:0，测试版:1，体验版:2
        mWXapi.sendReq(launchMiniProgramReq);// 发送请求
    }

    public static IWXAPI registerApi(String appid) {
        // Calling with A and then A again reuses one instance; calling with B afterwards builds a
        // new API and stores B in mAppid.
        if (mWXapi == null || !mAppid.equals(appid)) {
            mAppid = appid;
            mWXapi = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), appid, false);
        }
        return mWXapi;
    }

    // 分享游戏和appinfo的信息
    private static void shareAppWebType(String title, String description, String url, int wxscene) {
        // The app's launcher icon, looked up by name among mipmap resources, is the source image.
        Bitmap thumbBmp = BitmapFactory.decodeResource(Cocos2dxActivity.getContext().getResources(),
                Cocos2dxActivity.getContext().getResources().getIdentifier(
                        "ic_launcher", "mipmap", Cocos2dxActivity.getContext().getPackageName()));

        /* 分享图片 */
        WXImageObject imgObj = new WXImageObject(thumbBmp);
        WXMediaMessage imgMsg = new WXMediaMessage();
        imgMsg.mediaObject = imgObj;

       // 设置缩略图
        Bitmap imgThumbBmp = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);
        // The full-size bitmap is recycled once the scaled copy exists; only the copy is read
        // afterwards.
        thumbBmp.recycle();
        imgMsg.thumbData = ImageUtil.bmpToByteArray(imgThumbBmp, MAX_WEIXIN_IMAGE_BYTES, true);
        imgMsg.description = description;
        imgMsg.title = title;

        /* 分享网页 */
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;    // 网址

        // The web page replaces the image object as the message content, so the icon is sent only
        // as the 150x150 thumbnail.
        imgMsg.mediaObject = webpage;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction is img followed by the current time in milliseconds.
        req.transaction = buildTransaction("img");
        req.message = imgMsg;
        req.scene = wxscene; // 分享场景

        mWXapi.sendReq(req);
    }

    // 通过FileProvider获取文件的Uri，并授予微信读取权限
    public static String getFileUri(Context context, File file) {
        // Returns a content URI string through the authority formed by the package name plus
        // .fileprovider, with read access granted to the com.tencent.mm package. Returns null when
        // the file is null or missing.
        if (file != null && file.exists()) {
            Uri uriForFile = FileProvider.getUriForFile(context, Cocos2dxHelper.getCocos2dxPackageName() + ".fileprovider", file);
            context.grantUriPermission("com.tencent.mm", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uriForFile.toString();
        } else {
            return null;
        }
    }

    private static String getImgPath(String filePath) {
        File file = new File(filePath);
        return getImgPath(filePath, file);
    }

    private static String getImgPath(String filePath, File file) {
        String path = filePath;
        // The FileProvider URI replaces the raw path only when the installed app reports a support
        // level of at least 0x27000D00 and the device runs Android N or newer. Both conditions
        // rely on mWXapi having been registered.
        if (mWXapi.getWXAppSupportAPI() >= 0x27000D00 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = getFileUri(Cocos2dxActivity.getContext(), file);
        }
        return path;
    }

    private static void shareTextType(final String text, int wxscene) {
        // Empty text gets a toast and -1. Otherwise the same text is sent both as the text object
        // and as the description.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(Cocos2dxActivity.getContext(), "分享文本为空", Toast.LENGTH_LONG).show();
            onShareRespHandler(-1);
            return;
        }
        try {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;

            msg.description = text;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = wxscene;

            // 调用api接口发送数据到微信
            mWXapi.sendReq(req);
        } catch (Exception ex) {
            ex.printStackTrace();
            onShareRespHandler(-1);
        }
    }

    /**
     * A missing file shows a toast with the path and reports -1 before anything is decoded.
     */
    private static void shareImageType(String imgPath, int wxscene) {
        File imgFile = new File(imgPath);
        if (!imgFile.exists()) {
            NativeHelper.showToast("图片不存在 path = " + imgPath);
            onShareRespHandler(-1);
            return;
        }

        try {
            WXImageObject imgObj = new WXImageObject();
            // The image itself is passed by path or URI from getImgPath, while a separate 150x150
            // thumbnail is decoded from the same file; title and description are left empty.
            imgObj.setImagePath(getImgPath(imgPath, imgFile));

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // decodeFile returns null for a file that is not an image, so createScaledBitmap
            // throws and the catch reports -1.
            Bitmap bmp = BitmapFactory.decodeFile(imgPath);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = ImageUtil.bmpToByteArray(thumbBmp, MAX_WEIXIN_IMAGE_BYTES, true);
            msg.description = "";
            msg.title = "";

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("appdata"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = wxscene;

            // 调用api接口发送数据到微信
            mWXapi.sendReq(req);

        } catch (Exception e) {
            e.printStackTrace();
            onShareRespHandler(-1);
        }
    }

    private static void shareWebType(String title, String iconUrl, String linkUrl, int wxscene, String desc) {
        // Checks title, icon URL and link URL in that order, stopping at the first empty one with
        // a toast and -1.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(Cocos2dxActivity.getContext(), String.format("title invalid：%s", title), Toast.LENGTH_LONG).show();
            onShareRespHandler(-1);
            return;
        }
        if (TextUtils.isEmpty(iconUrl)) {
            Toast.makeText(Cocos2dxActivity.getContext(), String.format("icon url invalid：%s", iconUrl), Toast.LENGTH_LONG).show();
            onShareRespHandler(-1);
            return;
        }
        if (TextUtils.isEmpty(linkUrl)) {
            Toast.makeText(Cocos2dxActivity.getContext(), String.format("link url invalid：%s", linkUrl), Toast.LENGTH_LONG).show();
            onShareRespHandler(-1);
            return;
        }

        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(getImgPath(iconUrl));
        WXMediaMessage msg = new WXMediaMessage();
        msg.description = desc;
        msg.title = title;

        try {
            // The icon is downloaded and decoded on the calling thread. A stream that is not an
            // image is turned into an IOException, so a bad URL and a bad image both show a toast
            // and report -1.
            URL url = new URL(iconUrl);
            Bitmap bmp;
            try (InputStream in = url.openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            }
            if (bmp == null) {
                throw new IOException("not an image: " + iconUrl);
            }

            msg.thumbData = ImageUtil.bmpToByteArray(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true),
                    MAX_WEIXIN_IMAGE_BYTES, true);
            bmp.recycle();
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = linkUrl;
            msg.mediaObject = webpage;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Unlike the other builders, the transaction is only the current time in milliseconds,
            // with no type prefix.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;

            // Only the session scene is kept; any other value is sent to the timeline.
            if (wxscene == SendMessageToWX.Req.WXSceneSession) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            mWXapi.sendReq(req);
        } catch (MalformedURLException e) {
            Toast.makeText(Cocos2dxActivity.getContext(), "error url!" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            onShareRespHandler(-1);
        } catch (IOException e) {
            Toast.makeText(Cocos2dxActivity.getContext(), "error io !" + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            onShareRespHandler(-1);
        }
    }

    private static String buildTransaction(final String type) {
        // Puts the type in front of the current millisecond count, e.g. text followed by the
        // digits. A null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void onResume(Context context) {
        // A share still flagged when the app resumes is reported as CUSTOM_WX_ERROR_UNKNOWN (2).
        if (sharing) {
            onShareRespHandler(CUSTOM_WX_ERROR_UNKNOWN);
        }
    }
}
