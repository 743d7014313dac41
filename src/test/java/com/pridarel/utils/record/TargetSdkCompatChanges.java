package com.pridarel.utils.record;

import android.compat.Compatibility;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * A phone applies MediaProjection's "requires callback" change only to apps that target API 34 or later;
 * Robolectric applies it to all. This keeps it to those apps, as a phone does.
 */
@Implements(Compatibility.class)
public class TargetSdkCompatChanges extends ShadowCompatibility {
    /**
     * The change id of MediaProjection's requires-callback change.
     */
    private static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;

    @Implementation
    protected static boolean isChangeEnabled(long changeId) {
        if (changeId == MEDIA_PROJECTION_REQUIRES_CALLBACK) {
            // Enabled only for targetSdkVersion 34 or above. Older targets may start a projection
            // without a callback, as on a phone.
            return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        }
        // Every other change keeps Robolectric's answer.
        return ShadowCompatibility.isChangeEnabled(changeId);
    }
}
