/*
 * Continuation for a suspending function of `CoroutineStateMachine`. It keeps the suspend point in
 * `label` and the resumed value in `result`, and each resume re-enters
 * `CoroutineStateMachine.resume` with itself.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateMachineContinuation extends ContinuationImpl {
    public CoroutineContext context;
    public Object result;
    public final CoroutineStateMachine owner;
    public int label;

    public StateMachineContinuation(CoroutineStateMachine coroutineStateMachine, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = coroutineStateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of `label` while keeping the stored state in the lower bits.
        this.label |= Integer.MIN_VALUE;
        return CoroutineStateMachine.resume(this.owner, this);
    }
}
