/*
 * Share request: a BaseMReq carrying the media whose type decides which fields are sent.
 */
package com.obnetra.open.sdk;

import com.obnetra.open.sdk.media.BaseMMData;
import com.obnetra.open.sdk.model.BaseMReq;

public class ShareContent extends BaseMReq {

    /**
     * 分享的媒体资源
     */
    public BaseMMData media = null;
}
