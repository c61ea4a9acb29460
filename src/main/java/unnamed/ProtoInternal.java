/*
 * One shared zero-length byte array that callers can reuse instead of allocating.
 */
package unnamed;

public final class ProtoInternal {
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
}
