// Stand-in for Sentry (io.sentry.ISentryExecutorService): the SDK's background executor, handed in by the SDK.
package io.sentry;

public interface ISentryExecutorService {
    // Shuts down, waiting up to timeoutMillis for running tasks.
    void close(long timeoutMillis);
}
