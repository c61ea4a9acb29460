/*
 * Holds a volatile int size that the shared static SIZE_UPDATER reads and changes atomically.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class SizedCounter {
    public static final AtomicIntegerFieldUpdater SIZE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(SizedCounter.class, "_size$volatile");
    private volatile int _size$volatile;
}
