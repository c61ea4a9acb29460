// Stand-in for Sentry (io.sentry.android.core.SentryAndroidOptions): the Android SDK's options.
package io.sentry.android.core;

import io.sentry.SentryOptions;

public final class SentryAndroidOptions extends SentryOptions {
}
