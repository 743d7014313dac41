/*
 * Stand-in for the Cocos2d-x JS engine bridge (org.cocos2dx.lib): the real evalString runs the script in
 * the game's JS VM; this one writes it to the log under the tag "JS", so a run shows every call the
 * Java side makes into the game, and reports success (1).
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i("JS", value);
        return 1;
    }
}
