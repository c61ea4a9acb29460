package unnamed;

import android.util.Log;

import com.tarasovmobile.ccvpn.CCVpnService;

/** Publishes the VPN status string; registry holds the service that is running the tunnel. */
public final class VpnStatus {
    public static final VpnStatus registry = new VpnStatus();

    public static void publish(String status) {
        Log.d("CCVpnService", "VPN status: " + status);
        VpnBridgeCodec.onVpnStateChanged(status);
    }

    public void register(CCVpnService service) {
        CCVpnService.instance = service;
    }
}
