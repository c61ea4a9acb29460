// Stand-in for Sentry (io.sentry.a2): one captured profile chunk's parts, before it becomes a ProfileChunk.
package io.sentry;

import io.sentry.protocol.SentryId;

import java.io.File;
import java.util.Map;

public final class a2 {
    public final SentryId a;
    public final SentryId b;
    public final Map<String, Object> c;
    public final File d;
    public final double e;
    public final String f;
    public String g;

    public a2(SentryId profilerId, SentryId chunkId, Map<String, Object> measurements, File traceFile, double timestamp, String platform) {
        this.a = profilerId;
        this.b = chunkId;
        this.c = measurements;
        this.d = traceFile;
        this.e = timestamp;
        this.f = platform;
    }
}
