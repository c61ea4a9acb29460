// Stand-in for Sentry (io.sentry.ProfileChunk): a profile chunk to send; n is its sampled profile.
package io.sentry;

import io.sentry.protocol.SentryId;

import java.io.File;
import java.util.Map;

public final class ProfileChunk {
    public final SentryId profilerId;
    public final File traceFile;
    public String n;

    public ProfileChunk(SentryId profilerId, SentryId chunkId, File traceFile, Map<String, Object> measurements, double timestamp, String platform, SentryOptions options) {
        this.profilerId = profilerId;
        this.traceFile = traceFile;
    }
}
