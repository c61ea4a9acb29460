/*
 * Keeps the quick-settings tile in step with CCVpnService. It reads isConnected to choose the
 * drawn state and isTunnelActive to choose what a tap sends.
 */
package com.tarasovmobile.ccvpn;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import androidx.core.content.ContextCompat;

import unnamed.Callback;

/**
 * The quick-settings tile: a tap stops a running VPN, or starts it again from the last saved
 * session. While shown it follows the status through CCVpnService.eventListener.
 */
public final class VpnTileService extends TileService {
    private final Callback statusListener = status -> updateTile();

    @Override
    public void onStartListening() {
        super.onStartListening();
        CCVpnService.eventListener = statusListener;
        updateTile();
    }

    @Override
    public void onStopListening() {
        // The slot is cleared only if it still holds this listener, so a listener set since then
        // is left alone.
        if (CCVpnService.eventListener == statusListener) {
            CCVpnService.eventListener = null;
        }
        super.onStopListening();
    }

    @Override
    public void onClick() {
        super.onClick();
        if (CCVpnService.isTunnelActive) {
            startService(new Intent(this, CCVpnService.class).setAction(CCVpnService.ACTION_STOP));
        } else {
            // This needs startForegroundService, since dispatch calls startForeground for this
            // action.
            ContextCompat.startForegroundService(this, new Intent(this, CCVpnService.class).setAction(CCVpnService.ACTION_START_LAST_SESSION));
        }
    }

    private void updateTile() {
        Tile tile = getQsTile();
        // getQsTile can return null, and then there is nothing to redraw.
        if (tile == null) {
            return;
        }
        tile.setState(CCVpnService.isConnected ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
        tile.setLabel(getString(R.string.app_name));
        tile.updateTile();
    }
}
