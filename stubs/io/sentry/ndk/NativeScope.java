// Stand-in for Sentry's NDK bridge (io.sentry.ndk.NativeScope): no native scope here, so each call keeps
// what it is given where a caller can read it back.
package io.sentry.ndk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NativeScope {
    public static volatile String traceId;
    public static volatile String spanId;
    // id, email, ipAddress, username; null once removed.
    public static volatile String[] user;
    // level, message, category, type, timestamp, data.
    public static final List<String[]> breadcrumbs = new CopyOnWriteArrayList<>();

    public static void nativeSetTrace(String trace, String span) {
        traceId = trace;
        spanId = span;
    }

    public static void nativeAddBreadcrumb(String level, String message, String category, String type, String timestamp, String data) {
        breadcrumbs.add(new String[]{level, message, category, type, timestamp, data});
    }

    public static void nativeSetUser(String id, String email, String ipAddress, String username) {
        user = new String[]{id, email, ipAddress, username};
    }

    public static void nativeRemoveUser() {
        user = null;
    }
}
