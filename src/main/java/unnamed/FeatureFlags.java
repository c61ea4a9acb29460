package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FeatureFlags {
    public static final FeatureFlags instance = new FeatureFlags();
    /** While set, CryptoFactory.provideService hands out no VpnBridgeCodec. */
    public final AtomicBoolean restricted = new AtomicBoolean(false);
}
