package com.pridarel.thirdparty.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.pridarel.api.NativeHelper;
import com.pridarel.login.LoginApi;
import com.pridarel.pay.PayApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pridarel.games.AppActivity;
import pridarel.games.AppRun;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    /**
     * These classes are handed over as name strings, so renaming them breaks these tests without
     * any compile error.
     */
    private static final String WX_LOGIN = "com.pridarel.thirdparty.weixin.WXLogin";
    private static final String WX_PAY = "com.pridarel.thirdparty.weixin.WXPay";

    /** A phone with WeChat: the package, and the pay entry that WeChat declares in its meta-data. */
    static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        // The pay entry that WeChat declares is meta-data on its application, not on an activity.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        // Gives com.tencent.mm a MAIN/LAUNCHER activity so that a launch intent for the package
        // resolves, as doOpenWX needs.
        android.content.ComponentName launcher = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        android.content.IntentFilter main = new android.content.IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
    }

    /** The request that the app sent to WeChat. */
    static Bundle sentToWeChat() {
        // Each call removes one started activity from the queue, so call it exactly once per
        // request sent. If nothing was started it returns null and the next line fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent.getExtras();
    }

    /** WeChat answers at the app's entry activity. */
    static void answer(BaseResp resp) {
        // Each answer goes to a new entry activity. The idle lets the posted script callback run
        // before anyone reads lastJs.
        Robolectric.buildActivity(WXEntryHandler.class, new Intent()).setup().get().onResp(resp);
        AppRun.idle();
    }

    @Test
    public void signInWithWeChat() {
        ActivityController<AppActivity> game = AppRun.startGame();
        // Without WeChat installed, login reports errcode 1 with an empty authcode and shows a
        // toast.
        LoginApi.doLogin(WX_LOGIN, "{\"appid\":\"wx1\",\"state\":\"s1\"}", "onLogin");
        AppRun.waitForJs("onLogin('{ \"errcode\":1,\"type\":\"1\",\"authcode\":\"\"}')");
        AppRun.waitForToast("请安装微信！");

        installWeChat();
        LoginApi.doLogin(WX_LOGIN, "{\"appid\":\"wx1\",\"state\":\"s1\"}", "onLogin");
        AppRun.idle();
        Bundle req = sentToWeChat();
        // Login always asks for snsapi_userinfo. The state from the params is passed through
        // unchanged.
        assertEquals("snsapi_userinfo", req.getString("_wxapi_sendauth_req_scope"));
        assertEquals("s1", req.getString("_wxapi_sendauth_req_state"));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "CODE7";
        answer(resp);
        AppRun.waitForJs("onLogin('{ \"errcode\":0,\"type\":\"1\",\"authcode\":\"CODE7\"}')");

        // No answer comes back this time. Returning to the game with pause and resume reports the
        // pending login as errcode -2 with authcode "fake signal".
        LoginApi.doLogin(WX_LOGIN, "{\"appid\":\"wx1\"}", "onLogin");
        AppRun.idle();
        game.pause().resume();
        AppRun.waitForJs("onLogin('{ \"errcode\":-2,\"type\":\"1\",\"authcode\":\"fake signal\"}')");

        // Empty params give -1. A login class that does not exist gives -1111, with the code
        // repeated in msg.
        LoginApi.doLogin(WX_LOGIN, "{}", "onLogin");
        AppRun.waitForJs("onLogin('{ \"errcode\":-1,\"type\":\"1\",\"authcode\":\"\"}')");
        LoginApi.doLogin("com.pridarel.thirdparty.none.Login", "{}", "onLogin");
        AppRun.waitForJs("onLogin('{\"errcode\":-1111, \"msg\":\"登录失败（错误码：-1111)\"}')");
    }

    @Test
    public void shareToWeChat() throws Exception {
        ActivityController<AppActivity> game = AppRun.startGame();
        WXShareHelper.doShareToWX("{\"appid\":\"wx1\",\"sharetype\":\"text\",\"listener\":\"onShare\",\"text\":\"hi\",\"wxscene\":0}");
        AppRun.waitForToast("请安装微信！");

        installWeChat();
        WXShareHelper.doShareToWX("{\"appid\":\"wx1\",\"sharetype\":\"text\",\"listener\":\"onShare\",\"text\":\"hi\",\"wxscene\":1}");
        Bundle text = sentToWeChat();
        assertEquals("hi", text.getString("_wxtextobject_text"));
        // wxscene is passed through as the request's scene, so 1 here arrives as 1.
        assertEquals(1, text.getInt("_wxapi_sendmessagetowx_req_scene"));
        answer(new SendMessageToWX.Resp());
        // A share answer reports code 0 under the name 'wechat'.
        assertEquals("onShare(0, 'wechat')", AppRun.lastJs());

        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.png");
        // A 300x200 picture, large enough that its thumbnail must be scaled down. The thumbnail
        // data may hold at most 32 * 1024 = 32768 bytes.
        Bitmap bmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WXShareHelper.doShareToWX("{\"appid\":\"wx1\",\"sharetype\":\"image\",\"listener\":\"onShare\",\"imgpath\":\""
                + png + "\",\"wxscene\":0}");
        Bundle image = sentToWeChat();
        assertEquals("com.tencent.mm.sdk.openapi.WXImageObject", image.getString("_wxobject_identifier_"));
        assertTrue(image.getByteArray("_wxobject_thumbdata").length <= 32 * 1024);

        // For web shares, imgurl is a file: URI. Image shares take a plain path in imgpath
        // instead.
        WXShareHelper.doShareToWX("{\"appid\":\"wx1\",\"sharetype\":\"web\",\"listener\":\"onShare\",\"title\":\"牌局\",\"imgurl\":\""
                + png.toURI() + "\",\"weburl\":\"https://example.org/room\",\"wxscene\":1,\"desc\":\"来玩\"}");
        Bundle web = sentToWeChat();
        assertEquals("com.tencent.mm.sdk.openapi.WXWebpageObject", web.getString("_wxobject_identifier_"));
        assertEquals("牌局", web.getString("_wxobject_title"));

        WXShareHelper.doShareToWX("{\"appid\":\"wx1\",\"sharetype\":\"appweb\",\"listener\":\"onShare\",\"title\":\"保皇\","
                + "\"desc\":\"一起玩\",\"weburl\":\"https://example.org/app\",\"wxscene\":0}");
        Bundle appWeb = sentToWeChat();
        assertEquals("com.tencent.mm.sdk.openapi.WXWebpageObject", appWeb.getString("_wxobject_identifier_"));
        assertEquals("一起玩", appWeb.getString("_wxobject_description"));
        assertTrue(appWeb.getByteArray("_wxobject_thumbdata").length <= 32 * 1024);

        WXShareHelper.doShareToWX("{\"appid\":\"wx1\",\"sharetype\":\"miniGame\",\"listener\":\"onShare\",\"webPageUrl\":\"https://example.org\","
                + "\"gameid\":\"gh_1\",\"gamePath\":\"/p\",\"title\":\"t\",\"description\":\"d\",\"imgpath\":\"" + png + "\"}");
        Bundle miniGame = sentToWeChat(); // a WeChat without mini programs gets the web page fallback
        assertEquals("t", miniGame.getString("_wxobject_title"));
        assertEquals("d", miniGame.getString("_wxobject_description"));
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        // The single quote must come back escaped as \' because the script call wraps extMsg in
        // single quotes.
        mini.extMsg = "room'1";
        answer(mini);
        assertEquals("onShare(0, 'miniGame', 'room\\'1')", AppRun.lastJs());

        // The share is left unanswered. Resuming the game reports it with code 2.
        WXShareHelper.doShareToWX("{\"appid\":\"wx1\",\"sharetype\":\"text\",\"listener\":\"onShare\",\"text\":\"hi\",\"wxscene\":0}");
        game.pause().resume();
        AppRun.idle();
        assertEquals("onShare(2, 'wechat')", AppRun.lastJs());
        // Even an empty argument still reports -1 through the share callback.
        WXShareHelper.doShareToWX("");
        AppRun.idle();
        assertEquals("onShare(-1, 'wechat')", AppRun.lastJs());

        WXShareHelper.doOpenWX("wx1");
        AppRun.idle();
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void openedFromWeChatGivesTheGameItsLink() {
        AppRun.startGame();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        WXAppExtendObject ext = new WXAppExtendObject();
        // extInfo from WeChat becomes the game's link once AppActivity is started with the
        // forwarded intent.
        ext.extInfo = "pridarel://room?id=42";
        req.message = new WXMediaMessage(ext);
        WXEntryHandler entry = Robolectric.buildActivity(WXEntryHandler.class, new Intent()).setup().get();
        entry.onReq(req);
        Intent open = shadowOf(entry).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(AppActivity.class, open).setup();
        // getUrlScheme hands the link out once. The second read returns an empty string.
        assertEquals("pridarel://room?id=42", NativeHelper.getUrlScheme());
        assertEquals("", NativeHelper.getUrlScheme());
        // The first broadcast the app sent is its registration with WeChat, which carries this app
        // id.
        Intent registered = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("weixin://registerapp?appid=wx5a1f7d3e9c0b2468", registered.getStringExtra("_mmessage_content"));
    }

    @Test
    public void payWithWeChat() {
        AppRun.startGame();
        // Status 0 lets the payment go ahead. The ext fields become the WeChat pay request, and
        // orderid travels as extData, which PayResp echoes back.
        String order = "{\"status\":0,\"orderid\":\"o1\",\"type\":\"wechat\",\"money\":600,\"virtual\":0,\"autobuy\":0,"
                + "\"ext\":{\"partnerid\":\"1900000109\",\"prepayid\":\"wx201410272009395522657a690389285100\","
                + "\"noncestr\":\"5K8264ILTKCH16CQ\",\"timestamp\":\"1412000000\",\"package\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4B6845133519F3AD6\"}}";
        PayApi.addScriptListener("onPay");
        PayApi.doPay(WX_PAY, order, "{\"appid\":\"wx1\"}");
        AppRun.idle();
        // Without WeChat installed, the payment reports status 1 at once.
        assertEquals("onPay('{\"status\":1, \"type\":\"wechat\"}');", AppRun.lastJs());

        installWeChat();
        PayApi.addScriptListener("onPay");
        PayApi.doPay(WX_PAY, order, "{\"appid\":\"wx1\"}");
        AppRun.idle();
        Bundle req = sentToWeChat();
        assertEquals("wx201410272009395522657a690389285100", req.getString("_wxapi_payreq_prepayid"));
        assertEquals("o1", req.getString("_wxapi_payreq_extdata"));
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.extData = "o1";
        // WeChat calls back the package's wxapi.WXPayEntryActivity. The manifest must alias that
        // name to WXPayEntryHandler, or pay answers never reach the app.
        Intent payEntry = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.zensania.pridarel.baohuangv.vivo.wxapi.WXPayEntryActivity");
        assertEquals(WXPayEntryHandler.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(payEntry, 0).activityInfo.targetActivity);
        Robolectric.buildActivity(WXPayEntryHandler.class, new Intent()).setup().get().onResp(resp);
        AppRun.idle();
        assertEquals("onPay('{\"status\":0, \"type\":\"wechat\"}');", AppRun.lastJs());

        PayApi.addScriptListener("onPay");
        // A nonzero status stops before anything is sent to WeChat and shows msg as a toast.
        PayApi.doPay(WX_PAY, "{\"status\":3,\"msg\":\"订单已失效\"}", "{\"appid\":\"wx1\"}");
        AppRun.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AppRun.waitForToast("订单已失效");

        // An unknown pay class shows a toast that names it.
        PayApi.doPay("com.pridarel.pay.NoSuchPay", order, "{}");
        AppRun.waitForToast("不支持的支付方式：com.pridarel.pay.NoSuchPay");
    }
}
