/*
 * Keeps one shared RecordService and one RecordListener in static fields, so setRecordService and
 * setRecordListener must be called before the other methods do anything. Control calls act on the
 * service only when it exists and its running state fits. When the service is not ready,
 * startRecord opens the system screen-capture consent screen; the resulting Intent must then be
 * passed to setResultData, which gives it to the service and starts recording. The post methods
 * forward recording events to the listener.
 */
package com.pridarel.utils.record;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;

import com.pridarel.utils.WLConstant;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RecordUtils {

    private static RecordService recordService;
    private static RecordListener recordListener;

    public static void setRecordService(RecordService service){
        recordService = service;
    }

    public static void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    /**
     * Accepts the consent result and starts recording, but only while the service is not running,
     * so a repeated result does not restart an active recording.
     */
    public static void setResultData(Intent data){
        if (recordService!= null &&!recordService.isRunning()){
            recordService.setResultData(data);
            recordService.startRecord();
        }
    }

    public static void startRecord(){
        if (recordService!= null &&!recordService.isRunning()){
            // In this branch startRecord returns before recording begins; recording starts later
            // in setResultData.
            if (!recordService.isReady()){

                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) Cocos2dxHelper.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                if (mediaProjectionManager != null) {
                    Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
                    PackageManager packageManager = Cocos2dxHelper.getActivity().getPackageManager();
                    // Checks that some activity can handle the capture intent, because
                    // startActivityForResult would throw ActivityNotFoundException otherwise; that
                    // case is reported to the listener instead.
                    if (packageManager.resolveActivity(captureIntent,PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        Cocos2dxHelper.getActivity().startActivityForResult(captureIntent, WLConstant.ACTIVITY_REQUEST_START_RECORD);
                    }else {
                        postErrorRecord("授权失败，无法录屏");
                    }
                }
            }else{
                recordService.startRecord();
            }
        }
    }

    public static void stopRecord(String msg){
        // Stop, pause and resume act only while running, so calls made before a start are dropped.
        if (recordService!= null &&recordService.isRunning()){
            recordService.stopRecord(msg);
        }
    }

    /**
     * 暂停录制
     */
    public static void pauseRecord(){
        if (recordService!= null &&recordService.isRunning()){
            recordService.setPause(true);
        }
    }

    /**
     * 恢复录制
     */
    public static void resumeRecord(){
        if (recordService!= null &&recordService.isRunning()){
            recordService.setPause(false);
        }
    }

    /**
     * Each post method does nothing when no listener is set.
     */
    public static void postErrorRecord(String message) {
        if (recordListener!= null) {
            recordListener.onError(message);
        }
    }

    public static void postStartRecord(){
        if (recordListener!= null) {
            recordListener.onStartRecord();
        }
    }
    public static void postStopRecord(String result) {
        if (recordListener!= null) {
            recordListener.onStopRecord(result);
        }
    }


    public static void postRecording(int time) {
        if (recordListener!= null) {
            recordListener.onRecording(time);
        }
    }

    public static void postPauseRecord() {
        if (recordListener!= null) {
            recordListener.onPauseRecord();
        }
    }

    public static void postResumeRecord() {
        if (recordListener!= null) {
            recordListener.onResumeRecord();
        }
    }

    public interface RecordListener {
        void onError(String message);
        void onStartRecord();
        void onStopRecord(String message);
        void onRecording(int time);
        void onPauseRecord();
        void onResumeRecord();
    }

}
