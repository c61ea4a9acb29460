package unnamed;

import android.graphics.Typeface;
import android.widget.TextView;

/** Sets a typeface that arrived late on its view, in the style asked for (ActionDispatcher kind 8). */
public final class TypefaceCallback {
    public final TextView view;
    public final int style;

    public TypefaceCallback(TextView view, int style) {
        this.view = view;
        this.style = style;
    }

    public void onTypefaceLoaded(Typeface typeface) {
        this.view.setTypeface(typeface, this.style);
    }
}
