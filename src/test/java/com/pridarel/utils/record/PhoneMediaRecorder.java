package com.pridarel.utils.record;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * A phone's MediaRecorder fails to prepare when the output file's folder does not exist, and fails to stop
 * a recording that got no frame yet; Robolectric's takes both. This plays the phone.
 */
@Implements(MediaRecorder.class)
public class PhoneMediaRecorder extends ShadowMediaRecorder {
    /**
     * Uptime at start, compared against at stop.
     */
    private long startedAt;

    @Implementation
    @Override
    protected void prepare() {
        // As on a phone, prepare rejects an output whose folder does not exist, with IOException.
        if (!new File(getOutputPath()).getParentFile().isDirectory()) {
            // raise throws the checked IOException through a method that does not declare it.
            PhoneMediaRecorder.<RuntimeException>raise(new IOException("no folder for " + getOutputPath()));
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected void start() {
        startedAt = SystemClock.uptimeMillis();
        super.start();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        // In the test the clock moves only when advanced, so an unchanged uptime counts as no
        // frame recorded.
        if (SystemClock.uptimeMillis() == startedAt) {
            throw new RuntimeException("stop failed: no frame recorded");
        }
    }

    /** MediaRecorder.prepare declares IOException; the shadow it extends does not. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable t) throws T {
        // T is erased, so the cast does nothing at run time and the exception is thrown as it is.
        throw (T) t;
    }
}
