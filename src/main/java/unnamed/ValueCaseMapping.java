package unnamed;

/**
 * readPreferences' branch for each value case (by ValueCases.indexOf): 1 boolean, 2 float,
 * 3 double, 4 integer, 5 long, 6 string, 7 string set, 8 bytes, 9 none set.
 */
public final class ValueCaseMapping {
    public static final int[] ordinals = {1, 2, 4, 5, 6, 7, 3, 8, 9};
}
