/*
 * Adapts upstream emissions: kind 0 unwraps a StoreState, passes on DataState values and rethrows
 * a FailedState's error, and any other state raises an error; other kinds pass on a
 * SettingsRepository's key set.
 */
package unnamed

class DataStoreReader(val upstream: SuspendArgument, val kind: Int) : SuspendArgument {

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                when (val state = value as StoreState) {
                    is FailedState -> throw state.error
                    is DataState -> upstream.emit(state.value)
                    is TerminalState, is PendingState, is IdleState ->
                        error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                }
            }
            else -> upstream.emit((value as SettingsRepository).asMap().keys)
        }
    }
}
