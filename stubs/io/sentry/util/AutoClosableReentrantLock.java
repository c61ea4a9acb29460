// Stand-in for Sentry (io.sentry.util.AutoClosableReentrantLock): d() takes the lock, close() gives it back.
package io.sentry.util;

import java.util.concurrent.locks.ReentrantLock;

public final class AutoClosableReentrantLock extends ReentrantLock implements AutoCloseable {
    public AutoClosableReentrantLock d() {
        lock();
        return this;
    }

    @Override
    public void close() {
        unlock();
    }
}
