/*
 * Backs an editor view with a supplied Editable and counts nested begin and end batch calls in
 * batchDepth. Both delete-around-cursor calls go to VpnBridgeCodec.deleteSpansAroundCursor first
 * and fall back to the base behaviour when it returns false.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * An input connection over an Editable that groups edits in batches; deleting around the cursor
 * removes whole GlyphSpan runs first.
 */
public class BatchEditConnection extends BaseInputConnection {
    public final Editable editable;
    public int batchDepth;

    public BatchEditConnection(View view, Editable editable) {
        // Passing true makes the base class treat this connection as a full editor.
        super(view, true);
        this.editable = editable;
    }

    @Override
    public Editable getEditable() {
        return this.editable;
    }

    @Override
    public boolean beginBatchEdit() {
        this.batchDepth++;
        return true;
    }

    /** Returns whether a batch is still open. */
    @Override
    public boolean endBatchEdit() {
        // The guard keeps depth from going negative when end comes without a matching begin.
        if (this.batchDepth > 0) {
            this.batchDepth--;
        }
        return this.batchDepth > 0;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return VpnBridgeCodec.deleteSpansAroundCursor(this, this.editable, beforeLength, afterLength, false)
                || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // The final true selects code-point counting for the span deletion; the char-based variant
        // above passes false.
        return VpnBridgeCodec.deleteSpansAroundCursor(this, this.editable, beforeLength, afterLength, true)
                || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
