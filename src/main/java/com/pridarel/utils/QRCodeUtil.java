/*
 * Renders text as a QR code bitmap with ZXing and writes it to disk as a PNG. The JSON entry point
 * reads the options, picks the plain or the logo renderer, and passes the bitmap to the shared PNG
 * writer. The second public entry point repeats the logo path with fixed black on white and writes
 * the file itself. The plain renderer maps each BitMatrix cell to the caller's foreground or
 * background color. The logo renderer also paints a scaled logo square over the center and always
 * encodes at error-correction level H.
 */
package com.pridarel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeUtil {
    /**
     * ============参数=============
     * filePath: 生成二维码的路径及文件名
     * content:  二维码包含的内容
     * size: 二维码的大小, 单位像素, 即生成的二维码为 size x size
     * errorCorrection: 二维码的纠错级别: L, M, Q, H; 默认 H
     * margin: 二维码的四周留白, 默认为 2
     * frontColor: 二维码的前景色, 0XFF开头, 如0xFF0000为红色
     * blackColor: 二维码的背景色, 0XFF开头, 如0xFF0000为红色
     * logoPath: logo 图片地址
     * logoScale: logo缩放比例, 默认8
     */
    public static void createQRCode(final String jsonStr) throws IOException, JSONException {
        // filePath, content and size are required, and getString/getInt throw JSONException if any
        // is missing; the other keys fall back to the defaults given here.
        JSONObject jsonObject = new JSONObject(jsonStr);
        String filePath = jsonObject.getString("filePath");
        String content = jsonObject.getString("content");
        int sizeInt = jsonObject.getInt("size");
        String errorCorrection = jsonObject.optString("errorCorrection", "H");
        String margin = jsonObject.optString("margin", "2");
        int frontColor = jsonObject.optInt("frontColor", Color.BLACK);
        // The background color is read from the key "blackColor" and defaults to white.
        int backgroundColor = jsonObject.optInt("blackColor", Color.WHITE);
        // optString gives an empty string for a missing key, which selects the plain branch below.
        String logoPath = jsonObject.optString("logoPath");
        Bitmap qrBitmap;
        if (TextUtils.isEmpty(logoPath)) {
            // Only the plain path uses errorCorrection and margin, and it always encodes as UTF-8
            // into a sizeInt by sizeInt square.
            qrBitmap = QRCodeUtil.createQRCodeBitmap(content, sizeInt, sizeInt, "UTF-8", errorCorrection, margin, frontColor, backgroundColor);
        } else {
            // The logo is looked up in three places in order: logoPath as a file path, then under
            // the Cocos2d-x writable directory, then as an asset name; a null decode moves on to
            // the next.
            Bitmap logo = BitmapFactory.decodeFile(logoPath);
            int logoScale = jsonObject.optInt("logoScale", 8);
            if (logo == null) {
                logo = BitmapFactory.decodeFile(Cocos2dxHelper.getCocos2dxWritablePath() + "/" + logoPath);
                if (logo == null) {
                    // AssetManager.open throws IOException when the asset does not exist, so the
                    // exception leaves createQRCode and no file is written.
                    InputStream isLogo = Cocos2dxHelper.getAssetManager().open(logoPath);
                    logo = BitmapFactory.decodeStream(isLogo);
                    isLogo.close();
                }
            }
            // The scale is raised to at least 6, so the logo half-width size/logoScale stays at
            // most a sixth of the side; for example, logoScale 4 becomes 6.
            qrBitmap = createQRCodeBitmapWithLogo(content, sizeInt, logoScale >= 6 ? logoScale : 6, logo, frontColor, backgroundColor);
        }

        createFileFromBitmap(filePath, qrBitmap);
    }

    /**
     * Encodes the whole bitmap to PNG in memory, then writes the bytes to filePath; if the parent
     * directory does not exist, IOException is thrown.
     */
    private static void createFileFromBitmap(String filePath, Bitmap qrBitmap) throws IOException {
        File qrCodeFile = new File(filePath);
        // createNewFile only creates an empty file when none exists; an existing file is still
        // replaced because FileOutputStream truncates it.
        qrCodeFile.createNewFile();
        // 将bitmap保存到待写的文件中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        qrBitmap.compress(Bitmap.CompressFormat.PNG, /** ignored for PNG */0, baos);
        byte[] bitmapdata = baos.toByteArray();

        // 数据写入文件
        FileOutputStream fos = new FileOutputStream(qrCodeFile);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();
    }

    /**
     * Writes a black-on-white logo QR code as a PNG. Unlike createQRCode, it looks for the logo
     * only as a file path and then as an asset, not under the writable directory.
     */
    public static void createQRCodeWithLogo(String filePath, final String content, final int sizeInt,
                                            final String logoPath, final int logoScale) throws IOException {
        // 获取logo bitmap
        Bitmap logo = BitmapFactory.decodeFile(logoPath);
        if (logo == null) {
            InputStream isLogo = Cocos2dxHelper.getAssetManager().open(logoPath);
            logo = BitmapFactory.decodeStream(isLogo);
            isLogo.close();
        }

        Bitmap newBitmap = createQRCodeBitmapWithLogo(content, sizeInt, logoScale >= 6 ? logoScale : 6, logo, Color.BLACK, Color.WHITE);
        // 生成待写文件
        File qrCodeFile = new File(filePath);
        qrCodeFile.createNewFile();
        // 将bitmap保存到待写的文件中
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newBitmap.compress(Bitmap.CompressFormat.PNG, /** ignored for PNG */0, baos);
        byte[] bitmapdata = baos.toByteArray();

        // 数据写入文件
        FileOutputStream fos = new FileOutputStream(qrCodeFile);
        fos.write(bitmapdata);
        fos.flush();
        fos.close();
    }

    /**
     * ============参数=============
     * content:  二维码包含的内容
     * widthInt: 二维码宽(像素)
     * heightInt: 二维码高(像素)
     * characterSet: 字符集/字符转码格式 (参见Hashtable key为 CHARACTER_SET )。不需要设置时可为 null
     * errorCorrection: 二维码的纠错级别(参见Hashtable key为 ERROR_CORRECTION )。不需要设置时可为 null
     * margin: 二维码边框空白区域竖/横宽度(参见Hashtable key为 MARGIN )。不需要设置时可为null
     * colorBlack: 二维码黑色块的颜色值
     * colorWhite: 二维码白色块的颜色值
     * ===========返回==============
     * 位图
     */
    public static Bitmap createQRCodeBitmap(String content,
                                            int widthInt,
                                            int heightInt,
                                            String characterSet,
                                            String errorCorrection,
                                            String margin,
                                            int colorBlack,
                                            int colorWhite) {
        // 文本为空、宽小于0、高小于0 时, 无法生成
        if (TextUtils.isEmpty(content) || widthInt < 0 || heightInt < 0)
            return null;
        try {
            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(characterSet)) {
                // Hints are added only for non-empty strings, so null or empty arguments leave the
                // encoder's own default for that setting.
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            /** 2.将配置参数传入到 QRCodeWriter 的 encode方法 生成 BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthInt, heightInt, hints);
            /** 3.创建像素数组,并根据 BitMatrix 位矩阵对象为数组元素赋颜色值 */
            int[] pixels = new int[widthInt * heightInt];
            // Pixels are filled row by row, so cell (x, y) lands at index y * widthInt + x; for
            // example, with widthInt 300, cell (5, 2) is index 605.
            for (int y = 0; y < heightInt; y++) {
                for (int x = 0; x < widthInt; x++) {
                    // bitMatrix.get(x,y)方法返回true是黑色色块(前景色)，false是白色色块(背景色)
                    if (bitMatrix.get(x, y)) {
                        pixels[y * widthInt + x] = colorBlack;
                    } else {
                        pixels[y * widthInt + x] = colorWhite;
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(widthInt, heightInt, Bitmap.Config.ARGB_8888);
            // A stride of widthInt matches the row-major layout above, so each array row becomes
            // one bitmap row.
            bitmap.setPixels(pixels, 0, widthInt, 0, 0, widthInt, heightInt);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // Encoding failures are logged and reported as a null bitmap.
            return null;
        }
    }

    /**
     * Draws a size by size QR code with a one-module margin and paints the logo over its center;
     * size / logoScale sets the logo's half-width.
     */
    private static Bitmap createQRCodeBitmapWithLogo(String content,
                                                     int size,
                                                     int logoScale,
                                                     Bitmap logo,
                                                     int colorBlack,
                                                     int colorWhite) {
        try {
            // Uses integer division: size 400 and logoScale 8 give logoSize 50.
            int logoSize = size / logoScale;
            /** 1.设置二维码相关配置 */
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 容错级别设置
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // 设置空白边距的宽度
            hints.put(EncodeHintType.MARGIN, 1);
            /** 2.将配置参数传入到 QRCodeWriter 的 encode方法 生成 BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int mWidth = bitMatrix.getWidth();
            int mHeight = bitMatrix.getHeight();
            // The center comes from the matrix dimensions; for a 400 by 400 matrix it is (200,
            // 200).
            int centerX = mWidth / 2;
            int centerY = mHeight / 2;
            // 设置 Logo 的大小
            Matrix matrix = new Matrix();
            // The logo is stretched to exactly 2 * logoSize on each side (100 by 100 in the
            // example), ignoring its aspect ratio, so it fills the center window sampled below.
            float scaleSize = 2.0f * logoSize;
            matrix.setScale(scaleSize / logo.getWidth(), scaleSize / logo.getHeight());
            logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, false);
            /** 3.创建像素数组,并根据 BitMatrix 位矩阵对象为数组元素赋颜色值 */
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The bounds are strict, so with center 200 and logoSize 50 the window covers
                    // 151 to 249 on each axis, 99 pixels per side.
                    if (x > centerX - logoSize && x < centerX + logoSize
                            && y > centerY - logoSize && y < centerY + logoSize) {
                        // Shifts into logo coordinates: x 151 maps to logo column 1 and x 249 to
                        // column 99, inside the 100-pixel scaled logo.
                        pixels[y * size + x] = logo.getPixel(x - centerX + logoSize, y - centerY + logoSize);
                    } else {
                        // bitMatrix.get(x,y)方法返回true是黑色色块(前景色)，false是白色色块(背景色)
                        if (bitMatrix.get(x, y)) {
                            pixels[y * size + x] = colorBlack;
                        } else {
                            pixels[y * size + x] = colorWhite;
                        }
                    }
                }
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
