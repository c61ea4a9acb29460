// Stand-in for Sentry (io.sentry.SentryOptions): the options the callers read.
package io.sentry;

public class SentryOptions {
    public ILogger logger;
    public long flushTimeoutMillis = 15000;
    public long shutdownTimeoutMillis = 2000;
    public JsonSerializer serializer = new JsonSerializer();

    public ILogger getLogger() {
        return logger;
    }
}
