/*
 * Protobuf-lite style message with two fields, an int version (field 1) and a byte-string keyValue
 * (field 2), backed by one shared default instance. The static block builds and registers that
 * default, so newBuilder, parseFrom and parser all start from it. dynamicMethod answers the
 * runtime's requests by ordinal with field info, new instances, builders, the default and a lazily
 * built parser.
 */
package unnamed;

public final class KeyValueMessage extends MessageLite {
    private static final KeyValueMessage DEFAULT_INSTANCE;
    public static final int KEY_VALUE_FIELD_NUMBER = 2;
    /**
     * Volatile so that the double-checked creation in dynamicMethod publishes a fully built parser
     * to other threads.
     */
    private static volatile Parser PARSER = null;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;
    /**
     * Starts as ByteString.EMPTY, so an unset field reads as empty bytes.
     */
    private ByteString keyValue_ = ByteString.EMPTY;

    static {
        KeyValueMessage defaultInstance = new KeyValueMessage();
        DEFAULT_INSTANCE = defaultInstance;
        MessageLite.registerDefaultInstance(KeyValueMessage.class, defaultInstance);
    }

    public static RecordWrapper newBuilder() {
        return (RecordWrapper) DEFAULT_INSTANCE.createBuilder();
    }

    public static KeyValueMessage parseFrom(ByteString byteString, WriteContext registry) throws InvalidMessageException {
        return (KeyValueMessage) MessageLite.parseMessage(DEFAULT_INSTANCE, byteString, registry);
    }

    public static Parser parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    /**
     * Writes the field directly on the message passed in, with no builder involved.
     */
    public static void setKeyValue(KeyValueMessage message, LiteralByteString byteString) {
        message.keyValue_ = byteString;
    }

    public final int getVersion() {
        return version_;
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (ConcatKt.toOrdinal(i)) {
            case 0:
                return Byte.valueOf((byte) 1);
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"version_", "keyValue_"});
            case 3:
                return new KeyValueMessage();
            case 4:
                return new RecordWrapper(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked locking: the first read skips the lock once a parser exists, and
                // the second read inside the lock stops two threads from each creating one.
                Parser parser = PARSER;
                if (parser == null) {
                    synchronized (KeyValueMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            Parser parser2 = new ParserImpl(DEFAULT_INSTANCE);
                            parser = parser2;
                            PARSER = parser2;
                        }
                    }
                }
                return parser;
            default:
                throw null;
        }
    }

    public final ByteString getKeyValue() {
        return keyValue_;
    }
}
