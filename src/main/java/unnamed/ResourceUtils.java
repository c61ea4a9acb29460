package unnamed;

import java.io.Closeable;

public final class ResourceUtils {
    /** Closes resource; a close failure is added to cause as suppressed, or thrown when there is no cause. */
    public static void closeWithCause(Closeable resource, Throwable cause) throws java.io.IOException {
        if (resource == null) {
            return;
        }
        if (cause == null) {
            resource.close();
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
