package com.obnetra.open.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数 "k1=v1&k2=v2" 转为查询串，各值按 UTF-8 编码
 */
public class SignUtil {
    public static String sign(String params) {
        StringBuilder query = new StringBuilder();
        // For example, "a=x y&b" gives "a=x+y&b". Only the text after the first '=' is encoded;
        // keys and pairs without '=' are kept as they are.
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                query.append(eq < 0 ? pair : pair.substring(0, eq + 1) + URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // The pair is appended unencoded if UTF-8 is reported unsupported.
                query.append(pair);
            }
        }
        return query.toString();
    }
}
