/*
 * Performs one of three actions when dispatch is called, chosen by kind. Kind 0 cancels a
 * CancellableTask, kind 1 passes the error to a Function1, and any other kind resumes a
 * ResumableContinuation with the state stored in the context holder. isDirect is true only for
 * kind 0. For a reusable task of kind 0, the continuation's state field is updated by
 * compare-and-set before the task is cancelled.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class ResumeTask extends ResumeBase {
    public final int kind;
    public final Object delegate;

    public ResumeTask(int kind, Object delegate) {
        super();
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final boolean isDirect() {
        switch(this.kind) {
            case 0: {
                return true;
            }
            case 1: {
                return false;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public final void dispatch(Throwable error) {
        Object target = this.delegate;
        switch(this.kind) {
            case 0: {
                CancellableTask task = (CancellableTask)target;
                // The cause is computed once, before any state change, and is used on both the
                // deferred path and the direct path.
                Throwable cause = task.cancellationCause(this.getContextHolder());
                if(task.isReusable()) {
                    Continuation continuation = task.continuation;
                    continuation.getClass();
                    ContinuationState state = (ContinuationState)continuation;
                    AtomicReferenceFieldUpdater updater = ContinuationState.STATE_UPDATER;
                    // Postpone the cancellation while the continuation is claimed for reuse
                    retry:
                    while(true) {
                        // A PENDING marker is swapped for the cause and the method returns without
                        // cancelling. A Throwable already present ends the method. Any other value
                        // is cleared to null, and the task is then cancelled below.
                        Object current = updater.get(state);
                        Object marker = EmptyMarker.PENDING;
                        if(KeysetCrypto.objectsEqual(current, marker)) {
                            // Retries while the marker is still present; if the state changed, the
                            // outer loop reads it again.
                            do {
                                if(updater.compareAndSet(state, marker, cause)) {
                                    return;
                                }
                            }
                            while(updater.get(state) == marker);

                            continue;
                        }

                        if((current instanceof Throwable)) {
                            return;
                        }

                        // If this compare-and-set fails because the state changed, the outer loop
                        // examines the new value.
                        do {
                            if(updater.compareAndSet(state, current, null)) {
                                break retry;
                            }
                        }
                        while(updater.get(state) == current);
                    }
                }

                task.cancel(cause);
                // Only a task that is not reusable detaches its child.
                if(!task.isReusable()) {
                    task.detachChild();
                }

                return;
            }
            case 1: {
                ((Function1)target).invoke(error);
                return;
            }
            default: {
                CoroutineContextHolder holder = this.getContextHolder();
                Object state = CoroutineContextHolder.STATE.get(holder);
                CancellableTask continuation = (ResumableContinuation)target;
                // A FailedState resumes the continuation with a Result.Failure of its cause. Any
                // other state is unboxed and passed on as the success value.
                if((state instanceof FailedState)) {
                    Throwable failure = ((FailedState)state).cause;
                    failure.getClass();
                    continuation.resumeWith(new Result.Failure(failure));
                }
                else {
                    continuation.resumeWith(StateUtils.unboxState(state));
                }

                return;
            }
        }
    }
}
