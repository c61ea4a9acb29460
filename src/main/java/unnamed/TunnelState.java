package unnamed;

/** Where CCVpnService's tunnel is in its start/stop cycle. */
public enum TunnelState {
    STOPPED,
    STARTING,
    RUNNING,
    STOPPING
}
