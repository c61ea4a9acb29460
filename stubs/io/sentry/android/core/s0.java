// Stand-in for Sentry (io.sentry.android.core.s0): the build-info provider, passed along only.
package io.sentry.android.core;

public final class s0 {
}
