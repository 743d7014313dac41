/*
 * Gives game code one static call that opens the customer-service chat, switching to the UI thread
 * and passing the JSON argument string through unchanged.
 */
package com.pridarel.api;

import com.jixiang.chat.IChatApi;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 客服
 *
 */
public class CustomerServiceApi {
    public static void start(final String jsonArgs) {
        Cocos2dxHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IChatApi.startService(Cocos2dxActivity.getContext(), jsonArgs);
            }
        });

    }
}
