// Stand-in for Sentry (io.sentry.android.replay.util.f): a drawing surface; d_2 makes its bitmap on first use.
package io.sentry.android.replay.util;

import android.graphics.Bitmap;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class f {
    public final Lazy<Bitmap> d_2;

    public f(int width, int height) {
        this.d_2 = LazyKt.lazy(() -> Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }
}
