package com.obnetra.open.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.obnetra.open.sdk.media.MImageData;
import com.obnetra.open.sdk.media.MWebData;
import com.obnetra.open.sdk.model.BeanMAuth;
import com.obnetra.open.sdk.model.BeanMResp;
import com.obnetra.open.sdk.util.SpUtils;
import com.obnetra.share.sdk.ui.MLifeWebActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pridarel.games.AppRun;

/** The SDK against the Mostone server stand-in (stubs/mostone/server.py) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MostoneSdkTest {
    private static final String KEY = "pridarel-baohuang";
    private static Process server;
    private static String host;
    /**
     * Synchronized because the reader thread appends while tests read the list.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private Application app;
    private Activity activity;
    private final List<Integer> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the first output line reports the address.
        server = new ProcessBuilder("python3", "stubs/mostone/server.py", "--port", "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        // The first line must read "listening on <host>"; the rest becomes ApiConfig.customHost.
        host = out.readLine().replace("listening on ", "");
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    // The second space-separated token of each later line is taken as the path,
                    // e.g. "GET /ts ..." gives "/ts".
                    requests.add(line.split(" ")[1]);
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so the thread never keeps the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        ApiConfig.customHost = host;
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MConfigure.debug(true);
        MConfigure.init(app, KEY);
        // Stored values are cleared after the first init, and the second init stores the key
        // again, so each test starts from fresh state.
        SpUtils.getDefault().clear();
        MConfigure.init(app, KEY);
        // Drops requests made by init and by earlier tests.
        requests.clear();
    }

    private void installMostone() {
        PackageInfo life = new PackageInfo();
        life.packageName = "com.obnetra.life";
        // With this package present, MConfigure.isMOAppInstalled() returns true.
        shadowOf(app.getPackageManager()).installPackage(life);
    }

    private MWebData web() {
        MWebData web = new MWebData();
        web.title = "牌局";
        web.content = "来玩";
        web.webType = MWebData.WebType.HTML5AndAPP;
        web.webLink = "https://example.org/room";
        web.androidJumpParam = "room=1";
        web.thumbData = new MImageData(activity, "https://img.example/t.png");
        return web;
    }

    private Intent opened() {
        // Sharing is asynchronous, so this waits until an activity start is recorded.
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static JSONObject payload(Intent intent, String path) throws Exception {
        Uri uri = intent.getData();
        // Compares scheme, host and path only; the payload is JSON in the "p" query parameter.
        assertEquals("mostone://life.com/" + path, uri.getScheme() + "://" + uri.getHost() + uri.getPath());
        return new JSONObject(uri.getQueryParameter("p"));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void setUpNeedsAnApplicationAndAKey() {
        // Resetting the static context lets the test check that a failed init leaves getContext()
        // null.
        AppRun.setStatic(MConfigure.class, "context", null);
        MConfigure.init(null, KEY);
        assertTrue(logged("application不能为空"));
        MConfigure.init(app, "  ");
        assertTrue(logged("appKey不能为空"));
        assertNull(MConfigure.getContext());
        assertFalse(MConfigure.isMOAppInstalled());

        MConfigure.init(app, KEY);
        assertEquals(KEY, SpUtils.getDefault().getString("ak"));
        assertFalse(MConfigure.isMOAppInstalled());
        installMostone();
        assertTrue(MConfigure.isMOAppInstalled());

        ShadowLog.clear();
        // With debug off, the same failure is not logged.
        MConfigure.debug(false);
        MConfigure.init(null, KEY);
        assertFalse(logged("application不能为空"));
    }

    @Test
    public void shareOpensMostoneWithTheRegisteredConfig() throws Exception {
        installMostone();
        new ShareAction(activity).withMedia(web()).setCallBack(r -> results.add(r.resCode)).share();
        JSONObject p = payload(opened(), "share");
        // The first share fetches /ts and then /appInfo. The second share below fetches only /ts,
        // so app info is kept after the first fetch.
        assertEquals("/ts", requests.get(0));
        assertEquals("/appInfo", requests.get(1));
        assertEquals("保皇", p.getString("an"));
        assertEquals(KEY, p.getString("ak"));
        assertEquals(app.getPackageName(), p.getString("ap"));
        assertEquals(1, p.getInt("issp"));
        assertEquals(100, p.getInt("st"));
        assertEquals(3, p.getInt("ct"));
        assertEquals("牌局", p.getString("mt"));
        assertEquals("https://example.org/room", p.getString("web"));
        assertEquals("pridarel://open?room=1", p.getString("ja"));
        assertEquals("https://dl.example/baohuang.apk", p.getString("da"));
        assertFalse(p.has("di"));
        assertEquals("https://img.example/t.png", p.getString("mi"));

        // The result arrives as JSON in the "res" extra; "code" 0 gives resCode 0.
        SdkManager.getInstance().getHandler().handleIntent(new Intent().putExtra("res", "{\"code\":0}"), activity);
        assertEquals(Collections.singletonList(0), results);

        requests.clear();
        new ShareAction(activity).withMedia(new MImageData(activity, "https://img.example/card.png"))
                .setCallBack(r -> results.add(r.resCode)).share();
        JSONObject image = payload(opened(), "share");
        assertEquals(Collections.singletonList("/ts"), requests);
        assertEquals(101, image.getInt("st"));
        assertEquals("https://img.example/card.png", image.getString("mi"));
        // A "res" value that is not JSON gives RES_SENT_FAILED.
        SdkManager.getInstance().getHandler().handleIntent(new Intent().putExtra("res", "not json"), activity);
        assertEquals(BeanMResp.ResCode.RES_SENT_FAILED, (int) results.get(1));
    }

    @Test
    public void shareWithoutMostoneOpensTheDownloadPage() throws Exception {
        new ShareAction(activity).withMedia(web()).share();
        // Without the Mostone package installed, the share opens MLifeWebActivity.
        assertEquals(MLifeWebActivity.class.getName(), opened().getComponent().getClassName());

        MLifeWebActivity page = Robolectric.buildActivity(MLifeWebActivity.class).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://mostone.example/download/baohuang", shadowOf(web).getLastLoadedUrl());

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(web).getDownloadListener().onDownloadStart("https://dl.example/life.apk", "", "", "application/vnd.android.package-archive", 10);
        // A download from another host starts no request; only the one below from the Mostone host
        // does.
        assertEquals(0, shadowOf(dm).getRequestCount());
        shadowOf(web).getDownloadListener().onDownloadStart("https://mostone.example/life.apk", "", "", "application/vnd.android.package-archive", 10);
        assertEquals(1, shadowOf(dm).getRequestCount());
        long id = 0;
        // The shadow request id is not known in advance, so ids are scanned from 0.
        while (shadowOf(dm).getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(Uri.parse("https://mostone.example/life.apk"), shadowOf(request).getUri());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        installMostone();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "appscheme://app.example/share");
        assertEquals(Uri.parse("appscheme://app.example/notice"), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void shareIsRefusedForBadDataOtherPackagesAndServerErrors() {
        installMostone();
        MWebData noType = web();
        noType.webType = null;
        new ShareAction(activity).withMedia(noType).share();
        AppRun.waitFor(() -> logged("未设置分享子类型"));
        MWebData noTitle = web();
        noTitle.title = " ";
        new ShareAction(activity).withMedia(noTitle).share();
        AppRun.waitFor(() -> logged("标题不能为空"));

        // With this key, the test expects a package-mismatch log and no activity start.
        MConfigure.init(app, "other-app");
        new ShareAction(activity).withMedia(web()).share();
        AppRun.waitFor(() -> logged("包名不一致"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With this key, the test expects a callback but no activity start.
        MConfigure.init(app, "no-icon-app");
        new ShareAction(activity).withMedia(web()).setCallBack(r -> results.add(r.resCode)).share();
        AppRun.waitFor(() -> !results.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        results.clear();
        // With this key, the test expects RES_SENT_FAILED and no activity start.
        MConfigure.init(app, "no-such-app");
        new ShareAction(activity).withMedia(web()).setCallBack(r -> results.add(r.resCode)).share();
        AppRun.waitFor(() -> !results.isEmpty());
        assertEquals(Collections.singletonList(BeanMResp.ResCode.RES_SENT_FAILED), results);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void authOpensMostoneAndReturnsItsResult() throws Exception {
        installMostone();
        BeanMAuth.Req req = new BeanMAuth.Req();
        req.state = "s9";
        List<BeanMAuth.Resp> answers = new ArrayList<>();
        MAuthApi.get(activity).sendAuth(req, answers::add);
        JSONObject p = payload(opened(), "auth");
        assertEquals("s9", p.getString("state"));
        assertEquals(KEY, p.getString("ak"));

        // A result whose "srt" is "auth" goes to the auth callback with authCode, state and
        // errCode.
        SdkManager.getInstance().getHandler().handleIntent(new Intent().putExtra("res",
                "{\"srt\":\"auth\",\"code\":0,\"authCode\":\"A1\",\"state\":\"s9\",\"errCode\":0,\"errMsg\":\"\"}"), activity);
        assertEquals("A1", answers.get(0).authCode);
        assertEquals("s9", answers.get(0).state);
        assertEquals(0, answers.get(0).errCode);
    }
}
