package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the messages. A message hands out its parts through dynamicMethod(ordinal + 1): 1 its
 * memoized isInitialized, 3 its MessageInfo, 4 a new mutable instance, 5 a builder, 6 the
 * default instance, 7 its parser. Serializing goes through the MessageInfo unless a message
 * writes its own fields (getSerializedSize, writeTo and mergeFrom overridden).
 */
public abstract class MessageLite implements Payload {
    private static final Map<Class<?>, MessageLite> defaults = new ConcurrentHashMap<>();
    private static final Map<Class<?>, ObjectCodec> schemas = new ConcurrentHashMap<>();
    public boolean mutable = true;

    public abstract Object dynamicMethod(int method);

    public static void registerDefaultInstance(Class cls, MessageLite defaultInstance) {
        defaultInstance.makeImmutable();
        defaults.put(cls, defaultInstance);
    }

    /** A new mutable message of a message class, its default instance registered on class load. */
    static MessageLite newInstanceOf(Class<?> cls) {
        try {
            Class.forName(cls.getName(), true, cls.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return (MessageLite) defaults.get(cls).dynamicMethod(4);
    }

    public BaseWrapper createBuilder() {
        return (BaseWrapper) dynamicMethod(5);
    }

    public Parser getParserForType() {
        return (Parser) dynamicMethod(7);
    }

    private ObjectCodec schema() {
        return schemas.computeIfAbsent(getClass(), cls -> (ObjectCodec) dynamicMethod(3));
    }

    public void makeImmutable() {
        mutable = false;
    }

    /** The wire size; a null schema means this message's own. */
    public int getSerializedSize(ObjectCodec schema) {
        return (schema != null ? schema : schema()).computeSize(this);
    }

    public void writeTo(ProtoOutputWriter out) {
        schema().writeTo(this, new ActionBuilder(out));
    }

    public void mergeFrom(MessageHeader in) throws InvalidMessageException {
        schema().writeMessage(this, in, null);
    }

    public final ByteString toByteString() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ProtoOutputWriter out = new ProtoOutputWriter(new OutputSink(bytes), 4096);
        writeTo(out);
        out.flush();
        return new LiteralByteString(bytes.toByteArray());
    }

    /** A mutable message holding what this one holds. */
    final MessageLite mutableCopy() {
        MessageLite copy = (MessageLite) dynamicMethod(4);
        byte[] bytes = toByteString().toByteArray();
        try {
            copy.mergeFrom(new MessageHeader(bytes, 0, bytes.length));
        } catch (InvalidMessageException e) {
            throw new IllegalStateException(e);
        }
        return copy;
    }

    /** Parses data into a new message of defaultInstance's type; registry: no extensions kept here. */
    public static MessageLite parseMessage(MessageLite defaultInstance, ByteString data, WriteContext registry) throws InvalidMessageException {
        MessageLite message = (MessageLite) defaultInstance.dynamicMethod(4);
        byte[] bytes = data.toByteArray();
        message.mergeFrom(new MessageHeader(bytes, 0, bytes.length));
        message.makeImmutable();
        return message;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
