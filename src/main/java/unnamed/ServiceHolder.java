package unnamed;

import com.tarasovmobile.ccvpn.CCVpnService;

/** The service a start command is handed to on the worker executor (TaskRunnable kind 0). */
public final class ServiceHolder {
    public final CCVpnService handler;

    public ServiceHolder(CCVpnService handler) {
        this.handler = handler;
    }
}
