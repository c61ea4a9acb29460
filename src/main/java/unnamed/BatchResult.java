package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Outcome of a batch load: status 0 with each item's bytes in order, MISSING when an item's
 * file is absent, FAILED when the load threw.
 */
public final class BatchResult {
    public static final int MISSING = -1;
    public static final int FAILED = -3;
    public final int status;
    public final int code;
    public final List<byte[]> contents;

    public BatchResult(int status) {
        this.status = status;
        this.code = 0;
        this.contents = Collections.emptyList();
    }

    public BatchResult(int code, List<byte[]> contents) {
        this.status = 0;
        this.code = code;
        this.contents = contents;
    }
}
