/*
 * Shows a full-screen WebView for a page address read from SpUtils under the key "ad", falling
 * back to a built-in default. Downloads the page starts are accepted only over https from that
 * page's host. gotoUpdate enqueues an accepted download with DownloadManager, stores its id and
 * registers DownloadCompleteReceiver. That receiver matches the finished id, checks the status and
 * opens the package installer. Links with the app scheme prefix open a notice link when the app is
 * installed, and all other links load in the same WebView.
 */
package com.obnetra.share.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obnetra.open.sdk.util.AppUtil;
import com.obnetra.open.sdk.util.SpUtils;

import java.io.File;

public class MLifeWebActivity extends Activity {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Id from the latest enqueue in gotoUpdate; the receiver acts only on the broadcast carrying
     * this id.
     */
    private long downloadId;

    /**
     * An inner class, so it can read downloadId and show toasts on the activity.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Bundle extras = intent.getExtras();
            // Falls back to -1 when the extra is absent. Completion broadcasts for any other
            // download end at the next check.
            long downloadCompletedId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId != downloadCompletedId) {
                return;
            }
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor c = dManager.query(query);
            // A query filtered by one id gives at most one row. An empty cursor or a non-success
            // status installs nothing.
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    Toast.makeText(MLifeWebActivity.this, "app下载完成", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {// 7.0以上、适配
                        String fileUriString = c.getString(c
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (fileUriString != null) {
                            installAPP(Uri.parse(fileUriString), context);
                        }
                    } else {
                        String filename = c.getString(c
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        Uri uri = Uri.parse("file://" + filename);
                        installAPP(uri, context);
                    }
                }
            }
            // Closes the cursor on every path that obtained one, including non-success statuses.
            if (c != null) {
                c.close();
            }
        }
    }

    private void promptInstall(File apk) {
    }

    /**
     * Opens the APK with the package-archive MIME type. NEW_TASK is set because con can be the
     * receiver's context rather than an activity. If the start throws, the exception is caught and
     * a toast asks the user to install from the notification.
     */
    private void installAPP(Uri uri, Context con) {
        try {
            Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive");
            promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(promptInstall);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "示例应用下载完成,请手动打开通知栏安装示例应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created on the first gotoUpdate call and reused by later calls; onDestroy leaves it
     * registered unless it exists.
     */
    private DownloadCompleteReceiver receiver;

    private String downloadFile;


    @Override
    protected void onResume() {
        // Requests portrait on every resume, and skips the call when portrait is already the
        // requested orientation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);//设置可以支持缩放
        settings.setBuiltInZoomControls(true);//设置出现缩放工具
        settings.setDisplayZoomControls(false);//隐藏webview缩放按钮

        settings.setAllowFileAccess(true);// 允许访问文件

        settings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");//设置字符编码

        // The stored address, or the literal when none is stored, is also the reference host for
        // the download check below.
        String adStr = SpUtils.getDefault().getString("ad", "http://www.app-download.example/download");

        webView.loadUrl(adStr);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 只下载默往下载页所在域名经 https 提供的安装包
                Uri download = Uri.parse(url);
                // Example: if the page is on host h, an https download from h reaches gotoUpdate,
                // while the same path over http or from another host is silently ignored. getHost
                // can be null, hence the null check before equals.
                if ("https".equals(download.getScheme()) && download.getHost() != null
                        && download.getHost().equals(Uri.parse(adStr).getHost())) {
                    gotoUpdate(url);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never navigates on its own. App-scheme
                // links are consumed, and a failed start is swallowed. Every other URL is loaded
                // explicitly into this view.
                if (url.startsWith("appscheme://app.example")) {
                    if (AppUtil.isLifeAppInstalled(MLifeWebActivity.this)) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("appscheme://app.example/notice"));
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }

                    return true;//不跳转
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // receiver stays null unless gotoUpdate ran, so this guard skips unregistering a receiver
        // that was never registered.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    /**
     * Enqueues any URL it is given, since the host check lives only in the download listener. The
     * APK MIME type is set, the file goes to a fixed name in public Downloads, and a notification
     * shows on completion.
     */
    public void gotoUpdate(String downloadUrl) {
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setMimeType("application/vnd.android.package-archive");
        //设置apk目录
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "life.apk");
        // Builds the same path that setDestinationInExternalPublicDir targets.
        downloadFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "life.apk";
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("下载app");
        request.setVisibleInDownloadsUi(true);
        //将下载请求放入队列
        downloadId = manager.enqueue(request);

        if (receiver == null) {
            receiver = new DownloadCompleteReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        // This action string equals DownloadManager.ACTION_DOWNLOAD_COMPLETE.
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        registerReceiver(receiver, intentFilter);
        Toast.makeText(this, "开始下载app", Toast.LENGTH_SHORT).show();
    }

}
