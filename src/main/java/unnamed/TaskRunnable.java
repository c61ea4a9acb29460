/*
 * One Runnable that carries one of six background jobs, chosen by kind, with its inputs in target
 * and three untyped argument slots. Kind 0 dispatches through a ServiceHolder's handler. Kind 1
 * starts Xray and reports to Flutter on the UI thread. Kind 2 starts the HEV tun2socks worker on a
 * passed file descriptor and replies through a Messenger. Kind 3 runs Sentry envelope observer
 * setup under its lock, and kind 4 sends a Sentry profile chunk. Any other kind installs a window
 * callback and a draw listener. Every throwable leaves run unchanged through rethrow.
 */
package unnamed;

import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.tarasovmobile.ccvpn.MainActivity;
import com.tarasovmobile.ccvpn.Tun2SocksProcessService;

import hev.htproxy.TProxyService;

import io.flutter.plugin.common.MethodChannel;

import io.sentry.IScopes;
import io.sentry.ProfileChunk;
import io.sentry.SentryOptions;
import io.sentry.android.core.EnvelopeFileObserverIntegration;
import io.sentry.util.AutoClosableReentrantLock;

import java.io.File;

public final class TaskRunnable implements Runnable {
    /**
     * The dedicated constructors fix this at 1, 2 or 3; the general constructor takes it as a
     * parameter for the other jobs.
     */
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * arg2 holds the data directory and arg1 the config JSON, the reverse of the parameter order.
     */
    public TaskRunnable(String datDir, String configJson, MainActivity mainActivity, MethodChannel.Result result) {
        this.kind = 1;
        this.arg2 = datDir;
        this.arg1 = configJson;
        this.target = mainActivity;
        this.arg3 = result;
    }

    /**
     * arg2 comes before arg1 in the parameters, which matches how kinds 0, 4 and the default read
     * them.
     */
    public TaskRunnable(Object target, Object arg2, Object arg1, Object arg3, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg2 = arg2;
        this.arg1 = arg1;
        this.arg3 = arg3;
    }

    /**
     * run either hands the descriptor to native code or closes it on the failure paths it handles.
     */
    public TaskRunnable(Tun2SocksProcessService tun2SocksProcessService, ParcelFileDescriptor parcelFileDescriptor, String configPath, Messenger messenger) {
        this.kind = 2;
        this.target = tun2SocksProcessService;
        this.arg1 = parcelFileDescriptor;
        this.arg2 = configPath;
        this.arg3 = messenger;
    }

    /**
     * path goes into arg2 and options into arg3, the reverse of the parameter order.
     */
    public TaskRunnable(EnvelopeFileObserverIntegration envelopeFileObserverIntegration, IScopes scopes, SentryOptions sentryOptions, String path) {
        this.kind = 3;
        this.target = envelopeFileObserverIntegration;
        this.arg1 = scopes;
        this.arg2 = path;
        this.arg3 = sentryOptions;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    ServiceHolder holder = (ServiceHolder) this.target;
                    // arg2 and arg1 reach the handler as two strings in that order, followed by
                    // arg3.
                    holder.handler.dispatch((String) this.arg2, (String) this.arg1, this.arg3);
                    return;
                case 1:
                    String dirPath = (String) this.arg2;
                    String configJson = (String) this.arg1;
                    MainActivity activity = (MainActivity) this.target;
                    MethodChannel.Result result = (MethodChannel.Result) this.arg3;
                    int initToken = MainActivity.initToken;
                    try {
                        // The data directory is created if it is absent, so the directory exists
                        // when Xray starts.
                        File file = new File(dirPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Each outcome is posted to the UI thread: true on success, an
                        // ActionDispatcher of kind 5 for an XrayStartException, and an
                        // ExceptionTask for any other exception.
                        XrayBridge.start(dirPath, configJson);
                        activity.runOnUiThread(new ResultRunnable(result, true));
                    } catch (XrayStartException exception) {
                        activity.runOnUiThread(new ActionDispatcher(5, result, exception));
                    } catch (Exception exception) {
                        activity.runOnUiThread(new ExceptionTask(result, exception, 1));
                    }
                    return;
                case 2:
                    Tun2SocksProcessService service = (Tun2SocksProcessService) this.target;
                    ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) this.arg1;
                    String configPath = (String) this.arg2;
                    Messenger messenger = (Messenger) this.arg3;
                    // Starts only if the worker is not already running and there is both a
                    // descriptor and a non-blank config path. Otherwise any descriptor is closed
                    // and code 4 is sent.
                    if (!service.nativeRunning && parcelFileDescriptor != null && configPath != null && !StringUtils.isBlank(configPath)) {
                        try {
                            // detachFd takes the raw descriptor out of its wrapper, so from here
                            // each failure path must close it by adopting it again.
                            int detachFd = parcelFileDescriptor.detachFd();
                            boolean started;
                            try {
                                started = TProxyService.TProxyStartService(configPath, detachFd);
                            } catch (Throwable error) {
                                // The native side did not take the descriptor, so it is closed here.
                                ParcelFileDescriptor.adoptFd(detachFd).close();
                                throw error;
                            }
                            // A true result marks the service running, which blocks a second
                            // start, and replies code 2. A false result closes the descriptor and
                            // throws into the outer catch.
                            if (started) {
                                service.nativeRunning = true;
                                Tun2SocksProcessService.sendReply(messenger, 2);
                            } else {
                                ParcelFileDescriptor.adoptFd(detachFd).close();
                                throw new IllegalStateException("HEV could not start its worker");
                            }
                        } catch (Throwable error) {
                            // Every start failure, whether thrown by native code or caused by a
                            // false result, is logged and answered with code 4 instead of being
                            // rethrown.
                            Log.e("Tun2SocksProcess", "Native start failed", error);
                            Tun2SocksProcessService.sendReply(messenger, 4);
                        }
                    } else {
                        if (parcelFileDescriptor != null) {
                            parcelFileDescriptor.close();
                        }
                        Tun2SocksProcessService.sendReply(messenger, 4);
                    }
                    return;
                case 3:
                    EnvelopeFileObserverIntegration integration = (EnvelopeFileObserverIntegration) this.target;
                    IScopes hub = (IScopes) this.arg1;
                    SentryOptions options = (SentryOptions) this.arg3;
                    String path = (String) this.arg2;
                    // Holds integration.g around the call to d, and calls d only while
                    // integration.f is false.
                    AutoClosableReentrantLock autoClosableReentrantLock = integration.g;
                    autoClosableReentrantLock.d();
                    try {
                        if (!integration.f) {
                            integration.d(hub, options, path);
                        }
                    } catch (Throwable error) {
                        // Hand-written try-with-resources: on failure the lock is still closed,
                        // and any error from closing is attached to the original error as
                        // suppressed.
                        try {
                            autoClosableReentrantLock.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    autoClosableReentrantLock.close();
                    return;
                case 4:
                    io.sentry.android.core.s1 profiler = (io.sentry.android.core.s1) this.target;
                    IScopes scopes = (IScopes) this.arg2;
                    io.sentry.a2 captureResult = (io.sentry.a2) this.arg1;
                    SentryOptions options2 = (SentryOptions) this.arg3;
                    // Kind 4 reads the scopes from arg2 and the capture result from arg1. A chunk
                    // is built from the result's fields and sent only while profiler.o reads
                    // false.
                    if (!profiler.o.get()) {
                        ProfileChunk profileChunk = new ProfileChunk(captureResult.a, captureResult.b, captureResult.d, captureResult.c, captureResult.e, captureResult.f, options2);
                        profileChunk.n = captureResult.g;
                        scopes.captureProfileChunk(profileChunk);
                        return;
                    }
                    return;
                default:
                    Window window = (Window) this.target;
                    Window.Callback callback = (Window.Callback) this.arg2;
                    Runnable onDraw = (Runnable) this.arg1;
                    io.sentry.android.core.s0 provider = (io.sentry.android.core.s0) this.arg3;
                    // peekDecorView does not create a decor view, so if none exists yet nothing is
                    // installed.
                    View peekDecorView = window.peekDecorView();
                    if (peekDecorView != null) {
                        window.setCallback(callback);
                        io.sentry.android.core.internal.util.k drawListener = new io.sentry.android.core.internal.util.k(peekDecorView, onDraw);
                        // getClass throws on a null provider, and that happens after the callback
                        // has already been replaced but before the listener is added.
                        provider.getClass();
                        peekDecorView.getViewTreeObserver().addOnDrawListener(drawListener);
                        return;
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // Checked throwables also leave run unwrapped, because rethrow's generic cast lets
            // them pass a method that has no throws clause.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
