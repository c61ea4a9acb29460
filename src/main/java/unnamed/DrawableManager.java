package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/** Tints drawables, and looks up tint colour lists by resource id. */
public final class DrawableManager {
    public final TintLookup tintLookup = new TintLookup();

    /**
     * Filters the drawable with the tint's colour for the given state, or clears its filter when the
     * tint has no colour list.
     */
    public static void tintDrawable(Drawable drawable, TintSpec tint, int[] state) {
        Drawable target = drawable.mutate();
        if (tint.hasTintList) {
            int color = tint.tintList.getColorForState(state, tint.tintList.getDefaultColor());
            target.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else {
            target.clearColorFilter();
        }
    }

    public static final class TintLookup {
        /** The colour list at resId, or null when it names none. */
        public ColorStateList getTintList(Context context, int resId) {
            try {
                return context.getColorStateList(resId);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }
}
