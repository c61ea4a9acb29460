package unnamed;

import androidx.preference.Preference;

/**
 * The summary text shown for a preference. Callers use both names: an implementer
 * overrides one and the other forwards to it.
 */
public interface SummaryProvider {
    default CharSequence provideSummary(Preference preference) {
        return getSummary(preference);
    }

    default CharSequence getSummary(Preference preference) {
        return provideSummary(preference);
    }
}
