package com.pridarel.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridarel.api.NativeHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import pridarel.games.AppActivity;
import pridarel.games.AppRun;
import pridarel.games.MediaProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaAndFilesTest {

    /**
     * Writes a single-colour image of the given size and format and makes missing parent folders
     * first. Quality 90 matters only for JPEG.
     */
    private static File picture(File file, int color, int width, int height, Bitmap.CompressFormat format) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(format, 90, out);
        }
        return file;
    }

    /**
     * Starts the game, then installs MediaProvider over the external DCIM folder so that album
     * picks and shares can map content URIs to files.
     */
    private static AppActivity startWithMedia() {
        AppActivity game = AppRun.startGame().get();
        MediaProvider.install(new File(Environment.getExternalStorageDirectory(), "DCIM"));
        return game;
    }

    private static String pathOf(Uri uri) {
        Context app = RuntimeEnvironment.getApplication();
        return new File(app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().getParentFile(),
                uri.getPath().replaceFirst("^/external/", "")).getPath();
    }

    @Test
    public void imagePickerAnswersWithThePickedFile() throws Exception {
        AppActivity game = startWithMedia();
        Application app = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        // Space on the card is stated for the shadow: 1000 blocks, 500 of them free.
        ShadowStatFs.registerStats(sdcard, 1000, 500, 500);
        // A camera activity with an IMAGE_CAPTURE filter must be registered, or the capture intent
        // resolves to nothing to start.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        NativeHelper.callImagePicker("{\"type\":\"camera\",\"quality\":80}", "onPick");
        AppRun.idle();
        ShadowActivity.IntentForResult shot = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's own file provider.
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());
        // The picker answers with this path, so the shot is written here after the request, in
        // place of a camera app.
        File photo = new File(sdcard, "temp_avatar.png");
        picture(photo, Color.GREEN, 64, 48, Bitmap.CompressFormat.JPEG);
        // EXIF says rotate 90. The check below expects the picker to leave the file at normal
        // orientation.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // A camera answer carries no data; the photo exists only at the output location.
        shadowOf(game).receiveResult(shot.intent, Activity.RESULT_OK, null);
        AppRun.idle();
        assertEquals("onPick('" + photo.getPath() + "')", AppRun.lastJs());
        assertEquals(ExifInterface.ORIENTATION_NORMAL,
                new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // The album photo is registered with MediaProvider so its content URI maps back to this
        // path.
        File inAlbum = picture(new File(MediaProvider.dir, "IMG_0001.jpg"), Color.BLUE, 32, 32, Bitmap.CompressFormat.JPEG);
        Uri picked = MediaProvider.add(inAlbum.getPath());
        NativeHelper.callImagePicker("{\"type\":\"album\"}", "onPick");
        AppRun.idle();
        ShadowActivity.IntentForResult album = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        AppRun.idle();
        assertEquals("onPick('" + inAlbum.getPath() + "')", AppRun.lastJs());

        // With allowedit the album answer leads on to a crop request sized by clipWidth and
        // clipHeight.
        NativeHelper.callImagePicker("{\"type\":\"album\",\"allowedit\":true,\"clipWidth\":120,\"clipHeight\":90}", "onPick");
        AppRun.idle();
        album = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop request is started from the same result callback, with no idling in between.
        ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(120, crop.intent.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        // The crop answer carries the bitmap in the data extra. It is saved on the card as
        // temp_avatar_corp.png, 120 pixels wide.
        shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        AppRun.idle();
        File png = new File(sdcard, "temp_avatar_corp.png");
        assertEquals("onPick('" + png.getPath() + "')", AppRun.lastJs());
        assertEquals(120, BitmapFactory.decodeFile(png.getPath()).getWidth());
    }

    @Test
    public void base64ImagesAreSavedToFiles() throws Exception {
        startWithMedia();
        File card = picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "card.jpg"), Color.RED, 40, 40,
                Bitmap.CompressFormat.JPEG);
        byte[] bytes = Files.readAllBytes(card.toPath());
        File copy = new File(card.getParent(), "copy.jpg");
        // The data-URI prefix must be dropped: the written bytes equal the JPEG byte for byte.
        NativeHelper.saveBase64ImageDataToFile("data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.DEFAULT), copy.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getAbsolutePath(), NativeHelper.getExternalDirectory());
    }

    /**
     * Reads a saved image back with the ZXing QR reader. It throws when no code is found.
     */
    private static String decodeQr(File file) throws Exception {
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void qrCodeFilesDecodeBackToTheirContent() throws Exception {
        AppActivity game = AppRun.startGame().get();
        File dir = game.getFilesDir();
        File qr = new File(dir, "invite.png");
        // margin is passed as a string. frontColor is an opaque colour that must appear on some
        // pixel.
        NativeHelper.saveQRCodeFile(new JSONObject().put("filePath", qr.getPath()).put("content", "https://example.org/room?id=8")
                .put("size", 300).put("errorCorrection", "M").put("margin", "1").put("frontColor", 0xFF0000AA).toString(), "onQr");
        AppRun.idle();
        assertEquals("onQr('success')", AppRun.lastJs());
        // size sets the width in pixels: 300 in, 300 out.
        assertEquals(300, BitmapFactory.decodeFile(qr.getPath()).getWidth());
        assertEquals("https://example.org/room?id=8", decodeQr(qr));
        assertEquals(0xFF0000AA, findColor(BitmapFactory.decodeFile(qr.getPath()), 0xFF0000AA));

        picture(new File(dir, "logo.png"), Color.RED, 80, 80, Bitmap.CompressFormat.PNG);
        File withLogo = new File(dir, "logo_qr.png");
        // logoPath is relative. The test relies on logo.png being found in the files folder where
        // it was written.
        NativeHelper.saveQRCodeFile(new JSONObject().put("filePath", withLogo.getPath()).put("content", "pridarel")
                .put("size", 320).put("logoPath", "logo.png").toString(), "onQr");
        AppRun.idle();
        assertEquals("onQr('success')", AppRun.lastJs());
        // (160, 160) is the centre of the 320-pixel image, where the logo sits. The code must
        // still decode with the middle covered.
        int center = BitmapFactory.decodeFile(withLogo.getPath()).getPixel(160, 160);
        assertTrue(center != Color.BLACK && center != Color.WHITE); // the logo, not the code's modules
        assertEquals("pridarel", decodeQr(withLogo));

        // Unparsable JSON still answers the callback, with fail.
        NativeHelper.saveQRCodeFile("{not json", "onQr");
        AppRun.idle();
        assertEquals("onQr('fail')", AppRun.lastJs());
    }

    /**
     * Returns the colour if some pixel matches it exactly, else 0. A search for 0 therefore cannot
     * tell found from missing.
     */
    private static int findColor(Bitmap bmp, int color) {
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                if (bmp.getPixel(x, y) == color) {
                    return color;
                }
            }
        }
        return 0;
    }

    @Test
    public void systemShareToWeChat() throws Exception {
        AppActivity game = startWithMedia();
        File dir = game.getFilesDir();
        String one = picture(new File(dir, "a.jpg"), Color.RED, 50, 50, Bitmap.CompressFormat.JPEG).getPath();
        String two = picture(new File(dir, "b.jpg"), Color.BLUE, 50, 50, Bitmap.CompressFormat.JPEG).getPath();

        // Type 0 with text only opens the friend-share screen with the text as EXTRA_TEXT. The
        // status callback may come later, hence the wait.
        NativeHelper.shareBySystemPlatform(0, "来打牌", "", "onSysShare");
        Intent friend = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
        assertEquals("来打牌", friend.getStringExtra(Intent.EXTRA_TEXT));
        AppRun.waitForJs("onSysShare('{\"status\":0}')");

        // A single image is shared as a media-store URI, not a file URI, which is why
        // MediaProvider is installed.
        NativeHelper.shareBySystemPlatform(0, "", "[\"" + one + "\"]", "onSysShare");
        Intent image = shadowOf(game).getNextStartedActivity();
        assertEquals("image/*", image.getType());
        assertEquals(MediaStore.AUTHORITY, ((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // Type 1 with two images opens the timeline screen as SEND_MULTIPLE, carrying both
        // streams.
        NativeHelper.shareBySystemPlatform(1, "朋友圈", "[\"" + one + "\",\"" + two + "\"]", "onSysShare");
        Intent timeline = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, timeline.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
        assertEquals(2, timeline.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // An empty list for type 1 starts nothing and answers status -1. The expected text has a
        // space before the closing brace.
        NativeHelper.shareBySystemPlatform(1, "朋友圈", "[]", "onNoImage");
        AppRun.idle();
        assertEquals("onNoImage('{\"status\":-1 }')", AppRun.lastJs());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Counts finished-download callbacks (type 0) over the whole log. The count grows across the
     * downloads of one test.
     */
    private static long done() {
        return AppRun.js().stream().filter(js -> js.contains("\"type\":0")).count();
    }

    @Test
    public void downloadsResumeFromWhatIsThere() throws Exception {
        AppActivity game = AppRun.startGame().get();
        // 300 * 1024 = 307200 bytes, the totalSize expected. The pattern is non-zero, so content
        // as well as length is checked.
        byte[] body = new byte[300 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        List<String> ranges = new ArrayList<>();
        // The mode sits in an array so the handler sees later changes. honoured serves the range;
        // ignored sends the whole body with 200; failed answers ranged requests with 503.
        String[] ranged = {"honoured"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.zip", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Each request's Range header is recorded, as "null" when absent.
            ranges.add(String.valueOf(range));
            if (range != null && ranged[0].equals("failed")) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            if (ranged[0].equals("ignored")) {
                range = null;
            }
            // The digits of the header give the offset: "bytes=204800-" gives 204800.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A ranged answer is 206 with the remaining length; an unranged one is 200 with the
            // whole body.
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.zip";
            File target = new File(game.getFilesDir(), "update/game.zip");
            NativeHelper.setDownloadStateCallback("onDownload");
            NativeHelper.downloadFile(url, target.getPath());
            AppRun.waitFor(() -> done() == 1);
            assertTrue(AppRun.js().stream().anyMatch(js -> js.matches("onDownload\\('\\{\"type\":1, \"totalSize\":307200, \"downloadSize\":\\d+}'\\)")));
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));

            // Leaves 200 * 1024 = 204800 bytes, so the next download must resume there.
            Files.write(target.toPath(), java.util.Arrays.copyOf(body, 200 * 1024));
            ranges.clear();
            NativeHelper.downloadFile(url, target.getPath());
            AppRun.waitFor(() -> done() == 2);
            // The second request asks for bytes from 204800 on, the size already on disk.
            assertEquals("bytes=204800-", ranges.get(1));
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));

            ranges.clear();
            // The file is already whole: exactly one request is made, and completion is reported.
            NativeHelper.downloadFile(url, target.getPath());
            AppRun.idle();
            assertEquals("onDownload('{\"type\":0, \"msg\":\"下载完成\"}')", AppRun.lastJs());
            assertEquals(1, ranges.size());

            byte[] part = java.util.Arrays.copyOf(body, 200 * 1024);
            Files.write(target.toPath(), part);
            // The server ignores the range and sends all 307200 bytes with 200. The file must end
            // whole, not with the part doubled.
            ranged[0] = "ignored";
            NativeHelper.downloadFile(url, target.getPath());
            AppRun.waitFor(() -> done() == 4);
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));
            Files.write(target.toPath(), part);
            // Ranged requests get 503. An error (type 2) is reported, no completion is added, and
            // the partial file stays as it was.
            ranged[0] = "failed";
            NativeHelper.downloadFile(url, target.getPath());
            AppRun.waitFor(() -> AppRun.js().stream().anyMatch(js -> js.contains("\"type\":2")));
            assertEquals(4, done());
            assertArrayEquals(part, Files.readAllBytes(target.toPath()));
        } finally {
            server.stop(0);
        }
        // An unreachable address must end in an error callback.
        NativeHelper.downloadFile("http://127.0.0.1:9/none.zip", new File(game.getFilesDir(), "none.zip").getPath());
        AppRun.idle();
        assertTrue(AppRun.lastJs().startsWith("onDownload('{\"type\":2"));
    }
}
