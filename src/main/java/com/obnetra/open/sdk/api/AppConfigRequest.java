/*
 * Signs the parameter string into the inherited sign field, then turns each reply into an
 * AppConfigResponse and passes it to the callback: a parsed status of 200 goes to onSuccess, and
 * any other status, or an error reported through onError, goes to the callback's onError.
 */
package com.obnetra.open.sdk.api;

import com.obnetra.open.sdk.core.net.AbstractRequest;
import com.obnetra.open.sdk.core.net.ResponseCallback;
import com.obnetra.open.sdk.util.SignUtil;

import org.json.JSONObject;

public class AppConfigRequest extends AbstractRequest {

    private ResponseCallback<AppConfigResponse> callback;

    /**
     * Signs params once, here in the constructor. A null callback is allowed; results are then
     * simply dropped.
     */
    public AppConfigRequest(String url, String params, ResponseCallback<AppConfigResponse> callback) {
        super(url);
        this.sign = SignUtil.sign(params);
        this.callback = callback;
    }

    @Override
    public String getUrl() {
        return buildUrl();
    }

    @Override
    protected void onError(int status, String desc) {
        if (this.callback != null) {
            this.callback.onError(status, desc);
        }
    }

    @Override
    protected void onResponse(int status, JSONObject json) {
        AppConfigResponse response = new AppConfigResponse();
        response.setResult(status, json);
        if (this.callback != null) {
            if (response.statusCode == 200) {
                this.callback.onSuccess(response);
            } else {
                this.callback.onError(response.statusCode, response.message);
            }
        }
    }
}
