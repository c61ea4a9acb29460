// Stand-in for Sentry (io.sentry.ISpan): a performance span, handed in by the SDK.
package io.sentry;

public interface ISpan {
    boolean isFinished();

    void finish();
}
