/*
 * Does the probe's blocking network work inside run, then hands the outcome to a ResultRunnable on
 * the activity's UI thread, which answers result there. Any exception counts as unreached, so a
 * reply goes out on every path. The connection is disconnected once a connection object exists.
 */
package unnamed;

import android.util.Log;

import com.tarasovmobile.ccvpn.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * probeVpnPathHttp: fetches url, connect and read each within timeoutMs, and replies true when an
 * HTTP answer below 400 came back, false on any other status or failure.
 */
public final class ProbeTask implements Runnable {
    public final String url;
    public final long timeoutMs;
    public final MainActivity activity;
    public final MethodChannel.Result result;

    public ProbeTask(String url, long timeoutMs, MainActivity activity, MethodChannel.Result result) {
        this.url = url;
        this.timeoutMs = timeoutMs;
        this.activity = activity;
        this.result = result;
    }

    @Override
    public final void run() {
        boolean reached = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(this.url).openConnection();
            // URLConnection timeouts take int, so larger values clamp. For example, 3000000000
            // becomes 2147483647. Zero means no timeout, and a negative value throws and yields
            // false.
            int timeout = (int) Math.min(this.timeoutMs, Integer.MAX_VALUE);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Skips cached responses, so the answer reflects the path as it is now.
            connection.setUseCaches(false);
            int code = connection.getResponseCode();
            // Codes 200 to 399 count as reached; for example, 204 gives true, while 404 or a 1xx
            // code gives false.
            reached = code >= 200 && code < 400;
            Log.d("MainActivity", "VPN path probe " + this.url + ": HTTP " + code);
        } catch (Exception e) {
            Log.w("MainActivity", "VPN path probe failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs after the finally, so the connection is already closed when the reply is sent.
        this.activity.runOnUiThread(new ResultRunnable(this.result, reached));
    }
}
