package unnamed;

/** The value cases of PreferenceValueProto in declaration order, by field number (0: none set). */
public final class ValueCases {
    private static final int[] NUMBERS = {1, 2, 3, 4, 5, 6, 7, 8, 0};

    /** The case's place in declaration order, -1 for a number no case has. */
    public static int indexOf(int number) {
        for (int i = 0; i < NUMBERS.length; i++) {
            if (NUMBERS[i] == number) {
                return i;
            }
        }
        return -1;
    }
}
