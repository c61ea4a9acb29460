package unnamed;

/** Picks the VpnBridgeCodec constructor that sets mode 24. */
public final class ModeToken {
}
