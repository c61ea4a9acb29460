/*
 * Wraps a List for reads by position; size and elementAt hand straight to the list, so an
 * out-of-range index throws from List.get.
 */
package unnamed;

import java.util.List;

/** A list read by position (IndexedIterator kind 1). */
public final class IndexedList {
    public final List items;

    public IndexedList(List items) {
        this.items = items;
    }

    public final int size() {
        return this.items.size();
    }

    public final Object elementAt(int index) {
        return this.items.get(index);
    }
}
