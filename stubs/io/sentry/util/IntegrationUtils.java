// Stand-in for Sentry (io.sentry.util.IntegrationUtils): the SDK reports integration names with its version; no report is sent here.
package io.sentry.util;

public final class IntegrationUtils {
    public static void addIntegrationToSdkVersion(String name) {
    }
}
