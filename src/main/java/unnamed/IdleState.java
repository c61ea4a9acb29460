package unnamed;

/** A store that has not read yet. */
public final class IdleState extends StoreState {
}
