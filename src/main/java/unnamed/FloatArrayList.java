/*
 * Abstract random-access list base whose floats live in the public `values` array, with adding and
 * index removal left to subclasses.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class FloatArrayList extends PrimitiveList implements RandomAccess {
    public float[] values;

    public abstract void add(float f);

    public abstract void removeAt(int i);
}
