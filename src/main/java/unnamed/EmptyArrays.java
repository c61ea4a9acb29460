package unnamed;

/** Shared zero-length arrays that an emptied ArraySet points back to. */
public final class EmptyArrays {
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
}
