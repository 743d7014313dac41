package com.obnetra.open.sdk.net.http;

import com.obnetra.open.sdk.core.net.AbstractRequest;
import com.obnetra.open.sdk.thread.ThreadPoolManager;

public class RequestQueue {
    private static final RequestQueue instance = new RequestQueue();

    public static RequestQueue getInstance() {
        return instance;
    }

    /**
     * The request runs on the shared pool, not on the caller's thread. Its result comes back
     * through the main-thread post in AbstractRequest.run.
     */
    public void add(AbstractRequest request) {
        ThreadPoolManager.getInstance().execute(request);
    }
}
