package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public final class CompoundDrawablesHelper {
    /** The view's start, top, end and bottom drawables. */
    public static Drawable[] getRelative(TextView textView) {
        return textView.getCompoundDrawablesRelative();
    }
}
