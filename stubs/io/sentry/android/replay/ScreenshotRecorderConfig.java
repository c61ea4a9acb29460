// Stand-in for Sentry (io.sentry.android.replay.ScreenshotRecorderConfig): the screen-to-recording scale.
package io.sentry.android.replay;

/**
 * Lacks Sentry's recording size, frame rate and bit rate.
 */
public final class ScreenshotRecorderConfig {
    private final float scaleFactorX;
    private final float scaleFactorY;

    public ScreenshotRecorderConfig(float scaleFactorX, float scaleFactorY) {
        this.scaleFactorX = scaleFactorX;
        this.scaleFactorY = scaleFactorY;
    }

    public float getScaleFactorX() {
        return scaleFactorX;
    }

    public float getScaleFactorY() {
        return scaleFactorY;
    }
}
