/*
 * Contract for one suspending call that takes a SuspendArgument and a Kotlin continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface SuspendHandler {
    Object handle(SuspendArgument arg, Continuation continuation);
}
