package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/**
 * Reads a value through a suspend reader and keeps the outcome in cache.currentState: a
 * DataState, or a FailedState when the read fails. A TerminalState there stops reads.
 */
public final class CoroutineStateMachine {
    public final Cache cache = new Cache();
    /** suspend () -> Object, invoked as reader.invoke(continuation). */
    public final Function1 reader;

    public static final class Cache {
        public volatile Object currentState;
    }

    public CoroutineStateMachine(Function1 reader) {
        this.reader = reader;
    }

    /**
     * Starts a read unless the store is closed, or the cache holds data and reread is false. A
     * reader that suspends finishes the read when it resumes.
     */
    public final void readState(boolean reread) {
        Object current = this.cache.currentState;
        if (current instanceof TerminalState || (!reread && current instanceof DataState)) {
            return;
        }
        try {
            resume(this, new ReadEnd(this));
        } catch (Throwable thrown) {
            this.cache.currentState = new FailedState(thrown);
        }
    }

    /** Suspend body of a read: label 0 calls the reader, label 1 takes its result. */
    public static Object resume(CoroutineStateMachine owner, Continuation continuation) {
        StateMachineContinuation machine;
        if (continuation instanceof StateMachineContinuation && ((StateMachineContinuation) continuation).owner == owner
                && (((StateMachineContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            machine = (StateMachineContinuation) continuation;
            machine.label &= Integer.MAX_VALUE;
        } else {
            machine = new StateMachineContinuation(owner, (ContinuationImpl) continuation);
        }
        Object value;
        switch (machine.label) {
            case 0:
                ResultKt.throwOnFailure(machine.result);
                machine.label = 1;
                value = owner.reader.invoke(machine);
                if (value == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return value;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(machine.result);
                value = machine.result;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        owner.cache.currentState = new DataState(value);
        return value;
    }

    /** End of a read started by readState: a failure is cached as FailedState. */
    private static final class ReadEnd extends ContinuationImpl {
        ReadEnd(CoroutineStateMachine owner) {
            super(new Continuation() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object result) {
                    if (result instanceof kotlin.Result.Failure) {
                        owner.cache.currentState = new FailedState(((kotlin.Result.Failure) result).exception);
                    }
                }
            });
        }

        @Override
        protected Object invokeSuspend(Object result) {
            return result;
        }
    }
}
