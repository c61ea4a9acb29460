package unnamed;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.lang.ref.WeakReference;

/**
 * Receives a font that loads after loadFromAttributes returned. It replaces the fallback only while
 * the applier still waits for it (fontFallback); an attached view gets it on its next loop turn.
 */
public final class FontCallback extends ResourcesCompat.FontCallback {
    public final TextAppearanceApplier applier;
    public final int weight;
    public final int style;
    public final WeakReference viewRef;

    public FontCallback(TextAppearanceApplier applier, int weight, int style, WeakReference viewRef) {
        this.applier = applier;
        this.weight = weight;
        this.style = style;
        this.viewRef = viewRef;
    }

    @Override
    public void onFontRetrieved(Typeface typeface) {
        if (this.weight != -1) {
            typeface = TypefaceHelper.create(typeface, this.weight, (this.style & Typeface.ITALIC) != 0);
        }
        if (!this.applier.fontFallback) {
            return;
        }
        this.applier.typeface = typeface;
        TextView view = (TextView) this.viewRef.get();
        if (view == null) {
            return;
        }
        if (view.isAttachedToWindow()) {
            view.post(new ActionDispatcher(8, new TypefaceCallback(view, this.style), typeface));
        } else {
            view.setTypeface(typeface, this.style);
        }
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        Log.w("TextAppearanceApplier", "Font retrieval failed: " + reason);
    }
}
