package unnamed;

/** A parser making new messages of its default instance's type. */
public final class ParserImpl implements Parser {
    private final MessageLite defaultInstance;

    public ParserImpl(MessageLite defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    @Override
    public Object parseFrom(ByteString data, WriteContext registry) throws InvalidMessageException {
        return MessageLite.parseMessage(defaultInstance, data, registry);
    }
}
