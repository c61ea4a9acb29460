package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public final class CollectionUtils {
    /** Initial capacity for a hash set or map meant to hold expected entries without rehashing. */
    public static int capacityFor(int expected) {
        if (expected < 3) {
            return expected + 1;
        }
        if (expected < (1 << 30)) {
            return (int) (expected / 0.75f + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    /** A set of the elements in iteration order, duplicates once. */
    public static <T> Set<T> toSet(Iterable<? extends T> elements) {
        LinkedHashSet<T> set = new LinkedHashSet<>();
        for (T element : elements) {
            set.add(element);
        }
        return set;
    }
}
