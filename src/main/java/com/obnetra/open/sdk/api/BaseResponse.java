/*
 * Response type that only parses the shared status fields and has no data payload.
 */
package com.obnetra.open.sdk.api;

import com.obnetra.open.sdk.core.net.AbstractResponse;

import org.json.JSONObject;

public class BaseResponse extends AbstractResponse {

    @Override
    public void parseJson(JSONObject json) {
        super.parseStatus(json);
    }
}
