package unnamed;

import io.flutter.plugin.common.BinaryMessenger;

/** The messenger's reply to one message. */
public interface ReplyCallback extends BinaryMessenger.BinaryReply {
}
