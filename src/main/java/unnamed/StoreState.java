package unnamed;

/** What a data store holds at a time: IdleState, PendingState, DataState, FailedState or TerminalState. */
public abstract class StoreState {
    public StoreState() {
    }
}
