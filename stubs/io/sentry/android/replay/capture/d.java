// Stand-in for Sentry (io.sentry.android.replay.capture.d): a capture strategy; k() starts a segment at a time.
package io.sentry.android.replay.capture;

import java.util.Date;

public final class d {
    public volatile Date segmentTimestamp;

    public void k(Date start) {
        segmentTimestamp = start;
    }
}
