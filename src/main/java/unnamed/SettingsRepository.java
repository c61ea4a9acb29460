/*
 * Holds preference values by SettingValue key in insertion order. Every write goes through
 * ensureMutable, so a frozen repository throws IllegalStateException on set or update.
 */
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Preferences by key; once frozen they can't change. */
public final class SettingsRepository {
    private final Map<SettingValue, Object> values;
    private final boolean frozen;

    public SettingsRepository(boolean frozen) {
        this(new LinkedHashMap<>(), frozen);
    }

    /**
     * The map given here is stored as is, so outside changes to it show through.
     */
    public SettingsRepository(Map values, boolean frozen) {
        this.values = values;
        this.frozen = frozen;
    }

    public void ensureMutable() {
        if (frozen) {
            throw new IllegalStateException("These preferences are frozen and can't change");
        }
    }

    public void set(SettingValue key, Object value) {
        ensureMutable();
        values.put(key, value);
    }

    /** Sets a string value (an edit's write). */
    public void update(SettingValue key, String value) {
        set(key, value);
    }

    public Map<SettingValue, Object> asMap() {
        // A read-only view over the live map, so later writes show through it.
        return Collections.unmodifiableMap(values);
    }
}
