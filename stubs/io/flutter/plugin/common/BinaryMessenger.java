// Stand-in for Flutter's embedding (io.flutter.plugin.common.BinaryMessenger): the host's message pipe.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
