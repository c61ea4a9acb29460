package unnamed;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Saved ping lists and their measurement; an entry names a server as "host:port". */
public final class PingRepository {
    public final Context context;
    public final int timeoutMs;

    public PingRepository(Context context, int timeoutMs) {
        this.context = context;
        this.timeoutMs = timeoutMs;
    }

    // Times a TCP connect to each entry, in list order: the delay in ms, or -1 when it fails.
    public static Map<String, Long> measurePings(PingRepository owner, List<?> pingList) {
        Map<String, Long> delays = new LinkedHashMap<>();
        for (Object item : pingList) {
            String entry = String.valueOf(item);
            int colon = entry.lastIndexOf(':');
            long delay = -1;
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(entry.substring(0, colon), Integer.parseInt(entry.substring(colon + 1))), owner.timeoutMs);
                delay = (System.nanoTime() - start) / 1000000;
            } catch (Exception ignored) {
            }
            delays.put(entry, delay);
        }
        return delays;
    }
}
