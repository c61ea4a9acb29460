// Stand-in for Sentry (io.sentry.protocol.SentryId): a random id, written as 32 hex digits.
package io.sentry.protocol;

import java.util.UUID;

public final class SentryId {
    private final UUID uuid = UUID.randomUUID();

    @Override
    public String toString() {
        return uuid.toString().replace("-", "");
    }
}
