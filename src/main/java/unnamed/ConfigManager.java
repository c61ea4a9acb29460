package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

/** One type in several roles; each constructor sets up one. */
public final class ConfigManager {
    // Channel role (SettingsChannelHolder): a message channel on a messenger.
    public io.flutter.plugin.common.BinaryMessenger messenger;
    public String name;
    public Object codec;
    public int kind;
    // Attribute role (TextAppearanceApplier): data is a TypedArray read in context.
    public Context context;
    public Object data;
    public TypedValue typedValue;

    public ConfigManager() {
    }

    public ConfigManager(io.flutter.plugin.common.BinaryMessenger messenger, String name, Object codec, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.kind = kind;
    }

    public ConfigManager(Context context, TypedArray data) {
        this.context = context;
        this.data = data;
    }

    /**
     * The font resource at index, loaded in the given style; null when the attribute names no
     * resource. A font that loads later is handed to callback.
     */
    public Typeface getFont(int index, int style, FontCallback callback) {
        int resId = ((TypedArray) this.data).getResourceId(index, 0);
        if (resId == 0) {
            return null;
        }
        if (this.typedValue == null) {
            this.typedValue = new TypedValue();
        }
        return ResourcesCompat.getFont(this.context, resId, this.typedValue, style, callback);
    }

    // Preferences role (SharedPrefsLookupContinuation): data is the CryptoFactory lists are encoded with.
    /** The options' preferences file in holder's context; a null fileName means the default one. */
    public static android.content.SharedPreferences getPreferences(ConfigManager holder, io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions options) {
        return options.fileName == null
                ? android.preference.PreferenceManager.getDefaultSharedPreferences(holder.context)
                : holder.context.getSharedPreferences(options.fileName, Context.MODE_PRIVATE);
    }
}
