// Stand-in for Sentry (io.sentry.android.ndk.NdkScopeObserver): passes scope changes to the native scope.
package io.sentry.android.ndk;

import io.sentry.SentryOptions;

public final class NdkScopeObserver {
    public final SentryOptions options;

    public NdkScopeObserver(SentryOptions options) {
        this.options = options;
    }
}
