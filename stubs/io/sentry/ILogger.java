// Stand-in for Sentry (io.sentry.ILogger): the SDK's logger, in the three forms the callers use.
package io.sentry;

public interface ILogger {
    void log(SentryLevel level, String message, Object... args);

    void log(SentryLevel level, String message, Throwable throwable);

    void log(SentryLevel level, Throwable throwable, String message, Object... args);
}
