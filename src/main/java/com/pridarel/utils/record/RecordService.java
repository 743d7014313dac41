/*
 * Bound service that captures the screen into an MP4 file. setResultData turns the permission
 * Intent into a MediaProjection; startRecord configures MediaRecorder from RecordHelper's static
 * settings, mirrors the screen into the recorder's input surface through a VirtualDisplay and
 * starts a one-second tick on the main looper. handleMessage counts those ticks, reports each
 * second and stops on low storage or at the maximum length. stopRecord releases everything, then
 * either deletes a too-short file or registers it with MediaStore, with results reported through
 * RecordUtils post methods.
 */
package com.pridarel.utils.record;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

public class RecordService extends Service implements Handler.Callback {

    /**
     * The what code of the once-a-second tick message, the only message handleMessage acts on.
     */
    private static final int MSG_TYPE_COUNT_DOWN = 100;

    private MediaProjectionManager mProjectionManager = null;
    private MediaProjection mMediaProjection = null;
    private MediaRecorder mMediaRecorder = null;
    private VirtualDisplay mVirtualDisplay = null;
    private Handler mHandler = null;
    /**
     * Output file path, rebuilt from RecordHelper.fileName each time a new MediaRecorder is
     * created.
     */
    String _outPath;
    private Intent mResultData;
    private boolean _isRunning = false;
    /**
     * Seconds recorded so far, advanced by handleMessage and reset to 0 by stopRecord.
     */
    private int _curRecordTime = 0;
    private boolean _isPause = false;

    public boolean isReady() {
        // True once setResultData has stored the permission Intent and a projection exists;
        // stopRecord clears the projection, so this turns false after each recording until
        // startRecord obtains a new one.
        return mMediaProjection != null && mResultData != null;
    }

    public static long getSDFreeMemory() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                // Free bytes on external storage, e.g. 4,096-byte blocks × 1,000 free = 4,096,000
                // bytes; returns 0 when storage is not mounted or the query throws.
                return blockSize * availableBlocks;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Uri fileScanVideo(Context context, String filePath, int width, int height, int duration) {
        Uri mUri = null;
        File file = new File(filePath);
        if (file.exists()) {
            long size = file.length();
            String name = file.getName();
            long currentTimeMillis = System.currentTimeMillis();
            // Sized for the eleven values put below.
            ContentValues values = new ContentValues(11);
            values.put(MediaStore.Video.Media.DATA, filePath);
            values.put(MediaStore.Video.Media.TITLE, name);
            // DURATION is in milliseconds while duration arrives in seconds; DATE_TAKEN stays in
            // milliseconds but DATE_MODIFIED and DATE_ADDED are in seconds.
            values.put(MediaStore.Video.Media.DURATION, duration * 1000);
            values.put(MediaStore.Video.Media.WIDTH, width);
            values.put(MediaStore.Video.Media.HEIGHT, height);
            values.put(MediaStore.Video.Media.SIZE, size);
            values.put(MediaStore.Video.Media.DATE_TAKEN, currentTimeMillis);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTimeMillis / 1000L);
            values.put(MediaStore.Video.Media.DATE_ADDED, currentTimeMillis / 1000L);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            ContentResolver contentResolver = context.getContentResolver();
            if (null != contentResolver) {
                try {
                    mUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When the insert fails or yields no row, falls back to a media scan and returns null;
            // a missing file returns null without either step.
            if (mUri == null) {
                MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) { }
                });
            }
        }
        return mUri;
    }

    /**
     * Does nothing when the requested state is already set, below API 24 (Android 7.0), or when
     * there is no recorder.
     */
    public void setPause(boolean bPause) {
        // MediaRecorder 的 pause/resume 自 Android 7.0 起才有
        if (_isPause != bPause && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (mMediaRecorder != null) {
                if (_isPause) {
                    _isPause = false;
                    mMediaRecorder.resume();
                    // Removes any queued tick before sending a fresh one, so resuming can't leave
                    // two tick chains running.
                    mHandler.removeMessages(MSG_TYPE_COUNT_DOWN);
                    mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
                    RecordUtils.postResumeRecord();
                } else {
                    _isPause = true;
                    // The queued tick is left in place; handleMessage sees _isPause and drops it
                    // without rescheduling, so counting halts until resume.
                    mMediaRecorder.pause();
                    RecordUtils.postPauseRecord();
                }
            }
        }
    }

    public void deleteSDFile(String strFile) {
        File file = new File(strFile);
        if(file.exists() && file.isFile()){
            file.delete();
        }
    }

    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            // Returns this service object itself, which works because the binding client runs in
            // the same process.
            return RecordService.this;
        }
    }
    //Service是本地service，而activity是该service的客户端，两者是同一个应用程序
    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_TYPE_COUNT_DOWN) {
            if (_isPause) {
               return true;
            }

            // Whole MiB by integer division, e.g. 4,096,000 bytes → 3, which is below 4 and ends
            // the recording.
            long freeSpace = getSDFreeMemory() / 1024 / 1024;
            if(freeSpace < 4) {   // 剩余空间小于4M时停止录屏
                stopRecord("存储空间不足");
                _curRecordTime = 0;
                return true;
            }

            // Pre-increment: with maxRecordTime 120, ticks 1 to 119 are reported and the 120th
            // stops the recording, about 120 seconds after start.
            if (++_curRecordTime < RecordHelper.maxRecordTime) {
                RecordUtils.postRecording(_curRecordTime);
                mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
            } else {
                stopRecord("录制已达最大时长");
                _curRecordTime = 0;
            }
        }
        return true;
    }

    public void stopRecord(String msg) {
        // Without a running recording the recorder, display and projection may be null, so nothing
        // is touched.
        if (!_isRunning) {
            return;
        }
        try {
            // MediaRecorder.stop throws when no valid data was recorded; the finally block still
            // releases the recorder, VirtualDisplay and projection.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
         } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mMediaRecorder.release();
            mMediaRecorder = null;
            mVirtualDisplay.release();
            mMediaProjection.stop();
        }
        _isRunning = false;
        // Nulled so the next startRecord asks the manager for a new projection from the stored
        // Intent.
        mMediaProjection = null;
        mHandler.removeMessages(MSG_TYPE_COUNT_DOWN);
        // E.g. with minRecordTime 2, a stop after one tick gives 1 < 2, so the file is deleted and
        // an error is posted instead of a stop.
        if (_curRecordTime < RecordHelper.minRecordTime) {
            deleteSDFile(_outPath);
            RecordUtils.postErrorRecord("录像时长过短");
        } else {
            fileScanVideo(Cocos2dxHelper.getActivity(), _outPath, RecordHelper.screenWidth, RecordHelper.screenHeight, _curRecordTime);
            RecordUtils.postStopRecord(msg);
        }
        _curRecordTime = 0;
    }

    public boolean isRunning() {
        return _isRunning;
    }

    public void setResultData(Intent data) {
        mResultData = data;
        // The manager is kept so startRecord can create a new projection from mResultData after
        // stopRecord has cleared the old one; startRecord relies on this call having run first.
        mProjectionManager = (MediaProjectionManager) Cocos2dxHelper.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mProjectionManager != null)
            mMediaProjection = mProjectionManager.getMediaProjection(Activity.RESULT_OK, mResultData);
    }

    public boolean startRecord() {
        if (isRunning()) {
            Log.i("RecordHelper","正在录制中");
            return false;
        }
        if (mHandler == null) {
            // Main looper, so ticks and any stop they trigger run on the main thread.
            mHandler = new Handler(Looper.getMainLooper(), this);
        }
        if (mMediaProjection == null) {
            mMediaProjection = mProjectionManager.getMediaProjection(Activity.RESULT_OK, mResultData);
        }
        // The recorder must be prepared before createVirtualDisplay, which draws into its input
        // surface; on failure nothing has been started.
        if (!setUpMediaRecorder()) {
            return false;
        }
        createVirtualDisplay();
        mMediaRecorder.start();

        RecordUtils.postStartRecord();
        // The first tick fires one second from now, and _isRunning turns true only after the
        // recorder has started.
        mHandler.sendEmptyMessageDelayed(MSG_TYPE_COUNT_DOWN, 1000);
        _isRunning = true;
        return true;
    }

    private boolean setUpMediaRecorder() {

        if (mMediaRecorder == null) {
            // Runs only when a new recorder is made, which is every start, because stopRecord and
            // a prepare failure both null the field.
            _outPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wlgamecache/" + RecordHelper.fileName;
            mMediaRecorder = new MediaRecorder();
        }

        // Sources come before the output format, which comes before file, encoders, size and rate,
        // as MediaRecorder requires; audio source and encoder are both skipped when isSaveAudio is
        // false.
        if (RecordHelper.isSaveAudio)
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(_outPath);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (RecordHelper.isSaveAudio)
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        mMediaRecorder.setVideoEncodingBitRate((int)(RecordHelper.screenWidth * RecordHelper.screenHeight * RecordHelper.videoBitRate));
        mMediaRecorder.setVideoSize(RecordHelper.screenWidth, RecordHelper.screenHeight);
        mMediaRecorder.setVideoFrameRate(RecordHelper.videoFrameRate);
        try {
            mMediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Reports straight to the script through RecordHelper, then releases and nulls the
            // recorder so the next attempt builds a fresh one with a fresh path.
            RecordHelper.callbackMsg(RecordHelper.CB_ERROR, "设置录屏参数失败！");
            mMediaRecorder.release();
            mMediaRecorder = null;
            return false;
        }
        return true;
    }

    private void createVirtualDisplay() {
        // Mirrors the screen at RecordHelper's width, height and dpi into the recorder's input
        // surface, with no display callback or handler.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("WLGame",
                RecordHelper.screenWidth, RecordHelper.screenHeight, RecordHelper.screenDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
    }
}
