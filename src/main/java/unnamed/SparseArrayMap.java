/*
 * Stores int keys and object values in parallel arrays whose first size slots hold the entries,
 * and supports cloning and a readable string form.
 */
package unnamed;

public final class SparseArrayMap implements Cloneable {
    public int[] keys;
    public int size;
    public Object[] values;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Both arrays are copied so the clone can change its slots on its own, but the value
        // objects themselves are shared.
        SparseArrayMap copy = (SparseArrayMap) super.clone();
        copy.keys = this.keys.clone();
        copy.values = this.values.clone();
        return copy;
    }

    @Override
    public final String toString() {
        int count = this.size;
        if (count <= 0) {
            return "{}";
        }
        StringBuilder sb = new StringBuilder(count * 28);
        sb.append('{');
        for (int index = 0; index < this.size; index++) {
            if (index > 0) {
                sb.append(", ");
            }
            sb.append(this.keys[index]);
            sb.append('=');
            Object value = this.values[index];
            // A value that is this map itself prints as "(this Map)", so toString does not
            // recurse. For example, keys 1 and 2 with values a and b give "{1=a, 2=b}".
            if (value != this) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
