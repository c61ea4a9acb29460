package unnamed;

import android.content.res.ColorStateList;

/** A tint for a drawable: its colour list, when one is set. */
public final class TintSpec {
    public boolean hasTintList;
    public ColorStateList tintList;
}
