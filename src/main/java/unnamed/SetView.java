package unnamed;

/** Marks a collection that is a mutable Set view (ArraySet). */
public interface SetView {
}
