// Stand-in for the Flutter shared_preferences plugin's StringListResult (called members only).
package io.flutter.plugins.sharedpreferences;

/** A string list lookup's answer: the stored JSON text, if any, and how the list was stored. */
public final class StringListResult {
    public final String jsonEncodedValue;
    public final StringListLookupResultType type;

    public StringListResult(String jsonEncodedValue, StringListLookupResultType type) {
        this.jsonEncodedValue = jsonEncodedValue;
        this.type = type;
    }
}
