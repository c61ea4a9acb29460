package unnamed;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The app's ping store: one per file, so that its updates are serialised. */
public interface PingDataStore {
    Map<String, PingStoreImpl> STORES = new HashMap<>();

    static PingDataStore of(Context context) {
        File file = new File(context.getFilesDir(), "ping_store.json");
        synchronized (STORES) {
            PingStoreImpl store = STORES.get(file.getPath());
            if (store == null) {
                store = new PingStoreImpl(file);
                STORES.put(file.getPath(), store);
            }
            return store;
        }
    }
}
