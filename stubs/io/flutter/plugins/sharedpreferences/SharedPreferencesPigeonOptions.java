// Stand-in for the Flutter shared_preferences plugin's SharedPreferencesPigeonOptions (called members only).
package io.flutter.plugins.sharedpreferences;

/** Which preferences file a call uses; a null fileName means the app's default one. */
public final class SharedPreferencesPigeonOptions {
    public final String fileName;

    public SharedPreferencesPigeonOptions(String fileName) {
        this.fileName = fileName;
    }
}
