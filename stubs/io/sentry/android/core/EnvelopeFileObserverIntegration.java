// Stand-in for Sentry (io.sentry.android.core.EnvelopeFileObserverIntegration): watches the outbox folder
// for written envelopes. e: the observer, f: closed, g: the lock start and close take.
package io.sentry.android.core;

import android.os.FileObserver;

import io.sentry.IScopes;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.util.AutoClosableReentrantLock;

import java.io.File;

public final class EnvelopeFileObserverIntegration {
    public volatile FileObserver e;
    public volatile boolean f;
    public final AutoClosableReentrantLock g = new AutoClosableReentrantLock();

    // Starts watching path; each envelope written there is logged for the SDK's transport to pick up.
    public void d(IScopes scopes, SentryOptions options, String path) {
        FileObserver observer = new FileObserver(new File(path), FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String name) {
                if (name != null) {
                    options.getLogger().log(SentryLevel.DEBUG, "Envelope written: %s", name);
                }
            }
        };
        observer.startWatching();
        e = observer;
        options.getLogger().log(SentryLevel.DEBUG, "EnvelopeFileObserverIntegration installed.");
    }
}
