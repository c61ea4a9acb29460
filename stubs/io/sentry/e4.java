// Stand-in for Sentry (io.sentry.e4): a span's context, its trace id (d) and span id (e).
package io.sentry;

import io.sentry.protocol.SentryId;

public final class e4 {
    public final SentryId d;
    public final SpanId e;

    public e4(SentryId traceId, SpanId spanId) {
        this.d = traceId;
        this.e = spanId;
    }
}
