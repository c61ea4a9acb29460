// Stand-in for Sentry (io.sentry.android.core.l0): an application's lifecycle watcher; n() registers it.
package io.sentry.android.core;

import android.app.Application;

import io.sentry.ILogger;
import io.sentry.SentryLevel;

public final class l0 {
    public final Application application;
    public final Application.ActivityLifecycleCallbacks callbacks;

    public l0(Application application, Application.ActivityLifecycleCallbacks callbacks) {
        this.application = application;
        this.callbacks = callbacks;
    }

    public void n(ILogger logger) {
        application.registerActivityLifecycleCallbacks(callbacks);
        if (logger != null) {
            logger.log(SentryLevel.DEBUG, "Lifecycle watcher registered.");
        }
    }
}
