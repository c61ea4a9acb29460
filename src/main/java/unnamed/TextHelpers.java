package unnamed;

/** Base of the static text helpers (NumberParser). */
public abstract class TextHelpers {
}
