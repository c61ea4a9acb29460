/*
 * Holds the suspended state of RegistryHolder.lookup. When resumed, invokeSuspend stores the
 * result, sets the top bit of state as the re-entry flag, and calls lookup again with a null
 * argument and this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LookupContinuation extends ContinuationImpl {
    public Object result;
    public int state;
    public final RegistryHolder owner;

    public LookupContinuation(RegistryHolder owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= 0x80000000;
        return this.owner.lookup(null, this);
    }
}
