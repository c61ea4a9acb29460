package com.tarasovmobile.ccvpn;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;

import unnamed.ActionDispatcher;

/**
 * Pings a config's servers in an isolated process. Each message carries the read end of a pipe
 * holding one request ("input") and the client's reply Messenger; ActionDispatcher kind 11 reads
 * the request on its own thread and answers through that Messenger.
 */
public final class XrayPingService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        Bundle data = message.getData();
        data.setClassLoader(ParcelFileDescriptor.class.getClassLoader());
        new Thread(new ActionDispatcher(11, data.getParcelable("input"), message.replyTo)).start();
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
