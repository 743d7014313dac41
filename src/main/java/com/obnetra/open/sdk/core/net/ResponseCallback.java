package com.obnetra.open.sdk.core.net;

/**
 * onSuccess gets the parsed response; onError gets a status code and message text.
 */
public interface ResponseCallback<T> {
    void onSuccess(T response);

    void onError(int code, String msg);
}
