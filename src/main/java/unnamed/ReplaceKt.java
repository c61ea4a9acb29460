/*
 * Thin wrappers over Kotlin's string functions with ignoreCase false, so "A" does not match "a".
 */
package unnamed;

import kotlin.text.StringsKt;

/** Case-sensitive string replace and prefix test. */
public final class ReplaceKt {
    public static String replace(String text, String oldValue, String newValue) {
        return StringsKt.replace(text, oldValue, newValue, false);
    }

    public static boolean startsWith(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }
}
