/*
 * Runs one native SOCKS tunnel at a time through static shared state. `startTunnel` writes a YAML
 * config into the cache dir, registers a `TunnelProcessController` under `lock`, and passes it the
 * tun descriptor and config path. `stopTunnel` stops that controller, clears it, copies the native
 * log to its requested path and deletes the config. The `stopping` flag lets only one stop run at
 * a time. A new start is refused until the previous tunnel has been stopped.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class Tun2SocksController {
    public static File configFile;
    public static final Object lock = new Object();
    public static volatile File logSourceFile;
    public static final AtomicBoolean stopping = new AtomicBoolean(false);
    public static volatile TunnelProcessController tunnel;
    public static volatile File logTargetFile;

    /**
     * Throws `IllegalStateException` while a stop is in progress or a tunnel is still registered;
     * config write or start failures are logged and rethrown.
     */
    public static void startTunnel(android.content.Context context, int tunFd, String username, String password, String nativeLogPath, Callback callback) throws RemoteException, IOException, InterruptedException {
        synchronized (lock) {
            if (stopping.get() || tunnel != null) {
                throw new IllegalStateException("Previous native tunnel has not been retired");
            }
        }
        String credentials = "";
        // Credentials are added only when both are non-empty; a value such as a'b is written as
        // 'a''b'.
        if (username != null && username.length() != 0 && password != null && password.length() != 0) {
            // Single quotes are doubled so the values stay inside their YAML quoted scalars
            credentials = "\n  username: '" + ReplaceKt.replace(username, "'", "''") + "'\n  password: '"
                    + ReplaceKt.replace(password, "'", "''") + "'";
        }
        String logConfig = "";
        // A blank or null path turns native logging off and clears both log fields, so
        // `copyLogFile` will do nothing.
        if (nativeLogPath != null && !StringUtils.isBlank(nativeLogPath)) {
            File file = new File(nativeLogPath);
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            // The native side writes into the cache dir when the requested path contains such characters
            File directTargetFile = file;
            int i = 0;
            while (true) {
                if (i >= nativeLogPath.length()) {
                    break;
                }
                if (CharsKt.isWhitespace(nativeLogPath.charAt(i))) {
                    directTargetFile = new File(context.getCacheDir(), "");
                    break;
                }
                i++;
            }
            File parentFile2 = directTargetFile.getParentFile();
            if (parentFile2 != null) {
                parentFile2.mkdirs();
            }
            // Removes the previous log so the file holds only this run's output.
            if (directTargetFile.exists()) {
                directTargetFile.delete();
            }
            // `copyLogFile` later copies from the source file to the target path; when these are
            // the same file, it skips the copy.
            logSourceFile = directTargetFile;
            logTargetFile = file;
            logConfig = ConcatKt.concat("  log-file: '", ReplaceKt.replace(directTargetFile.getAbsolutePath(), "'", "''"), "'\n  log-level: debug\n");
        } else {
            logSourceFile = null;
            logTargetFile = null;
        }
        // `trimIndent` drops the leading blank line. The credentials land under socks5 right after
        // udp, and `logConfig` lands under misc before limit-nofile.
        String config = StringsKt.trimIndent(
                "\ntunnel:\n  mtu: 1500\n  multi-queue: false\n\nsocks5:\n  port: 12735\n" +
                "  address: 127.0.0.1\n  udp: 'udp'" + credentials +
                "\n\nmapdns:\n    address: 1.1.1.1\n    port: 53\n" +
                "    network: 240.0.0.0\n    netmask: 240.0.0.0\n" +
                "    cache-size: 4096\n\nmisc:\n  task-stack-size: 24576\n" +
                "  connect-timeout: 5000\n  read-write-timeout: 60000\n" +
                logConfig + "  limit-nofile: 65535\n");
        try {
            File configPath = new File(context.getCacheDir(), "hev-socks5-tunnel.yml");
            FileOutputStream out = new FileOutputStream(configPath);
            try {
                byte[] bytes = config.getBytes(Charsets.UTF_8);
                out.write(bytes);
            } catch (Throwable th) {
                StreamCloser.closeAfterFailure(out, th);
                throw th;
            }
            out.close();
            configFile = configPath;
            Log.d("Tun2SocksWrapper", "Config file created at: " + configPath.getAbsolutePath());
            TunnelProcessController tunnelService =
                    new TunnelProcessController(Objects.requireNonNull(context.getApplicationContext()), new CallbackWrapper(4, callback));
            // The tunnel is registered before it starts, so `stopTunnel` can find it. If the start
            // throws, it stays registered and later starts fail until `stopTunnel` runs.
            synchronized (lock) {
                tunnel = tunnelService;
            }
            tunnelService.startTunnel(tunFd, configPath.getAbsolutePath());
            Log.d("Tun2SocksWrapper", "Native tunnel start accepted");
            // The callback receives 0 only after the native side has accepted the start.
            callback.invoke(0);
        } catch (Exception e) {
            Log.e("Tun2SocksWrapper", "Failed to start Tun2Socks", e);
            throw e;
        }
    }

    public static void stopTunnel() throws IOException, InterruptedException {
        // Only the caller that flips the flag from false to true stops the tunnel; a concurrent
        // caller reports and returns at once.
        if (!stopping.compareAndSet(false, true)) {
            Diagnostics.report("Native stop already in progress");
            return;
        }
        try {
            TunnelProcessController service;
            synchronized (lock) {
                // Reads the tunnel under the lock but stops it outside, so `lock` is not held
                // during the native stop.
                service = tunnel;
            }
            if (service != null) {
                service.stopTunnel();
            }
            synchronized (lock) {
                tunnel = null;
            }
            copyLogFile();
            File file = configFile;
            if (file != null) {
                file.delete();
            }
            configFile = null;
        } finally {
            // The flag is cleared even if stopping throws; in that case `tunnel` stays set and the
            // config file is kept.
            stopping.set(false);
        }
    }

    /**
     * Both fields are cleared first, so each log is copied at most once. The copy is skipped when
     * either file is missing or both paths match, and a copy failure is only logged.
     */
    public static void copyLogFile() {
        File source = logSourceFile;
        File target = logTargetFile;
        logSourceFile = null;
        logTargetFile = null;
        if (source == null || target == null || Intrinsics.areEqual(source.getAbsolutePath(), target.getAbsolutePath())) {
            return;
        }
        if (source.exists()) {
            try {
                File parentFile = target.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                FileUtils.copy(source, target);
                Log.d("Tun2SocksWrapper", target.getAbsolutePath());
            } catch (Exception e) {
                Log.e("Tun2SocksWrapper", "Failed to copy tun2socks log to share path", e);
            }
        }
    }
}
