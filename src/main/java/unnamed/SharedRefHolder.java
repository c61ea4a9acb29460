/*
 * Wraps a Payload in an AbstractRecord; getRef returns that payload, and clone delegates to copy.
 */
package unnamed;

public final class SharedRefHolder extends AbstractRecord implements Copyable {
    @Override
    public final Payload getRef() {
        return this.payload;
    }

    @Override
    public final Object clone() {
        return this.copy();
    }

    public SharedRefHolder(Payload payload) {
        super(payload);
    }
}
