/*
 * Single-method callback that is handed a BeanMResp carrying a result code.
 */
package com.obnetra.open.sdk.listener;

import com.obnetra.open.sdk.model.BeanMResp;

public interface MShareListener {
    void onResult(BeanMResp result);
}
