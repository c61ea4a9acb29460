package unnamed;

import kotlin.text.StringsKt;

/** Text checks shared across the app; blank and trim follow Character.isWhitespace like the stdlib. */
public final class StringUtils {
    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    /** Leading and trailing whitespace removed; callers take toString() of the result. */
    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }
}
