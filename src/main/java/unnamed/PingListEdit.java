package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The edit that stores a ping list under "pings". */
public final class PingListEdit {
    public final List<?> pingList;

    public PingListEdit(List<?> pingList, Object completion, int arity) {
        this.pingList = pingList;
    }

    public final void edit(Map<String, Object> values) {
        values.put("pings", new ArrayList<Object>(this.pingList));
    }
}
