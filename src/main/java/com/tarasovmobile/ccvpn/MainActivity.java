package com.tarasovmobile.ccvpn;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.StartVpnRequest;
import unnamed.VpnMethodCallHandler;
import unnamed.VpnStateNotifier;

/**
 * The Flutter activity: registers the vpn channel (handler kind 0) and the device channel (kind 1),
 * and resumes a parked startVpnService call once its permission result comes back.
 */
public class MainActivity extends FlutterActivity {
    // Read by background tasks only so that this class is initialised before they reply.
    public static int initToken;

    // stopVpnService waits for "disconnected" here, one stop at a time.
    public final ExecutorService stopExecutor = Executors.newSingleThreadExecutor();
    // A start waiting for VPN consent (code 1001) or for POST_NOTIFICATIONS (code 1002).
    public StartVpnRequest pendingPermissionStart;
    public StartVpnRequest pendingNotificationStart;
    // The isolated ping service's client, made on the first pingXrayConfig.
    public final kotlin.Lazy<unnamed.PingManager> pingManagerLazy = kotlin.LazyKt.lazy(() -> new unnamed.PingManager(getApplicationContext()));

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        VpnStateNotifier.activityRef = new WeakReference<>(this);
        new MethodChannel(flutterEngine.getDartExecutor(), "com.tarasovmobile.ccvpn/vpn").setMethodCallHandler(new VpnMethodCallHandler(this, 0));
        new MethodChannel(flutterEngine.getDartExecutor(), "com.tarasovmobile.ccvpn/device").setMethodCallHandler(new VpnMethodCallHandler(this, 1));
    }

    /** Sends the start action with the call's settings to CCVpnService; the reply says it was sent. */
    public void startVpnTunnel(String routingMode, String xrayConfigJSON, String xrayDatDir, String socks5Username, String socks5Password, String perAppMode, ArrayList<String> perAppPackages, boolean fileLogging, String logsDir, MethodChannel.Result result) {
        try {
            Intent intent = new Intent(this, CCVpnService.class);
            intent.setAction("com.tarasovmobile.ccvpn.START");
            intent.putExtra("routingMode", routingMode);
            intent.putExtra("xrayConfigJSON", xrayConfigJSON);
            intent.putExtra("xrayDatDir", xrayDatDir);
            intent.putExtra("socks5Username", socks5Username);
            intent.putExtra("socks5Password", socks5Password);
            intent.putExtra("perAppMode", perAppMode);
            intent.putStringArrayListExtra("perAppPackages", perAppPackages);
            intent.putExtra("fileLogging", fileLogging);
            intent.putExtra("logsDir", logsDir);
            startService(intent);
            result.success(Boolean.TRUE);
        } catch (Exception e) {
            Log.e("MainActivity", "Error starting VPN service", e);
            result.error("START_ERROR", e.getMessage(), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StartVpnRequest request = pendingNotificationStart;
        if (requestCode == 1002 && request != null) {
            pendingNotificationStart = null;
            request.resume(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        StartVpnRequest request = pendingPermissionStart;
        if (requestCode == 1001 && request != null) {
            pendingPermissionStart = null;
            request.resume(resultCode == RESULT_OK);
        }
    }
}
