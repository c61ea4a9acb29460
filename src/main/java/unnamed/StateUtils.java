package unnamed;

/**
 * A job's state is null while it runs, so a completed value that would read as a state (null or
 * a FailedState) is kept in a box.
 */
public final class StateUtils {
    private static final class Boxed {
        final Object value;

        Boxed(Object value) {
            this.value = value;
        }
    }

    public static Object box(Object value) {
        return value == null || value instanceof FailedState ? new Boxed(value) : value;
    }

    public static Object unboxState(Object state) {
        return state instanceof Boxed ? ((Boxed) state).value : state;
    }
}
