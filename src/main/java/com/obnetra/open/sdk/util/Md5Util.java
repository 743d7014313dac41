/*
 * Computes an MD5 digest and renders it as uppercase hex, two characters per byte.
 */
package com.obnetra.open.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};


    public Md5Util() {
    }

    public static String md5(String string) {
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // it.
        return md5(string.getBytes());
    }

    public static String md5(byte[] data) {
        byte[] md5Data = md5Digest(data);
        return toHexString(md5Data);
    }

    private static byte[] digest(byte[] bytes, String algorithm) {
        // Null or empty input yields null rather than a digest, and toHexString passes that null
        // through, so md5 of an empty string is null.
        if (null == bytes || bytes.length <= 0) {
            return null;
        } else {
            byte mdbytes[] = null;
            try {
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(bytes);
                mdbytes = md.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return mdbytes;
        }
    }

    public static byte[] md5Digest(byte[] bytes) {
        return digest(bytes, "MD5");
    }

    private static String toHexString(byte bytes[]) {
        String result = null;
        if (bytes != null) {
            int count;
            if ((count = bytes.length) > 0) {
                char mdstr[] = new char[count * 2];
                for (int i = 0, j = 0; i < count; i++) {
                    byte byte0 = bytes[i];
                    // The byte is sign-extended to an int, but masking with 0xf keeps only one
                    // nibble, so 0xF0 (-16) gives 'F' then '0'.
                    mdstr[j++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                    mdstr[j++] = HEX_DIGITS[byte0 & 0xf];
                }
                result = new String(mdstr);
            }
        }
        return result;
    }
}
