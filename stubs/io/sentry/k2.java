// Stand-in for Sentry (io.sentry.k2): the holder of the SDK's options (ActionDispatcher kind 12 reads them).
package io.sentry;

public final class k2 {
    public final SentryOptions options;

    public k2(SentryOptions options) {
        this.options = options;
    }
}
