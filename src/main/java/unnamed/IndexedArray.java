package unnamed;

/** A fixed array read by position (IndexedIterator kind 0). */
public final class IndexedArray {
    public final Object[] items;

    public IndexedArray(Object[] items) {
        this.items = items;
    }

    public final int size() {
        return this.items.length;
    }

    public final Object itemAt(int index) {
        return this.items[index];
    }
}
