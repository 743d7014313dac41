/*
 * Turns an order JSON string into a bean and also keeps the raw string. create never throws. Empty
 * input, an empty object, or a missing "status" all leave status at -1. A JSON error stops parsing
 * partway, so fields set before the failing key stay filled and later ones stay null or 0. Only
 * status 0 reads the full order; any other status keeps just status and msg.
 */
package com.pridarel.pay;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderBean {
    private int autobuy;
    private String body;
    /**
     * Holds the "ext" JSONObject when that key is present, and null otherwise.
     */
    private Object extraData;
    private int money;
    private String msg;
    private String notifyUrl;
    private String orderid;
    /**
     * A status of -1 means no status was parsed.
     */
    private int status = -1;
    private String originJsonStr;
    private String subject;
    private String type;
    private int virtual;

    private String goods;


    /**
     * Returns "" instead of throwing when the key is absent; a key that is present still goes
     * through getString.
     */
    private static String getStringVal(JSONObject json, String key)throws JSONException {
        if(json.has(key))
            return json.getString(key);
        else
            return "";
    }

    /**
     * For example, {"status":0,"orderid":"A1","type":"x","money":600,"virtual":1,"autobuy":0}
     * fills those fields and sets subject, body, notifyUrl and goods to "". With
     * {"status":2,"msg":"m"} only status 2 and msg "m" are set.
     */
    public static OrderBean create(String jsonStr) {
        OrderBean orderBean = new OrderBean(jsonStr);
        try {
            if(TextUtils.isEmpty(jsonStr))
                return orderBean;
            JSONObject json = new JSONObject(jsonStr);
            if(json.length() == 0)
                return orderBean;

            if(json.has("status")) {
                orderBean.setStatus(json.getInt("status"));
                orderBean.setMsg(getStringVal(json, "msg"));
                // orderid, type, money, virtual and autobuy are required here. If any one is
                // missing, getString or getInt throws, and every field after it stays unset.
                if(orderBean.getStatus() == 0) {//有效订单
                    orderBean.setOrderid(json.getString("orderid"));
                    orderBean.setType(json.getString("type"));
                    orderBean.setMoney(json.getInt("money"));
                    orderBean.setVirtual(json.getInt("virtual"));
                    orderBean.setAutobuy(json.getInt("autobuy"));
                    orderBean.setSubject(getStringVal(json, "subject"));
                    orderBean.setBody(getStringVal(json, "body"));
                    // notifyUrl is read from the "callbackurl" key.
                    orderBean.setNotifyUrl(getStringVal(json, "callbackurl"));
                    orderBean.setGoods(getStringVal(json, "goods"));
                    if(json.has("ext")) {//额外信息
                        orderBean.setExtraData(json.getJSONObject("ext"));
                    }
                }
            }
        } catch (JSONException e) {
            String err = String.format("订单解析失败:%1$s", e.getMessage());
            // Logs the raw input and then the error; the partly filled bean is still returned.
            Log.e("OrderBean", jsonStr);
            Log.e("OrderBean", err);
        }
        return orderBean;
    }

    @Override
    public String toString() {
        // The goods and originJsonStr fields are left out of this text.
        return "OrderBean{" +
                "autobuy=" + autobuy +
                ", body='" + body + '\'' +
                ", extraData="+extraData+
                ", money=" + money +
                ", msg='" + msg + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", orderid='" + orderid + '\'' +
                ", status=" + status +
                ", subject='" + subject + '\'' +
                ", type='" + type + '\'' +
                ", virtual=" + virtual +
                '}';
    }

    /**
     * Stores the raw string without parsing it; only create fills the other fields.
     */
    public OrderBean(String json) {
        originJsonStr = json;
    }

    public String getOriginJsonStr() {
        return originJsonStr;
    }
    //region set get

    public int getAutobuy() {
        return autobuy;
    }

    public String getBody() {
        return body;
    }

    public Object getExtraData() {
        return extraData;
    }

    public int getMoney() {
        return money;
    }

    public String getMsg() {
        return msg;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getOrderid() {
        return orderid;
    }

    public int getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public int getVirtual() {
        return virtual;
    }

    public String getGoods(){return goods;}

    private void setAutobuy(int autobuy) {
        this.autobuy = autobuy;
    }

    private void setBody(String body) {
        this.body = body;
    }

    public void setExtraData(Object obj) {
        extraData = obj;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNotifyUrl(String url) {this.notifyUrl = url;}

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    private void setSubject(String subject) {this.subject = subject;}

    public void setType(String type) {
        this.type = type;
    }

    private void setVirtual(int virtual) {
        this.virtual = virtual;
    }

    private void setGoods(String goods) {
        this.goods = goods;
    }
    //endregion
}
