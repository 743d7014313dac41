/*
 * Payment provider contract: take JSON config, pay an order, report the result and the provider
 * type.
 */
package com.pridarel.pay;

public interface IPayInterface {
    void initCfg(String json);
    void doPayReq(OrderBean orderBean);
    String getType();
    void onPayResult(String orderID,int payRet);
}
