package unnamed;

/** Base of the repeated-field lists that keep unboxed numbers (FloatArrayList). */
public abstract class PrimitiveList<E> extends ProtoList<E> {
}
