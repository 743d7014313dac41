package com.obnetra.open.sdk.core.net;

import org.json.JSONObject;

/**
 * 接口返回: {"code":200,"msg":"...","data":{...}}
 */
public abstract class AbstractResponse {
    public int statusCode;
    public String message;
    /**
     * data 字段的 json 文本
     */
    public String data;
    public String rawData;

    public abstract void parseJson(JSONObject json);

    protected void parseStatus(JSONObject json) {
        // A missing or non-numeric "code" reads as -1.
        statusCode = json.optInt("code", -1);
        message = json.optString("msg");
        // An absent "data" field gives an empty string, not null.
        data = json.optString("data");
    }

    public void setError(int status, String desc) {
        statusCode = status;
        message = desc;
    }

    public void setResult(int status, JSONObject json) {
        statusCode = status;
        // statusCode here is the HTTP status; a parseJson that calls parseStatus replaces it with
        // the body's "code".
        rawData = json.optString("data");
        parseJson(json);
    }
}
