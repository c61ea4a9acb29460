// Stand-in for Sentry (io.sentry.android.core.j2): the feedback dialog; the one shown last is kept in shown,
// owner is the context it was made for.
package io.sentry.android.core;

import android.app.AlertDialog;
import android.content.Context;

public final class j2 extends AlertDialog {
    public static volatile j2 shown;
    public final Context owner;

    public j2(Context context, CharSequence title, CharSequence message) {
        super(context);
        this.owner = context;
        setTitle(title != null ? title : "Report a Bug");
        setMessage(message != null ? message : "Tell us what happened.");
    }

    @Override
    public void show() {
        super.show();
        shown = this;
    }
}
