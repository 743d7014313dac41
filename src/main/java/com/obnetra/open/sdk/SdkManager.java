/*
 * Process-wide singleton holding one ApiHandlerImpl, so share and auth calls share its listener
 * fields and a result intent reaches the listener of the call that started it.
 */
package com.obnetra.open.sdk;

public class SdkManager {

    public boolean initialized = false;
    private ApiHandlerImpl handler;

    public ApiHandler getHandler() {
        if (handler == null) {
            handler = new ApiHandlerImpl();
        }
        return handler;
    }


    private static SdkManager instance;

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

}
