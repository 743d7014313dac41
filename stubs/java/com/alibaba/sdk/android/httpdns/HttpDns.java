/*
 * Stand-in for Aliyun's HTTPDNS SDK (com.alibaba.sdk.android.httpdns): the real service asks Aliyun's
 * DNS servers over HTTP; this one resolves with this machine's resolver (InetAddress), in the background.
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpDns {
    private static final Map<String, HttpDnsService> sServices = new HashMap<>();

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        HttpDnsService service = sServices.get(accountId);
        if (service == null) {
            service = new HttpDnsService();
            sServices.put(accountId, service);
        }
        return service;
    }
}
