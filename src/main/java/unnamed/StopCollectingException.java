package unnamed;

import java.util.concurrent.CancellationException;

/** Thrown from emit to end a collection early; owner tells the collector it threw it. */
public final class StopCollectingException extends CancellationException {
    public final transient Object owner;

    public StopCollectingException(Object owner) {
        super("Collection stopped: no more values needed");
        this.owner = owner;
    }
}
