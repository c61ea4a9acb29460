/*
 * Static one-line helpers over newer Android APIs. They build accessibility collection and item
 * info for a single-column list or a single-row grid, set biometric prompt authenticators and
 * keystore user-authentication parameters, set insets on a WindowInsets builder, and clear a
 * view's insets animation callback.
 */
package unnamed;

import android.graphics.Insets;
import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyGenParameterSpec;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class PlatformCompatHelper {
    public static AccessibilityNodeInfo.CollectionInfo createCollectionInfo(int rows) {
        // The given row count by one column, not hierarchical, which describes a vertical list.
        return new AccessibilityNodeInfo.CollectionInfo(rows, 1, false);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo createCollectionItemInfo(int position, boolean isHeader) {
        // The item sits at the given row and column 0 and spans one row and one column.
        return new AccessibilityNodeInfo.CollectionItemInfo(position, 1, 0, 1, isHeader);
    }

    public static void setAllowedAuthenticators(BiometricPrompt.Builder builder, int allowedAuthenticators) {
        builder.setAllowedAuthenticators(allowedAuthenticators);
    }

    public static void setUserAuthenticationParameters(KeyGenParameterSpec.Builder builder, int authenticationType) {
        // A timeout of 0 requires authentication for every use of the key.
        builder.setUserAuthenticationParameters(0, authenticationType);
    }

    public static void clearInsetsAnimationCallback(View view) {
        view.setWindowInsetsAnimationCallback(null);
    }

    public static void setInsets(WindowInsets.Builder builder, int typeMask, Insets insets) {
        builder.setInsets(typeMask, insets);
    }

    public static AccessibilityNodeInfo.CollectionInfo createGridCollectionInfo(int columns) {
        // One row by the given column count, which describes a horizontal list.
        return new AccessibilityNodeInfo.CollectionInfo(1, columns, false);
    }

    public static AccessibilityNodeInfo.CollectionItemInfo createGridItemInfo(int column, boolean isHeader) {
        // The item sits in row 0 at the given column and spans one cell.
        return new AccessibilityNodeInfo.CollectionItemInfo(0, 1, column, 1, isHeader);
    }
}
