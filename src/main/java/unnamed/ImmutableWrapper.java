package unnamed;

public final class ImmutableWrapper extends AbstractRecord implements Copyable {
    @Override
    public final Payload getData() {
        return payload;
    }

    /**
     * clone returns duplicate() rather than an Object.clone field copy.
     */
    @Override
    public final Object clone() {
        return duplicate();
    }

    public ImmutableWrapper(Payload inputData) {
        super(inputData);
    }
}
