package unnamed;

public final class SegmentConfig {
    /** Slots per segment. */
    public static final int SEGMENT_SIZE = 16;
    /** The value of a slot whose waiter has gone. */
    public static final Object CLEARED = new Object() {
        @Override
        public String toString() {
            return "CLEARED";
        }
    };
}
