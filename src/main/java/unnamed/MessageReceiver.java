package unnamed;

import java.nio.ByteBuffer;

/** Takes a channel message that needs no answer. */
public interface MessageReceiver {
    void skipMessage(ByteBuffer message, ReplyCallback reply);
}
