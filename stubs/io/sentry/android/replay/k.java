// Stand-in for Sentry (io.sentry.android.replay.k): a() deletes a replay file or folder with all it holds.
package io.sentry.android.replay;

import java.io.File;

public final class k {
    public static void a(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                a(child);
            }
        }
        file.delete();
    }
}
