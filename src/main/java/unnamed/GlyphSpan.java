package unnamed;

/**
 * Marks a run of text shown as one glyph (such as an emoji sequence). Deleting around the cursor
 * removes such a run whole (VpnBridgeCodec.deleteSpansAroundCursor).
 */
public final class GlyphSpan {
}
