package unnamed;

import com.tarasovmobile.ccvpn.CCVpnService;

import kotlin.jvm.functions.Function0;

/**
 * Is the tunnel healthy: Xray running and the tun2socks process up. Kind 1 (staged recovery) also
 * writes each answer to the service log.
 */
public final class HealthProbe implements Function0<Object> {
    public final CCVpnService service;
    public final int kind;

    public HealthProbe(CCVpnService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        TunnelProcessController tunnel = Tun2SocksController.tunnel;
        boolean tunnelUp = tunnel != null && !tunnel.startFailed && tunnel.startedLatch.getCount() == 0 && tunnel.terminatedLatch.getCount() != 0;
        boolean healthy = tunnelUp && XrayBridge.isXrayRunning();
        if (kind == 1) {
            service.diagLog.log("INFO", "VPN recovery probe: tun2socks=" + tunnelUp + " healthy=" + healthy);
        }
        return healthy;
    }
}
