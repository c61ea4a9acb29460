/*
 * Compares by content: it equals only another LiteralByteString holding the same bytes, and its
 * hash follows Arrays.hashCode so equal contents hash alike.
 */
package unnamed;

import java.util.Arrays;

/** A ByteString over an array it owns (callers hand over a copy). */
public final class LiteralByteString extends ByteString {
    public final byte[] bytes;

    public LiteralByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int size() {
        return bytes.length;
    }

    @Override
    public void copyTo(byte[] target, int count) {
        // Copies the first count bytes into target from index 0; a count above size or target's
        // length throws IndexOutOfBoundsException.
        System.arraycopy(bytes, 0, target, 0, count);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LiteralByteString && Arrays.equals(bytes, ((LiteralByteString) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
