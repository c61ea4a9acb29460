package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One segment of a linked list of slot arrays. Once every slot is cleaned and no pointer
 * (refCount) refers to it, the segment unlinks itself; the last segment always stays.
 */
public abstract class SegmentBase {
    public final long id;
    public volatile SegmentBase prev;
    public volatile SegmentBase next;
    public final AtomicInteger pointers;
    public final AtomicInteger cleaned = new AtomicInteger();

    public SegmentBase(long id, SegmentBase prev, int refCount) {
        this.id = id;
        this.prev = prev;
        this.pointers = new AtomicInteger(refCount);
        if (prev != null) {
            prev.next = this;
        }
    }

    public abstract int getSize();

    public abstract void clearSlot(int index, SegmentOwner owner);

    public final boolean isRemoved() {
        return this.cleaned.get() == getSize() && this.pointers.get() == 0 && this.next != null;
    }

    public final void onSlotCleaned() {
        if (this.cleaned.incrementAndGet() == getSize()) {
            remove();
        }
    }

    /** Unlinks a removable segment: its neighbours point at each other. */
    public final void remove() {
        SegmentBase after = this.next;
        if (!isRemoved()) {
            return;
        }
        SegmentBase before = this.prev;
        if (before != null) {
            before.next = after;
        }
        after.prev = before;
    }
}
