package com.pridarel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Map;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when an active network exists and reports connected.
        return info != null && info.isConnected();
    }

    /**
     * 写入本进程的 DNS 缓存，之后对 host 的解析得到 ip
     */
    public static void writeSystemDnsCache(String host, String ip) {
        try {
            // getByAddress does no lookup. ip is expected as a literal address; a host name here
            // would be resolved through DNS.
            InetAddress[] addresses = {InetAddress.getByAddress(host, InetAddress.getByName(ip).getAddress())};
            try {
                // Android: libcore 的 AddressCache
                Field field = InetAddress.class.getDeclaredField("addressCache");
                field.setAccessible(true);
                Object cache = field.get(null);
                Method put = cache.getClass().getDeclaredMethod("put", String.class, int.class, InetAddress[].class);
                put.setAccessible(true);
                put.invoke(cache, host, 0, addresses);
            } catch (NoSuchFieldException e) {
                // OpenJDK: InetAddress.cache 中的 CachedAddresses
                Field field = InetAddress.class.getDeclaredField("cache");
                field.setAccessible(true);
                Map<String, Object> cache = (Map<String, Object>) field.get(null);
                Class<?> cached = Class.forName("java.net.InetAddress$CachedAddresses");
                Constructor<?> constructor = cached.getDeclaredConstructor(String.class, InetAddress[].class, long.class);
                constructor.setAccessible(true);
                cache.put(host, constructor.newInstance(host, addresses, Long.MAX_VALUE));
            }
        } catch (Exception e) {
            // Any reflection failure is only logged; later lookups then resolve as usual.
            Log.e(TAG, "writeSystemDnsCache " + host + " " + ip, e);
        }
    }
}
