// Stand-in for Sentry (io.sentry.internal.debugmeta.b): a two-slot holder, by kind. Kind 21 is the shared
// motion-event store (e: id -> copied MotionEvent, f: ids in order); kind 3 a found native library (e: the
// open ZipFile, f: its ZipEntry).
package io.sentry.internal.debugmeta;

import android.util.LongSparseArray;

import java.util.PriorityQueue;

public final class b {
    public static b g;

    public Object e;
    public Object f;

    public b(int kind) {
        if (kind == 21) {
            this.e = new LongSparseArray();
            this.f = new PriorityQueue();
        }
    }

    public b(int kind, boolean unused) {
    }
}
