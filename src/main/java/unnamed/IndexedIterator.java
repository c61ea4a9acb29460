/*
 * Iterates read-only over either an IndexedArray, read with itemAt, or an IndexedList, read with
 * elementAt. Which constructor is called decides the kind. The size is taken once when the
 * iterator is built, so iteration stops at that count even if the source changes later. next
 * throws NoSuchElementException past the end, and remove is never supported.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IndexedIterator implements Iterator {
    public int index;
    public final int size;
    public final Object source;
    /**
     * 0 for an IndexedArray source, 1 for an IndexedList; next casts source according to this
     * value.
     */
    public final int kind;

    public IndexedIterator(IndexedList source) {
        this.kind = 1;
        this.source = source;
        this.index = 0;
        // Snapshot of the size that hasNext and next compare the index against.
        this.size = source.size();
    }

    @Override
    public final boolean hasNext() {
        switch(this.kind) {
            case 0: {
                return this.index < this.size ? true : false;
            }
            default: {
                return this.index < this.size ? true : false;
            }
        }
    }

    @Override
    public final Object next() {
        int currentKind = this.kind;
        Object currentSource = this.source;
        int limit = this.size;
        switch(currentKind) {
            case 0: {
                if(this.index >= limit) {
                    throw new NoSuchElementException();
                }

                int position = this.index;
                this.index = position + 1;
                // Reads the current position, then moves the index on by one, so the first call
                // returns item 0.
                return ((IndexedArray)currentSource).itemAt(position);
            }
            default: {
                if(this.index >= limit) {
                    throw new NoSuchElementException();
                }

                int position = this.index;
                this.index = position + 1;
                return ((IndexedList)currentSource).elementAt(position);
            }
        }
    }

    @Override
    public final void remove() {
        switch(this.kind) {
            case 0: {
                throw new UnsupportedOperationException();
            }
            default: {
                throw new UnsupportedOperationException();
            }
        }
    }

    public IndexedIterator(IndexedArray source) {
        this.kind = 0;
        this.source = source;
        this.index = 0;
        this.size = source.size();
    }
}
