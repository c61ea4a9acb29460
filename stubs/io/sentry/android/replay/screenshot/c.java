// Stand-in for Sentry (io.sentry.android.replay.screenshot.c): a screenshot strategy; d is its config.
package io.sentry.android.replay.screenshot;

import io.sentry.android.replay.ScreenshotRecorderConfig;

public final class c {
    public final ScreenshotRecorderConfig d;

    public c(ScreenshotRecorderConfig config) {
        this.d = config;
    }
}
