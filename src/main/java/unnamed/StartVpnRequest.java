/*
 * Holds every argument of a VPN start so it can continue after a permission dialog. After the
 * notification request (kind 1), resume checks VPN consent. If consent is still needed, it parks a
 * kind 0 copy in activity.pendingPermissionStart and opens the consent screen. After consent (kind
 * 0), a denial answers the call with PERMISSION_DENIED. The other paths end in
 * activity.startVpnTunnel with the same arguments and result.
 */
package unnamed;

import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

import com.tarasovmobile.ccvpn.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

/**
 * A startVpnService call parked while a permission is asked for. Kind 1 waits for
 * POST_NOTIFICATIONS (code 1002), kind 0 for VPN consent (code 1001); resume goes on from there.
 */
public final class StartVpnRequest {
    public final MainActivity activity;
    public final String routingMode;
    public final String xrayConfigJSON;
    public final String xrayDatDir;
    public final String socks5Username;
    public final String socks5Password;
    public final String perAppMode;
    public final ArrayList<String> perAppPackages;
    public final boolean fileLogging;
    public final String logsDir;
    public final MethodChannel.Result result;
    public final int kind;

    public StartVpnRequest(MainActivity activity, String routingMode, String xrayConfigJSON, String xrayDatDir, String socks5Username, String socks5Password, String perAppMode, ArrayList<String> perAppPackages, boolean fileLogging, String logsDir, MethodChannel.Result result, int kind) {
        this.activity = activity;
        this.routingMode = routingMode;
        this.xrayConfigJSON = xrayConfigJSON;
        this.xrayDatDir = xrayDatDir;
        this.socks5Username = socks5Username;
        this.socks5Password = socks5Password;
        this.perAppMode = perAppMode;
        this.perAppPackages = perAppPackages;
        this.fileLogging = fileLogging;
        this.logsDir = logsDir;
        this.result = result;
        this.kind = kind;
    }

    public void resume(boolean granted) {
        if (this.kind == 1) {
            // Without the notification permission the VPN still runs; only its notification is hidden.
            Log.d("MainActivity", "Notification permission granted: " + granted);
            // VpnService.prepare returns null when consent was already given, and then the tunnel
            // starts at once.
            Intent intentPrepare = VpnService.prepare(this.activity);
            if (intentPrepare != null) {
                // The copy carries the same result, so the original call is answered after the
                // consent screen returns.
                this.activity.pendingPermissionStart = new StartVpnRequest(this.activity, this.routingMode, this.xrayConfigJSON, this.xrayDatDir, this.socks5Username, this.socks5Password, this.perAppMode, this.perAppPackages, this.fileLogging, this.logsDir, this.result, 0);
                this.activity.startActivityForResult(intentPrepare, 1001);
                return;
            }
        } else if (!granted) {
            Log.w("MainActivity", "VPN permission denied");
            this.result.error("PERMISSION_DENIED", "VPN permission denied", null);
            return;
        }
        // Reached after consent is granted, or for kind 1 when prepare needs no dialog.
        this.activity.startVpnTunnel(this.routingMode, this.xrayConfigJSON, this.xrayDatDir, this.socks5Username, this.socks5Password, this.perAppMode, this.perAppPackages, this.fileLogging, this.logsDir, this.result);
    }
}
