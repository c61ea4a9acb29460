/*
 * Opens the restoration method channel with the standard codec and installs a RestorationCallback
 * bound to this object. Its public fields hold the restoration bytes, a pending reply and status
 * flags. buildRestorationMessage packs bytes into a map whose enabled entry is always true.
 */
package unnamed;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class RestorationChannelHandler {
    public final MethodChannel channel;
    public byte[] restorationData;
    public MethodChannel.Result pendingReply;
    public boolean restoreSuccess = false;
    public final boolean restorable;
    public boolean restorePending = false;

    public RestorationChannelHandler(BinaryMessenger binaryMessenger, boolean restorable) {
        MethodChannel methodChannel = new MethodChannel(binaryMessenger, "flutter/restoration", StandardCodec.INSTANCE);
        this.channel = methodChannel;
        this.restorable = restorable;
        methodChannel.setMethodCallHandler(new RestorationCallback(this));
    }

    public static HashMap buildRestorationMessage(byte[] data) {
        HashMap map = new HashMap();
        map.put("enabled", Boolean.TRUE);
        map.put("data", data);
        return map;
    }
}
