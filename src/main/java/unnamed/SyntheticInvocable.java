package unnamed;

/** A reference that can only be called through its reflected form. */
public interface SyntheticInvocable {
    void invokeReflective();
}
