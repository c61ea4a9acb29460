package unnamed;

/** A key and value to start a SettingsRepository with; readPreferences starts with none. */
public final class PreferencePair {
}
