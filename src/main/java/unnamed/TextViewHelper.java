package unnamed;

/** The text view whose appearance a TextAppearanceApplier sets. */
public final class TextViewHelper {
    public final TintedTextView view;

    public TextViewHelper(TintedTextView view) {
        this.view = view;
    }
}
