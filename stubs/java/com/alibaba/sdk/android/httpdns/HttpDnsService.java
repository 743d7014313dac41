/*
 * Stand-in for Aliyun's HTTPDNS service: host names resolved by this machine's resolver on a worker
 * thread; getIpByHostAsync answers from what is resolved so far and starts the look-up otherwise.
 */
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {
    private final Map<String, String> mResolved = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mPending = new ConcurrentHashMap<>();
    private final ExecutorService mResolver = Executors.newSingleThreadExecutor();
    private boolean mHttps;
    private boolean mCachedIp;

    public void setHTTPSRequestEnabled(boolean enabled) {
        mHttps = enabled;
    }

    public void setCachedIPEnabled(boolean enabled) {
        mCachedIp = enabled;
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
        for (String host : hosts) {
            resolve(host);
        }
    }

    public String getIpByHostAsync(String host) {
        String ip = mResolved.get(host);
        if (ip == null) {
            resolve(host);
        }
        return ip;
    }

    private void resolve(final String host) {
        if (host.isEmpty() || mPending.putIfAbsent(host, true) != null) {
            return;
        }
        mResolver.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mResolved.put(host, InetAddress.getByName(host).getHostAddress());
                } catch (Exception e) {
                    // unknown host: no address
                } finally {
                    mPending.remove(host);
                }
            }
        });
    }
}
