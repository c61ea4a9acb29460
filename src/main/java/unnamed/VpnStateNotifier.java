package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.service.quicksettings.TileService;

import com.tarasovmobile.ccvpn.CCVpnService;
import com.tarasovmobile.ccvpn.VpnTileService;

import java.lang.ref.Reference;

/** Shows a status change (VpnBridgeCodec.onVpnStateChanged) in the notification and the quick-settings tile. */
public final class VpnStateNotifier {
    // The app's activity while it is alive (a WeakReference); the tile is refreshed through it.
    public static volatile Reference<Activity> activityRef;

    public static void updateConnected(CCVpnService service, boolean connected) {
        CCVpnService.isConnected = connected;
        if (CCVpnService.isTunnelActive) {
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, service.buildNotification());
        }
    }

    /** Refreshes the tile from the activity, or from the running service when there is none. */
    public static void onConnected(Activity activity) {
        Context context = activity != null ? activity : CCVpnService.instance;
        if (context != null) {
            refreshTile(context);
        }
    }

    public static void onDisconnected(CCVpnService service) {
        CCVpnService.isConnected = false;
        refreshTile(service);
    }

    public static void refreshTile(Context context) {
        TileService.requestListeningState(context, new ComponentName(context, VpnTileService.class));
    }
}
