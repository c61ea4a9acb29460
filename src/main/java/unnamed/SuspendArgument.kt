package unnamed

/** Receives a flow's values one at a time; emit may suspend. */
interface SuspendArgument {
    suspend fun emit(value: Any?)
}
