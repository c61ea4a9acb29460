// Stand-in for Sentry (io.sentry.android.replay.v): the screenshot recorder; e marks content changed.
package io.sentry.android.replay;

import java.util.concurrent.atomic.AtomicBoolean;

public final class v {
    public final AtomicBoolean e = new AtomicBoolean();
}
