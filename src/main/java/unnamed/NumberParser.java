/*
 * Parses decimal text into a boxed Integer or Long and returns null instead of throwing when the
 * text is empty, is a lone sign, holds a non-digit or does not fit the type. Both methods accept
 * an optional leading '+' or '-'. They build the value as a negative number so that the minimum
 * value can be reached, then flip the sign at the end unless the input was negative.
 */
package unnamed;

public abstract class NumberParser extends TextHelpers {
    public static Integer parseInt(String input) {
        int limit;
        int index;
        boolean negative;
        int length = input.length();
        if (length == 0) {
            return null;
        }
        char charAt = input.charAt(0);
        // A leading character below '0' must be a sign with at least one character after it. Other
        // leading characters go to the loop, where any non-digit returns null.
        if (charAt < '0') {
            if (length == 1) {
                return null;
            }
            if (charAt != '+') {
                if (charAt != '-') {
                    return null;
                }
                limit = Integer.MIN_VALUE;
                negative = true;
            } else {
                limit = -Integer.MAX_VALUE;
                negative = false;
            }
            index = 1;
        } else {
            limit = -Integer.MAX_VALUE;
            index = 0;
            negative = false;
        }
        // The guard works in two stages. While result stays at or above this first threshold, no
        // bound is checked before the multiply. The first time result drops below it, the
        // threshold is replaced once by limit / 10, and a result still below that returns null
        // because multiplying it by 10 would pass limit.
        int limitBeforeMul = -59652323;
        int result = 0;
        while (index < length) {
            int digit = Character.digit((int) input.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -59652323) {
                    return null;
                }
                limitBeforeMul = limit / 10;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            int scaled = result * 10;
            // Example for "2147483648": before the last digit, result is -214748364 and scaled is
            // -2147483640, while limit + digit is -2147483647 + 8 = -2147483639, so the method
            // returns null. With a leading '-', limit is Integer.MIN_VALUE, the bound becomes
            // -2147483640, and the result is -2147483648.
            if (scaled < limit + digit) {
                return null;
            }
            result = scaled - digit;
            index++;
        }
        if (negative) {
            return Integer.valueOf(result);
        }
        return Integer.valueOf(-result);
    }

    public static Long parseLong(String input) {
        int index;
        int length = input.length();
        if (length == 0) {
            return null;
        }
        char charAt = input.charAt(0);
        // negative starts true and is cleared for '+' or for an unsigned start, so only a leading
        // '-' keeps it.
        boolean negative = true;
        long limit = -Long.MAX_VALUE;
        if (charAt < '0') {
            if (length == 1) {
                return null;
            }
            if (charAt != '+') {
                if (charAt != '-') {
                    return null;
                }
                limit = Long.MIN_VALUE;
            } else {
                negative = false;
            }
            index = 1;
        } else {
            negative = false;
            index = 0;
        }
        long limitBeforeMul = -256204778801521550L;
        long result = 0;
        while (index < length) {
            int digit = Character.digit((int) input.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = limit / 10;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            long scaled = result * 10;
            long digitValue = digit;
            if (scaled < limit + digitValue) {
                return null;
            }
            result = scaled - digitValue;
            index++;
        }
        if (negative) {
            return Long.valueOf(result);
        }
        return Long.valueOf(-result);
    }
}
