/*
 * Runs a Runnable on the next display frame through the calling thread's Choreographer, which
 * needs a Looper on that thread.
 */
package unnamed;

import android.view.Choreographer;

public abstract class FrameCallbackPoster {
    public static void postFrame(Runnable runnable) {
        Choreographer.getInstance().postFrameCallback(new FrameRunnable(runnable));
    }
}
