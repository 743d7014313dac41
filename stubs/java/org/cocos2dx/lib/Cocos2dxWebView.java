/*
 * Stand-in for the Cocos2d-x engine's in-game web view (org.cocos2dx.lib): a plain WebView.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.webkit.WebView;

public class Cocos2dxWebView extends WebView {
    public Cocos2dxWebView(Context context) {
        super(context);
    }
}
