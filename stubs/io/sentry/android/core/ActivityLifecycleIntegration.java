// Stand-in for Sentry (io.sentry.android.core.ActivityLifecycleIntegration): v() ends an activity's
// display spans that are still open (full display first, then initial display).
package io.sentry.android.core;

import io.sentry.ISpan;

public final class ActivityLifecycleIntegration {
    public static void v(ISpan fullDisplay, ISpan initialDisplay) {
        for (ISpan span : new ISpan[]{fullDisplay, initialDisplay}) {
            if (span != null && !span.isFinished()) {
                span.finish();
            }
        }
    }
}
