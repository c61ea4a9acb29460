package unnamed;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers "flutter/restoration": "put" keeps the framework's data, "get" returns it at once unless
 * the channel is restorable and still waits for the engine's data, in which case the reply is held.
 */
public final class RestorationCallback implements MethodChannel.MethodCallHandler {
    public final RestorationChannelHandler owner;

    public RestorationCallback(RestorationChannelHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        RestorationChannelHandler handler = this.owner;
        if (call.method.equals("put")) {
            handler.restorationData = (byte[]) call.arguments;
            result.success(null);
        } else if (call.method.equals("get")) {
            handler.restorePending = true;
            if (handler.restoreSuccess || !handler.restorable) {
                result.success(RestorationChannelHandler.buildRestorationMessage(handler.restorationData));
            } else {
                handler.pendingReply = result;
            }
        } else {
            result.notImplemented();
        }
    }
}
