/*
 * Routes the tunnel process's replies by message.what into the controller's latches and callbacks.
 * Returning false for any other code leaves that message unhandled.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * Kind 0: the tunnel process's replies to a TunnelProcessController. 1 carries its process id,
 * 2 says started, 3 stopped, 4 failed (a start, a stop, or the running tunnel).
 */
public final class ReplyHandler implements Handler.Callback {
    public final int kind;
    public final TunnelProcessController controller;

    public ReplyHandler(int kind, TunnelProcessController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                controller.connectionCallback.onConnected(message.arg1);
                return true;
            case 2:
                controller.startedLatch.countDown();
                return true;
            case 3:
                controller.stopAckLatch.countDown();
                return true;
            case 4:
                // A failure while startedLatch is still open is a failed start: startFailed is set
                // before the latch is released, so the waiting thread sees it. Once started, a
                // failure acknowledges a stop in progress, and otherwise means the running tunnel
                // went down.
                if (controller.startedLatch.getCount() != 0) {
                    controller.startFailed = true;
                    controller.startedLatch.countDown();
                } else if (controller.stopping) {
                    controller.stopAckLatch.countDown();
                } else {
                    controller.callbacks.run();
                }
                return true;
            default:
                return false;
        }
    }
}
