// Stand-in for Sentry (io.sentry.android.core.internal.util.k): a draw listener on a view; runs onDraw on each draw.
package io.sentry.android.core.internal.util;

import android.view.View;
import android.view.ViewTreeObserver;

public final class k implements ViewTreeObserver.OnDrawListener {
    public final Runnable onDraw;

    public k(View view, Runnable onDraw) {
        this.onDraw = onDraw;
    }

    @Override
    public void onDraw() {
        onDraw.run();
    }
}
