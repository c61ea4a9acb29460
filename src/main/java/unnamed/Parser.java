package unnamed;

/** Parses one message type. */
public interface Parser {
    Object parseFrom(ByteString data, WriteContext registry) throws InvalidMessageException;
}
