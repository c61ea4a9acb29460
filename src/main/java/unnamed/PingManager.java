package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Runs pingXrayConfig requests through the isolated XrayPingService, one binding per request. */
public final class PingManager {
    public final Context context;
    // Timeouts and replies run on the main thread.
    public final Handler handler = new Handler(Looper.getMainLooper());
    // Requests from bind until their reply, error or timeout.
    public final Set<PingConnection> pending = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public PingManager(Context context) {
        this.context = context;
    }
}
