/*
 * Kotlin one-argument function that tests a sidecar display feature: it returns true unless the
 * feature's rectangle has both zero width and zero height. NON_EMPTY_FILTER is a shared instance
 * built with arity 1.
 */
package unnamed;

import androidx.window.sidecar.SidecarDisplayFeature;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DisplayFeatureFilter extends Lambda implements Function1 {
    public static final DisplayFeatureFilter NON_EMPTY_FILTER = new DisplayFeatureFilter(1);

    public final Boolean hasNonEmptyBounds(SidecarDisplayFeature feature) {
        // Fails fast with NullPointerException on a null feature.
        feature.getClass();
        // A 0x40 rectangle passes, because only width and height both zero is rejected.
        return Boolean.valueOf((feature.getRect().width() == 0 && feature.getRect().height() == 0) ? false : true);
    }

    @Override
    public final Object invoke(Object obj) {
        return hasNonEmptyBounds((SidecarDisplayFeature) obj);
    }

    public DisplayFeatureFilter(int arity) {
        super(arity);
    }
}
