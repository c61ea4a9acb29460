package unnamed;

import java.io.Closeable;

public final class StreamCloser {
    /**
     * Closes the stream after cause was thrown while using it. A close failure is added to cause
     * as suppressed so the caller's rethrow keeps the first error.
     */
    public static void closeAfterFailure(Closeable stream, Throwable cause) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (Throwable closeError) {
            if (cause != null && cause != closeError) {
                cause.addSuppressed(closeError);
            }
        }
    }
}
