/*
 * Declares what a message codec provides: creating and merging messages, checking whether a
 * message is ready, releasing it, computing sizes and equality over Payload values, and writing a
 * message to several kinds of target.
 */
package unnamed;

public interface ObjectCodec {
    void write(Object target, Object source);

    void release(Object message);

    boolean isReady(Object message);

    Object create();

    void writeTo(Object message, ActionBuilder builder);

    int computeSize(Payload payload);

    void writeMessage(Object message, MessageHeader header, WriteContext context);

    int computeLength(Payload payload);

    void writeBytes(Object message, byte[] data, int offset, int limit, ByteSink sink);

    boolean equalsValue(Payload first, Payload second);
}
