// Stand-in for Sentry (io.sentry.android.core.s1): the continuous profiler; o tells whether it is closed.
package io.sentry.android.core;

import java.util.concurrent.atomic.AtomicBoolean;

public final class s1 {
    public final AtomicBoolean o = new AtomicBoolean();
}
