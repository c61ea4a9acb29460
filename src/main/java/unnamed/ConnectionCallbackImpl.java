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
        TunnelProcessController c = controller;
        if (c.terminatedLatch.getCount() == 0) {
            return;
        }
        boolean unexpected = !c.stopping && c.startedLatch.getCount() == 0 && !c.startFailed;
        if (c.startedLatch.getCount() != 0) {
            c.startFailed = true;
        }
        c.remoteMessenger = null;
        c.terminatedLatch.countDown();
        c.connectedLatch.countDown();
        c.startedLatch.countDown();
        c.stopAckLatch.countDown();
        Log.i("Tun2SocksProcess", "Native tunnel process ended, pid=" + c.processId);
        if (unexpected) {
            c.callbacks.run();
        }
    }
}
