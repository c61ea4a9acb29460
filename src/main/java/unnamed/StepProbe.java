package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Kind 0: lets a restarted tunnel settle for a second before it is probed. */
public final class StepProbe implements Function0<Object> {
    public final int kind;

    public StepProbe(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        try {
            Thread.sleep(1000L * (kind + 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return Unit.INSTANCE;
    }
}
