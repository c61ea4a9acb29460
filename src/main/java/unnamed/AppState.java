/*
 * Mutable holder for application-wide state: the application context, a name, an item list, a
 * session store, and two flags that start as enabled and not dirty.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import java.util.List;

public final class AppState {
    public final Context context;
    public String name;
    public List items;
    public SessionStore store;
    public boolean enabled = true;
    public boolean dirty = false;

    public AppState(Application context) {
        this.context = context;
    }
}
