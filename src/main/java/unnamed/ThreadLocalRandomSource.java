/*
 * Supplies random values from the calling thread's ThreadLocalRandom, so each thread draws from
 * its own generator rather than a shared one.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomSource {
    @Override // unnamed.RandomSource
    public final Random getRandom() {
        return ThreadLocalRandom.current();
    }

    @Override // unnamed.RandomSource
    public final long nextLong(long from, long until) {
        return ThreadLocalRandom.current().nextLong(from, until);
    }
}
