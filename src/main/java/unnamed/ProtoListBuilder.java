package unnamed;

import java.util.List;

/** A repeated field's list: immutable once its message is built. */
public interface ProtoListBuilder<E> extends List<E> {
    /** A mutable copy with room for capacity elements. */
    ProtoListBuilder<E> withCapacity(int capacity);
}
