/*
 * Holds the app configuration block of a server reply. After the shared status parse, a 200 reply
 * has its data object split into iOS and Android beans plus name, icon, flag and version. Those
 * values are then persisted to the default preference store.
 */
package com.obnetra.open.sdk.api;

import com.obnetra.open.sdk.util.JsonBeanParser;
import com.obnetra.open.sdk.util.SpUtils;
import com.obnetra.open.sdk.model.BeanMDInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigResponse extends BaseResponse {

    public int isSp;

    public BeanMDInfo.IosBean ios;

    public BeanMDInfo.AndroidBean android;

    public String icon;

    public String appName;

    public int versionCode;

    @Override
    public void parseJson(JSONObject json) {
        super.parseStatus(json);
        if (200 == statusCode) {
            parseData(json);
        }
    }

    /**
     * A missing key or any parse failure jumps to the catch blocks, which mark the response with
     * status -1. The preference writes come last, so a failed parse stores nothing.
     */
    private void parseData(JSONObject json) {
        try {
            JSONObject obj = json.getJSONObject("data");
            JSONObject ios = obj.getJSONObject("ios");
            this.ios = (BeanMDInfo.IosBean) JsonBeanParser.parse(ios,BeanMDInfo.IosBean.class);
            JSONObject android = obj.getJSONObject("android");
            this.android = (BeanMDInfo.AndroidBean) JsonBeanParser.parse(android,BeanMDInfo.AndroidBean.class);
            this.appName = obj.getString("appName");
            this.icon = obj.getString("icon");
            this.isSp = obj.isNull("issp") ? 0 : obj.getInt("issp");
            this.versionCode = obj.getInt("cv");
            SpUtils.getDefault().putString("data",this.rawData);
            SpUtils.getDefault().putString("ad",this.android.getMwUrl());
            // Joins the stored ak value and the version with a colon, e.g. "x1" and cv 7 store
            // "x1:7".
            SpUtils.getDefault().putString("cv",SpUtils.getDefault().getString("ak") + ":" + versionCode);

        } catch (JSONException e) {
            e.printStackTrace();
            setError(-1, e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            setError(-1, e.toString());
        }
    }

}
