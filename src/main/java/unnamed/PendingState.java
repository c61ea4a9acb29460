package unnamed;

/** A store whose read is under way. */
public final class PendingState extends StoreState {
}
