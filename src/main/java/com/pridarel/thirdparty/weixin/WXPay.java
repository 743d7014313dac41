package com.pridarel.thirdparty.weixin;

import android.text.TextUtils;
import android.widget.Toast;

import com.pridarel.pay.IPayInterface;
import com.pridarel.pay.OrderBean;
import com.pridarel.pay.PayApi;
import com.pridarel.utils.ToastUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：订单的 ext 为微信统一下单返回的参数，结果经 WXPayEntryHandler 回到 PayApi
 */
public class WXPay implements IPayInterface {
    private static WXPay sInstance;
    /**
     * Stays empty until initCfg reads an "appid"; WXPayEntryHandler uses this value to create its
     * API.
     */
    private String mAppId = "";
    private IWXAPI mWXapi;

    public static WXPay getInstance() {
        if (sInstance == null) {
            sInstance = new WXPay();
        }
        return sInstance;
    }

    public String getAppId() {
        return mAppId;
    }

    @Override
    public void initCfg(String json) {
        try {
            // If the JSON is invalid or has no "appid", mAppId keeps its earlier value, and
            // registration below still runs with it.
            mAppId = new JSONObject(json).getString("appid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // initCfg must run before doPayReq, because mWXapi is null until this line.
        mWXapi = WXAPIFactory.createWXAPI(Cocos2dxActivity.getContext(), mAppId, false);
        mWXapi.registerApp(mAppId);
    }

    @Override
    public void doPayReq(OrderBean orderBean) {
        // A non-zero status ends the payment at once: the server message is toasted if present,
        // and ERR_COMM is reported.
        if (orderBean.getStatus() != 0) {
            if (!TextUtils.isEmpty(orderBean.getMsg())) {
                ToastUtil.showToast(Cocos2dxActivity.getContext(), orderBean.getMsg());
            }
            onPayResult(orderBean.getOrderid(), BaseResp.ErrCode.ERR_COMM);
            return;
        }
        if (!mWXapi.isWXAppInstalled()) {
            ToastUtil.showToast(Cocos2dxActivity.getContext(), "请安装微信！", Toast.LENGTH_SHORT);
            onPayResult(orderBean.getOrderid(), WXShareHelper.CUSTOM_WX_ERROR_UNINSTALL);
            return;
        }
        // The extra data must be a JSONObject or null; any other type throws ClassCastException
        // here.
        JSONObject ext = (JSONObject) orderBean.getExtraData();
        if (ext == null) {
            onPayResult(orderBean.getOrderid(), BaseResp.ErrCode.ERR_COMM);
            return;
        }
        PayReq req = new PayReq();
        // A missing "appid" falls back to the configured one, and a missing "package" falls back
        // to "Sign=WXPay". The other fields become empty strings.
        req.appId = ext.optString("appid", mAppId);
        req.partnerId = ext.optString("partnerid");
        req.prepayId = ext.optString("prepayid");
        req.packageValue = ext.optString("package", "Sign=WXPay");
        req.nonceStr = ext.optString("noncestr");
        req.timeStamp = ext.optString("timestamp");
        req.sign = ext.optString("sign");
        // The order id travels as extData and comes back in PayResp.extData in WXPayEntryHandler.
        req.extData = orderBean.getOrderid();
        mWXapi.sendReq(req);
    }

    @Override
    public String getType() {
        return "wechat";
    }

    @Override
    public void onPayResult(String orderID, int payRet) {
        // Only the type and the result code reach PayApi; orderID is not passed on.
        PayApi.onPayResult(getType(), payRet);
    }
}
