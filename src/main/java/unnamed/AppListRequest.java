package unnamed;

import java.util.ArrayList;

/** A request for the app list; ActionDispatcher kind 1 hands the loaded apps to its callback. */
public final class AppListRequest {
    public interface Callback {
        void onAppsLoaded(ArrayList<?> apps);
    }

    public final Callback callback;

    public AppListRequest(Callback callback) {
        this.callback = callback;
    }
}
