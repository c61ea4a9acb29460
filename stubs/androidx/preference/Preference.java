// Stand-in for androidx.preference.Preference: only what the app calls (field d, its Context).
package androidx.preference;

import android.content.Context;

public class Preference {
    public final Context d;

    public Preference(Context context) {
        this.d = context;
    }
}
