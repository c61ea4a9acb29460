/*
 * Holds the resume state of a suspending call made through a LibraryLoader. When resumed, it
 * stores the result in data, sets the top bit of flags, and calls runSuspended again with itself.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendState extends ContinuationImpl {
    public Object data;
    public CoroutineContext completion;
    public int flags;
    public final LibraryLoader dispatcher;

    public SuspendState(LibraryLoader schedulerRef, ContinuationImpl continuation) {
        super(continuation);
        this.dispatcher = schedulerRef;
    }

    @Override
    public final Object invokeSuspend(Object resultObj) {
        this.data = resultObj;
        this.flags |= Integer.MIN_VALUE;
        return this.dispatcher.runSuspended(this);
    }
}
