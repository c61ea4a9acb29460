package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * A continuation resumed or cancelled once; the outcome goes on to continuation. Attached to a
 * parent job, the parent's failure cancels it through a ResumeTask of kind 0.
 */
public class CancellableTask implements Continuation {
    public final Continuation continuation;
    public ResumeBase parentHandle;
    private final AtomicBoolean done = new AtomicBoolean();

    public CancellableTask(Continuation continuation) {
        this.continuation = continuation;
    }

    public final void attachTo(CoroutineContextHolder parent) {
        ResumeTask handle = new ResumeTask(0, this);
        this.parentHandle = handle;
        parent.attach(handle);
    }

    /** The parent's failure, or a CancellationException when it has not failed. */
    public final Throwable cancellationCause(CoroutineContextHolder parent) {
        Object state = CoroutineContextHolder.STATE.get(parent);
        if (state instanceof FailedState) {
            return ((FailedState) state).cause;
        }
        return new CancellationException("Parent job is not failed");
    }

    /** A ContinuationState delegate may be claimed for reuse, which postpones a cancel. */
    public final boolean isReusable() {
        return this.continuation instanceof ContinuationState;
    }

    /** Resumes continuation with cause as failure; false when already resumed. */
    public final boolean cancel(Throwable cause) {
        if (!this.done.compareAndSet(false, true)) {
            return false;
        }
        this.continuation.resumeWith(ResultKt.createFailure(cause));
        return true;
    }

    public final void detachChild() {
        ResumeBase handle = this.parentHandle;
        this.parentHandle = null;
        if (handle != null && handle.holder != null) {
            handle.holder.detach(handle);
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return this.continuation.getContext();
    }

    @Override
    public final void resumeWith(Object result) {
        if (this.done.compareAndSet(false, true)) {
            this.continuation.resumeWith(result);
        }
    }
}
