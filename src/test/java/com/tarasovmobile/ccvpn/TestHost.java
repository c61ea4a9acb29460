/*
 * Stands in for the Android host around CCVpnService in Robolectric tests. install resets the
 * shared static state, registers fake package and VPN-manager binder services and binds the two
 * helper services. It also starts a daemon thread that turns a kill of PID into service
 * disconnects. pump and settle drive the main thread: they deliver started-service intents to a
 * single CCVpnService controller, destroy that controller once the service stops itself, and idle
 * the main looper. send and Reply carry one channel call and its answer. install must run first,
 * because the other helpers read app.
 */
package com.tarasovmobile.ccvpn;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.net.IVpnManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IMessenger;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowVpnService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part that Robolectric lacks: permissions and VPN consent, bound services,
 * started services delivered (pump), establish()'s descriptor, a killed tun2socks process ending.
 */
public final class TestHost {
    // The tun2socks process id; killProcess(PID) ends its bindings.
    public static final int PID = 4242;
    // A test's own switch: establish() returns null, as without VPN permission.
    public static volatile boolean establishFails;
    static Application app;
    /**
     * Null until pump sees the first start of CCVpnService, and null again after a self-stopped
     * service is destroyed.
     */
    static ServiceController<CCVpnService> vpn;
    /**
     * Not reset by install, so start ids keep rising across sessions in one process.
     */
    static int startId;
    /**
     * Started only once per class load; later install calls reuse the running thread.
     */
    static Thread watcher;

    public static void install() {
        app = RuntimeEnvironment.getApplication();
        // Only establishFails and vpn are reset here; startId and watcher carry over.
        establishFails = false;
        vpn = null;
        // Process.myPid() now reports PID, so the app killing its own process id is recorded as a
        // kill that watchKills reacts to.
        ShadowProcess.setPid(PID);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // A null prepare result means VpnService.prepare reports consent as already granted.
        ShadowVpnService.setPrepareResult(null);
        // The Builder checks per-app packages here.
        ShadowServiceManager.addBinderService("package", IPackageManager.class, new IPackageManager.Default() {
            @Override
            public ApplicationInfo getApplicationInfo(String name, long flags, int userId) {
                try {
                    // The passed flags and userId are ignored; the lookup uses flags 0, and an
                    // unknown package yields null.
                    return app.getPackageManager().getApplicationInfo(name, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        });
        ShadowServiceManager.addBinderService("vpn_management", IVpnManager.class, new IVpnManager.Default() {
            @Override
            public ParcelFileDescriptor establishVpn(VpnConfig config) {
                try {
                    // When establishFails is false, establish opens (creating if needed) the tun
                    // file under the cache dir read-write. An open failure surfaces as
                    // IllegalStateException.
                    return establishFails ? null : ParcelFileDescriptor.open(tunFile(),
                            ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // bindService then calls onServiceConnected at once, inside the bind call.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // Only Tun2SocksProcessService goes through the cross-process wrapper; XrayPingService's
        // binder is handed over in-process.
        bind(Tun2SocksProcessService.class, acrossProcess(Robolectric.buildService(Tun2SocksProcessService.class).create().get()));
        bind(XrayPingService.class, Robolectric.buildService(XrayPingService.class).create().get().onBind(null));
        if (watcher == null) {
            watcher = new Thread(TestHost::watchKills, "host-process-watcher");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    static File tunFile() {
        return new File(app.getCacheDir(), "tun");
    }

    static void bind(Class<? extends android.app.Service> type, IBinder binder) {
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    // A Messenger in another process: descriptors arrive as copies.
    static IBinder acrossProcess(android.app.Service service) {
        Messenger target = new Messenger(service.onBind(null));
        return new IMessenger.Stub() {
            @Override
            public void send(Message message) throws RemoteException {
                // Both the message and its Bundle are copied, so replacing descriptors never
                // alters the sender's message.
                Message copy = Message.obtain(message);
                Bundle data = new Bundle(message.getData());
                for (String key : data.keySet()) {
                    if (data.get(key) instanceof ParcelFileDescriptor) {
                        // Robolectric can't duplicate it: the other side opens the tun file again.
                        try {
                            // Each descriptor becomes a new descriptor on the same tun file. An
                            // open failure reaches the sender as RemoteException, as a failed
                            // transaction would.
                            data.putParcelable(key, ParcelFileDescriptor.open(tunFile(), ParcelFileDescriptor.MODE_READ_WRITE));
                        } catch (java.io.IOException e) {
                            throw new RemoteException(e.getMessage());
                        }
                    }
                }
                copy.setData(data);
                target.send(copy);
            }
        };
    }

    // A killed tun2socks process drops its bindings, as the system would report.
    static void watchKills() {
        while (true) {
            if (ShadowProcess.wasKilled(PID)) {
                // The kill record is cleared first, so one kill produces one round of disconnects.
                ShadowProcess.clearKilledProcesses();
                // Works on a snapshot of the bound connections. Every ServiceConnectionImpl is
                // told that Tun2SocksProcessService disconnected, whichever service it bound.
                for (Object connection : shadowOf(app).getBoundServiceConnections().toArray()) {
                    if (connection instanceof unnamed.ServiceConnectionImpl) {
                        ((unnamed.ServiceConnectionImpl) connection).onServiceDisconnected(new ComponentName(app, Tun2SocksProcessService.class));
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the watcher thread.
                return;
            }
        }
    }

    /** On the main thread: destroys a service that stopped itself, delivers started services, runs the main looper. */
    public static void pump() {
        // Destroying first means a start that arrives after a self-stop builds a fresh controller
        // and runs create() again.
        if (vpn != null && shadowOf(vpn.get()).isStoppedBySelf()) {
            vpn.destroy();
            vpn = null;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Started intents for other components are dequeued and dropped.
            if (intent.getComponent() != null && CCVpnService.class.getName().equals(intent.getComponent().getClassName())) {
                if (vpn == null) {
                    vpn = Robolectric.buildService(CCVpnService.class, intent).create();
                }
                // startId is pre-incremented, so the first start command gets id 1.
                vpn.withIntent(intent).startCommand(0, ++startId);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps until done says so or ms pass; returns done's last answer. */
    public static boolean settle(BooleanSupplier done, long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        // done is checked before each pump. With ms 0 nothing is pumped, and settle(() -> false,
        // 50) pumps about five times before returning false.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            pump();
            Thread.sleep(10);
        }
        // done is asked once more, so a condition that turned true at the deadline still reports
        // true.
        return done.getAsBoolean();
    }

    /** One channel call's reply: success value, or error code and message, or not implemented. */
    public static final class Reply implements MethodChannel.Result {
        public volatile boolean done;
        public volatile boolean notImplemented;
        public volatile Object value;
        public volatile String code;
        public volatile String message;

        public void success(Object result) {
            value = result;
            // done is written last in each callback; because the fields are volatile, a reader
            // that sees done true also sees the values set before it.
            done = true;
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            done = true;
        }

        public void notImplemented() {
            notImplemented = true;
            done = true;
        }
    }

    /** Sends a call on the activity's channel as the Flutter side does; replies posted from other threads arrive as the main looper runs. */
    public static Reply send(MainActivity activity, String channel, String method, Object arguments) throws InterruptedException {
        Reply reply = new Reply();
        activity.getFlutterEngine().channels.get("com.tarasovmobile.ccvpn/" + channel).handler.onMethodCall(new MethodCall(method, arguments), reply);
        // Up to 2000 rounds with a 10 ms sleep each, so at least about 20 seconds pass before the
        // assertion fails the test.
        for (int i = 0; i < 2000 && !reply.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(method + " replied", reply.done);
        return reply;
    }

    public static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Arguments alternate key, value. An odd count throws on the last key's missing value, a
        // non-String key throws ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The running VPN service instance, or null. */
    public static CCVpnService vpnService() {
        return vpn != null ? vpn.get() : null;
    }

    /** Robolectric's descriptor shadow plus detachFd: the raw descriptor is handed over, left open. */
    @Implements(ParcelFileDescriptor.class)
    public static class DetachableDescriptor extends ShadowParcelFileDescriptor {
        @Implementation
        protected int detachFd() {
            // The same descriptor number is returned and nothing is closed, so the caller owns the
            // open descriptor.
            return getFd();
        }
    }

    /** Robolectric's Linux shadow plus rename (Os.rename), which it leaves undone. */
    @Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
    public static class HostLinux extends ShadowLinux {
        @Implementation
        public void rename(String oldPath, String newPath) throws java.io.IOException {
            // REPLACE_EXISTING overwrites the target, and ATOMIC_MOVE makes the call throw where
            // the file system cannot move the file atomically.
            Files.move(Paths.get(oldPath), Paths.get(newPath), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
    }
}
