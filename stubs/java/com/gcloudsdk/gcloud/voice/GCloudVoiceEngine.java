/*
 * Stand-in for the GCloud voice SDK's engine (com.gcloudsdk.gcloud.voice): the real one drives the
 * in-game voice chat through libGCloudVoice.so; this one only takes the context the app hands it.
 */
package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine sInstance = new GCloudVoiceEngine();
    private Context mContext;
    private Activity mActivity;

    public static GCloudVoiceEngine getInstance() {
        return sInstance;
    }

    public int init(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        return 0;
    }
}
