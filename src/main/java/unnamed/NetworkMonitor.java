/*
 * Watches the device's default network while the tunnel runs. start registers this object with
 * ConnectivityManager at most once and stop unregisters it; both are synchronized and guarded by
 * registered. Each onAvailable gives the network a new number from generations. It then queues a
 * VpnRecoveryTask on CCVpnService.workerExecutor with that number, the value 3, this monitor and
 * the network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import com.tarasovmobile.ccvpn.CCVpnService;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The running tunnel's connection monitor: a default-network callback that numbers each network
 * that becomes available and hands it to callback on the worker executor.
 */
public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public final Context context;
    public final ResultLogger callback;
    /**
     * Incremented once per onAvailable, so the first network seen gets 1 and each later one gets
     * the next count.
     */
    public final AtomicInteger generations = new AtomicInteger();
    public boolean registered;

    public NetworkMonitor(Context context, ResultLogger callback) {
        this.context = context;
        this.callback = callback;
    }

    public synchronized void start() {
        if (registered) {
            return;
        }
        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(this);
        // Set only after the register call returns, so if registration throws, a later start tries
        // again.
        registered = true;
    }

    public synchronized void stop() {
        if (!registered) {
            return;
        }
        // Cleared before the unregister call, so a failure there still leaves the monitor stopped
        // and a later start can register again.
        registered = false;
        try {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(this);
        } catch (IllegalArgumentException e) {
            // The exception is logged and swallowed, so stop never throws for a callback the
            // system no longer holds.
            Log.w("CCVpnService", "Network callback already unregistered", e);
        }
    }

    @Override
    public void onAvailable(Network network) {
        CCVpnService.workerExecutor.execute(new VpnRecoveryTask(generations.incrementAndGet(), 3, this, network));
    }
}
