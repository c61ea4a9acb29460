package unnamed;

import com.tarasovmobile.ccvpn.CCVpnService;

public final class TunnelEvents {
    /** A connected tunnel starts (or keeps) the review session. */
    public static void onConnected(CCVpnService service) {
        VpnBridgeCodec.instance.markConnected(service);
        service.diagLog.log("INFO", "review session marked connected");
    }
}
