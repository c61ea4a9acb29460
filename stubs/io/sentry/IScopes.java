// Stand-in for Sentry (io.sentry.IScopes): the SDK's scopes, handed in by the SDK; only the called members.
package io.sentry;

public interface IScopes {
    void flush(long timeoutMillis);

    void captureProfileChunk(ProfileChunk profileChunk);
}
