// Stand-in for Sentry (io.sentry.protocol.User): the user fields synced to the native scope.
package io.sentry.protocol;

public final class User {
    public String id;
    public String email;
    public String ipAddress;
    public String username;
}
