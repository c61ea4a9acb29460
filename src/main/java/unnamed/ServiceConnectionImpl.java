/*
 * Connects a TunnelProcessController to the bound tunnel process. On connect it registers the
 * controller's death recipient, keeps a Messenger for the process and sends message 1 with the
 * reply messenger attached. Send failures, null bindings and lost bindings are all reported back
 * to the controller.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/** Binds a TunnelProcessController to the tunnel process: watches its death and asks for its id (message 1). */
public final class ServiceConnectionImpl implements ServiceConnection {
    public final TunnelProcessController controller;

    public ServiceConnectionImpl(TunnelProcessController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // Linking before anything else means a process that dies later is reported through
            // binderDied.
            binder.linkToDeath(controller.connectionCallback, 0);
            Messenger remote = new Messenger(binder);
            controller.remoteMessenger = remote;
            Message hello = Message.obtain(null, 1);
            // replyTo gives the process a route back. Without it the reply carrying the process id
            // has nowhere to go.
            hello.replyTo = controller.replyMessenger;
            remote.send(hello);
        } catch (RemoteException e) {
            Log.e("Tun2SocksProcess", "Native tunnel process unreachable", e);
            // startFailed is set before the latch opens, so the thread waiting on connectedLatch
            // sees the failure.
            controller.startFailed = true;
            controller.connectedLatch.countDown();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A lost connection is handled the same as the process dying.
        controller.connectionCallback.binderDied();
    }

    @Override
    public void onBindingDied(ComponentName name) {
        controller.connectionCallback.binderDied();
    }

    @Override
    public void onNullBinding(ComponentName name) {
        // A null binding means no connection will come, so the wait ends as a failure.
        controller.startFailed = true;
        controller.connectedLatch.countDown();
    }
}
