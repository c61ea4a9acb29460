package unnamed;

/** The party that clears a segment slot (SegmentBase.clearSlot). */
public interface SegmentOwner {
}
