/*
 * One segment in a chain of segments built by SegmentBase from an id, a previous segment and a
 * reference count. It holds SEGMENT_SIZE atomic slots. clearSlot marks a slot with the CLEARED
 * value and then calls onSlotCleaned.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends SegmentBase {
    public final AtomicReferenceArray slots;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int refCount) {
        super(id, prev, refCount);
        this.slots = new AtomicReferenceArray(SegmentConfig.SEGMENT_SIZE);
    }

    @Override
    public final int getSize() {
        return SegmentConfig.SEGMENT_SIZE;
    }

    @Override
    public final void clearSlot(int index, SegmentOwner owner) {
        this.slots.set(index, SegmentConfig.CLEARED);
        this.onSlotCleaned();
    }

    @Override
    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + this.hashCode() + ']';
    }
}
