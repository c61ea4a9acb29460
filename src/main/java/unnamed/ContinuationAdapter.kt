/*
 * A flow collector whose kind decides what each value does: it is forwarded to a ValueSink, or it
 * triggers a re-read of a state machine unless the cached state is terminal, or it is stored in an
 * ObjectRef before collection stops.
 */
package unnamed

import kotlin.jvm.internal.Ref

class ContinuationAdapter(val kind: Int, val target: Any) : SuspendArgument {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> (target as ValueSink).accept(value)
            1 -> {
                val self = target as CoroutineStateMachine
                if (self.cache.currentState !is TerminalState) {
                    self.readState(true)
                }
            }
            else -> {
                // Keeps the first value and stops the collection
                @Suppress("UNCHECKED_CAST")
                (target as Ref.ObjectRef<Any?>).element = value
                throw StopCollectingException(this)
            }
        }
    }
}
