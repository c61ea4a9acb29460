// Stand-in for Sentry (io.sentry.ShutdownHookIntegration): the runtime and the hook thread it installs.
package io.sentry;

public final class ShutdownHookIntegration {
    public final Runtime runtime;
    public final Thread thread;

    public ShutdownHookIntegration(Runtime runtime, Thread thread) {
        this.runtime = runtime;
        this.thread = thread;
    }
}
