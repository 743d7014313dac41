/*
 * Base response whose resCode is compared against the ResCode constants: 0 for sent, -2 for user
 * cancel and -3 for failed.
 */
package com.obnetra.open.sdk.model;

public class BeanMResp {

    public int resCode;

    public interface ResCode {
        int RES_SEND_OK = 0;
        int RES_SENT_FAILED = -3;
        int RES_USER_CANCEL = -2;
    }

}
