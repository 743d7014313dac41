/*
 * Sends share and authorization requests to an external app through a URI intent. Each call first
 * asks the server for a timestamp and a config version. If the cached key-and-version tag matches,
 * the stored configuration is used; otherwise signed app info is fetched. Either way, dispatch
 * checks that the app is installed and that the package name matches before building the payload.
 * Results come back through handleIntent, and failures at any step go through cancel. The two
 * listener fields are the only state, and each is cleared after it is notified.
 */
package com.obnetra.open.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obnetra.open.sdk.net.http.RequestQueue;
import com.obnetra.open.sdk.core.net.ResponseCallback;
import com.obnetra.open.sdk.api.AppConfigRequest;
import com.obnetra.open.sdk.api.AppConfigResponse;
import com.obnetra.open.sdk.api.BaseResponse;
import com.obnetra.open.sdk.api.GenericRequest;
import com.obnetra.open.sdk.util.AppUtil;
import com.obnetra.open.sdk.util.JsonBeanParser;
import com.obnetra.open.sdk.util.Logger;
import com.obnetra.open.sdk.util.Md5Util;
import com.obnetra.open.sdk.util.SignatureUtil;
import com.obnetra.open.sdk.util.SpUtils;
import com.obnetra.open.sdk.listener.MAuthListener;
import com.obnetra.open.sdk.listener.MShareListener;
import com.obnetra.open.sdk.media.MImageData;
import com.obnetra.open.sdk.media.MWebData;
import com.obnetra.open.sdk.model.BaseMReq;
import com.obnetra.open.sdk.model.BeanMAuth;
import com.obnetra.open.sdk.model.BeanMDInfo;
import com.obnetra.open.sdk.model.BeanMResp;
import com.obnetra.share.sdk.ui.MLifeWebActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiHandlerImpl implements ApiHandler {

    /**
     * Pending callbacks, set at the start of share or auth and set to null once a result or
     * failure has been delivered to them.
     */
    private MShareListener shareListener;
    private MAuthListener authListener;

    /**
     * 分享
     */
    @Override
    public void share(Activity activity, ShareContent content, MShareListener shareListener) {
        // Stored first so that cancel, when called from any later failing step, can report to it.
        this.shareListener = shareListener;
        if (isContextMissing(activity)) return;
        // 200: 分享
        checkTimestamp(activity, content, 200);
    }

    /**
     * 校验时间戳
     *
     * @param type 200 分享, 201 授权
     */
    private void checkTimestamp(Context context, BaseMReq req, int type) {
        // The app key saved by MConfigure.init; checkTimestamp, requestAppInfo and dispatch all
        // read it from the same store.
        String ak = SpUtils.getDefault().getString("ak");
        // Unsigned query for the /ts call, e.g. ak=abc&os=android&sv=1.8.
        String check_str = "ak=" + ak + "&os=android&sv=1.8";
        GenericRequest genericRequest = new GenericRequest("/ts", check_str, new ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse appInfo) {
                try {
                    JSONObject object = new JSONObject(appInfo.data);
                    Long ts = object.getLong("ts");
                    int cv = object.getInt("cv");
                    String appVersion = SpUtils.getDefault().getString("cv");
                    // Tag compared with the cached cv entry: key abc with server version 3 gives
                    // abc:3. Only an exact match reuses the cached configuration, so a new key or
                    // a raised version forces a fresh fetch.
                    String appVersionCode = ak + ":" + cv;
                    if (appVersionCode.equals(appVersion)) {
                        loadConfig(context,req,type);
                    } else {
                        requestAppInfo(context, req, ts, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(int code, String msg) {
                Logger.log("MOSTONE SHARE(默往分享)", String.format("请求失败---错误码:%s----%s", code, msg));
                // Reports failure to whichever listener is pending.
                cancel();
            }
        });
        RequestQueue.getInstance().add(genericRequest);
    }

    /**
     * 请求配置信息
     */
    private void requestAppInfo(Context context, BaseMReq req, Long ts, int type) {
        String ak = SpUtils.getDefault().getString("ak");
        // The signed string orders the fields ak, os, sv, ts. With ts 1000 it is
        // ak=abc&os=android&sv=1.8&ts=1000, which is hashed with MD5 and lowercased.
        String sign_str = "ak=" + ak + "&os=" + "android" + "&sv=" + "1.8" + "&ts=" + ts;
        String sign = Md5Util.md5(sign_str).toLowerCase();
        // The request body uses a different field order and adds the hash, e.g.
        // ts=1000&ak=abc&os=android&sign=<hash>&sv=1.8.
        String signs = "ts=" + ts + "&ak=" + ak + "&os=" + "android" + "&sign=" + sign + "&sv=" + "1.8";
        AppConfigRequest appInfoRequest = new AppConfigRequest("/appInfo", signs, new ResponseCallback<AppConfigResponse>() {

            @Override
            public void onSuccess(AppConfigResponse appInfo) {
                dispatch(context, req, appInfo.appName, appInfo.icon, appInfo.isSp, appInfo.ios, appInfo.android, type);
            }

            @Override
            public void onError(int code, String msg) {
                Logger.log("MOSTONE SHARE(默往分享)", String.format("请求失败---错误码%s----%s", code, msg));
                cancel();
            }
        });
        RequestQueue.getInstance().add(appInfoRequest);

    }
    /**
     * 取消
     */
    @Override
    public void cancel() {
        // Only one listener is notified: a pending share wins over a pending auth, because both
        // live on the one shared handler instance.
        if (shareListener != null) {
            BeanMResp beanMResp = new BeanMResp();
            // Share and auth failures both report RES_SENT_FAILED.
            beanMResp.resCode = BeanMResp.ResCode.RES_SENT_FAILED;
            shareListener.onResult(beanMResp);
            shareListener = null;
        } else if (authListener != null) {
            BeanMAuth.Resp resp = new BeanMAuth.Resp();
            resp.resCode = BeanMResp.ResCode.RES_SENT_FAILED;
            authListener.onResult(resp);
            authListener = null;
        }

    }

    /**
     * 派发
     */
    private void dispatch(Context context, BaseMReq req, String appName, String icon, int isSp, BeanMDInfo.IosBean ios, BeanMDInfo.AndroidBean android, int type) {
        // If the app is not installed, the download page is opened instead of sending; the
        // listener stays pending unless that launch throws.
        if (AppUtil.isLifeAppInstalled(context)) {
            if (TextUtils.isEmpty(appName)) {
                Logger.log("MOSTONE SHARE(默往分享)", "数据不存在,请求异常");
                cancel();
                return;
            }
            // The configuration is dumped only when debug logging is on.
            if (Logger.debug)
                logConfig(appName, icon, ios, android);
            String pkg = AppUtil.getPackageName(context);
            // The package configured on the platform must equal this app's package, otherwise the
            // request fails through cancel.
            if (pkg.equals(android.getPacketName())) {
                // The type code and the request class must agree; a mismatch matches neither
                // branch, so nothing is sent or reported.
                if (type == 200 && req instanceof ShareContent) {
                    openShare(context, (ShareContent) req, appName, icon, isSp, ios, android, SpUtils.getDefault().getString("ak"));
                } else if (type == 201 && req instanceof BeanMAuth.Req) {
                    openAuth(context, (BeanMAuth.Req) req, appName, icon, SpUtils.getDefault().getString("ak"));
                }
            } else {
                String msg = String.format("包名不一致,当前包名为'%1s',开放平台配置包名为'%2s',请检查包名", pkg, android.getPacketName());
                Logger.log("MOSTONE SHARE(默往分享)", msg);
                cancel();
            }
        } else {
            try {
                // Started without extras; any exception, such as the activity missing from the
                // manifest, ends in cancel.
                context.startActivity(new Intent(context, MLifeWebActivity.class));
            } catch (Exception e) {
                Logger.log("MOSTONE SHARE(默往分享)", "无法跳转默往下载页面:MLifeWebActivity ,请检查AndroidManifest.xml是否配置");
                e.printStackTrace();
                cancel();
            }
        }
    }

    /**
     * 授权
     */
    @Override
    public void auth(Context context, BeanMAuth.Req authReq, MAuthListener authListener) {
        // Same order as share: keep the listener, check the contexts, then start the timestamp
        // check with type 201.
        this.authListener = authListener;
        if (isContextMissing(context)) return;
        // 201: 授权
        checkTimestamp(context, authReq, 201);
    }

    /**
     * 处理回调
     */
    @Override
    public void handleIntent(Intent intent, Activity activity) {
        // A null intent or activity fails the pending request at once.
        if (intent == null || activity == null) {
            Logger.log("MOSTONE SHARE(默往分享)", "初始化 handleIntent 异常");
            cancel();
            return;
        }
        // The result is a JSON string in the res extra; a null or malformed value, or a missing
        // code, throws into the catch below.
        String str = intent.getStringExtra("res");
        try {
            JSONObject object = new JSONObject(str);
            // isNull guards the lookup, so a result without srt is treated as a share result; only
            // the exact value auth routes to authorization.
            boolean isAuth = !object.isNull("srt") && object.getString("srt").equals("auth");
            if (isAuth) {
                handleAuthResult(object);
            } else {
                BeanMResp beanMResp = new BeanMResp();
                beanMResp.resCode = object.getInt("code");

                if (shareListener != null) {
                    shareListener.onResult(beanMResp);
                }
                // Cleared even when already null, so a repeated intent is not delivered twice.
                shareListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("MOSTONE SHARE(默往分享)", "解析分享结果失败");
            // If parsing failed before any listener was cleared, cancel still reports to it.
            cancel();
        }
    }


    /**
     * 打开分享
     */
    private void openShare(Context context, ShareContent content, String appName, String icon, int isSp, BeanMDInfo.IosBean ios, BeanMDInfo.AndroidBean android, String appKey) {
        try {

            String pkg = AppUtil.getPackageName(context);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            /**
             * ai：图标
             * an: app 名字
             * ak：appKey
             * sv：sdk版本号
             * ap：包名
             * issp
             * mi：图片
             * mt：标题
             * mc: 内容
             * web：网页链接
             * st: 分享子类型：
             *  100:网页
             *  101:图片
             * ct:跳转app子类型
             * da:Android下载地址
             * di:iOS下载地址
             * ja:Android跳转
             * ji:iphone跳转
             */
            JSONObject object = new JSONObject();
            object.put("ai", icon);
            object.put("an", appName);
            object.put("sv", "1.8");
            object.put("ap", pkg);
            object.put("ak", appKey);
            object.put("issp", isSp);
            // Web shares need a web type and a non-blank title; if either is missing, cancel runs
            // before anything is launched.
            if (content.media instanceof MWebData) {
                MWebData media = (MWebData) content.media;
                if (media.webType == null) {
                    Logger.log("MOSTONE SHARE(默往分享)", "未设置分享子类型,请设置分享子类型webType");
                    cancel();
                    return;
                }
                if (SignatureUtil.isBlank(media.title)) {
                    Logger.log("MOSTONE SHARE(默往分享)", "标题不能为空,未设置分享标题withTitle方法,请设置withTitle");
                    cancel();
                    return;
                }
                fillWebData(ios, android, intent, object, media);

            } else if (content.media instanceof MImageData) {
                MImageData media = (MImageData) content.media;
                object.put("st", 101);
                // Image bytes travel as an intent extra rather than in the URI, and the URL is
                // used only when no bytes are set. Media of any other type, or none, adds no share
                // fields.
                if (media.imgByte != null) {
                    intent.putExtra("img_data", media.imgByte);
                } else if (media.imageUrl != null) {
                    object.put("mi", media.imageUrl);
                }

            }

            // The whole JSON is URL-encoded into the p parameter, e.g. {"an":"A B"} becomes
            // %7B%22an%22%3A%22A+B%22%7D.
            String encode = URLEncoder.encode(object.toString(), "UTF-8");
            String uri = "mostone://life.com/share?p=%s";
            intent.setData(Uri.parse(String.format(uri, encode)));
            // If no app handles the scheme this throws, and the catch turns it into cancel; on
            // success the listener stays pending until handleIntent.
            context.startActivity(intent);

        } catch (Exception e) {

            Logger.log("MOSTONE SHARE(默往分享)", "默往打开失败,请检查app是否安装");
            e.printStackTrace();
            cancel();
        }
    }

    /**
     * 加载配置
     */
    private void loadConfig(Context context, BaseMReq req, int type) {
        // Cached configuration JSON holding ios, android, appName, icon and cv; any missing key
        // throws.
        String data = SpUtils.getDefault().getString("data");
        try {

            JSONObject srcObj = new JSONObject(data);
            BeanMDInfo.IosBean ios = (BeanMDInfo.IosBean) JsonBeanParser.parse(srcObj.getJSONObject("ios"), BeanMDInfo.IosBean.class);
            BeanMDInfo.AndroidBean bean = (BeanMDInfo.AndroidBean) JsonBeanParser.parse(srcObj.getJSONObject("android"), BeanMDInfo.AndroidBean.class);
            String appName = srcObj.getString("appName");
            String icon = srcObj.getString("icon");
            // The value is unused; the call only makes a missing or non-numeric cv fail into the
            // catch.
            srcObj.getInt("cv");
            // issp is optional and defaults to 0.
            int isSp = srcObj.isNull("issp") ? 0 : srcObj.getInt("issp");
            dispatch(context, req, appName, icon, isSp, ios, bean, type);
        } catch (JSONException e) {
            // On any failure the store is cleared through SpUtils.clear, and the request ends here
            // without calling cancel.
            SpUtils.getDefault().clear();
            e.printStackTrace();
        } catch (Exception ex) {
            SpUtils.getDefault().clear();
            ex.printStackTrace();
        }

    }

    /**
     * 打开授权
     */
    private void openAuth(Context context, BeanMAuth.Req req, String appName, String icon, String appKey) {
        try {
            String pkg = AppUtil.getPackageName(context);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            JSONObject object = new JSONObject();
            object.put("ai", icon);
            object.put("an", appName);
            object.put("ak", appKey);
            object.put("sv", "1.8");
            object.put("ap", pkg);
            // The request's state is forwarded in the payload; handleAuthResult reads a state
            // field from the reply.
            object.put("state", req.state);
            String encode = URLEncoder.encode(object.toString(), "UTF-8");
            // Same encoding as share, under the auth path.
            String uri = "mostone://life.com/auth?p=%s";
            intent.setData(Uri.parse(String.format(uri, encode)));
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.log("MOSTONE SHARE(默往分享)", "默往打开失败,请检查app是否安装或更新默往app为最新版本");
            e.printStackTrace();
            cancel();
        }
    }

    /**
     * 填充web数据
     */
    private void fillWebData(BeanMDInfo.IosBean ios, BeanMDInfo.AndroidBean android, Intent intent, JSONObject object, MWebData media) throws JSONException {
        object.put("mt", media.title);
        object.put("mc", media.content);
        object.put("st", 100);
        // A thumbnail may send its bytes as an extra and its URL as mi together, unlike an image
        // share.
        if (media.thumbData != null && media.thumbData.imgByte != null) {
            intent.putExtra("img_data", media.thumbData.imgByte);
        }
        if (media.thumbData != null && media.thumbData.imageUrl != null) {
            object.put("mi", media.thumbData.imageUrl);
        }
        // ct carries the web type's code.
        object.put("ct", media.webType.getType());

        if (media.webType == MWebData.WebType.APP || media.webType == MWebData.WebType.HTML5AndAPP) {
            object.put("da", android.getDownloadUrl());
            object.put("di", ios.getDownloadUrl());
            object.put("scheme", ios.getScheme());
            object.put("ja", android.getScheme() + "?" + media.androidJumpParam);
            object.put("ji", media.iOSJumpParam);
        }
        // HTML5 types add the link, so HTML5AndAPP gets both groups.
        if (media.webType == MWebData.WebType.HTML5 || media.webType == MWebData.WebType.HTML5AndAPP) {
            object.put("web", media.webLink);
        }
    }

    /**
     * 输出当前配置信息
     */
    private void logConfig(String appName, String icon, BeanMDInfo.IosBean ios, BeanMDInfo.AndroidBean android) {
        StringBuffer b = new StringBuffer();
        b.append("当前开放平台配置信息:" + "\n");
        b.append("应用名:" + appName)
                .append("\n应用icon:" + icon)
                .append("\n-------------------")
                .append("\nandroid配置信息------\n")
                .append("包名:" + android.getPacketName())
                .append("\n应用下载地址:" + android.getDownloadUrl())
                .append("\n跳转scheme:" + android.getScheme())
                .append("\n-------------------")
                .append("\niOS配置信息-------\n")
                .append("bundleId:" + ios.getBundleId())
                .append("\n应用下载地址:" + ios.getDownloadUrl())
                .append("\n跳转scheme:" + ios.getScheme());
        Logger.log(b.toString());
    }

    /**
     * 处理授权返回
     */
    private void handleAuthResult(JSONObject object) throws JSONException {
        // All five fields are required; a missing one throws before the listener is cleared, so
        // the catch in handleIntent reaches cancel.
        BeanMAuth.Resp resp = new BeanMAuth.Resp();
        resp.resCode = object.getInt("code");
        resp.authCode = object.getString("authCode");
        resp.state = object.getString("state");
        resp.errCode = object.getInt("errCode");
        resp.errMsg = object.getString("errMsg");
        if (authListener != null) {
            authListener.onResult(resp);
        }
        authListener = null;
    }

    /**
     * 判断context
     *
     * @return 缺少context时返回true
     */
    private boolean isContextMissing(Context context) {
        // MConfigure.init must have run first; its stored application context is checked before
        // the argument.
        if (MConfigure.getContext() == null) {
            Logger.log("MOSTONE SHARE(默往分享)", "无法获取到Application 请检查 MConfigure.init 初始化");
            return true;
        }
        if (context == null) {
            Logger.log("MOSTONE SHARE(默往分享)", "activity is null");
            return true;
        }
        return false;
    }


}
