/*
 * Stand-in for the customer-service chat SDK (com.jixiang.chat): the real one opens its own chat
 * screen; this one opens the service page that the json names ("url") in a viewer.
 */
package com.jixiang.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

public class IChatApi {
    public static void startService(Context context, String json) {
        try {
            String url = new JSONObject(json).getString("url");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("IChatApi", "startService " + json, e);
        }
    }
}
