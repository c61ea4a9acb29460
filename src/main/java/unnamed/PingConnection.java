/*
 * Carries one ping request through a bound service. onServiceConnected builds a pingBatch JSON
 * request from the config and writes it into a pipe on a separate thread. It then sends the pipe's
 * read end in a Message whose replyTo routes the answer to handleMessage on the main looper. The
 * reply, a disconnect, a send failure or timeoutTask all end in finish. finish lets only the first
 * of them deliver to onSuccess or onError, then clears the timeout, the pending entry, the binding
 * and the pipe.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * One pingXrayConfig request to XrayPingService: once bound, the pingBatch request goes through a
 * pipe with a reply Messenger. Exactly one of onSuccess and onError is called, on the main thread,
 * and the binding is then released.
 */
public final class PingConnection implements ServiceConnection, Handler.Callback {
    public final PingManager manager;
    public final String configJSON;
    public final PingResultCallback onSuccess;
    public final PingResultCallback onError;
    /**
     * Passes no Throwable, so nothing is logged; the message reaches onError only if nothing has
     * ended the request yet.
     */
    public final Runnable timeoutTask = () -> fail(null, "Isolated ping timed out");
    /**
     * finish unbinds only while this is true and clears it first, so the unbind happens at most
     * once.
     */
    public boolean bound;
    private boolean finished;
    /**
     * The pipe's read end, kept so finish can close this side's descriptor once the request ends.
     */
    private ParcelFileDescriptor input;

    public PingConnection(PingManager manager, String configJSON, PingResultCallback onSuccess, PingResultCallback onError) {
        this.manager = manager;
        this.configJSON = configJSON;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            this.input = pipe[0];
            // The xray folder under the app's files directory is passed to buildXrayJson together
            // with the config.
            String datDir = this.manager.context.getFilesDir().getPath() + "/xray";
            JSONObject params = new JSONObject().put("xrayJson", XrayBridge.buildXrayJson(datDir, this.configJSON));
            byte[] request = new JSONObject().put("method", "pingBatch").put("params", params).toString().getBytes(StandardCharsets.UTF_8);
            Message message = Message.obtain(null, 1);
            message.getData().putParcelable("input", pipe[0]);
            // The reply Handler runs on the main looper, so handleMessage runs on the same thread
            // as the posted failures.
            message.replyTo = new Messenger(new Handler(Looper.getMainLooper(), this));
            Messenger target = new Messenger(service);
            // The request is written whole before the service is told to read it.
            new Thread(() -> {
                try {
                    try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                        out.write(request);
                    }
                    target.send(message);
                } catch (Exception e) {
                    // The failure is posted to manager.handler so that fail and finish run on the
                    // main thread, not on this writer thread.
                    this.manager.handler.post(() -> fail(e, "Cannot send ping request"));
                }
            }).start();
        } catch (Exception e) {
            // A failure while creating the pipe or building the JSON ends the request at once, on
            // the thread that got the connection callback.
            fail(e, "Cannot send ping request");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A disconnect before any reply counts as a failure; after finish it changes nothing.
        fail(null, "Isolated ping service disconnected");
    }

    // The service's reply: "error", or "response" holding Xray's answer.
    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        String error = data.getString("error");
        if (error != null) {
            fail(null, error);
            return true;
        }
        try {
            JSONObject answer = new JSONObject(data.getString("response"));
            // A missing or false success counts as failure, reported with the answer's error text,
            // or an empty string when there is none.
            if (!answer.optBoolean("success")) {
                fail(null, answer.optString("error"));
                return true;
            }
            JSONObject delays = answer.getJSONObject("data");
            HashMap<String, Object> results = new HashMap<>();
            // Each key of data is an outbound tag mapped to its delay; a non-numeric value makes
            // getLong throw, which ends the request as a bad response.
            for (Iterator<String> keys = delays.keys(); keys.hasNext(); ) {
                String tag = keys.next();
                results.put(tag, delays.getLong(tag));
            }
            // A false result means a timeout or error already answered, so these results are
            // dropped.
            if (finish()) {
                this.onSuccess.deliver(results);
            }
        } catch (Exception e) {
            fail(e, "Bad ping response");
        }
        return true;
    }

    public final void fail(Throwable error, String message) {
        if (error != null) {
            Log.w("PingManager", message, error);
        }
        if (finish()) {
            this.onError.deliver(message);
        }
    }

    // Ends the request once: disarms the timeout, unbinds and closes the pipe. False if already ended.
    private boolean finish() {
        if (this.finished) {
            return false;
        }
        this.finished = true;
        // Stops a still-scheduled timeout from firing later; it is harmless when none is queued.
        this.manager.handler.removeCallbacks(this.timeoutTask);
        this.manager.pending.remove(this);
        if (this.bound) {
            this.bound = false;
            this.manager.context.unbindService(this);
        }
        if (this.input != null) {
            try {
                this.input.close();
            } catch (Exception ignored) {
            }
        }
        return true;
    }
}
