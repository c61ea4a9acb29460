package unnamed;

/** The coroutine scope a preferences lookup or write runs in. */
public interface Scope {
}
