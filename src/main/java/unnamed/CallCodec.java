package unnamed;

import io.flutter.plugin.common.MethodCall;

import java.nio.ByteBuffer;

/** Turns method calls into channel messages and back. */
public interface CallCodec {
    ByteBuffer encodeMethodCall(MethodCall call);

    MethodCall decodeMethodCall(ByteBuffer buffer);
}
