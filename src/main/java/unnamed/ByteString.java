package unnamed;

import java.util.Arrays;

/** Immutable bytes, as the messages hold them. */
public abstract class ByteString {
    public static final ByteString EMPTY = new LiteralByteString(ProtoInternal.EMPTY_BYTE_ARRAY);

    public abstract int size();

    /** Copies the first count bytes into target. */
    public abstract void copyTo(byte[] target, int count);

    public static ByteString copyFrom(byte[] bytes, int offset, int length) {
        return new LiteralByteString(Arrays.copyOfRange(bytes, offset, offset + length));
    }

    public final byte[] toByteArray() {
        byte[] copy = new byte[size()];
        copyTo(copy, copy.length);
        return copy;
    }
}
