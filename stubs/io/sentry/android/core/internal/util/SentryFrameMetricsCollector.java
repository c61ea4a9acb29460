// Stand-in for Sentry (io.sentry.android.core.internal.util.SentryFrameMetricsCollector): n is the
// Choreographer, o its last-frame-time field.
package io.sentry.android.core.internal.util;

import android.view.Choreographer;

import java.lang.reflect.Field;

public final class SentryFrameMetricsCollector {
    public Choreographer n;
    public Field o;
}
