/*
 * Declares what an SDK handler offers: starting a share from an activity, starting an
 * authorization, cancelling the pending request, and turning a result intent back into a listener
 * callback.
 */
package com.obnetra.open.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obnetra.open.sdk.listener.MAuthListener;
import com.obnetra.open.sdk.listener.MShareListener;
import com.obnetra.open.sdk.model.BeanMAuth;

public interface ApiHandler {
    /**
     * 分享
     */
    void share(Activity activity, ShareContent content, MShareListener shareListener);

    /**
     * 授权
     */
    void auth(Context context, BeanMAuth.Req authReq, MAuthListener authListener);


    /**
     *  取消分享或授权
     */
    void cancel();

    /**
     * 处理回调结果
     * @param intent 携带结果的intent
     * @param activity activity
     */
    void handleIntent(Intent intent, Activity activity);

}
