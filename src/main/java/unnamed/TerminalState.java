package unnamed;

/** A store that is closed: no more reads are made for it. */
public final class TerminalState extends StoreState {
}
