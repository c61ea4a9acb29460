package unnamed;

import android.net.Network;

import com.tarasovmobile.ccvpn.CCVpnService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One step of network recovery for a network and its callback generation. Kind 0: is the
 * network still the tunnel's one; 1: is this recovery still current; 2: restart Xray's
 * connections and tun2socks (VpnRecoveryTask kind 2); 3: give up and stop the tunnel (VpnTask kind 1).
 */
public final class RecoveryStep implements Function0<Object> {
    public final CCVpnService service;
    public final Network network;
    public final int generation;
    public final int kind;

    public RecoveryStep(CCVpnService service, Network network, int generation, int kind) {
        this.service = service;
        this.network = network;
        this.generation = generation;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return service.tunnelState.get() == TunnelState.RUNNING && !service.isDestroying.get() && network.equals(service.currentNetwork);
            case 1:
                return service.isNetworkCurrent(network, generation);
            case 2:
                new VpnRecoveryTask(service, network, generation).run();
                return Unit.INSTANCE;
            default:
                new VpnTask(service, 1).run();
                return Unit.INSTANCE;
        }
    }
}
