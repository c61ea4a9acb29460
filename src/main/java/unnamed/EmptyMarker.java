package unnamed;

/**
 * Base of an event with a priority and the switch that tells whether its source is on
 * (SessionConfig, TunnelListener). PENDING is the state of a ContinuationState claimed for reuse.
 */
public abstract class EmptyMarker {
    public static final Object PENDING = new Object() {
        @Override
        public String toString() {
            return "PENDING";
        }
    };

    public abstract Integer getPriority();

    public abstract BoolProvider getStatusSource();
}
