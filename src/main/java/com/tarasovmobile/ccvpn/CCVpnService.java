/*
 * Runs the VPN tunnel and its lifecycle. onStartCommand queues each intent action on the
 * single-threaded workerExecutor, and dispatch turns it into a start, a stop or an Xray-only
 * reload. The session fields from routingMode to logsDir feed createBuilder,
 * onInterfaceEstablished, startTun2Socks and saveLastSession. stopVpnTunnel and the three
 * start-failure methods all end in endTunnel, which releases the refresh, the monitor, tun2socks,
 * Xray and the descriptor in that order before setting STOPPED. Network events reach logResult and
 * are checked against currentNetwork and callbackGeneration, so a recovery that has been overtaken
 * can tell it is stale.
 */
package com.tarasovmobile.ccvpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.IpPrefix;
import android.net.Network;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import unnamed.ActionBuilder;
import unnamed.ActionDispatcher;
import unnamed.Callback;
import unnamed.ConfigManager;
import unnamed.XrayBridge;
import unnamed.FileUtils;
import unnamed.ForegroundServiceCompat;
import unnamed.KeysetCrypto;
import unnamed.NetworkMonitor;
import unnamed.ResultLogger;
import unnamed.ServiceHolder;
import unnamed.StringUtils;
import unnamed.TaskRunnable;
import unnamed.Tun2SocksController;
import unnamed.TunnelState;
import unnamed.VpnRecoveryTask;
import unnamed.VpnServiceDiagLog;
import unnamed.VpnStartRequest;
import unnamed.VpnStatus;
import unnamed.VpnTask;

/**
 * The VPN: START (ActionDispatcher kind 0), STOP, RELOAD_XRAY and the tile's START_LAST_SESSION run
 * one at a time on workerExecutor. The interface carries traffic to tun2socks (its own process,
 * Tun2SocksProcessService), which hands it to Xray's SOCKS inbound. While running, the client config
 * is refreshed (VpnTask kind 0) and a network change restarts Xray's connections and tun2socks.
 */
public class CCVpnService extends VpnService implements ResultLogger {
    /**
     * Actions matched in dispatch; any other action is logged and dropped.
     */
    public static final String ACTION_START = "com.tarasovmobile.ccvpn.START";
    public static final String ACTION_STOP = "com.tarasovmobile.ccvpn.STOP";
    public static final String ACTION_RELOAD_XRAY = "com.tarasovmobile.ccvpn.RELOAD_XRAY";
    public static final String ACTION_START_LAST_SESSION = "com.tarasovmobile.ccvpn.START_LAST_SESSION";
    /**
     * The delay scheduleConfigRefresh waits before the next refresh: 30 minutes, which is
     * 1,800,000 ms.
     */
    public static final long REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(30);

    // Starts, stops, refreshes and recoveries run here, one at a time.
    public static final ExecutorService workerExecutor = Executors.newSingleThreadExecutor();
    /**
     * Runs the VpnTask kind 5 refreshes. refreshFuture holds the latest scheduled one so endTunnel
     * can cancel it.
     */
    public static final ScheduledExecutorService refreshScheduler = Executors.newSingleThreadScheduledExecutor();
    // The live status: connecting, connected, disconnecting, stopping or disconnected.
    public static volatile String statusText = "disconnected";
    /**
     * A single slot: the tile fills it while it is shown and clears it only if it still holds its
     * own listener.
     */
    public static volatile Callback eventListener;
    public static volatile CCVpnService instance;
    /**
     * Cleared by endTunnel. The tile reads it to choose between a stop and a start from the last
     * session.
     */
    public static volatile boolean isTunnelActive;
    /**
     * The tile draws itself active or inactive from this flag.
     */
    public static volatile boolean isConnected;

    /**
     * stopVpnTunnel moves this state with compareAndSet, so only one caller wins the move into
     * STOPPING. The reload, refresh and network paths act only while it is RUNNING.
     */
    public final AtomicReference<TunnelState> tunnelState = new AtomicReference<>(TunnelState.STOPPED);
    /**
     * Set first in onDestroy and never cleared in this class. Once it is set,
     * scheduleConfigRefresh, logResult, onNetworkAvailable and isNetworkCurrent all stop acting.
     */
    public final AtomicBoolean isDestroying = new AtomicBoolean(false);
    // The generation of the network recovery under way, -1 when none.
    public final AtomicInteger callbackGeneration = new AtomicInteger(-1);
    public final VpnServiceDiagLog diagLog = new VpnServiceDiagLog();
    public final ServiceHolder holder = new ServiceHolder(this);
    public final NetworkMonitor connectionMonitor = new NetworkMonitor(this, this);
    public final ConfigManager networkHelper = new ConfigManager(this, diagLog, new ActionBuilder(this));
    /**
     * The network the tunnel is bound to. It is null until the first settled network event and
     * again after endTunnel, which is why logResult adopts the next network without a recovery.
     */
    public volatile Network currentNetwork;
    public volatile Future<?> refreshFuture;

    /**
     * The session settings, persisted by saveLastSession. A null xrayConfig makes
     * onInterfaceEstablished skip Xray and makes reloadXrayOnly refuse.
     */
    public String routingMode;
    public String perAppMode;
    public List<String> packages;
    public String xrayConfig;
    public String xrayDatDir;
    public String socks5Username;
    public String socks5Password;
    public boolean diagnosticLogging;
    public String logsDir;
    /**
     * endTunnel takes this and nulls it before closing, so a startTun2Socks after a stop throws
     * instead of using a closed descriptor.
     */
    public volatile ParcelFileDescriptor vpnInterface;
    /**
     * Holds the message of the last start failure; endTunnel does not clear it.
     */
    public volatile String lastError;

    // The tunnel process reports 0 once started and 4 when it fails or dies on its own.
    public final Callback tunnelCallback = value -> {
        diagLog.log("INFO", "tun2socks status " + value);
        // Integer.valueOf(4).equals compares without unboxing, so a null or non-Integer status is
        // only logged.
        if (Integer.valueOf(4).equals(value)) {
            diagLog.log("WARN", "tun2socks process lost; stopping the tunnel");
            // Runs VpnTask kind 1 directly on the thread that delivered the callback, not through
            // workerExecutor.
            new VpnTask(this, 1).run();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action is dropped. START_NOT_STICKY means the system does not
        // recreate the service with a null intent after killing it.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        // startId travels as a string and the intent as the extras object; dispatch casts it back
        // to Intent.
        workerExecutor.execute(new TaskRunnable(holder, intent.getAction(), Integer.toString(startId), intent, 0));
        return START_NOT_STICKY;
    }

    /** Runs one command on the worker executor (TaskRunnable kind 0). */
    public void dispatch(String action, String startId, Object extras) {
        Intent intent = (Intent) extras;
        Log.d("CCVpnService", "Command " + action + " #" + startId);
        switch (action) {
            case ACTION_START:
                // ActionDispatcher kind 0 runs directly on the worker thread, so no other command
                // starts until it returns.
                new ActionDispatcher(0, this, VpnStartRequest.fromIntent(intent)).run();
                return;
            case ACTION_START_LAST_SESSION: {
                // Started as a foreground service by the tile, so it goes foreground first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // From API 34 the compat helper makes the service foreground; older releases
                    // call startForeground with notification id 1.
                    ForegroundServiceCompat.start(this, buildNotification());
                } else {
                    startForeground(1, buildNotification());
                }
                // This is null when there is no file, the JSON is unreadable or the config is
                // blank; VpnTask kind 2 then runs instead of a start.
                VpnStartRequest request = loadLastSession();
                if (request == null) {
                    new VpnTask(this, 2).run();
                } else {
                    new ActionDispatcher(0, this, request).run();
                }
                return;
            }
            case ACTION_STOP:
                new VpnTask(this, 3).run();
                return;
            case ACTION_RELOAD_XRAY: {
                // A missing or blank config returns before any field changes.
                String config = intent.getStringExtra("xrayConfigJSON");
                if (config == null || StringUtils.isBlank(config)) {
                    diagLog.log("WARN", "Xray reload skipped: no config");
                    return;
                }
                xrayConfig = config;
                // Only extras present in the intent overwrite the current values; settings that
                // are absent keep those of the running session.
                if (intent.hasExtra("xrayDatDir")) {
                    xrayDatDir = intent.getStringExtra("xrayDatDir");
                }
                if (intent.hasExtra("socks5Username")) {
                    socks5Username = intent.getStringExtra("socks5Username");
                }
                if (intent.hasExtra("socks5Password")) {
                    socks5Password = intent.getStringExtra("socks5Password");
                }
                // The new settings are persisted only while RUNNING, so a later START_LAST_SESSION
                // starts with them.
                if (tunnelState.get() == TunnelState.RUNNING) {
                    saveLastSession();
                }
                // reloadXrayOnly is called even when nothing was saved; it logs and returns false
                // unless the tunnel is RUNNING.
                diagLog.log("INFO", "Xray reload requested, reloaded=" + reloadXrayOnly());
                return;
            }
            default:
                Log.w("CCVpnService", "Unknown command " + action);
        }
    }

    @Override
    public void onRevoke() {
        // The task is queued behind any command already on workerExecutor rather than run on the
        // calling thread.
        workerExecutor.execute(new VpnTask(this, 4));
    }

    @Override
    public void onDestroy() {
        // Set before the task is queued, so refresh scheduling and network callbacks stop at once,
        // even though VpnTask kind 6 runs later on the worker.
        isDestroying.set(true);
        workerExecutor.execute(new VpnTask(this, 6));
        super.onDestroy();
    }

    public Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from API 26. Creating a channel again with the same id does
        // not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("vpn_service", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "vpn_service");
        } else {
            builder = new Notification.Builder(this);
        }
        Intent open = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The content text is a snapshot of statusText at the time this runs.
        return builder.setSmallIcon(R.drawable.ic_vpn)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("VPN " + statusText)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    /**
     * The interface for routingMode and perAppMode: allProxy routes all traffic, any other mode
     * keeps private LAN ranges off the tunnel (API 33+). perAppMode "exclude" keeps the listed
     * apps out, any other mode but "off" takes only them in; this app always stays out.
     */
    public Builder createBuilder() throws java.net.UnknownHostException {
        // One IPv4 /30 address and one IPv6 /126 address, default routes for both families so
        // every destination enters the interface, and a single DNS server.
        Builder builder = new Builder()
                .setSession(getString(R.string.app_name))
                .setMtu(1500)
                .addAddress(InetAddress.getByName("10.111.222.1"), 30)
                .addAddress(InetAddress.getByName("fd66:f83a:c650::1"), 126)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                .addRoute(InetAddress.getByName("::"), 0)
                .addDnsServer(InetAddress.getByName("1.1.1.1"));
        // excludeRoute exists only from API 33, so on older releases LAN traffic goes through the
        // tunnel in every mode.
        if (!"allProxy".equals(routingMode) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String lan : new String[]{"10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16"}) {
                String[] parts = lan.split("/");
                builder.excludeRoute(new IpPrefix(InetAddress.getByName(parts[0]), Integer.parseInt(parts[1])));
            }
        }
        // Example: perAppMode "include" with packages ["a.b"] gives true. "exclude" gives false,
        // and so does "include" with an empty list, which leaves every app but this one in the
        // tunnel. packages must not be null here.
        boolean allowList = !"off".equals(perAppMode) && !"exclude".equals(perAppMode) && !packages.isEmpty();
        try {
            // One builder cannot mix allowed and disallowed apps, so this app is disallowed only
            // in disallow mode; in allow mode it stays out because it is never added.
            if (!allowList) {
                builder.addDisallowedApplication(getPackageName());
            }
            for (String name : packages) {
                // With "off" the loop adds nothing. This app's own name is skipped so it is never
                // added to an allow list.
                if ("off".equals(perAppMode) || name.equals(getPackageName())) {
                    continue;
                }
                try {
                    if (allowList) {
                        builder.addAllowedApplication(name);
                    } else {
                        builder.addDisallowedApplication(name);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is not installed is logged and skipped; the rest of the list
                    // still applies.
                    diagLog.log("WARN", "perApp package not installed: " + name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if disallowing this app's own package name fails.
            Log.w("CCVpnService", "Own package not found", e);
        }
        return builder;
    }

    /** (Re)starts Xray with the start's config, then tun2socks on the new interface. */
    public void onInterfaceEstablished() throws Exception {
        // Without a config Xray is left as it is and only tun2socks starts.
        if (xrayConfig != null) {
            restartXray();
            diagLog.log("INFO", "Xray started");
        }
        startTun2Socks();
    }

    public void startTun2Socks() throws Exception {
        ParcelFileDescriptor tun = vpnInterface;
        // endTunnel nulls vpnInterface, so a start that races a stop fails here.
        if (tun == null) {
            throw new IllegalStateException("VPN interface is closed");
        }
        // The native log goes to tun2socks.log under logsDir only when diagnosticLogging is on and
        // logsDir is not blank; otherwise null is passed.
        String nativeLog = diagnosticLogging && logsDir != null && !StringUtils.isBlank(logsDir) ? new File(logsDir, "tun2socks.log").getAbsolutePath() : null;
        // Only the raw fd number is passed. vpnInterface still owns the descriptor, and endTunnel
        // closes it.
        Tun2SocksController.startTunnel(this, tun.getFd(), socks5Username, socks5Password, nativeLog, tunnelCallback);
        diagLog.log("INFO", "tun2socks started");
    }

    public void onConnected() {
        // Saving only once connected is what lets START_LAST_SESSION reuse these settings later.
        saveLastSession();
    }

    public void startBackgroundTasks() {
        // The first refresh runs now; each one schedules the next.
        refreshFuture = refreshScheduler.schedule(new VpnTask(this, 5), 0, TimeUnit.MILLISECONDS);
    }

    public void onStartCompleted() {
        diagLog.log("INFO", "VPN running: routingMode=" + routingMode + " perAppMode=" + perAppMode);
    }

    public void scheduleConfigRefresh() {
        // The refresh re-arms only while RUNNING and not destroying, so the chain of refreshes
        // ends once the tunnel stops; refreshFuture is replaced by the new handle.
        if (tunnelState.get() == TunnelState.RUNNING && !isDestroying.get()) {
            refreshFuture = refreshScheduler.schedule(new VpnTask(this, 5), REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** Restarts Xray alone with the current config; false when the tunnel isn't running or Xray refuses. */
    public boolean reloadXrayOnly() {
        // Both the state and a present config are checked before Xray is touched.
        if (tunnelState.get() != TunnelState.RUNNING || xrayConfig == null) {
            diagLog.log("WARN", "Xray reload skipped: tunnel not running");
            return false;
        }
        try {
            // An exception from the stop or the start becomes a false result instead of reaching
            // dispatch.
            restartXray();
            diagLog.log("INFO", "Xray reloaded");
            return true;
        } catch (Exception e) {
            diagLog.log("ERROR", "Xray reload failed: " + e.getMessage());
            return false;
        }
    }

    public void stopVpnTunnel() {
        // There are two compareAndSet attempts: RUNNING or STARTING moves to STOPPING, and only
        // that caller goes on. Example: two STOPs are queued; the first moves RUNNING to STOPPING,
        // and the second finds STOPPING or STOPPED and returns.
        if (!tunnelState.compareAndSet(TunnelState.RUNNING, TunnelState.STOPPING) && !tunnelState.compareAndSet(TunnelState.STARTING, TunnelState.STOPPING)) {
            // When the tunnel is already STOPPED, disconnected is published again so listeners
            // settle; a STOPPING state publishes nothing.
            if (tunnelState.get() == TunnelState.STOPPED) {
                VpnStatus.publish("disconnected");
            }
            return;
        }
        VpnStatus.publish("disconnecting");
        diagLog.log("INFO", "Stopping VPN tunnel");
        endTunnel();
    }

    public void failStart(String message) {
        endStart("ERROR", message);
    }

    public void handleStartFailure() {
        endStart("ERROR", "Failed to start VPN tunnel");
    }

    public void abortTunnelStart(String message) {
        endStart("WARN", message);
    }

    private void endStart(String level, String message) {
        lastError = message;
        diagLog.log(level, message);
        // Set without compareAndSet, so it overrides whatever state the start had reached.
        tunnelState.set(TunnelState.STOPPING);
        endTunnel();
    }

    // Releases what the start took, then reports disconnected and leaves the foreground.
    private void endTunnel() {
        // Cancelled without interrupt: a refresh already running finishes, and its
        // scheduleConfigRefresh then sees a state that is no longer RUNNING.
        Future<?> refresh = refreshFuture;
        if (refresh != null) {
            refresh.cancel(false);
        }
        connectionMonitor.stop();
        currentNetwork = null;
        // -1 makes isNetworkCurrent return false for every pending recovery.
        callbackGeneration.set(-1);
        try {
            // Each release step catches its own exception, so a failure in one still lets the
            // later ones run.
            Tun2SocksController.stopTunnel();
        } catch (Exception e) {
            diagLog.log("WARN", "tun2socks stop failed: " + e.getMessage());
        }
        try {
            XrayBridge.call("stopXray", new JSONObject());
        } catch (Exception e) {
            diagLog.log("WARN", "Xray stop failed: " + e.getMessage());
        }
        ParcelFileDescriptor tun = vpnInterface;
        // Nulled before closing, so no other reader of vpnInterface picks up a descriptor that is
        // being closed.
        vpnInterface = null;
        if (tun != null) {
            try {
                tun.close();
            } catch (Exception e) {
                diagLog.log("WARN", "VPN interface close failed: " + e.getMessage());
            }
        }
        // STOPPED is set only after every release step, so the next command on the worker sees a
        // finished stop.
        isTunnelActive = false;
        tunnelState.set(TunnelState.STOPPED);
        VpnStatus.publish("disconnected");
        diagLog.log("INFO", "VPN tunnel stopped");
        // Removes the notification along with the foreground state, then asks the system to stop
        // this service.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    public void saveLastSession() {
        try {
            // The fields mirror a start request, so loadLastSession can rebuild one with fromJson.
            VpnStartRequest session = new VpnStartRequest(routingMode, xrayConfig, xrayDatDir, socks5Username, socks5Password, perAppMode, packages, diagnosticLogging, logsDir);
            KeysetCrypto.writeFileAtomically(lastSessionFile(), session.toJson().toString());
        } catch (Exception e) {
            // Failures are logged, not thrown, so a start or reload goes on without a saved
            // session.
            diagLog.log("WARN", "Failed to save VPN session: " + e.getMessage());
        }
    }

    /** The saved session, or null when there is none or it holds no config. */
    public VpnStartRequest loadLastSession() {
        File file = lastSessionFile();
        if (!file.exists()) {
            return null;
        }
        try {
            VpnStartRequest request = VpnStartRequest.fromJson(new JSONObject(FileUtils.readText(file)));
            // A blank config counts as no session, so START_LAST_SESSION runs VpnTask kind 2
            // instead.
            return request.configJson == null || StringUtils.isBlank(request.configJson) ? null : request;
        } catch (Exception e) {
            diagLog.log("WARN", "Invalid saved VPN session: " + e.getMessage());
            return null;
        }
    }

    public File lastSessionFile() {
        File dir = new File(getFilesDir(), "vpn_refresh");
        // mkdirs runs on every call so the directory exists before any write; its result is
        // ignored, and an existing directory is fine.
        dir.mkdirs();
        return new File(dir, "active_xray_session.json");
    }

    private void restartXray() throws Exception {
        // The stop and the start happen under the XrayBridge lock that ActivityTask also takes for
        // its stopXray, so no other stop can land between them.
        synchronized (XrayBridge.INSTANCE) {
            XrayBridge.call("stopXray", new JSONObject());
            XrayBridge.start(datDir(), xrayConfig);
        }
    }

    private String datDir() {
        // Falls back to the app's files directory when no dat directory was given.
        return xrayDatDir != null ? xrayDatDir : getFilesDir().getAbsolutePath();
    }

    /**
     * A settled network event (NetworkMonitor): the first network is the tunnel's own, the
     * same network again gets a health check (VpnRecoveryTask kind 0), a new one a recovery.
     */
    @Override
    public void logResult(int generation, Object network) {
        Network n = (Network) network;
        // Events that arrive after a stop or during destroy are dropped.
        if (tunnelState.get() != TunnelState.RUNNING || isDestroying.get()) {
            return;
        }
        diagLog.log("INFO", "Network available: " + n + " (#" + generation + ")");
        Network current = currentNetwork;
        if (current == null) {
            // The first network after a start is adopted as it is, with no recovery and no
            // setUnderlyingNetworks call here.
            currentNetwork = n;
        } else if (current.equals(n)) {
            // The health check runs on the callback's thread rather than on workerExecutor.
            new VpnRecoveryTask(generation, 0, this, n).run();
        } else {
            onNetworkAvailable(n, generation);
        }
    }

    /** Moves the tunnel onto network and runs the staged recovery (VpnRecoveryTask kind 1) on the worker. */
    public void onNetworkAvailable(Network network, int generation) {
        if (tunnelState.get() != TunnelState.RUNNING || isDestroying.get()) {
            return;
        }
        currentNetwork = network;
        // The generation is stored before the recovery is queued, so an older recovery still
        // waiting on the worker finds itself stale through isNetworkCurrent.
        callbackGeneration.set(generation);
        // The tunnel's traffic is bound to the new network before the recovery runs.
        setUnderlyingNetworks(new Network[]{network});
        diagLog.log("INFO", "VPN recovery started for network " + network + " (#" + generation + ")");
        workerExecutor.execute(new VpnRecoveryTask(generation, 1, this, network));
    }

    /** Is this the recovery under way, for the tunnel's current network, with the tunnel running. */
    public boolean isNetworkCurrent(Network network, int generation) {
        // Example: recovery #3 is queued, then network B arrives as #4; #3 now gets false from the
        // generation check.
        return tunnelState.get() == TunnelState.RUNNING && !isDestroying.get() && callbackGeneration.get() == generation && network.equals(currentNetwork);
    }
}
