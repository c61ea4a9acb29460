package unnamed;

import io.flutter.plugin.common.MethodChannel;

/** A channel call answered later from another thread; ActionDispatcher kind 2 posts its value. */
public class PendingReply {
    public final MethodChannel.Result result;

    public PendingReply(MethodChannel.Result result) {
        this.result = result;
    }
}
