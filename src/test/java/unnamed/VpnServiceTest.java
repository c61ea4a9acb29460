/*
 * Robolectric tests of the VPN service lifecycle, driven through the activity's method channel and
 * through direct ActionDispatcher runs: start, status, Xray reload and stop; refusals while
 * starting or stopping; failures when the interface or Xray cannot start; the native tunnel
 * process given a missing config; a stop reply that runs out its wait; and the tile service.
 * TestHost supplies the host side: install, settle polling, the PID, the establishFails switch and
 * the current service. CCVpnService keeps statusText, isConnected and workerExecutor as statics
 * shared across tests, so tearDown stops any running tunnel on the worker executor and waits until
 * no service remains.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tarasovmobile.ccvpn.CCVpnService;
import com.tarasovmobile.ccvpn.MainActivity;
import com.tarasovmobile.ccvpn.TestHost;
import com.tarasovmobile.ccvpn.VpnTileService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class VpnServiceTest {
    /**
     * A socks inbound tagged localvpn and a freedom outbound; the reload step swaps freedom for
     * blackhole to make the change visible.
     */
    static final String CONFIG = "{\"inbounds\":[{\"tag\":\"localvpn\",\"protocol\":\"socks\",\"port\":12735}],\"outbounds\":[{\"protocol\":\"freedom\"}]}";

    MainActivity activity;
    File logs;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.install();
        logs = Files.createTempDirectory("vpnlogs").toFile();
    }

    @After
    public void tearDown() throws Exception {
        CCVpnService service = TestHost.vpnService();
        if (service != null) {
            // The stop is run on the same worker executor as the service's own work and awaited
            // with get, so it has finished before the settle poll starts.
            CCVpnService.workerExecutor.submit(service::stopVpnTunnel).get();
        }
        TestHost.settle(() -> TestHost.vpnService() == null, 3000);
    }

    /**
     * reply[0] gets "ok", the error code or "notImplemented", and reply[1] the value or error
     * message. With ms at 0 the helper returns at once and the reply may still be empty.
     */
    static Object[] call(MainActivity activity, String method, Map<String, Object> args, long ms) throws Exception {
        Object[] reply = new Object[2];
        activity.getFlutterEngine().channels.get("com.tarasovmobile.ccvpn/vpn").handler.onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            public void success(Object value) {
                reply[0] = "ok";
                reply[1] = value;
            }

            public void error(String code, String message, Object details) {
                reply[0] = code;
                reply[1] = message;
            }

            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        if (ms > 0) {
            TestHost.settle(() -> reply[0] != null, ms);
        }
        return reply;
    }

    Map<String, Object> startArgs(String config) {
        Map<String, Object> args = new HashMap<>();
        args.put("xrayConfigJSON", config);
        args.put("socks5Username", "u");
        // The single quote must appear doubled in the generated tunnel config, as a YAML
        // single-quoted string requires.
        args.put("socks5Password", "p'q");
        args.put("fileLogging", true);
        args.put("logsDir", logs.getPath());
        return args;
    }

    /**
     * Any read failure, including a log file not yet written, gives an empty string, so the log
     * checks keep polling instead of throwing.
     */
    static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception e) {
            return "";
        }
    }

    String log() {
        return read(new File(logs, "vpn_service.log"));
    }

    @Test
    public void startReloadStatusAndStop() throws Exception {
        Object[] started = call(activity, "startVpnService", startArgs(CONFIG), 2000);
        // The whole reply array is printed if the start was not ok.
        assertEquals(java.util.Arrays.toString(started), "ok", started[0]);
        assertTrue(TestHost.settle(() -> "connected".equals(CCVpnService.statusText), 10000));
        assertEquals("connected", call(activity, "getVpnServiceStatus", null, 1000)[1]);
        TunnelProcessController tunnel = Tun2SocksController.tunnel;
        assertEquals(TestHost.PID, tunnel.processId);
        assertTrue(XrayBridge.isXrayRunning());
        assertTrue(CCVpnService.isConnected);
        // The tunnel config file holds the socks credentials from the start arguments.
        String config = Files.readString(Tun2SocksController.configFile.toPath());
        assertTrue(config, config.contains("password: 'p''q'"));
        // A successful start saves its request here; the tile test relies on this file to start
        // without the app.
        File saved = new File(activity.getFilesDir(), "vpn_refresh/active_xray_session.json");
        assertTrue(TestHost.settle(saved::exists, 2000));
        JSONObject session = new JSONObject(Files.readString(saved.toPath()));
        assertEquals(CONFIG, session.getString("xrayConfigJSON"));
        assertTrue(TestHost.settle(() -> log().contains("VPN tunnel start sequence completed"), 2000));

        Map<String, Object> reload = new HashMap<>();
        reload.put("xrayConfigJSON", CONFIG.replace("freedom", "blackhole"));
        // The reply is true at once, but the service's config updates afterwards, hence the settle
        // below.
        assertEquals(true, call(activity, "reloadVpnServiceXray", reload, 1000)[1]);
        assertTrue(TestHost.settle(() -> TestHost.vpnService().xrayConfig.contains("blackhole"), 3000));
        assertTrue(TestHost.settle(() -> log().contains("Xray reload requested, reloaded=true"), 3000));
        // A blank config is refused before any reload is tried.
        reload.put("xrayConfigJSON", " ");
        assertEquals("INVALID_ARGUMENTS", call(activity, "reloadVpnServiceXray", reload, 1000)[0]);

        // Stop answers true once the service reports disconnected, waiting up to 10 seconds here.
        assertEquals(true, call(activity, "stopVpnService", null, 10000)[1]);
        assertEquals("disconnected", call(activity, "getVpnServiceStatus", null, 1000)[1]);
        assertFalse(XrayBridge.isXrayRunning());
        assertNull(Tun2SocksController.tunnel);
        // Service, Xray and tunnel process are all gone before the second start.
        assertTrue(TestHost.settle(() -> TestHost.vpnService() == null, 3000));

        // The next start truncates the log.
        call(activity, "startVpnService", startArgs(CONFIG), 2000);
        assertTrue(TestHost.settle(() -> "connected".equals(CCVpnService.statusText), 10000));
        // A fresh start truncates the log, so lines from the stop above no longer appear.
        assertFalse(log().contains("Stopping VPN tunnel"));
    }

    /**
     * Only the config is set; every other field is null or false.
     */
    static VpnStartRequest request(String config) {
        return new VpnStartRequest(null, config, null, null, null, null, null, false, null);
    }

    @Test
    public void startRefusalsAndFailures() throws Exception {
        // Built directly, the service is not started through the channel, so the tunnel state can
        // be set by hand.
        CCVpnService service = Robolectric.buildService(CCVpnService.class).create().get();
        // While STOPPING a start is refused with "stopping"; while STARTING it is ignored.
        service.tunnelState.set(TunnelState.STOPPING);
        new ActionDispatcher(0, service, request("{}")).run();
        assertEquals("stopping", CCVpnService.statusText);
        service.tunnelState.set(TunnelState.STARTING);
        new ActionDispatcher(0, service, request("{}")).run();
        // While STARTING, the request is dropped before its config is stored.
        assertNull(service.xrayConfig);
        // Back to STOPPED, so the starts below are not refused.
        service.tunnelState.set(TunnelState.STOPPED);

        // No interface: failStart.
        TestHost.establishFails = true;
        // Run on the worker executor and awaited, so the failure is recorded before the
        // assertions.
        CCVpnService.workerExecutor.submit(new ActionDispatcher(0, service, request(CONFIG))).get();
        assertEquals("Failed to establish VPN interface", service.lastError);
        assertEquals("disconnected", CCVpnService.statusText);
        assertFalse(CCVpnService.isTunnelActive);

        // Xray refuses the config: handleStartFailure.
        TestHost.establishFails = false;
        // An outbound with no protocol makes Xray refuse the config after the interface has been
        // set up.
        CCVpnService.workerExecutor.submit(new ActionDispatcher(0, service, request("{\"outbounds\":[{}]}"))).get();
        assertEquals("Failed to start VPN tunnel", service.lastError);
        assertEquals(TunnelState.STOPPED, service.tunnelState.get());
        assertNull(Tun2SocksController.tunnel);
        // The failed start tears down the tunnel process and the VPN interface.
        assertNull(service.vpnInterface);
    }

    @Test
    public void tunnelProcessRefusesBrokenConfig() throws Exception {
        CCVpnService.workerExecutor.submit(() -> {
            TunnelProcessController controller = new TunnelProcessController(activity.getApplicationContext(), new CallbackWrapper(4, v -> { }));
            try {
                // A pid of -1 with a config file that does not exist makes the start fail with an
                // IOException.
                controller.startTunnel(-1, new File(activity.getCacheDir(), "missing.yml").getPath());
                throw new AssertionError("started");
            } catch (java.io.IOException e) {
                assertEquals("Native tunnel process failed to start", e.getMessage());
            }
            // Stopping after a failed start is expected to complete without throwing.
            controller.stopTunnel();
            return null;
        }).get();
    }

    @Test
    public void stopReplyIsFalseWhenNeverDisconnected() throws Exception {
        // statusText is static, so the test presets it and restores it at the end for later tests.
        CCVpnService.statusText = "disconnecting";
        // The STOP action is never delivered (no pump), so the wait ends at its deadline.
        Object[] reply = call(activity, "stopVpnService", null, 0);
        Thread.sleep(300);
        // The sleep lets the stop handler begin waiting; advancing the Robolectric clock by 16
        // seconds is expected to pass its deadline.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        for (int i = 0; i < 300 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A stop that never saw disconnected replies false.
        assertEquals(false, reply[1]);
        CCVpnService.statusText = "disconnected";
    }

    @Test
    public void tileStartsFromSavedSessionOrAborts() throws Exception {
        VpnTileService tile = Robolectric.buildService(VpnTileService.class).create().get();
        // With no saved session the service records this error and shuts down.
        tile.onClick();
        assertTrue(TestHost.settle(() -> TestHost.vpnService() != null && "Missing cached VPN session".equals(TestHost.vpnService().lastError), 3000));
        TestHost.settle(() -> TestHost.vpnService() == null, 3000);

        File session = new File(activity.getFilesDir(), "vpn_refresh/active_xray_session.json");
        session.getParentFile().mkdirs();
        // The saved session is written from a request with only the config, in the same JSON form
        // the service reads.
        Files.writeString(session.toPath(), request(CONFIG).toJson().toString());
        tile.onClick();
        assertTrue(TestHost.settle(() -> "connected".equals(CCVpnService.statusText), 10000));
        // A click while connected stops the tunnel.
        tile.onClick();
        assertTrue(TestHost.settle(() -> "disconnected".equals(CCVpnService.statusText), 10000));
    }
}
