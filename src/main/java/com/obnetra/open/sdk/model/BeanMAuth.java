/*
 * Pairs an auth request carrying state with its response, which adds error fields, authCode and
 * state to resCode.
 */
package com.obnetra.open.sdk.model;

public class BeanMAuth {

    public static class Req extends BaseMReq {

        public String state;

    }

    public static class Resp extends BeanMResp{

        public int errCode;
        public String errMsg;
        public String authCode;
        public String state;
    }


}
