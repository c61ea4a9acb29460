package unnamed;

import android.graphics.Typeface;

public final class TypefaceHelper {
    /** The family of base at the given weight (1..1000), italic or not. */
    public static Typeface create(Typeface base, int weight, boolean italic) {
        return Typeface.create(base, weight, italic);
    }
}
