/*
 * Entry point for authorization: a lazily created shared instance keeps the context from the first
 * get call and forwards each sendAuth to the SDK's common handler.
 */
package com.obnetra.open.sdk;

import android.content.Context;

import com.obnetra.open.sdk.listener.MAuthListener;
import com.obnetra.open.sdk.model.BeanMAuth;

/**
 * func:授权Api入口
 */
public class MAuthApi {

    private static MAuthApi instance;
    private final Context context;

    public MAuthApi(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and reuse the one captured first.
     */
    public static MAuthApi get(Context context) {
        if (instance == null) {
            synchronized (MAuthApi.class) {
                if (instance == null) {
                    instance = new MAuthApi(context);
                }
            }
        }
        return instance;
    }

    /**
     * 发送授权
     *
     * @param req      请求
     * @param listener 回调
     */
    public void sendAuth(BeanMAuth.Req req, MAuthListener listener) {
        // Runs on the same handler as sharing, so a pending share listener takes precedence in
        // cancel.
        SdkManager.getInstance().getHandler().auth(context, req, listener);
    }

}
