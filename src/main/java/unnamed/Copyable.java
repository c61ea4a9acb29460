package unnamed;

/** A builder whose clone hands back a builder of its own state. */
public interface Copyable extends Cloneable {
    Object clone();
}
