package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/**
 * A continuation that can be claimed for reuse. state is null when free and EmptyMarker.PENDING
 * while claimed; a cancel during a claim leaves its cause there (ResumeTask kind 0).
 */
public class ContinuationState implements Continuation {
    public static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(ContinuationState.class, Object.class, "state");
    public volatile Object state;
    public final Continuation delegate;

    public ContinuationState(Continuation delegate) {
        this.delegate = delegate;
    }

    public final boolean claim() {
        return STATE_UPDATER.compareAndSet(this, null, EmptyMarker.PENDING);
    }

    /** Ends a claim and returns the cancel cause postponed during it, or null. */
    public final Throwable release() {
        Object previous = STATE_UPDATER.getAndSet(this, null);
        return previous instanceof Throwable ? (Throwable) previous : null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override
    public final void resumeWith(Object result) {
        this.delegate.resumeWith(result);
    }
}
