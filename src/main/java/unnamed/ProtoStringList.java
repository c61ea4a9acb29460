/*
 * Backs a repeated string field with an array whose first size slots hold the elements. add grows
 * the array when full and shifts the tail right to make room. withCapacity copies the elements
 * into a new mutable list of a chosen capacity. EMPTY is built with isMutable false.
 */
package unnamed;

import java.util.Arrays;
import java.util.RandomAccess;

/** The list of a repeated string field. */
public final class ProtoStringList extends ProtoList<String> implements RandomAccess {
    public static final ProtoStringList EMPTY = new ProtoStringList(new String[0], 0, false);
    private String[] elements;

    private ProtoStringList(String[] elements, int size, boolean isMutable) {
        this.elements = elements;
        this.size = size;
        this.isMutable = isMutable;
    }

    @Override
    public String get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
        }
        return elements[index];
    }

    @Override
    public void add(int index, String element) {
        ensureMutable();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
        }
        if (size == elements.length) {
            // Growth example: a full array of 4 becomes 4*3/2+1 = 7 slots. The +1 lets an array of
            // length 0 grow to 1.
            elements = Arrays.copyOf(elements, size * 3 / 2 + 1);
        }
        // Moves index..size-1 one slot right. When index equals size the length is 0 and the
        // element is appended.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = element;
        size++;
        modCount++;
    }

    @Override
    public ProtoListBuilder<String> withCapacity(int capacity) {
        if (capacity < size) {
            throw new IllegalArgumentException("Capacity " + capacity + " below size " + size);
        }
        // The copy is mutable whatever this list is, so it can be filled even from EMPTY. A
        // capacity below size would cut off elements, hence the check.
        return new ProtoStringList(Arrays.copyOf(elements, capacity), size, true);
    }
}
