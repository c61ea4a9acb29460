package unnamed;

/** A listener handed one value: a status string, or a tunnel status code. */
public interface Callback {
    void invoke(Object value);
}
