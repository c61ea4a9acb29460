// Stand-in for Sentry (io.sentry.SentryLevel): the levels the callers log and tag breadcrumbs with.
package io.sentry;

public enum SentryLevel {
    DEBUG, INFO, WARNING, ERROR
}
