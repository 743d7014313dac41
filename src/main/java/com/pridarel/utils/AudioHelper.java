package com.pridarel.utils;

import android.media.MediaRecorder;
import android.util.Log;

public class AudioHelper {
    private static final String TAG = "AudioHelper";
    private static MediaRecorder sRecorder;

    /**
     * 录制麦克风到 path
     */
    public static void startRecord(String path) {
        // Any earlier recording is stopped first, so only one recorder holds the microphone.
        stopRecord();
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder requires this order: source, format, encoder, file, prepare, start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            // The recorder is stored only after start() succeeds, so stopRecord never sees one
            // that was not started.
            sRecorder = recorder;
        } catch (Exception e) {
            Log.e(TAG, "startRecord " + path, e);
            recorder.release();
        }
    }

    public static void stopRecord() {
        if (sRecorder == null) {
            return;
        }
        try {
            // stop() throws when nothing valid was recorded; the recorder is still released and
            // cleared.
            sRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecord", e);
        }
        sRecorder.release();
        sRecorder = null;
    }
}
