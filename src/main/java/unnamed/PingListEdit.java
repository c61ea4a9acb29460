package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The edit that stores a ping list under "pings" (completion and arity as the suspend lambda it stands for). */
public final class PingListEdit {
    public final List<?> pingList;
    public final Object completion;
    public final int arity;

    public PingListEdit(List<?> pingList, Object completion, int arity) {
        this.pingList = pingList;
        this.completion = completion;
        this.arity = arity;
    }

    public final void edit(Map<String, Object> values) {
        values.put("pings", new ArrayList<Object>(this.pingList));
    }
}
