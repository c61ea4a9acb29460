// Stand-in for Sentry (io.sentry.SpanId): a random 16-hex-digit span id; a() gives it.
package io.sentry;

import java.util.UUID;

public final class SpanId {
    private final String value = UUID.randomUUID().toString().replace("-", "").substring(0, 16);

    public String a() {
        return value;
    }
}
