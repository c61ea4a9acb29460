/*
 * Routes Flutter platform-channel calls to Android work: starting and stopping the VPN service and
 * Xray, testing, probing and pinging configs, sharing files, and opening settings. The second
 * channel handles TV detection and APK checks. onMethodCall picks a branch by handlerKind, then by
 * method name. Each branch reads its arguments from a Map (or a bare Boolean) and applies
 * defaults. A Result takes one reply, so each branch either answers at once or hands result to a
 * thread, the activity's stopExecutor, a bound ping service or a parked StartVpnRequest. Missing
 * required arguments give INVALID_ARGUMENTS, and unknown names give notImplemented.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tarasovmobile.ccvpn.CCVpnService;
import com.tarasovmobile.ccvpn.MainActivity;
import com.tarasovmobile.ccvpn.XrayPingService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.CharsKt;

/**
 * One instance is registered per channel. Both share the same MainActivity, whose fields hold
 * state that outlives a single call: pending VPN starts, the ping manager and the stop executor.
 */
public final class VpnMethodCallHandler implements MethodChannel.MethodCallHandler {
    // 0 serves the main VPN channel, any other value the device/APK channel
    public final int handlerKind;
    /**
     * Used as the Context for intents, files and settings, and as the owner of the cross-call
     * fields that branches write into.
     */
    public final MainActivity activity;

    /**
     * handlerKind is fixed for the object's life, so one instance always serves a single channel's
     * set of methods.
     */
    public VpnMethodCallHandler(MainActivity mainActivity, int handlerKind) {
        this.handlerKind = handlerKind;
        this.activity = mainActivity;
    }

    /**
     * Dispatches one call. Quick branches reply on the calling thread. Branches that block hand
     * result to another thread or callback and return at once, so the platform thread is not held.
     */
    @Override // io.flutter.plugin.common.MethodChannel.MethodCallHandler
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (this.handlerKind) {
            case 0:
                MainActivity mainActivity = this.activity;
                String method = methodCall.method;
                Object arguments = methodCall.arguments;
                // Every main-channel method name is logged before dispatch, unknown ones included.
                Log.d("MainActivity", "Method call: ".concat(method));
                // Cases match the method name's String hash code and then confirm it with
                // equals(). A different name with a colliding hash breaks out to notImplemented
                // below.
                switch (method.hashCode()) {
                    case -2129167308:
                        if (!method.equals("startXray")) {
                            break;
                        } else {
                            // A non-Map argument is treated like a missing one and ends in
                            // INVALID_ARGUMENTS. A configJSON key that is present but null still
                            // passes this check.
                            Map map0 = arguments instanceof Map ? (Map) arguments : null;
                            if (map0 != null && map0.containsKey("configJSON")) {
                                String configJSON = (String) map0.get("configJSON");
                                Object obj2 = map0.get("datDir");
                                String datDir = obj2 instanceof String ? (String) obj2 : null;
                                // When datDir is missing or not a String, it becomes the xray
                                // folder under the app's files directory, i.e. <filesDir>/xray.
                                if (datDir == null) {
                                    datDir = mainActivity.getFilesDir().getPath() + "/xray";
                                }
                                // Xray starts on its own thread so the platform thread is not
                                // blocked. TaskRunnable then owns the reply.
                                new Thread(new TaskRunnable(datDir, configJSON, mainActivity, result)).start();
                                return;
                            }
                            result.error("INVALID_ARGUMENTS", "configJSON is required", null);
                            return;
                        }
                    case -1811378728:
                        if (!method.equals("shareFiles")) {
                            break;
                        } else {
                            try {
                                // Any failure in this block is caught below and reported as
                                // SHARE_ERROR. This includes a non-String entry in paths (a
                                // ClassCastException in the loop) and a file that FileProvider
                                // cannot map (IllegalArgumentException).
                                Map map1 = arguments instanceof Map ? (Map) arguments : null;
                                Object objPaths = map1 != null ? map1.get("paths") : null;
                                List paths = objPaths instanceof List ? (List) objPaths : null;
                                // A missing, non-List or empty paths value gives
                                // INVALID_ARGUMENTS.
                                if (paths != null && !paths.isEmpty()) {
                                    ArrayList<Uri> uriList = new ArrayList<>();
                                    for (String path : (List<String>) paths) {
                                        File file = new File(path);
                                        // Paths that don't exist are skipped silently. The
                                        // authority is the package name plus .fileprovider, which
                                        // has to match a provider declared for the app.
                                        Uri uriForFile = file.exists() ? FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", file) : null;
                                        if (uriForFile != null) {
                                            uriList.add(uriForFile);
                                        }
                                    }
                                    // Example: for paths [a.zip, gone.zip] where only a.zip
                                    // exists, one URI is shared. If neither exists, the call fails
                                    // with NO_FILES.
                                    if (uriList.isEmpty()) {
                                        result.error("NO_FILES", "No valid files found to share", null);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.SEND_MULTIPLE");
                                        intent.setType("application/zip");
                                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList<>(uriList));
                                        // Without the read grant, the app chosen in the chooser
                                        // could not open the content URIs.
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        mainActivity.startActivity(Intent.createChooser(intent, null));
                                        // Success means the chooser was started, not that the user
                                        // actually shared anything.
                                        result.success(Boolean.TRUE);
                                    }
                                } else {
                                    result.error("INVALID_ARGUMENTS", "paths is required and must not be empty", null);
                                }
                            } catch (Exception e) {
                                Log.e("MainActivity", "Error sharing files", e);
                                result.error("SHARE_ERROR", e.getMessage(), null);
                            }
                            return;
                        }
                    case -1606016951:
                        if (!method.equals("getXrayState")) {
                            break;
                        } else {
                            result.success(XrayBridge.isXrayRunning());
                            return;
                        }
                    case -1331716698:
                        if (!method.equals("pingXrayConfig")) {
                            break;
                        } else {
                            Map map2 = arguments instanceof Map ? (Map) arguments : null;
                            if (map2 != null && map2.containsKey("configJSON")) {
                                String configJSON = (String) map2.get("configJSON");
                                // pingManagerLazy yields the ping manager. Its context, pending
                                // collection and handler are then used directly by this branch.
                                PingManager pingManager = mainActivity.pingManagerLazy.getValue();
                                // The same result is wrapped twice: kind 0 is passed as the
                                // success handler and kind 1 as the error handler. PingConnection
                                // decides which of them replies.
                                PingResultCallback onSuccess = new PingResultCallback(result, 0);
                                PingResultCallback onError = new PingResultCallback(result, 1);
                                Context context = pingManager.context;
                                PingConnection pingConnection = new PingConnection(pingManager, configJSON, onSuccess, onError);
                                // The connection joins pending before bindService, so it is
                                // already listed when a connection callback or fail() can run.
                                pingManager.pending.add(pingConnection);
                                try {
                                    Intent intent = new Intent(context, XrayPingService.class);
                                    // BIND_AUTO_CREATE creates XrayPingService if it is not
                                    // running. bindService returning false and bindService
                                    // throwing (for example a SecurityException) both end in
                                    // fail() with the same message.
                                    boolean bound = context.bindService(intent, pingConnection, Context.BIND_AUTO_CREATE);
                                    pingConnection.bound = bound;
                                    if (bound) {
                                        // A bound ping gets 90000 ms (90 s) before timeoutTask
                                        // runs on the manager's handler. On the unbound path no
                                        // timeout is posted.
                                        pingManager.handler.postDelayed(pingConnection.timeoutTask, 90000L);
                                        return;
                                    } else {
                                        pingConnection.fail(null, "Cannot bind isolated ping service");
                                        return;
                                    }
                                } catch (Exception unused) {
                                    pingConnection.fail(null, "Cannot bind isolated ping service");
                                    return;
                                }
                            }
                            result.error("INVALID_ARGUMENTS", "configJSON is required", null);
                            return;
                        }
                    case -1294933527:
                        if (!method.equals("getVpnServiceStatus")) {
                            break;
                        } else {
                            // Reads a static field of CCVpnService directly, without any locking.
                            String status = CCVpnService.statusText;
                            Log.d("MainActivity", "VPN service status: " + status);
                            result.success(status);
                            return;
                        }
                    case -1273358013:
                        if (!method.equals("syncReviewSession")) {
                            break;
                        } else {
                            // Connection state is read once before the lock. The refresh decision
                            // uses that snapshot even if the service changes state meanwhile.
                            boolean connected = CCVpnService.isConnected;
                            int reviewCount;
                            // Load, refresh and save run under the lock on
                            // VpnBridgeCodec.instance, so two calls of this branch cannot
                            // interleave a read and a write of the stored session.
                            synchronized (VpnBridgeCodec.instance) {
                                ReviewSession session = VpnBridgeCodec.loadReviewSession(mainActivity);
                                // Only a connected VPN refreshes the session with the current time
                                // and saves it. When disconnected, nothing is written and the
                                // stored count is returned unchanged.
                                if (connected) {
                                    session = VpnBridgeCodec.refreshSession(session, System.currentTimeMillis());
                                    VpnBridgeCodec.saveReviewSession(mainActivity, session);
                                }
                                Log.d("VpnReviewSessionStore", "sync: connected=" + connected + " count=" + session.qualifyingSessionCount + " session=" + session.sessionId);
                                reviewCount = session.qualifyingSessionCount;
                            }
                            result.success(Integer.valueOf(reviewCount));
                            return;
                        }
                    case -551216036:
                        if (!method.equals("openSystemSettings")) {
                            break;
                        } else {
                            try {
                                Intent intent = new Intent("android.settings.SETTINGS");
                                // If no settings activity resolves, the exception is reported as SETTINGS_ERROR.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainActivity.startActivity(intent);
                                result.success(Boolean.TRUE);
                            } catch (Exception e2) {
                                Log.e("MainActivity", "Error opening settings", e2);
                                result.error("SETTINGS_ERROR", e2.getMessage(), null);
                            }
                            return;
                        }
                    case -508202607:
                        if (!method.equals("probeVpnPathHttp")) {
                            break;
                        } else {
                            // url must be a non-blank String. Anything else, or a non-Map
                            // argument, ends in INVALID_ARGUMENTS.
                            Map map3 = arguments instanceof Map ? (Map) arguments : null;
                            if (map3 != null) {
                                Object obj4 = map3.get("url");
                                String url = obj4 instanceof String ? (String) obj4 : null;
                                if (url != null && !StringUtils.isBlank(url)) {
                                    Object obj5 = map3.get("timeoutMs");
                                    // Only Integer and Long are accepted: 5000 as Integer and
                                    // 5000L both give 5000 ms. A Double 2500.0, a String or a
                                    // missing key falls back to 3000 ms.
                                    long timeoutMs = obj5 instanceof Integer ? ((Number) obj5).intValue() : obj5 instanceof Long ? ((Number) obj5).longValue() : 3000L;
                                    // ProbeTask runs off the platform thread and owns the reply
                                    // from here on.
                                    new Thread(new ProbeTask(url, timeoutMs, mainActivity, result)).start();
                                    return;
                                }
                            }
                            result.error("INVALID_ARGUMENTS", "url is required", null);
                            return;
                        }
                    case 58843317:
                        if (!method.equals("setVpnQuickSettingsTileEnabled")) {
                            break;
                        } else {
                            // enabled may come as a bare Boolean or as the enabled key of a Map.
                            // Any other shape, or a non-Boolean value, leaves it false, which
                            // disables the tile.
                            boolean enabled = false;
                            if (arguments instanceof Boolean) {
                                enabled = ((Boolean) arguments).booleanValue();
                            } else if (arguments instanceof Map) {
                                Object obj7 = ((Map) arguments).get("enabled");
                                Boolean bool = obj7 instanceof Boolean ? (Boolean) obj7 : null;
                                if (bool != null) {
                                    enabled = bool.booleanValue();
                                }
                            }
                            // Disabling also deletes vpn_refresh/active_xray_session.json under
                            // the files directory. A failed delete or an exception is only logged
                            // and does not stop the tile update or the success reply.
                            if (!enabled) {
                                try {
                                    File file2 = new File(mainActivity.getFilesDir(), "vpn_refresh/active_xray_session.json");
                                    if (file2.exists() && !file2.delete()) {
                                        Log.w("VpnLastSessionStore", "Failed to delete last VPN session file");
                                    }
                                } catch (Exception e5) {
                                    Log.w("VpnLastSessionStore", "Failed to delete last VPN session", e5);
                                }
                            }
                            VpnTileController.setTileEnabled(mainActivity, enabled);
                            result.success(Boolean.TRUE);
                            return;
                        }
                    case 347240634:
                        if (!method.equals("openAppSettings")) {
                            break;
                        } else {
                            try {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                // The package: URI points the details screen at this app. Errors
                                // such as no matching activity are reported as SETTINGS_ERROR.
                                intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainActivity.startActivity(intent);
                                result.success(Boolean.TRUE);
                            } catch (Exception e6) {
                                Log.e("MainActivity", "Error opening app settings", e6);
                                result.error("SETTINGS_ERROR", e6.getMessage(), null);
                            }
                            return;
                        }
                    case 677794737:
                        if (!method.equals("isPrivateDnsEnabled")) {
                            break;
                        } else {
                            try {
                                // Reads the global private_dns_mode setting, which may be null
                                // when it has never been set.
                                String privateDnsMode = Settings.Global.getString(mainActivity.getContentResolver(), "private_dns_mode");
                                // Only the hostname mode counts as enabled. For example,
                                // "hostname" gives true, while "opportunistic", "off" or null give
                                // false.
                                boolean enabled = KeysetCrypto.objectsEqual(privateDnsMode, "hostname");
                                Log.d("MainActivity", "Private DNS mode: " + privateDnsMode + ", enabled: " + enabled);
                                result.success(Boolean.valueOf(enabled));
                            } catch (Exception e7) {
                                Log.e("MainActivity", "Error checking Private DNS status", e7);
                                // A failure to read the setting answers false instead of an error,
                                // so this branch always replies with a Boolean.
                                result.success(Boolean.FALSE);
                            }
                            return;
                        }
                    case 743119118:
                        if (!method.equals("listInstalledApps")) {
                            break;
                        } else {
                            // Installed-app listing runs as ActivityTask kind 1 on a new thread,
                            // which owns the reply.
                            new Thread(new ActivityTask(mainActivity, result, 1)).start();
                            return;
                        }
                    case 874510534:
                        if (!method.equals("testXrayConfig")) {
                            break;
                        } else {
                            Map map6 = arguments instanceof Map ? (Map) arguments : null;
                            if (map6 != null && map6.containsKey("configJSON")) {
                                String configJSON = (String) map6.get("configJSON");
                                Object obj9 = map6.get("datDir");
                                String dir = obj9 instanceof String ? (String) obj9 : null;
                                if (dir == null) {
                                    dir = mainActivity.getFilesDir().getPath() + "/xray";
                                }
                                int length = configJSON.length();
                                String trimmed;
                                int i = 0;
                                // skip leading whitespace to see whether this is inline JSON or a file path
                                while (true) {
                                    // Example: "  {\"log\":{}}" stops at i = 2 and trims to text
                                    // starting with {. An empty or all-whitespace value ends with
                                    // trimmed empty, so it is treated as a path.
                                    if (i >= length) {
                                        trimmed = "";
                                        break;
                                    } else if (!CharsKt.isWhitespace(configJSON.charAt(i))) {
                                        trimmed = configJSON.subSequence(i, configJSON.length()).toString();
                                        break;
                                    } else {
                                        i++;
                                    }
                                }
                                // Only the trimmed copy is tested. The untrimmed configJSON is
                                // what gets read as a path or sent as text, so a path with leading
                                // spaces keeps them.
                                boolean inline = ReplaceKt.startsWith(trimmed, "{");
                                String datDir = dir;
                                // The read and the test can take seconds, so they run on their own
                                // thread, like startXray, and the reply (the bridge's string
                                // unchanged, or XRAY_ERROR when the file can't be read) is posted
                                // to the UI thread.
                                new Thread(() -> {
                                    try {
                                        // A path is read whole into memory. A missing or
                                        // unreadable file throws here and reaches the outer catch.
                                        String configText = !inline ? FileUtils.readText(new File(configJSON)) : configJSON;
                                        JSONObject request;
                                        try {
                                            // buildXrayJson receives the data directory and the
                                            // config text, and its result is stored under the
                                            // xrayJson key of the request object.
                                            request = new JSONObject().put("xrayJson", XrayBridge.buildXrayJson(datDir, configText));
                                        } catch (JSONException e8) {
                                            // put() only fails on a null name or a non-finite number
                                            throw new RuntimeException(e8);
                                        }
                                        // runOnUiThread is needed because this lambda is off the
                                        // platform thread, and Flutter expects Result replies on
                                        // it.
                                        String reply = XrayBridge.invokeBridge("testXray", request);
                                        mainActivity.runOnUiThread(new ActionDispatcher(7, result, reply));
                                    } catch (Exception e9) {
                                        mainActivity.runOnUiThread(new ExceptionTask(result, e9, 1));
                                    }
                                }).start();
                                return;
                            }
                            result.error("INVALID_ARGUMENTS", "configJSON is required", null);
                            return;
                        }
                    case 1008445804:
                        if (!method.equals("reloadVpnServiceXray")) {
                            break;
                        } else {
                            // A non-Map argument, or a missing, non-String or blank
                            // xrayConfigJSON, gives INVALID_ARGUMENTS.
                            Map map7 = arguments instanceof Map ? (Map) arguments : null;
                            if (map7 != null) {
                                Object obj11 = map7.get("xrayConfigJSON");
                                String xrayConfigJSON = obj11 instanceof String ? (String) obj11 : null;
                                if (xrayConfigJSON != null && !StringUtils.isBlank(xrayConfigJSON)) {
                                    try {
                                        // Builds a RELOAD_XRAY intent for CCVpnService. Optional
                                        // values are added only when present as Strings, so absent
                                        // keys are missing from the extras rather than set to
                                        // null.
                                        Intent intent = new Intent(mainActivity, CCVpnService.class);
                                        intent.setAction("com.tarasovmobile.ccvpn.RELOAD_XRAY");
                                        intent.putExtra("xrayConfigJSON", xrayConfigJSON);
                                        Object obj12 = map7.get("xrayDatDir");
                                        String xrayDatDir = obj12 instanceof String ? (String) obj12 : null;
                                        if (xrayDatDir != null) {
                                            intent.putExtra("xrayDatDir", xrayDatDir);
                                        }
                                        Object obj13 = map7.get("socks5Username");
                                        String socks5Username = obj13 instanceof String ? (String) obj13 : null;
                                        if (socks5Username != null) {
                                            intent.putExtra("socks5Username", socks5Username);
                                        }
                                        Object obj14 = map7.get("socks5Password");
                                        String socks5Password = obj14 instanceof String ? (String) obj14 : null;
                                        if (socks5Password != null) {
                                            intent.putExtra("socks5Password", socks5Password);
                                        }
                                        // Success only confirms that the intent was delivered, not
                                        // that the reload finished. A refused start, such as an
                                        // IllegalStateException from background limits, becomes
                                        // RELOAD_XRAY_ERROR.
                                        mainActivity.startService(intent);
                                        Log.d("MainActivity", "VPN service Xray reload requested");
                                        result.success(Boolean.TRUE);
                                    } catch (Exception e9) {
                                        Log.e("MainActivity", "Error reloading VPN service Xray", e9);
                                        result.error("RELOAD_XRAY_ERROR", e9.getMessage(), null);
                                    }
                                    return;
                                }
                            }
                            result.error("INVALID_ARGUMENTS", "xrayConfigJSON is required", null);
                            return;
                        }
                    case 1699506467:
                        if (!method.equals("startVpnService")) {
                            break;
                        } else {
                            // Unlike the other branches, every value here is optional; only a
                            // non-Map argument is rejected.
                            Map map8 = arguments instanceof Map ? (Map) arguments : null;
                            if (map8 != null) {
                                Object obj15 = map8.get("routingMode");
                                String routingMode = obj15 instanceof String ? (String) obj15 : null;
                                // routingMode defaults to allProxy, and perAppMode below to off,
                                // when missing or not Strings.
                                if (routingMode == null) {
                                    routingMode = "allProxy";
                                }
                                Object obj16 = map8.get("xrayConfigJSON");
                                String xrayConfigJSON = obj16 instanceof String ? (String) obj16 : null;
                                Object obj17 = map8.get("xrayDatDir");
                                String xrayDatDir = obj17 instanceof String ? (String) obj17 : null;
                                Object obj18 = map8.get("socks5Username");
                                String socks5Username = obj18 instanceof String ? (String) obj18 : null;
                                Object obj19 = map8.get("socks5Password");
                                String socks5Password = obj19 instanceof String ? (String) obj19 : null;
                                Object obj20 = map8.get("perAppMode");
                                String perAppMode = obj20 instanceof String ? (String) obj20 : null;
                                if (perAppMode == null) {
                                    perAppMode = "off";
                                }
                                Object obj21 = map8.get("perAppPackages");
                                ArrayList<String> perAppPackages;
                                // perAppPackages is never null. A missing or non-List value gives
                                // an empty list, and a List keeps only its String entries:
                                // [\"a.b\", 5, null] becomes [\"a.b\"].
                                if (obj21 == null) {
                                    perAppPackages = new ArrayList<>();
                                } else if (obj21 instanceof List) {
                                    // keep only the string entries
                                    ArrayList<String> packages = new ArrayList<>();
                                    for (Object item : (Iterable) obj21) {
                                        String packageName = item instanceof String ? (String) item : null;
                                        if (packageName != null) {
                                            packages.add(packageName);
                                        }
                                    }
                                    perAppPackages = new ArrayList<>(packages);
                                } else {
                                    perAppPackages = new ArrayList<>();
                                }
                                Object obj22 = map8.get("fileLogging");
                                Boolean bool2 = obj22 instanceof Boolean ? (Boolean) obj22 : null;
                                // fileLogging defaults to false when missing or not a Boolean;
                                // logsDir stays null when absent.
                                boolean fileLogging = bool2 != null ? bool2.booleanValue() : false;
                                Object obj23 = map8.get("logsDir");
                                String logsDir = obj23 instanceof String ? (String) obj23 : null;
                                Log.d("MainActivity", "Starting VPN service with routing mode: " + routingMode + ", perAppMode: " + perAppMode + ", fileLogging: " + fileLogging);
                                // Notification permission is checked before VPN consent. On API
                                // 33+, a denied POST_NOTIFICATIONS is requested with code 1002. The arguments
                                // and result are parked in pendingNotificationStart, so the reply
                                // waits for the permission callback.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    int notificationPermission = ContextCompat.checkSelfPermission(mainActivity, "android.permission.POST_NOTIFICATIONS");
                                    if (notificationPermission == PackageManager.PERMISSION_DENIED) {
                                        Log.d("MainActivity", "Requesting notification permission");
                                        ActivityCompat.requestPermissions(mainActivity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 1002);
                                        mainActivity.pendingNotificationStart = new StartVpnRequest(mainActivity, routingMode, xrayConfigJSON, xrayDatDir, socks5Username, socks5Password, perAppMode, perAppPackages, fileLogging, logsDir, result, 1);
                                        return;
                                    } else if (notificationPermission == PackageManager.PERMISSION_GRANTED) {
                                        Log.d("MainActivity", "Notification permission already granted");
                                    }
                                }
                                // VpnService.prepare returns an Intent while the user has not
                                // consented to this app running a VPN, and null once consent is
                                // held.
                                Intent intentPrepare = VpnService.prepare(mainActivity);
                                if (intentPrepare != null) {
                                    Log.d("MainActivity", "VPN permission required, requesting...");
                                    // The parked request holds the arguments and result. The
                                    // consent screen's outcome comes back with request code 1001,
                                    // and the reply waits for it.
                                    mainActivity.pendingPermissionStart = new StartVpnRequest(mainActivity, routingMode, xrayConfigJSON, xrayDatDir, socks5Username, socks5Password, perAppMode, perAppPackages, fileLogging, logsDir, result, 0);
                                    mainActivity.startActivityForResult(intentPrepare, 1001);
                                    return;
                                }
                                // With both permission steps passed, the tunnel starts at once,
                                // and startVpnTunnel owns the reply.
                                mainActivity.startVpnTunnel(routingMode, xrayConfigJSON, xrayDatDir, socks5Username, socks5Password, perAppMode, perAppPackages, fileLogging, logsDir, result);
                                return;
                            }
                            result.error("INVALID_ARGUMENTS", "Arguments required", null);
                            return;
                        }
                    case 1714941908:
                        if (!method.equals("stopXray")) {
                            break;
                        } else {
                            // Stopping Xray runs as ActivityTask kind 0 on a new thread, which
                            // owns the reply.
                            new Thread(new ActivityTask(mainActivity, result, 0)).start();
                            return;
                        }
                    case 1861199043:
                        if (!method.equals("stopVpnService")) {
                            break;
                        } else {
                            try {
                                Intent intent = new Intent(mainActivity, CCVpnService.class);
                                // The STOP intent reaches the service first. The reply is then
                                // left to ActivityTask kind 2 on the activity's stopExecutor, so
                                // nothing is sent to result here when both calls succeed.
                                intent.setAction("com.tarasovmobile.ccvpn.STOP");
                                mainActivity.startService(intent);
                                mainActivity.stopExecutor.execute(new ActivityTask(mainActivity, result, 2));
                            } catch (Exception e10) {
                                Log.e("MainActivity", "Error stopping VPN service", e10);
                                result.error("STOP_ERROR", e10.getMessage(), null);
                            }
                            return;
                        }
                }
                // Reached by unknown names and by hash matches whose equals() check failed.
                result.notImplemented();
                return;
            default:
                // Any handlerKind other than 0 serves only isAndroidTv and verifyApk.
                Context context = this.activity;
                if (methodCall.method.equals("isAndroidTv")) {
                    // A device counts as a TV when the package manager reports the leanback
                    // feature.
                    result.success(Boolean.valueOf(context.getApplicationContext().getPackageManager().hasSystemFeature("android.software.leanback")));
                } else if (methodCall.method.equals("verifyApk")) {
                    Map map9 = methodCall.arguments instanceof Map ? (Map) methodCall.arguments : null;
                    Object obj24 = map9 != null ? map9.get("path") : null;
                    String path = obj24 instanceof String ? (String) obj24 : null;
                    // path must be a non-blank String. ApkVerifyTask (kind 1) then runs the check
                    // on a new thread and owns the reply.
                    if (path != null && !StringUtils.isBlank(path)) {
                        new Thread(new ApkVerifyTask(context, path, result, 1)).start();
                    } else {
                        result.error("INVALID_ARGUMENTS", "path is required", null);
                    }
                } else {
                    result.notImplemented();
                }
                return;
        }
    }
}
