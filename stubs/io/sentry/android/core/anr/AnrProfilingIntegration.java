// Stand-in for Sentry (io.sentry.android.core.anr.AnrProfilingIntegration): l is its logger.
package io.sentry.android.core.anr;

import io.sentry.ILogger;

public final class AnrProfilingIntegration {
    public final ILogger l;

    public AnrProfilingIntegration(ILogger logger) {
        this.l = logger;
    }
}
