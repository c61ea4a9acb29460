package unnamed;

import android.content.Context;
import android.widget.TextView;

/** A TextView whose compound drawables follow their tints as its drawable state changes. */
public class TintedTextView extends TextView {
    public final TextAppearanceApplier textHelper;

    public TintedTextView(Context context) {
        super(context);
        this.textHelper = new TextAppearanceApplier(this);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // TextView's constructor calls this before the helper exists.
        if (this.textHelper != null) {
            this.textHelper.applyCompoundTints();
        }
    }
}
