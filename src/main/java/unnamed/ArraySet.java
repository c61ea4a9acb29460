/*
 * Keeps a set of elements in two parallel arrays: hashes holds cached hash codes and values holds
 * the elements. Every lookup goes through KeysetCrypto.indexOfKey, and a negative result is read
 * as the bitwise complement of the slot where the element belongs. add and removeAt shift both
 * arrays together, so hashes[i] always describes values[i]. The arrays may be longer than count,
 * and only the first count slots are live. After copying, structural methods compare count with a
 * saved copy and throw ConcurrentModificationException if it changed.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;

public final class ArraySet implements Collection, Set, SetView {
    /**
     * Cached hash code for the element at the same index; a null element is stored with hash 0.
     */
    public int[] hashes;
    public Object[] values;
    /**
     * Number of live entries; any slots from count up to the end of the arrays are unused.
     */
    public int count;

    public ArraySet() {
        super();
        this.hashes = EmptyArrays.EMPTY_INTS;
        this.values = EmptyArrays.EMPTY_OBJECTS;
    }

    /**
     * Removes the entry at index and returns it. Usually it shifts later entries one slot left in
     * place. When the arrays are longer than 8 and count is below a third of their length, it
     * copies the entries on both sides of the removed slot into smaller new arrays instead.
     */
    public final Object removeAt(int index) {
        int oldSize = this.count;
        Object[] oldValues = this.values;
        Object removed = oldValues[index];
        // A set with at most one entry is emptied through clear instead of shifted.
        if(oldSize <= 1) {
            this.clear();
            return removed;
        }

        int newSize = oldSize - 1;
        int[] oldHashes = this.hashes;
        int capacity = 8;
        if(oldHashes.length <= 8 || oldSize >= oldHashes.length / 3) {
            if(index < newSize) {
                int next = index + 1;
                ArrayUtils.copyInts(oldHashes, oldHashes, index, next, oldSize);
                Object[] currentValues = this.values;
                ArrayUtils.copyObjects(currentValues, currentValues, index, next, oldSize);
            }

            // Nulls the vacated last slot so the array no longer holds a reference to the removed
            // object.
            this.values[newSize] = null;
        }
        else {
            // Shrink the backing arrays when they are mostly empty
            if(oldSize > 8) {
                // The new capacity is one and a half times the old count, for example 9 entries in
                // 30 slots gives 4 + 9 = 13. At 8 entries or fewer it stays 8.
                capacity = (oldSize >> 1) + oldSize;
            }

            this.hashes = new int[capacity];
            this.values = new Object[capacity];
            if(index > 0) {
                ArrayUtils.copyInts(oldHashes, this.hashes, 0, 0, index);
                ArrayUtils.copyObjectsDefault(oldValues, this.values, 0, index, 6);
            }

            if(index < newSize) {
                int[] newHashes = this.hashes;
                int next = index + 1;
                ArrayUtils.copyInts(oldHashes, newHashes, index, next, oldSize);
                ArrayUtils.copyObjects(oldValues, this.values, index, next, oldSize);
            }
        }

        // Checked after copying: if count changed meanwhile, the arrays no longer agree with it.
        if(oldSize != this.count) {
            throw new ConcurrentModificationException();
        }

        this.count = newSize;
        return removed;
    }

    @Override
    public final boolean add(Object element) {
        int index;
        int size = this.count;
        // Stays 0 for null, matching the hash that null is looked up with.
        int hash = 0;
        if(element == null) {
            index = KeysetCrypto.indexOfKey(this, null, 0);
        }
        else {
            int elementHash = element.hashCode();
            index = KeysetCrypto.indexOfKey(this, element, elementHash);
            hash = elementHash;
        }

        if(index >= 0) {
            return false;
        }

        int insertAt = ~index;
        int[] oldHashes = this.hashes;
        // Grows when full: to 4 below 4 entries, to 8 from 4 to 7 entries, and by half beyond
        // that, for example 12 entries become 18 slots.
        if(size >= oldHashes.length) {
            int capacity = 8;
            if(size >= 8) {
                capacity = size + (size >> 1);
            }
            else if(size < 4) {
                capacity = 4;
            }

            Object[] oldValues = this.values;
            this.hashes = new int[capacity];
            this.values = new Object[capacity];
            if(size != this.count) {
                throw new ConcurrentModificationException();
            }

            if(this.hashes.length != 0) {
                ArrayUtils.copyInts(oldHashes, this.hashes, 0, 0, oldHashes.length);
                ArrayUtils.copyObjectsDefault(oldValues, this.values, 0, oldValues.length, 6);
            }
        }

        // Opens a gap at insertAt by moving the entries from insertAt up to size one slot to the
        // right.
        if(insertAt < size) {
            int[] currentHashes = this.hashes;
            int next = insertAt + 1;
            ArrayUtils.copyInts(currentHashes, currentHashes, next, insertAt, size);
            Object[] currentValues = this.values;
            ArrayUtils.copyObjects(currentValues, currentValues, next, insertAt, size);
        }

        // Writes the element only if count is unchanged since the lookup and the slot lies inside
        // the arrays.
        if(size == this.count && insertAt < this.hashes.length) {
            this.hashes[insertAt] = hash;
            this.values[insertAt] = element;
            this.count = this.count + 1;
            return true;
        }

        throw new ConcurrentModificationException();
    }

    @Override
    public final boolean addAll(Collection elements) {
        boolean changed;
        // Throws NullPointerException at once when elements is null.
        elements.getClass();
        int oldSize = this.count;
        int added = elements.size();
        int size = this.count;
        // Growth here is exact, with no spare room beyond oldSize + added.
        if((this.hashes).length < oldSize + added) {
            int[] oldHashes = this.hashes;
            Object[] oldValues = this.values;
            this.hashes = new int[oldSize + added];
            this.values = new Object[oldSize + added];
            if(size > 0) {
                ArrayUtils.copyInts(oldHashes, this.hashes, 0, 0, size);
                ArrayUtils.copyObjectsDefault(oldValues, this.values, 0, this.count, 6);
            }
        }

        if(this.count != size) {
            throw new ConcurrentModificationException();
        }

        Iterator iterator = elements.iterator();
        for(changed = false; iterator.hasNext(); changed |= this.add(iterator.next())) {
        }

        return changed;
    }

    @Override
    public final void clear() {
        // Replaces the arrays with the EmptyArrays instances rather than nulling each slot.
        if(this.count != 0) {
            this.hashes = EmptyArrays.EMPTY_INTS;
            this.values = EmptyArrays.EMPTY_OBJECTS;
            this.count = 0;
        }

        if(this.count != 0) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean contains(Object element) {
        int index;
        if(element == null) {
            index = KeysetCrypto.indexOfKey(this, null, 0);
        }
        else {
            index = KeysetCrypto.indexOfKey(this, element, element.hashCode());
        }

        return index >= 0;
    }

    @Override
    public final boolean containsAll(Collection elements) {
        elements.getClass();
        Iterator iterator = elements.iterator();
        while(iterator.hasNext()) {
            if(!this.contains(iterator.next())) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = true;
        if(this != other) {
            if(!(other instanceof Set) || this.count != ((Set)other).size()) {
                result = false;
            }
            else {
                try {
                    int size = this.count;
                    for(int i = 0; true; ++i) {
                        if(i >= size) {
                            return result;
                        }

                        Object value = this.values[i];
                        if(!((Set)other).contains(value)) {
                            return false;
                        }
                    }
                }
                catch(ClassCastException | NullPointerException ignored) {
                    return false;
                }
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        int[] currentHashes = this.hashes;
        int size = this.count;
        int result = 0;
        for(int i = 0; i < size; ++i) {
            result += currentHashes[i];
        }

        return result;
    }

    @Override
    public final boolean isEmpty() {
        return this.count <= 0;
    }

    @Override
    public final Iterator iterator() {
        return new ArraySetIterator(this);
    }

    @Override
    public final boolean remove(Object element) {
        int index;
        if(element == null) {
            index = KeysetCrypto.indexOfKey(this, null, 0);
        }
        else {
            index = KeysetCrypto.indexOfKey(this, element, element.hashCode());
        }

        if(index >= 0) {
            this.removeAt(index);
            return true;
        }

        return false;
    }

    @Override
    public final boolean removeAll(Collection elements) {
        elements.getClass();
        Iterator iterator = elements.iterator();
        boolean changed;
        for(changed = false; iterator.hasNext(); changed |= this.remove(iterator.next())) {
        }

        return changed;
    }

    @Override
    public final boolean retainAll(Collection elements) {
        elements.getClass();
        boolean changed = false;
        // Walks from the end, so the left shift in removeAt never moves an unchecked entry into an
        // index already passed.
        for(int i = this.count - 1; -1 < i; --i) {
            if(!elements.contains(this.values[i])) {
                this.removeAt(i);
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final Object[] toArray(Object[] other) {
        other.getClass();
        int size = this.count;
        // An array that is too short is replaced by a new one of the same component type. A longer
        // array gets null just after the last element, as the Collection contract asks.
        if((other.length) < size) {
            other = ((Object[])Array.newInstance(other.getClass().getComponentType(), size));
        }
        else if((other.length) > size) {
            other[size] = null;
        }

        ArrayUtils.copyObjects(this.values, other, 0, 0, this.count);
        return other;
    }

    @Override
    public final String toString() {
        if(this.isEmpty()) {
            return "{}";
        }

        // Reserves roughly 14 characters per element.
        StringBuilder builder = new StringBuilder(this.count * 14);
        builder.append('{');
        int size = this.count;
        for(int i = 0; i < size; ++i) {
            if(i > 0) {
                builder.append(", ");
            }

            Object value = this.values[i];
            // The set itself is printed as "(this Set)" so that printing never recurses into its
            // own toString.
            if(value != this) {
                builder.append(value);
            }
            else {
                builder.append("(this Set)");
            }
        }

        builder.append('}');
        return builder.toString();
    }

    @Override
    public final Object[] toArray() {
        // Returns only the live slots, from 0 to count.
        return ArrayUtils.copyOfRange(this.values, 0, this.count);
    }
}
