package unnamed;

import java.util.Random;

/** A source of random numbers backed by a java.util.Random (ThreadLocalRandomSource). */
public abstract class RandomSource {
    public abstract Random getRandom();

    /** A value in [from, until). */
    public abstract long nextLong(long from, long until);
}
