package unnamed;

import java.util.Arrays;

/**
 * Range copies in the (source, destination, destinationOffset, startIndex, endIndex) order: the
 * entries source[startIndex, endIndex) land at destination[destinationOffset...]. Overlapping
 * ranges in one array are copied as if through a temporary.
 */
public final class ArrayUtils {
    public static void copyInts(int[] source, int[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static void copyObjects(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    /**
     * copyObjects with defaults: bit 2 of defaults puts destinationOffset at 0 and bit 4 starts
     * the copy at index 0, so (src, dst, 0, n, 6) copies the first n entries to the front.
     */
    public static void copyObjectsDefault(Object[] source, Object[] destination, int destinationOffset, int endIndex, int defaults) {
        int offset = (defaults & 2) != 0 ? 0 : destinationOffset;
        copyObjects(source, destination, offset, 0, endIndex);
    }

    public static Object[] copyOfRange(Object[] source, int fromIndex, int toIndex) {
        return Arrays.copyOfRange(source, fromIndex, toIndex);
    }
}
