/*
 * Wraps the Payload given to its superclass, returns it from getData, and answers clone with
 * copy().
 */
package unnamed;

public final class ImmutableWrapper extends AbstractRecord implements Copyable {
    @Override
    public final Payload getData() {
        return payload;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public ImmutableWrapper(Payload inputData) {
        super(inputData);
    }
}
