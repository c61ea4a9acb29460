// Stand-in for Sentry (io.sentry.android.replay.ReplayIntegration): G() stops recording and releases
// whoever waits on the latch.
package io.sentry.android.replay;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReplayIntegration {
    public final AtomicBoolean recording = new AtomicBoolean();

    public static void G(ReplayIntegration integration, CountDownLatch latch) {
        integration.recording.set(false);
        latch.countDown();
    }
}
