/*
 * Wraps a BatchLoader.load call so it can run on an executor. The kind set at construction decides
 * whether the payload is a single item or a whole list.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class BatchCallable implements Callable {
    public final int kind;
    public final String name;
    public final Context context;
    public final Object payload;
    public final int code;

    public BatchCallable(String name, Context context, Object payload, int code, int kind) {
        this.kind = kind;
        this.name = name;
        this.context = context;
        this.payload = payload;
        this.code = code;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                // Kind 0 wraps the single ItemData payload in a one-element read-only list. A null
                // payload throws here instead of reaching the loader, and nothing catches it.
                ArrayList arrayList = new ArrayList(1);
                arrayList.add(Objects.requireNonNull((ItemData) this.payload));
                return BatchLoader.load(this.name, this.context, Collections.unmodifiableList(arrayList), this.code);
            default:
                // Any other kind passes the payload as an ArrayList. Any failure, including a
                // payload of the wrong type, comes back as a BatchResult of -3 instead of
                // propagating.
                try {
                    return BatchLoader.load(this.name, this.context, (ArrayList) this.payload, this.code);
                } catch (Throwable unused) {
                    return new BatchResult(-3);
                }
        }
    }
}
