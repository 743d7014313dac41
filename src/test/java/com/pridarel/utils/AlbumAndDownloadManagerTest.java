package com.pridarel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.pridarel.api.NativeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pridarel.games.AppActivity;
import pridarel.games.AppRun;
import pridarel.games.MediaProvider;

/** Jobs whose platform calls Robolectric does not run as a phone does: MediaStore.insertImage of a file, public download folders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LegacyStorageRequest.class, FileImageInsert.class})
public class AlbumAndDownloadManagerTest {

    @Test
    public void imagesAreSavedToTheAlbum() throws Exception {
        AppActivity game = AppRun.startGame().get();
        // Images inserted into the album are written under DCIM. Each row's second column holds
        // the saved file's path.
        MediaProvider.install(new File(Environment.getExternalStorageDirectory(), "DCIM"));
        File card = new File(game.getFilesDir(), "card.jpg");
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(card)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        NativeHelper.saveImageToPhotosAlbum(card.getPath(), "onSave");
        AppRun.idle();
        assertEquals("onSave('{ \"state\":0 }')", AppRun.lastJs());
        // Decoding the saved file and getting width 40 checks that the picture itself arrived, not
        // just a row.
        assertEquals(40, android.graphics.BitmapFactory.decodeFile((String) MediaProvider.rows.get(0)[1]).getWidth());
        // A missing file makes the insert throw FileNotFoundException, which is reported as state
        // 1.
        NativeHelper.saveImageToPhotosAlbum("/no/such/card.jpg", "onSave");
        AppRun.idle();
        assertEquals("onSave('{ \"state\":1 }')", AppRun.lastJs());
    }

    @Test
    public void systemDownloadManagerAndInstall() throws Exception {
        AppActivity game = AppRun.startGame().get();
        int id = DownloadManagerHelper.startDownloadApk("{\"downloadUrl\":\"https://dl.example/baohuang.apk\",\"filename\":\"baohuang.apk\",\"title\":\"保皇\"}");
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(Uri.parse("https://dl.example/baohuang.apk"), shadowOf(request).getUri());
        // The download goes to a wlgamecache folder under the given filename.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/wlgamecache/baohuang.apk"));
        // 500 of 2000 bytes is 500 * 100 / 2000 = 25 percent.
        shadowOf(request).setTotalSize(2000);
        shadowOf(request).setBytesSoFar(500);
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        JSONObject info = new JSONObject(DownloadManagerHelper.getDownloadInfo(id));
        assertEquals(DownloadManager.STATUS_RUNNING, info.getInt("status"));
        assertEquals(2000, info.getLong("totalBytes"));
        assertEquals(500, info.getLong("downloadBytes"));
        assertEquals(25, info.getInt("percent"));
        // Without downloadUrl, no download is queued and the id is -1.
        assertEquals(-1, DownloadManagerHelper.startDownloadApk("{\"filename\":\"x.apk\"}"));

        File apk = new File(Environment.getExternalStorageDirectory(), "baohuang.apk");
        // A package archive that the build produces, so installApk has a file it accepts. The text
        // file below is refused, and no activity starts.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        NativeHelper.installApk(apk.getPath());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent uses a content URI from the app's fileprovider authority, not a file
        // path.
        assertEquals(game.getPackageName() + ".fileprovider", install.getData().getAuthority());
        File notApk = new File(game.getFilesDir(), "notes.txt");
        Files.write(notApk.toPath(), "x".getBytes());
        NativeHelper.installApk(notApk.getPath());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
