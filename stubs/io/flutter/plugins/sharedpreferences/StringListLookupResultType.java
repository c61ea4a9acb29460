// Stand-in for the Flutter shared_preferences plugin's StringListLookupResultType.
package io.flutter.plugins.sharedpreferences;

public enum StringListLookupResultType {
    PLATFORM_ENCODED,
    JSON_ENCODED,
    UNEXPECTED_STRING
}
