/*
 * Hosts the native tunnel and takes its commands as Messenger messages. All messages are handled
 * on one HandlerThread, so they run in order, one at a time. onCreate starts that thread before
 * onBind hands out its binder. Each command replies through the sender's replyTo. onDestroy stops
 * the native tunnel if nativeRunning is set, leaves the flag true when that stop reports failure,
 * and only then quits the thread.
 */
package com.tarasovmobile.ccvpn;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import hev.htproxy.TProxyService;

import unnamed.ActionDispatcher;
import unnamed.TaskRunnable;

/**
 * Runs hev-socks5-tunnel in its own process (:tun2socks). Messages: 1 asks for the process id,
 * 2 starts the tunnel with "configPath" and the "tun" descriptor (TaskRunnable kind 2), 3 stops it
 * (ActionDispatcher kind 9). Every reply carries the process id in arg1: 1 hello, 2 started,
 * 3 stopped, 4 failed.
 */
public final class Tun2SocksProcessService extends Service {
    public volatile boolean nativeRunning;
    private HandlerThread thread;
    private Messenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("Tun2SocksProcess");
        thread.start();
        messenger = new Messenger(new Handler(thread.getLooper(), this::handle));
    }

    private boolean handle(Message message) {
        switch (message.what) {
            case 1:
                sendReply(message.replyTo, 1);
                return true;
            case 2: {
                Bundle data = message.getData();
                // The class loader must be set before the descriptor can be unparcelled from a
                // Bundle sent by another process.
                data.setClassLoader(ParcelFileDescriptor.class.getClassLoader());
                new TaskRunnable(this, (ParcelFileDescriptor) data.getParcelable("tun"), data.getString("configPath"), message.replyTo).run();
                return true;
            }
            case 3:
                new ActionDispatcher(9, this, message.replyTo).run();
                return true;
            default:
                // Returning false for an unknown code leaves the message unhandled rather than
                // replying.
                return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        if (nativeRunning) {
            nativeRunning = !TProxyService.TProxyStopService();
        }
        thread.quitSafely();
        super.onDestroy();
    }

    public static void sendReply(Messenger messenger, int what) {
        if (messenger == null) {
            return;
        }
        Message reply = Message.obtain(null, what);
        reply.arg1 = Process.myPid();
        try {
            messenger.send(reply);
        } catch (RemoteException e) {
            // A client that has gone away only loses this reply; the service keeps running.
            Log.w("Tun2SocksProcess", "Client gone, reply " + what + " dropped", e);
        }
    }
}
