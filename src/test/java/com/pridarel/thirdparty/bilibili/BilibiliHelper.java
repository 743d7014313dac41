package com.pridarel.thirdparty.bilibili;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** A helper of the list in ThirdPartyHelper that this build lacks, present in the tests: it records what reaches it. */
public class BilibiliHelper {
    /**
     * Static, so it is shared by every test in the run and never emptied on its own. Clear it
     * before asserting on the exact order.
     */
    public static final List<String> calls = new ArrayList<>();

    public static void onMainCreate(Context context) {
        calls.add("onMainCreate");
    }

    public static void onResume(Context context) {
        calls.add("onResume");
    }

    public static void onPause(Context context) {
        calls.add("onPause");
    }

    public static void onNewIntent(Intent intent) {
        calls.add("onNewIntent " + intent.getDataString());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult " + requestCode);
    }

    /**
     * The request code comes last here, unlike Activity.onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(String[] permissions, int[] grantResults, int requestCode) {
        calls.add("onRequestPermissionsResult " + requestCode);
    }

    public static void loginSuccess(String json) {
        calls.add("loginSuccess " + json);
    }

    public static void paySuccess(String json) {
        calls.add("paySuccess " + json);
    }

    /**
     * Returns true so the test can expect ThirdPartyHelper.handleQuitGame to return true while
     * this helper is present.
     */
    public static boolean handleQuitGame(String json) {
        calls.add("handleQuitGame " + json);
        return true;
    }
}
