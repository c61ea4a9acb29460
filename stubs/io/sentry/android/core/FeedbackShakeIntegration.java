// Stand-in for Sentry (io.sentry.android.core.FeedbackShakeIntegration): shows the feedback dialog on a shake.
// d: the application, e: its shake detector, f: the options, g: whether shaking opens the dialog.
package io.sentry.android.core;

import android.app.Activity;
import android.app.Application;

public final class FeedbackShakeIntegration {
    public final Application d;
    public final ShakeDetector e;
    public final SentryAndroidOptions f;
    public volatile boolean g;

    public FeedbackShakeIntegration(Application application, ShakeDetector detector, SentryAndroidOptions options) {
        this.d = application;
        this.e = detector;
        this.f = options;
    }

    // Whether a feedback dialog is already showing over the activity.
    public boolean d(Activity activity) {
        j2 dialog = j2.shown;
        return dialog != null && dialog.isShowing() && dialog.owner == activity;
    }

    // Forgets and dismisses a dialog that failed to show.
    public void n(j2 dialog) {
        if (j2.shown == dialog) {
            j2.shown = null;
        }
        dialog.dismiss();
    }
}
