package com.obnetra.open.sdk.core.net;

import android.os.Handler;
import android.os.Looper;

import com.obnetra.open.sdk.ApiConfig;
import com.obnetra.open.sdk.util.SignatureUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * GET 请求: 域名 + url + "?" + sign；在工作线程执行，结果回到主线程
 */
public abstract class AbstractRequest implements Runnable {
    /**
     * Connect and read timeouts are 10 s each (10 * 1000 ms) and apply separately, so a slow
     * server can take longer than 10 s in total before the error callback.
     */
    private static final int TIMEOUT = 10 * 1000;
    private final String url;
    protected String sign = "";

    public AbstractRequest(String url) {
        this.url = url;
    }

    public abstract String getUrl();

    protected abstract void onError(int status, String desc);

    protected abstract void onResponse(int status, JSONObject json);

    protected String buildUrl() {
        // A null, empty or whitespace-only customHost falls back to the first entry of
        // ApiConfig.HOSTS.
        String host = SignatureUtil.isBlank(ApiConfig.customHost) ? ApiConfig.HOSTS[0] : ApiConfig.customHost;
        // The "?" is added only when sign is non-blank. For example, host + "/ts" with sign "a=1"
        // gives host + "/ts?a=1", and with a blank sign gives host + "/ts".
        return host + url + (SignatureUtil.isBlank(sign) ? "" : "?" + sign);
    }

    @Override
    public void run() {
        // The status stays -1 when the connection fails before a response code arrives, so onError
        // then gets -1 and the exception text.
        int status = -1;
        String desc;
        JSONObject json = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            status = connection.getResponseCode();
            // Codes of 400 and above carry their body in the error stream, which can be null; the
            // loop below checks for that.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // desc holds the raw body for every status, so a non-200 reply reaches onError with
            // the server's own text.
            desc = body.toString("UTF-8");
            // Only 200 is parsed as JSON; other 2xx and 3xx codes go to onError. A 200 body that
            // is not JSON throws, and desc becomes the exception text.
            if (status == HttpURLConnection.HTTP_OK) {
                json = new JSONObject(desc);
            }
        } catch (Exception e) {
            desc = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final int finalStatus = status;
        final String finalDesc = desc;
        final JSONObject finalJson = json;
        // Callbacks always run on the main looper, never on the worker thread. Each run delivers
        // exactly one of onResponse or onError.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (finalJson != null) {
                    onResponse(finalStatus, finalJson);
                } else {
                    onError(finalStatus, finalDesc);
                }
            }
        });
    }
}
