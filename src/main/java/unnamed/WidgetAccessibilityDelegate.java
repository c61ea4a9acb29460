/*
 * Fills accessibility node info for a widget according to the variant given at construction.
 * Variants 0 and 1 present it as a spinner that can open a popup, and any other value as a
 * progress bar whose range comes from the text values in ProgressInfo.
 */
package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class WidgetAccessibilityDelegate extends VpnBridgeCodec {
    public final int variant;

    public WidgetAccessibilityDelegate(int variant) {
        super(16);
        this.variant = variant;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo, ProgressInfo progressInfo) {
        switch (this.variant) {
            case 0:
                accessibilityNodeInfo.setClassName("android.widget.Spinner");
                accessibilityNodeInfo.setCanOpenPopup(true);
                break;
            case 1:
                accessibilityNodeInfo.setClassName("android.widget.Spinner");
                accessibilityNodeInfo.setCanOpenPopup(true);
                break;
            default:
                accessibilityNodeInfo.setClassName("android.widget.ProgressBar");
                // Range info is set only when a current value exists; without one, the node is a
                // ProgressBar with no range.
                if (progressInfo.currentValue != null) {
                    String minText = progressInfo.minValue;
                    // A missing or unparsable bound stays infinite. For example, min "0", no max
                    // and current "42.5" give a range from 0 to positive infinity at 42.5.
                    float min = Float.NEGATIVE_INFINITY;
                    if (minText != null) {
                        try {
                            min = Float.parseFloat(minText);
                        } catch (NumberFormatException e) {
                            // Unparsable minimum stays unbounded.
                        }
                    }
                    String maxText = progressInfo.maxValue;
                    float max = Float.POSITIVE_INFINITY;
                    if (maxText != null) {
                        try {
                            max = Float.parseFloat(maxText);
                        } catch (NumberFormatException e) {
                            // Unparsable maximum stays unbounded.
                        }
                    }
                    try {
                        accessibilityNodeInfo.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, min, max, Float.parseFloat(progressInfo.currentValue)));
                    } catch (NumberFormatException e) {
                        // When the current value does not parse as a float, an all-zero range is
                        // set instead. API level 36 and above pass range type 3, and earlier
                        // levels pass RANGE_TYPE_FLOAT.
                        if (Build.VERSION.SDK_INT >= 36) {
                            accessibilityNodeInfo.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(3, 0.0f, 0.0f, 0.0f));
                        } else {
                            accessibilityNodeInfo.setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, 0.0f, 0.0f, 0.0f));
                        }
                    }
                }
                break;
        }
    }
}
