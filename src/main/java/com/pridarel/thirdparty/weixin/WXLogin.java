/*
 * Runs WeChat OAuth login for the game as a singleton ILoginInterface. doLoginReq parses a JSON
 * config, builds an IWXAPI for its appid, sends a SendAuth request and sets logining. The result
 * comes back through WXEntryHandler.onResp, which calls onLoginResult. If the user instead returns
 * with the flag still set, onResume reports a user cancel. onLoginResult clears the flag and
 * passes a JSON string to LoginApi once the game activity is visible.
 */
package com.pridarel.thirdparty.weixin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pridarel.login.ILoginInterface;
import com.pridarel.login.LoginApi;
import com.pridarel.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class WXLogin extends ILoginInterface {

    private static WXLogin sInstance;
    private IWXAPI mWXapi = null;
    /**
     * True from the moment an auth request is sent until any result is reported; onResume reads it
     * to spot a return with no callback.
     */
    private boolean logining = false;

    /**
     * Lazily creates the shared instance that WXEntryHandler and onResume both reach.
     */
    public static WXLogin getInstance() {
        if (sInstance == null) {
            sInstance = new WXLogin();
        }
        return sInstance;
    }

    @Override
    public void doLoginReq(String extraInfo) {
        // An empty config returns without reporting anything. An empty JSON object, a missing
        // appid or malformed JSON reports ERR_COMM with an empty code.
        if (TextUtils.isEmpty(extraInfo)) { return; }
        try {
            JSONObject loginInfoJson = new JSONObject(extraInfo);
            if (loginInfoJson.length() == 0) {
                this.onLoginResult(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_COMM, "");
                return;
            }

            mWXapi = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), loginInfoJson.getString("appid"), false);
            // If WeChat is missing, a toast is shown and WXShareHelper's uninstall code (1) is
            // reported.
            if (!mWXapi.isWXAppInstalled()) {
                ToastUtil.showToast(Cocos2dxActivity.getContext(), "请安装微信！", Toast.LENGTH_SHORT);
                this.onLoginResult(ConstantsAPI.COMMAND_SENDAUTH, WXShareHelper.CUSTOM_WX_ERROR_UNINSTALL, "");
                return;
            }

            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The optional state from the config is copied into the request unchanged.
            if (loginInfoJson.has("state")) {
                req.state = loginInfoJson.getString("state");
            }

            // Set just before sending, so a later onResume with no response reports a cancel.
            logining = true;
            mWXapi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
            this.onLoginResult(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_COMM, "");
        }
    }

    public void onLoginResult(final int cmdType, final int status, String auth) {
        logining = false;

        // Polls every 200 ms, starting after 200 ms, until the game activity is visible. The
        // result is delivered once, then the timer cancels itself, so a result produced while the
        // game is hidden waits instead of being dropped.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!Cocos2dxHelper.isActivityVisible()) {
                    return;
                }

                // For status 0 and code abc this gives {
                // "errcode":0,"type":"<cmdType>","authcode":"abc"}, with errcode as a number and
                // type as a quoted string.
                String res = "{ \"errcode\":" + status + ",\"type\":\"" + cmdType + "\",\"authcode\":\"" + auth + "\"}";
                LoginApi.onLoginResult(res);
                timer.cancel();
            }
        }, 200, 200);
    }

    public static void onResume(Context context) {
        if (WXLogin.getInstance() != null) {
            // A login still pending on resume is reported as ERR_USER_CANCEL, with the literal
            // text "fake signal" as its code.
            if (getInstance().logining) {
                getInstance().onLoginResult(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_USER_CANCEL, "fake signal");
            }
        }
    }

    @Override
    public String getType() {
        return "wechat";
    }
}
