/*
 * Lets coroutines wait for a value under a key until another caller registers it. lookup is a
 * hand-written suspend state machine: a fresh call checks values under the lock and either returns
 * the value or parks its continuation in waiting and returns COROUTINE_SUSPENDED. register stores
 * the value, takes the key's waiters under the same lock and resumes them outside it. Both maps
 * are guarded by this object's monitor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** Values by key. lookup suspends until its key is registered. */
public final class RegistryHolder {
    private final Map<Object, Object> values = new HashMap<>();
    private final Map<Object, List<Continuation>> waiting = new HashMap<>();

    /** Suspend body: label 0 returns a registered value or waits; label 1 returns what came. */
    public final Object lookup(Object key, Continuation continuation) {
        LookupContinuation lookup;
        // Reuses the continuation only when it belongs to this holder and its state has the sign
        // bit set. Clearing that bit leaves the plain label to switch on.
        if (continuation instanceof LookupContinuation && ((LookupContinuation) continuation).owner == this
                && (((LookupContinuation) continuation).state & Integer.MIN_VALUE) != 0) {
            lookup = (LookupContinuation) continuation;
            lookup.state &= Integer.MAX_VALUE;
        } else {
            lookup = new LookupContinuation(this, continuation);
        }
        switch (lookup.state) {
            case 0:
                ResultKt.throwOnFailure(lookup.result);
                // Checking and enqueuing under one lock means register can't slip in between and
                // leave this waiter unresumed.
                synchronized (this) {
                    if (this.values.containsKey(key)) {
                        return this.values.get(key);
                    }
                    // The label is set before the continuation is shared, so a resume from
                    // register lands in case 1.
                    lookup.state = 1;
                    List<Continuation> list = this.waiting.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        this.waiting.put(key, list);
                    }
                    list.add(lookup);
                }
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            case 1:
                ResultKt.throwOnFailure(lookup.result);
                return lookup.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** Stores value and resumes the lookups waiting for key. */
    public final void register(Object key, Object value) {
        List<Continuation> resumed;
        synchronized (this) {
            this.values.put(key, value);
            resumed = this.waiting.remove(key);
        }
        // Resuming after the lock is released keeps waiter code from running while the lock is
        // held.
        if (resumed != null) {
            for (Continuation waiter : resumed) {
                waiter.resumeWith(value);
            }
        }
    }
}
