// Stand-in for Sentry (io.sentry.android.replay.capture.h): the current segment; a() sets its id (-1: none).
package io.sentry.android.replay.capture;

public final class h {
    public volatile int segmentId;

    public void a(int id) {
        segmentId = id;
    }
}
