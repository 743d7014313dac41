/*
 * Downloads a URL into a local file with resume support and reports to a script function with JSON
 * strings whose type is 0 for done, 1 for progress and 2 for failure. startDownload takes the
 * existing file's length as the resume offset and makes a blocking request for the total length.
 * It then sends an asynchronous ranged request and writes the body into the file at that offset.
 * Every report goes through invokeCallback to the function name that registerListener stored, so
 * that name must be set before a download starts.
 */
package com.pridarel.utils;

import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.pridarel.api.NativeHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxHelper;

public class DownloadHelper {
    private static String jsListener;

    public static void registerListener(String fn) {
        jsListener = fn;
    }

    /**
     * The download callbacks run on the HTTP client's worker threads, so each message is handed to
     * the GL thread before the script bridge is called. The listener name is read when the
     * runnable runs, not when the message is queued.
     */
    private static void invokeCallback(final String msg) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            public void run() {
                NativeHelper.callback2JS(jsListener, msg);
            }
        });
    }

    private static OkHttpClient okHttpClient;

    /**
     * Built on first use and then reused by both the length probe and the ranged download. The
     * single-element protocol list limits its connections to HTTP/1.1.
     */
    private static OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
            // 强制指定使用 http1.1 协议
            okHttpClient.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        }
        return okHttpClient;
    }

    /**
     * 获取下载总长度
     */
    private static long getContentLength(String url) {
        // Issues a plain GET and reads only the declared body length, closing the body unread. A
        // null response, a failed status or an I/O error all give 0, which startDownload treats as
        // a network failure.
        OkHttpClient client = getHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = client.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.body().close();
                return contentLength;
            }
            if (response != null) {
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 开始下载
     * 
     * @param url               下载请求的网址
     * @param localPath 保存的文件地址
     */
    public static void startDownload(final String url, final String localPath) {
        final long startIndex;
        final File file = new File(localPath);
        // 如果文件存在
        if (file.exists()) {
            // A partial file from an earlier run sets the resume point. For example, a 4096-byte
            // file leads to the header bytes=4096- below.
            startIndex = file.length();
        } else {
            // 尝试创建目录
            if (checkDir(localPath)) {
                startIndex = 0;
            } else {
                invokeCallback("{\"type\":2, \"msg\":\"下载失败，请手动清除缓存然后重试！\"}");
                return;
            }
        }
        // 获取网络文件的总长度
        final long contentLength = getContentLength(url);
        if (contentLength == 0) {
            invokeCallback("{\"type\":2, \"msg\":\"下载失败，请检查网络然后重试！\"}");
            return;
        } else if (contentLength == startIndex) {
            // A local file exactly as long as the remote content counts as already finished, so no
            // second request is made.
            invokeCallback("{\"type\":0, \"msg\":\"下载完成\"}");
            return;
        }
        // 开始下载
        Request request = new Request.Builder()
                // 确定下载的范围，添加此头，则服务器就可以跳过已经下载好的部分
                .addHeader("RANGE", "bytes=" + startIndex + "-").url(url).build();
        OkHttpClient okHttpClient = getHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                invokeCallback("{\"type\":2, \"msg\":\"下载失败！\"}");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                int totalSize = 0;
                InputStream is = null;
                RandomAccessFile savedFile = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is turned into an IOException, so it takes the same failure
                    // path as read and write errors.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // 服务器不支持断点续传时返回 200 和完整内容，从头写起
                    long offset = response.code() == HttpURLConnection.HTTP_PARTIAL ? startIndex : 0;
                    savedFile = new RandomAccessFile(new File(localPath), "rw");
                    savedFile.seek(offset);// 跳过这个指定的length的长度，偏移量
                    byte[] buffer = new byte[1024];
                    int len;
                    int update = 0;
                    while ((len = is.read(buffer)) != -1) {
                        totalSize += len;
                        savedFile.write(buffer, 0, len);
                        update++;
                        // A report goes out after every 100 reads of up to 1024 bytes, so reports
                        // are at most about 100 KB apart. With offset 4096 and 100 full reads,
                        // totalSize is 102400 and downloadSize is 106496, sent beside the probed
                        // contentLength. The worker then sleeps 100 ms. An interruption there
                        // lands in the catch and is reported as a failure.
                        if (update == 100) {
                            update = 0;
                            // 上报下载进度
                            long downloadSize = offset + totalSize;
                            String msg = String.format("{\"type\":1, \"totalSize\":%d, \"downloadSize\":%d}",
                                    contentLength, downloadSize);
                            Log.d("DownloadHelper", String.format("更新下载进度：%s", msg));
                            invokeCallback(msg);
                            Thread.sleep(100);
                        }
                    }
                    response.body().close();
                    Log.d("DownloadHelper", "下载完成");
                    invokeCallback(" {\"type\":0, \"msg\":\"下载完成\"}");
                } catch (Exception e) {
                    e.printStackTrace();
                    invokeCallback(" {\"type\":2, \"msg\":\"下载失败！\"}");
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (savedFile != null) {
                        savedFile.close();
                    }
                }
            }
        });
    }

    /**
     * Ensures that the directory part of saveTo, everything before its last '/', exists. saveTo
     * must contain a '/', because otherwise substring gets -1 and throws. Returns false when
     * mkdirs fails, for example when a plain file already has that name.
     */
    private static Boolean checkDir(String saveTo) {
        String filePath = saveTo.substring(0, saveTo.lastIndexOf("/"));
        Log.d("Downloader", "Check path " + filePath);
        File f = new File(filePath);
        if (!(f.exists() && f.isDirectory())) {
            return f.mkdirs();
        }
        return true;
    }

    /**
     * Deletes any regular file at saveTo, then ensures its parent directory in the same way as
     * checkDir. Returns false when the delete or the directory creation fails.
     */
    private static Boolean makeSureFile(String saveTo) {
        Boolean flag = true;
        File f = new File(saveTo);
        if (f.exists() && f.isFile()){
            flag = f.delete();
        }
        if (flag) {
            String filePath = saveTo.substring(0, saveTo.lastIndexOf("/"));
            Log.d("Downloader", "Check path " + filePath);
            File d = new File(filePath);
            if (!(d.exists() && d.isDirectory())) {
                return d.mkdirs();
            }
        }
        return flag;
    }
}
