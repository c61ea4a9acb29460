// Stand-in for the Flutter shared_preferences plugin's async API (called members only).
package io.flutter.plugins.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Set;

import kotlin.coroutines.Continuation;

/** Answers string list lookups from the host's SharedPreferences. */
public final class SharedPreferencesAsyncApiRegistrar {
    private final Context context;

    public SharedPreferencesAsyncApiRegistrar(Context context) {
        this.context = context;
    }

    /**
     * The string set stored under key, as a list; null when there is none. Null options mean the
     * default file. Answers at once, so the continuation isn't resumed later.
     */
    public Object getPlatformEncodedStringList(String key, SharedPreferencesPigeonOptions options, Continuation continuation) {
        SharedPreferences preferences = options == null || options.fileName == null
                ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(options.fileName, Context.MODE_PRIVATE);
        Set<String> values = preferences.getStringSet(key, null);
        return values == null ? null : new ArrayList<>(values);
    }
}
