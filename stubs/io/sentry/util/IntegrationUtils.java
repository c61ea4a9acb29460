// Stand-in for Sentry (io.sentry.util.IntegrationUtils): the integration names the SDK reports with its version.
package io.sentry.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class IntegrationUtils {
    public static final Set<String> integrations = new CopyOnWriteArraySet<>();

    public static void addIntegrationToSdkVersion(String name) {
        integrations.add(name);
    }
}
