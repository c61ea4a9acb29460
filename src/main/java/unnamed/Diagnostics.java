package unnamed;

import android.util.Log;

/** Failure reporting shared across the app. */
public final class Diagnostics {
    /** A failed check: throws IllegalStateException. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** A condition worth noting that the caller goes on from: logged as a warning. */
    public static void report(String message) {
        Log.w("Diagnostics", message);
    }

    public static void runtimeError(String message) {
        throw new RuntimeException(message);
    }

    public static void argumentError(String message) {
        throw new IllegalArgumentException(message);
    }
}
