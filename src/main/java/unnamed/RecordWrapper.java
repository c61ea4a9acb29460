/*
 * Exposes the payload held by its AbstractRecord base as the record, and answers clone() with
 * copy().
 */
package unnamed;

public final class RecordWrapper extends AbstractRecord implements Copyable {
    @Override
    public final Payload getRecord() {
        return this.payload;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public RecordWrapper(Payload payload) {
        super(payload);
    }
}
