package unnamed;

import android.os.IBinder;
import android.util.Log;

/**
 * The tunnel process's side of a TunnelProcessController: onConnected takes the process id it
 * reports (reply 1), binderDied its end. A death that nobody asked for is reported as status 4.
 */
public final class ConnectionCallbackImpl implements IBinder.DeathRecipient {
    public final TunnelProcessController controller;

    public ConnectionCallbackImpl(TunnelProcessController controller) {
        this.controller = controller;
    }

    public void onConnected(int processId) {
        controller.processId = processId;
        controller.connectedLatch.countDown();
    }

    @Override
    public void binderDied() {
        if (controller.terminatedLatch.getCount() == 0) {
            return;
        }
        boolean unexpected = !controller.stopping && controller.startedLatch.getCount() == 0 && !controller.startFailed;
        if (controller.startedLatch.getCount() != 0) {
            controller.startFailed = true;
        }
        controller.remoteMessenger = null;
        controller.terminatedLatch.countDown();
        controller.connectedLatch.countDown();
        controller.startedLatch.countDown();
        controller.stopAckLatch.countDown();
        Log.i("Tun2SocksProcess", "Native tunnel process ended, pid=" + controller.processId);
        if (unexpected) {
            controller.callbacks.run();
        }
    }
}
