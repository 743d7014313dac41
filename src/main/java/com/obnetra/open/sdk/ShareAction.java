/*
 * Builder for a share: it collects the media and the callback into a ShareContent, then share
 * hands them with the activity to the common handler, which reports success or failure to the
 * callback.
 */
package com.obnetra.open.sdk;

import android.app.Activity;

import com.obnetra.open.sdk.listener.MShareListener;
import com.obnetra.open.sdk.media.BaseMMData;

/**
 * func:分享的入口
 */
public class ShareAction {

    private MShareListener mListener;
    private final Activity mActivity;
    private ShareContent mShareContent = new ShareContent();

    public ShareAction(Activity act) {
        mActivity = act;
    }

    /**
     * Replaces any earlier media; without media the request carries no share fields.
     */
    public ShareAction withMedia(BaseMMData mediaObj) {
        mShareContent.media = mediaObj;
        return this;
    }

    /**
     * 分享回调
     */
    public ShareAction setCallBack(MShareListener callBack) {
        mListener = callBack;
        return this;
    }


    /**
     * Each call sends the same ShareContent object; a null callback is accepted, and share results
     * are then not delivered.
     */
    public void share() {
        SdkManager.getInstance().getHandler().share(mActivity, mShareContent, mListener);
    }

}
