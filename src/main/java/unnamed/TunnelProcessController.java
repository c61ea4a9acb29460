/*
 * Starts and stops a tunnel that runs in a separate service process, talking to it through
 * Messenger messages. startTunnel binds Tun2SocksProcessService and waits for connectedLatch. It
 * then sends message 2 with the tun descriptor and config path and waits for startedLatch.
 * stopTunnel sends message 3, waits for stopAckLatch, kills the process and waits for
 * terminatedLatch. The latches, remoteMessenger, processId and startFailed are shared with
 * ReplyHandler and ServiceConnectionImpl, which are built with this controller. Each latch has a
 * count of one and is never recreated, and stopTunnel quits the reply thread, so one controller
 * serves a single start and stop.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.tarasovmobile.ccvpn.Tun2SocksProcessService;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class TunnelProcessController {
    public final Context context;
    public final CallbackWrapper callbacks;
    public final HandlerThread replyThread;
    public final CountDownLatch stopAckLatch;
    public final CountDownLatch terminatedLatch;
    public final Messenger replyMessenger;
    public final ServiceConnectionImpl serviceConnection;
    public final ConnectionCallbackImpl connectionCallback;
    public boolean bound;
    public volatile Messenger remoteMessenger;
    public volatile int processId;
    public final CountDownLatch connectedLatch;
    public final CountDownLatch startedLatch;
    public volatile boolean startFailed;
    public volatile boolean stopping;

    public TunnelProcessController(Context context, CallbackWrapper callbacks) {
        super();
        this.context = context;
        this.callbacks = callbacks;
        HandlerThread thread = new HandlerThread("Tun2SocksReplies");
        thread.start();
        this.replyThread = thread;
        this.connectedLatch = new CountDownLatch(1);
        this.startedLatch = new CountDownLatch(1);
        this.stopAckLatch = new CountDownLatch(1);
        this.terminatedLatch = new CountDownLatch(1);
        // Replies from the service process are handled on the dedicated Tun2SocksReplies thread
        // instead of the caller's thread.
        this.replyMessenger = new Messenger(new Handler((this.replyThread.getLooper()), new ReplyHandler(0, this)));
        this.connectionCallback = new ConnectionCallbackImpl(this);
        this.serviceConnection = new ServiceConnectionImpl(this);
    }

    public final void startTunnel(int tunFd, String configPath) throws RemoteException, IOException, InterruptedException {
        // The method blocks on latches, so it refuses to run on the main looper: it calls
        // Diagnostics.fail and returns.
        if(KeysetCrypto.objectsEqual(Looper.myLooper(), Looper.getMainLooper())) {
            Diagnostics.fail("Check failed.");
            return;
        }

        // BIND_AUTO_CREATE starts the service if needed; bound records that stopTunnel still has
        // to unbind.
        this.bound = this.context.bindService(new Intent(this.context, Tun2SocksProcessService.class), this.serviceConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        if(!this.bound) {
            throw new IOException("Unable to connect to native tunnel process");
        }

        TimeUnit unit = TimeUnit.SECONDS;
        // Fails if the connection is not signalled within 5 seconds or if startFailed has been set
        // by then.
        if(!this.connectedLatch.await(5, unit) || this.startFailed) {
            throw new IOException("Unable to connect to native tunnel process");
        }

        // fromFd duplicates tunFd, and ResourceUtils.closeWithCause releases that duplicate on
        // both the failure path and the success path.
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.fromFd(tunFd);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("configPath", configPath);
            bundle.putParcelable("tun", descriptor);
            // The volatile field is read once into a local, so the null check and the send see the
            // same messenger.
            Messenger remote = this.remoteMessenger;
            if(remote == null) {
                throw new RemoteException("Native tunnel process unavailable");
            }

            // Message 2 carries the bundle; replyTo routes the answer to the reply thread.
            Message message = Message.obtain(null, 2);
            message.replyTo = this.replyMessenger;
            message.setData(bundle);
            remote.send(message);
        }
        catch(Throwable error) {
            try {
                throw error;
            }
            finally {
                ResourceUtils.closeWithCause(descriptor, error);
            }
        }

        ResourceUtils.closeWithCause(descriptor, null);
        // A second wait of up to 5 seconds, this time for the start confirmation.
        if(!this.startedLatch.await(5, unit) || this.startFailed) {
            throw new IOException("Native tunnel process failed to start");
        }
    }

    public final void stopTunnel() throws IOException, InterruptedException {
        TimeUnit unit = TimeUnit.SECONDS;
        if(KeysetCrypto.objectsEqual(Looper.myLooper(), Looper.getMainLooper())) {
            Diagnostics.fail("Check failed.");
            return;
        }

        this.stopping = true;
        try {
            // Contacts the process only when a positive pid is known and termination has not
            // already been signalled.
            if(this.processId > 0 && this.terminatedLatch.getCount() != 0) {
                try {
                    Messenger remote = this.remoteMessenger;
                    if(remote == null) {
                        throw new RemoteException("Native tunnel process unavailable");
                    }

                    // Message 3 requests a stop; if no acknowledgement arrives within 2 seconds,
                    // it only logs a warning.
                    Message message = Message.obtain(null, 3);
                    message.replyTo = this.replyMessenger;
                    remote.send(message);
                    if(!this.stopAckLatch.await(2, unit)) {
                        Log.w("Tun2SocksProcess", "Native stop timed out; retiring tunnel process");
                    }
                }
                catch(RemoteException ignored) {
                }
                finally {
                    // The tunnel process is always killed, whether or not it acknowledged the stop
                    android.os.Process.killProcess(this.processId);
                }

                // After the kill, termination must be signalled within 1 second, or an IOException
                // is thrown and the cleanup below still runs.
                if(!this.terminatedLatch.await(1, unit)) {
                    throw new IOException("Native tunnel process did not terminate");
                }
            }
        }
        finally {
            // Runs on every path: unbinds if bound, drops the remote messenger, and quits the
            // reply thread after the messages already due are handled.
            if(this.bound) {
                this.context.unbindService(this.serviceConnection);
                this.bound = false;
            }

            this.remoteMessenger = null;
            this.replyThread.quitSafely();
        }
    }
}
