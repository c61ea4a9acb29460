package unnamed;

/** Turns a stored string back into the double or list it was stored as. */
public final class ValueDecoder {
    // The type prefixes are empty, as in the callers' own checks (startsWith("")).
    private static final String DOUBLE_PREFIX = "";
    private static final String LIST_PREFIX = "";

    public static Object decode(String value, CryptoFactory listEncoder) {
        if (value.startsWith(DOUBLE_PREFIX)) {
            return Double.valueOf(value.substring(DOUBLE_PREFIX.length()));
        }
        if (value.startsWith(LIST_PREFIX)) {
            return listEncoder.deserializeList(value.substring(LIST_PREFIX.length()));
        }
        return value;
    }
}
