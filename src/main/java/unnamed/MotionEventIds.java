package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/** Ids for tracked motion events, shared by every converter; the first id handed out is 1. */
public final class MotionEventIds {
    public static final AtomicLong counter = new AtomicLong(0);
}
