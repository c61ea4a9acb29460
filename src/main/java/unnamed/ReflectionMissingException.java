package unnamed;

/** Thrown when a reference needs a reflection library that is not on the class path. */
public final class ReflectionMissingException extends Error {
    public ReflectionMissingException(String message) {
        super(message);
    }
}
