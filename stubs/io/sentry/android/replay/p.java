// Stand-in for Sentry (io.sentry.android.replay.p): finalises a previous replay by clearing its cache folder.
package io.sentry.android.replay;

import java.io.File;

public final class p implements Runnable {
    public final File cacheDir;

    public p(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    public void run() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            throw new IllegalStateException("No replay cache at " + cacheDir);
        }
        for (File file : files) {
            k.a(file);
        }
    }
}
