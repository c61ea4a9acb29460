package unnamed;

import java.util.HashMap;
import java.util.Map;

/** A store update that applies one edit to a copy of the stored map. */
public final class StoreUpdate {
    public final PingListEdit edit;

    public StoreUpdate(PingListEdit edit, Object completion, int arity) {
        this.edit = edit;
    }

    public final Map<String, Object> apply(Map<String, Object> current) {
        Map<String, Object> next = new HashMap<>(current);
        this.edit.edit(next);
        return next;
    }
}
