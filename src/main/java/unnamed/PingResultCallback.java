package unnamed;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/** Replies a ping's outcome: kind 0 the delays by outbound tag, any other kind an error message. */
public final class PingResultCallback {
    public final MethodChannel.Result result;
    public final int kind;

    public PingResultCallback(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    public final void deliver(Object value) {
        if (this.kind == 0) {
            new ActionDispatcher(3, this.result, (HashMap<?, ?>) value).run();
        } else {
            this.result.error("PING_ERROR", (String) value, null);
        }
    }
}
