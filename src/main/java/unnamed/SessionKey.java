package unnamed;

/** A session key in three 32-bit parts; ReplayFunction kind 0 joins them, high first, into one BigInteger. */
public final class SessionKey {
    public final long high;
    public final long mid;
    public final long low;

    public SessionKey(long high, long mid, long low) {
        this.high = high;
        this.mid = mid;
        this.low = low;
    }
}
