package unnamed;

/** A builder over a default instance that its subclasses hand out under their own getter names. */
public abstract class AbstractRecord extends BaseWrapper {
    public final Payload payload;

    public AbstractRecord(Payload payload) {
        super((MessageLite) payload);
        this.payload = payload;
    }

    public Payload getRecord() {
        return payload;
    }

    public Payload getData() {
        return payload;
    }

    public Payload getRef() {
        return payload;
    }

    public MessageLite getDefaultInstanceForType() {
        return defaultInstance;
    }

    /** A new builder of the same type holding this one's message; both copy it on their next write. */
    public final AbstractRecord copy() {
        AbstractRecord copy = (AbstractRecord) defaultInstance.createBuilder();
        copy.instance = build();
        return copy;
    }
}
