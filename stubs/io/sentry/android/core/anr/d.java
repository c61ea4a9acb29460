// Stand-in for Sentry (io.sentry.android.core.anr.d): the ANR profile manager; closing it closes its store.
package io.sentry.android.core.anr;

import java.io.Closeable;
import java.io.IOException;

public final class d implements Closeable {
    public final Closeable store;

    public d(Closeable store) {
        this.store = store;
    }

    @Override
    public void close() throws IOException {
        store.close();
    }
}
