/*
 * Logs the VPN service's lines. Each line goes to logcat, and while enabled is set it also goes to
 * output as a timestamped, flushed line. lock keeps writeLine and close from overlapping.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The service's file log, vpn_service.log in the start's logsDir (opened by ActionDispatcher
 * kind 0). Lines go to logcat always and to the file only while enabled.
 */
public final class VpnServiceDiagLog implements SessionLog {
    public final Object lock = new Object();
    public BufferedWriter output;
    public final AtomicBoolean enabled = new AtomicBoolean(false);

    @Override
    public void log(String level, String message) {
        // Any level other than ERROR or WARN, null included, prints at INFO.
        Log.println("ERROR".equals(level) ? Log.ERROR : "WARN".equals(level) ? Log.WARN : Log.INFO, "VpnServiceDiagLog", message);
        // enabled is read without the lock; writeLine re-checks output under lock, so a line
        // racing with close is dropped.
        if (enabled.get()) {
            writeLine(level, message);
        }
    }

    /** Writes one timestamped line (ActionDispatcher kind 10) and flushes it. */
    public void writeLine(String level, String message) {
        synchronized (lock) {
            if (output == null) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            try {
                // A failed write or flush is only logged as a warning; it never reaches the caller
                // of log.
                new ActionDispatcher(10, this, time + " [" + level + "] " + message + "\n").run();
                output.flush();
            } catch (Exception e) {
                Log.w("VpnServiceDiagLog", "Failed to write vpn_service.log", e);
            }
        }
    }

    public void close() {
        synchronized (lock) {
            // Logging is disabled and output nulled before the writer closes, so later calls skip
            // the file instead of writing to a closed writer.
            enabled.set(false);
            BufferedWriter writer = output;
            output = null;
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    Log.w("VpnServiceDiagLog", "Failed to close vpn_service.log", e);
                }
            }
        }
    }
}
