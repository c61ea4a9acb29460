package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tarasovmobile.ccvpn.VpnTileService;

/** Turns the app's quick-settings tile component on or off. */
public final class VpnTileController {
    public static void setTileEnabled(Context context, boolean enabled) {
        ComponentName tile = new ComponentName(context, VpnTileService.class);
        int state = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        context.getPackageManager().setComponentEnabledSetting(tile, state, PackageManager.DONT_KILL_APP);
        Log.d("VpnTileController", "Quick settings tile enabled=" + enabled);
        if (enabled) {
            // Asks the system to bind the tile so it shows the current state.
            VpnStateNotifier.refreshTile(context);
        }
    }
}
