/*
 * Wraps one SharedPreferences instance and hands that same instance back from prefs.
 */
package unnamed;

import android.content.SharedPreferences;

/** Holds the SharedPreferences that PrefsWriteContinuation writes to. */
public final class PreferencesHolder {
    private final SharedPreferences preferences;

    public PreferencesHolder(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences prefs() {
        return preferences;
    }
}
