package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Collects the values handed to it, in order (ContinuationAdapter kind 0). */
public final class ValueSink {
    public final List<Object> values = new ArrayList<>();

    public final synchronized void accept(Object value) {
        this.values.add(value);
    }
}
