/*
 * Receives the WeChat OpenSDK callbacks for this app and routes them back into the login, share
 * and game-launch code. onCreate picks an app id, registers an IWXAPI with it and hands the
 * launching intent to the SDK, which then calls onReq or onResp on this activity. onNewIntent
 * repeats that hand-off for later intents. Login responses go to the WXLogin singleton, share and
 * mini-program responses go to WXShareHelper's static handlers, and a message opened from WeChat
 * starts the game activity. The static onResume lets the host screen report logins or shares still
 * pending when the user comes back without a callback.
 */
package com.pridarel.thirdparty.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pridarel.utils.PridarelUtils;

import java.io.File;

public class WXEntryHandler extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pay results are not handled here: the method returns before any API is created or
        // registered.
        if (getIntent().getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }

        // The share helper's id is used only while a share is in progress and the id is non-empty;
        // otherwise the id is read from wxinfo.txt.
        String appId = WXShareHelper.getAppid();
        if (TextUtils.isEmpty(appId) || !WXShareHelper.isSharing()) {
            appId = getAppIdFromFile(this);
        }

        api =  WXAPIFactory.createWXAPI(this, appId, false);
        api.registerApp(appId);
        // handleIntent parses the SDK extras in the intent and calls back onReq or onResp on this
        // object.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // A message opened from WeChat carries an app-extend object; its extInfo string becomes
        // the data URI of an intent for the game activity, which is looked up by class name at run
        // time.
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            WXAppExtendObject appInfo = (WXAppExtendObject) showReq.message.mediaObject;

            try {
                Class<?> cls = Class.forName("pridarel.games.AppActivity");
                Intent intent = new Intent(WXEntryHandler.this, cls);
                Uri uri = Uri.parse(appInfo.extInfo);
                intent.setData(uri);
                startActivity(intent);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    // send req/resp 请求到微信的结果返回
    @Override
    public void onResp(BaseResp resp) {
        // The auth code is read only on ERR_OK; any other error code is forwarded with an empty
        // code.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String code = "";
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                code = ((SendAuth.Resp) resp).code;
            }
            WXLogin.getInstance().onLoginResult(resp.getType(), resp.errCode, code);
        }
        else if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Pay responses skip both branches. A mini-program launch reports status 0 with its
            // extMsg whatever its errCode is, and every other type is taken as a share result
            // carrying its errCode.
            if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                String extMsg = ((WXLaunchMiniProgram.Resp)resp).extMsg;
                WXShareHelper.onShareMiniGameRespHandler(0, extMsg);
            } else {
                WXShareHelper.onShareRespHandler(resp.errCode);
            }
        }

        // Every response closes the activity, including pay responses and unmatched types.
        finish();
    }

    /**
     * Meant for the host activity's resume; each helper reports a cancel or unknown result only if
     * its own pending flag is still set.
     */
    public static void onResume(Context context) {
        WXLogin.onResume(context);
        WXShareHelper.onResume(context);
    }

    /**
     * Reads the id from wxinfo.txt under the app's files directory, and when that gives an empty
     * string, from the same relative path in the APK assets; the text is returned unchanged as the
     * app id.
     */
    private String getAppIdFromFile(Activity activity) {
        String wxinfoPath = activity.getFilesDir().getAbsolutePath() + "/src/libs/wxinfo.txt";
        String config = PridarelUtils.loadWXInfo(new File(wxinfoPath));
        if (TextUtils.isEmpty(config)) {
            config = PridarelUtils.getFromAssets(this, "src/libs/wxinfo.txt");
        }
        return config;
    }
}
