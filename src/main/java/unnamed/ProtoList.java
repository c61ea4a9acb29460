package unnamed;

import java.util.AbstractList;

/** Base of the repeated-field lists: size elements, changed only while isMutable. */
public abstract class ProtoList<E> extends AbstractList<E> implements ProtoListBuilder<E> {
    public boolean isMutable = true;
    public int size;

    @Override
    public final int size() {
        return size;
    }

    protected final void ensureMutable() {
        if (!isMutable) {
            throw new IllegalStateException("The list of a built message can't change");
        }
    }
}
