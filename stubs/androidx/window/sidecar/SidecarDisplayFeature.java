// Stand-in for androidx.window.sidecar.SidecarDisplayFeature: a fold or hinge that the device's sidecar
// reports, with its bounds in the window. No device reports one here: the creator gives the bounds.
package androidx.window.sidecar;

import android.graphics.Rect;

public final class SidecarDisplayFeature {
    private final Rect rect;

    public SidecarDisplayFeature(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }
}
