/*
 * Hands APK downloads to the system download service with a visible notification, and lets script
 * code poll their progress. startDownloadApk parses the JSON parameters and goes through the
 * singleton, which deletes any old file at the target, enqueues the request and returns its id as
 * an int. getDownloadInfo later looks that id up and returns the status, byte counts and percent
 * as JSON. The singleton keeps the service handle and the id of the latest download, which the
 * completion receiver checks and only logs. getRealFilePath and installApk turn a URI into a file
 * path and open the package installer for it.
 */
package com.pridarel.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManagerHelper {

    private static final String TAG = "DownloadManagerHelper";
    private DownloadManager downloadManager;//下载器
    private long downloadId;//下载Id
 
    static DownloadManagerHelper _instance;//单例

    // j2jsCallback
    private static String callbackStr = "";
 
    /**
     * 一： 要使用DownloadManager这个下载器来下载东西就必须要获取到这个下载器。
     * getSystemService方法传进去一个常量DOWNLOAD_SERVICE来获取下载服务
     */
    public static DownloadManagerHelper getInstance(){
        // The Cocos2d-x activity must exist on the first call, because the service is fetched from
        // its application context.
        if(_instance ==null){
            _instance =new DownloadManagerHelper();
            _instance.downloadManager = (DownloadManager) Cocos2dxHelper.getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return _instance;
    }

    // 给各个更新方法增加回调
    private void setCallback(String jsCallback) {
        callbackStr = jsCallback;
    }

    /**
     * 通知栏模式下载apk
     */
    public static int startDownloadApk(String jsonParamStr) {
        try {
            // downloadUrl and filename are required; a missing one raises the JSON exception and
            // returns -1. title and desc default to empty strings. The folder defaults to
            // wlgamecache and is wrapped in separators, so folder game becomes /game/.
            JSONObject param = new JSONObject(jsonParamStr);
            String url = param.getString("downloadUrl");
            String fileName = param.getString("filename");
            String title = param.optString("title");
            String description = param.optString("desc");
            String dir = File.separator + param.optString("folder", "wlgamecache") + File.separator;
            Log.i(TAG, "开始通知栏下载");
            return getInstance().downloadApk(url, dir, fileName, title, description);
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Ids arrive from script as a float and are cast to long. The cast is exact only for ids up to
     * 2^24 (16,777,216).
     */
    public static String getDownloadInfo(float downloadId) {
        return getInstance().getDownloaderInfo((long)downloadId);
    }

    /**
     * 第二步: 创建下载请求并加入下载队列
     * params:第一个参数是下载链接,第二个参数是下载后放置的目录,第三个参数是下载后的名字,第四个参数是标题，第五个是描述文本
     */
    public int downloadApk(String url, String dirPath, String filename, String title, String description) {
        DownloadManager.Request request;
        // Any exception while building the request, such as a URI the service refuses, returns -1
        // before anything is enqueued.
        try {
            request = new DownloadManager.Request(Uri.parse(url)); // 创建下载请求
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        request.setTitle(title);
        request.setDescription(description);
        request.setVisibleInDownloadsUi(true);
        
        //下载中及下载完成后都显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);        
        //按路径删除存在的文件
        removeFileByPath(dirPath, filename);
        //dirPath+filename必须是一致的，不然后面install会找不到对应的file,filename使用apk名称覆盖安装
        request.setDestinationInExternalPublicDir(dirPath, filename);

        // The deletion and the destination above both resolve under the external storage root. For
        // example, dirPath /game/ and filename a.apk both mean <root>/game/a.apk. Each call
        // overwrites downloadId, so only the latest download is tracked.
        downloadId = downloadManager.enqueue(request);

        //注册广播接收者，监听下载状态
        Cocos2dxHelper.getActivity().registerReceiver(receiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Log.i(TAG, "下载 id=" + downloadId);

        // The id is narrowed to int for the script side, which passes it back to getDownloadInfo.
        return (int) downloadId;
    }
 
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the id extra yields -2. Only the completion broadcast for the
            // latest downloadId is logged, and nothing else is done here.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -2);
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE) && id == downloadId) {
                Log.i(TAG, "apk 下载完成 ---------- 由 js 端拉起安装");
            }
        }
    };

    //按路径删除存在的文件
    private void removeFileByPath(String dirPath, String filename) {
        String path = Environment.getExternalStorageDirectory() + dirPath + filename;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Resolves a URI to a filesystem path. No scheme or the file scheme gives the URI path. The
     * content scheme gives the DATA column of the first row of a query. Any other scheme, an empty
     * result or a missing column gives null.
     */
    private String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null ) data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 调用系统的安装代码去具体进行apk安装
     * params:Uri就是FILE具体位置的封装，Context 上下文
     */
    private void installApk(Uri applicationUri, Context context) {
        if(applicationUri == null) {
            return;
        }
        File apkFile = new File(getRealFilePath(context, applicationUri));  
        if(!apkFile.exists()) {
            return;
        }
        
        // From API 24 on, the file is shared through a FileProvider content URI with authority
        // <package>.fileprovider and a read grant. Earlier versions get a plain file URI. A
        // failure to start the installer is swallowed.
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile); 
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }

        try {
            context.startActivity(intent);
        } catch(Exception e) {
        }
    }

    /**
     * Reads the first row for the id. percent is bytesSoFar*100/totalSize in integer math:
     * 5,242,880 of 20,971,520 bytes gives 25, and a total of 0 or less gives 0. status is the
     * service's raw status code. Returns an empty string when no row matches or building the JSON
     * fails.
     */
    private String getDownloaderInfo(long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if(cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long bytesSoFar =  cursor.getLong(columnIndex);
            int percent = totalSize > 0 ? (int) (bytesSoFar * 100/totalSize) : 0;
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            cursor.close();
            JSONObject jsonInfo = new JSONObject();
            try {
                jsonInfo.put("status", status);
                jsonInfo.put("totalBytes", totalSize);
                jsonInfo.put("downloadBytes", bytesSoFar);
                jsonInfo.put("percent", percent);
                return jsonInfo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }
        cursor.close();
        return "";
    }
}
