/*
 * Wrapper around a MessageLite whose clone returns copy() and whose default instance comes from
 * the inherited defaultInstance field.
 */
package unnamed;

public final class MessageLiteWrapper extends AbstractRecord implements Copyable {
    @Override
    public final MessageLite getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public MessageLiteWrapper(MessageLite message) {
        super(message);
    }
}
