/*
 * Holds tint specs for a TintedTextView's compound drawables, together with a resolved typeface.
 * loadFromAttributes reads the style, weight and font attributes into style, fontWeight, typeface
 * and fontFallback. It prefers a font resource, then a family name string, or else a built-in
 * typeface when no font attribute is present. applyCompoundTints tints the left, top, right,
 * bottom, start and end drawables using the view's current drawable state.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TextAppearanceApplier {
    public TintSpec bottomTint;
    public TintSpec endTint;
    public boolean fontFallback;
    /**
     * A value of -1 means no explicit weight; loadFromAttributes compares against it.
     */
    public int fontWeight = -1;
    public TintSpec leftTint;
    public final TextViewHelper helper;
    public TintSpec rightTint;
    /**
     * Typeface style bits, where 1 is bold and 2 is italic.
     */
    public int style = 0;
    public TintSpec startTint;
    public Typeface typeface;
    public TintSpec topTint;
    public TintSpec drawableTint;
    public final TintedTextView view;

    public TextAppearanceApplier(TintedTextView view) {
        this.view = view;
        this.helper = new TextViewHelper(view);
    }

    public final void applyTint(Drawable drawable, TintSpec tint) {
        // A missing drawable or an unset spec is skipped.
        if (drawable == null || tint == null) {
            return;
        }
        DrawableManager.tintDrawable(drawable, tint, this.view.getDrawableState());
    }

    public static TintSpec createTint(Context context, DrawableManager drawableManager, int resId) {
        ColorStateList colorStateList;
        // The tint list is looked up while holding the manager's lock.
        synchronized (drawableManager) {
            colorStateList = drawableManager.tintLookup.getTintList(context, resId);
        }
        // A resource with no tint list yields null instead of an empty spec, and applyTint skips a
        // null spec.
        if (colorStateList == null) {
            return null;
        }
        TintSpec tint = new TintSpec();
        tint.hasTintList = true;
        tint.tintList = colorStateList;
        return tint;
    }

    public final void applyCompoundTints() {
        TextView textView = this.view;
        // The absolute drawables, in left, top, right, bottom order, are fetched only when one of
        // those four specs exists.
        if (this.leftTint != null || this.topTint != null || this.rightTint != null || this.bottomTint != null) {
            Drawable[] compoundDrawables = textView.getCompoundDrawables();
            applyTint(compoundDrawables[0], this.leftTint);
            applyTint(compoundDrawables[1], this.topTint);
            applyTint(compoundDrawables[2], this.rightTint);
            applyTint(compoundDrawables[3], this.bottomTint);
        }
        if (this.startTint != null || this.endTint != null) {
            // Indexes 0 and 2 of the relative array are treated as start and end.
            Drawable[] relativeDrawables = CompoundDrawablesHelper.getRelative(textView);
            applyTint(relativeDrawables[0], this.startTint);
            applyTint(relativeDrawables[2], this.endTint);
        }
    }

    public final void loadFromAttributes(Context context, ConfigManager attributes) {
        String string;
        TypedArray typedArray = (TypedArray) attributes.data;
        // Attribute 2 keeps the current style when it is absent.
        this.style = typedArray.getInt(2, this.style);
        this.fontWeight = typedArray.getInt(11, -1);
        // For example, style 3 (bold and italic) with weight 700 becomes 2, so boldness then comes
        // only from the weight.
        if (this.fontWeight != -1) {
            // an explicit weight keeps only the italic flag of the style
            this.style &= 2;
        }
        // When neither attribute 10 nor 12 is present, only the enum at index 1 is used: 1 gives
        // sans-serif, 2 serif, 3 monospace, and other values leave typeface unchanged.
        if (!typedArray.hasValue(10) && !typedArray.hasValue(12)) {
            if (typedArray.hasValue(1)) {
                // Cleared as soon as the enum attribute exists, even if its value maps to no
                // typeface.
                this.fontFallback = false;
                int typefaceIndex = typedArray.getInt(1, 1);
                if (typefaceIndex != 1) {
                    if (typefaceIndex != 2) {
                        if (typefaceIndex == 3) {
                            this.typeface = Typeface.MONOSPACE;
                            return;
                        }
                        return;
                    }
                    this.typeface = Typeface.SERIF;
                    return;
                }
                this.typeface = Typeface.SANS_SERIF;
                return;
            }
            return;
        }
        // Cleared so that a failed resource load below still reaches the string fallback.
        this.typeface = null;
        // Index 12 wins when both attributes are present.
        int fontIndex = typedArray.hasValue(12) ? 12 : 10;
        int weight = this.fontWeight;
        int fontStyle = this.style;
        // Font resources load only for an unrestricted context; a restricted one goes straight to
        // the string fallback.
        if (!context.isRestricted()) {
            // Holding the view weakly keeps the callback from keeping it alive.
            WeakReference weakReference = new WeakReference(this.view);
            FontCallback callback = new FontCallback(this, weight, fontStyle, weakReference);
            // A missing or unsupported font resource is swallowed, leaving typeface null for the
            // string fallback; fontFallback then keeps its earlier value.
            try {
                // The full style goes to getFont, while the callback holds the weight and style
                // read just above.
                Typeface typeface = attributes.getFont(fontIndex, this.style, callback);
                if (typeface != null) {
                    if (this.fontWeight != -1) {
                        // With a weight, the face is rebuilt from its normal variant, keeping only
                        // the italic bit. For example, style 2 with weight 500 gives italic at
                        // weight 500.
                        this.typeface = TypefaceHelper.create(Typeface.create(typeface, Typeface.NORMAL), this.fontWeight, (this.style & Typeface.ITALIC) != 0);
                    } else {
                        this.typeface = typeface;
                    }
                }
                // Records whether the resource produced no typeface.
                this.fontFallback = this.typeface == null;
            } catch (Resources.NotFoundException | UnsupportedOperationException unused) {
            }
        }
        // The same attribute is read again as a family name string when no typeface was obtained.
        if (this.typeface == null && (string = typedArray.getString(fontIndex)) != null) {
            if (this.fontWeight != -1) {
                this.typeface = TypefaceHelper.create(Typeface.create(string, Typeface.NORMAL), this.fontWeight, (this.style & Typeface.ITALIC) != 0);
            } else {
                // Without a weight, the full style, bold included, is applied.
                this.typeface = Typeface.create(string, this.style);
            }
        }
    }
}
