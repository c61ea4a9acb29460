/*
 * Adapts a Runnable to a Choreographer frame callback: posting it runs the work once on the next
 * frame, ignoring the frame time.
 */
package unnamed;

import android.view.Choreographer;

/** Runs its runnable on the next frame. */
public final class FrameRunnable implements Choreographer.FrameCallback {
    public final Runnable runnable;

    public FrameRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        this.runnable.run();
    }
}
