package unnamed;

public final class ConcatKt {
    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Message methods travel as ordinal + 1, so 0 stands for no method: 1 is
     * GET_MEMOIZED_IS_INITIALIZED (ordinal 0) up to 7, GET_PARSER (ordinal 6).
     */
    public static int toOrdinal(int method) {
        if (method == 0) {
            throw new IllegalArgumentException("No method 0");
        }
        return method - 1;
    }
}
