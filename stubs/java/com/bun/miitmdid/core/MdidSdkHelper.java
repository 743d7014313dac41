/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid): the real SDK asks the phone maker's id service;
 * this one derives stable ids from this device's ANDROID_ID and the app, and hands them to the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String device = androidId == null ? "" : androidId;
        final String app = context.getPackageName();
        listener.OnSupport(isGetOAID, new IdSupplier() {
            @Override
            public String getOAID() {
                return derive("oaid", device);
            }

            @Override
            public String getVAID() {
                return derive("vaid", device + app);
            }

            @Override
            public String getAAID() {
                return derive("aaid", device + app);
            }
        });
        return 0;
    }

    private static String derive(String kind, String seed) {
        return UUID.nameUUIDFromBytes((kind + ":" + seed).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
