/*
 * Runs the VPN service for real under Robolectric and exercises its config refresh and network
 * recovery. setUp starts the service with file logging into a temp directory and waits until the
 * first refresh logs that its context file is missing. It then starts a local HTTP server and
 * writes a refresh context pointing at it, so each refresh() runs one VpnTask against that server
 * and waits for it to finish. The server records the last request body and answers with whatever
 * status and body the test has set, so tests change the server's behaviour by assigning status and
 * answer between refreshes. tearDown stops the server and the tunnel, then waits for the service
 * to go away.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.net.Network;

import com.sun.net.httpserver.HttpServer;
import com.tarasovmobile.ccvpn.CCVpnService;
import com.tarasovmobile.ccvpn.MainActivity;
import com.tarasovmobile.ccvpn.TestHost;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class RefreshRecoveryTest {
    /**
     * The vless UUID placed in the context: its SHA-256 digest is the AES key encrypt uses, and it
     * replaces {vless_uuid} in the applied config.
     */
    static final String UUID = "0b5c8a52-9f4e-4a83-b0c9-7d1e2f3a4b5c";

    MainActivity activity;
    CCVpnService service;
    File logs;
    HttpServer server;
    /**
     * Volatile because the server's handler thread reads status and answer and writes request,
     * while the test thread does the reverse.
     */
    volatile int status = 200;
    volatile String answer = "";
    volatile String request;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.install();
        logs = Files.createTempDirectory("vpnlogs").toFile();
        Map<String, Object> args = new HashMap<>();
        args.put("xrayConfigJSON", VpnServiceTest.CONFIG);
        args.put("fileLogging", true);
        args.put("logsDir", logs.getPath());
        VpnServiceTest.call(activity, "startVpnService", args, 2000);
        // The context file is written only after this line appears, so the tests' own refreshes
        // are the first to find it.
        assertTrue(TestHost.settle(() -> log().contains("refresh skipped: context file missing"), 10000));
        service = TestHost.vpnService();

        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // configVersion 14 is what the refresh sends as "version". The handler is mounted on "/",
        // so the /config path is served too.
        JSONObject context = new JSONObject().put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/config")
                .put("lang", "en").put("platform", "android").put("vlessUuid", UUID).put("sectionKey", "android")
                .put("socks5Username", "su").put("socks5Password", "sp").put("key", "K-1").put("appVersion", "1.0").put("configVersion", 14);
        File file = new File(activity.getFilesDir(), "vpn_refresh/client_config_refresh.json");
        Files.writeString(file.toPath(), context.toString());
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // Stopping runs on the same worker executor as refresh and is awaited, so it comes after
        // any queued refresh work.
        CCVpnService.workerExecutor.submit(service::stopVpnTunnel).get();
        TestHost.settle(() -> TestHost.vpnService() == null, 3000);
    }

    String log() {
        return VpnServiceTest.read(new File(logs, "vpn_service.log"));
    }

    JSONObject context() throws Exception {
        return new JSONObject(VpnServiceTest.read(new File(activity.getFilesDir(), "vpn_refresh/client_config_refresh.json")));
    }

    void refresh() throws Exception {
        // get() blocks until the task has finished, so the assertions that follow see its effects.
        CCVpnService.workerExecutor.submit(new VpnTask(service, 0)).get();
    }

    // As ConfigManager.decryptConfig reads it.
    static String encrypt(String text) throws Exception {
        // Output is Base64 of a random 12-byte IV followed by the ciphertext with its 128-bit tag,
        // keyed by SHA-256 of UUID (AES-256); a 10-byte text gives 12 + 10 + 16 = 38 bytes before
        // encoding.
        byte[] iv = new byte[12];
        new java.security.SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(UUID.getBytes(StandardCharsets.UTF_8)), "AES"), new GCMParameterSpec(128, iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(java.nio.ByteBuffer.allocate(12 + data.length).put(iv).put(data).array());
    }

    @Test
    public void refreshAppliesNewConfigThenUpToDateMovesOnlyTheTimestamp() throws Exception {
        // The "android" section is chosen by sectionKey; applying it adds socks accounts and
        // substitutes the UUID.
        String config = "{\"android\":{\"inbounds\":[{\"tag\":\"localvpn\",\"protocol\":\"socks\",\"settings\":{\"udp\":true}}],"
                + "\"outbounds\":[{\"protocol\":\"vless\",\"settings\":{\"id\":\"{vless_uuid}\"}}]},\"ios\":{}}";
        answer = new JSONObject().put("version", 15).put("config", encrypt(config)).toString();
        refresh();
        JSONObject sent = new JSONObject(request);
        assertEquals("K-1", sent.getString("key"));
        assertEquals(14, sent.getInt("version"));
        assertTrue(log(), log().contains("refresh applied config version=15 reload=true"));
        JSONObject running = new JSONObject(service.xrayConfig);
        JSONObject account = running.getJSONArray("inbounds").getJSONObject(0).getJSONObject("settings").getJSONArray("accounts").getJSONObject(0);
        assertEquals("su", account.getString("user"));
        assertTrue(service.xrayConfig.contains(UUID));
        // The cached file is named from lang "en" and the starting version 14, yet now records
        // config_version 15.
        assertEquals(15, new JSONObject(VpnServiceTest.read(new File(activity.getFilesDir(), "en-v14conf.dat"))).getInt("config_version"));
        assertEquals(15, context().getInt("configVersion"));

        long updated = context().getLong("updatedAtMs");
        // The pause lets the new updatedAtMs be strictly greater than the old one.
        Thread.sleep(5);
        answer = "{\"upToDate\":true}";
        refresh();
        assertEquals(15, context().getInt("configVersion"));
        assertTrue(context().getLong("updatedAtMs") > updated);
        // An up-to-date answer changes only the timestamp: the version and the running config stay
        // as they were.
        assertEquals(running.toString(), new JSONObject(service.xrayConfig).toString());
    }

    @Test
    public void licenceRefusalStopsTheTunnel() throws Exception {
        // A server error (500) leaves the tunnel connected; only 403 stops it.
        status = 500;
        refresh();
        assertEquals("connected", CCVpnService.statusText);
        status = 403;
        refresh();
        assertEquals("disconnected", CCVpnService.statusText);
        assertTrue(log().contains("refresh license error HTTP 403, stopping tunnel"));
    }

    @Test
    public void networkChangeRestartsXrayAndTun2socks() throws Exception {
        // Network 101 is made current, so reporting 102 counts as a change and triggers staged
        // recovery, which replaces the tun2socks controller but keeps the VPN interface.
        Network first = ShadowNetwork.newInstance(101);
        service.currentNetwork = first;
        TunnelProcessController before = Tun2SocksController.tunnel;
        service.connectionMonitor.onAvailable(ShadowNetwork.newInstance(102));
        assertTrue(TestHost.settle(() -> log().contains("VPN staged recovery: HEALTHY"), 8000));
        assertTrue(log().contains("VPN recovery: restarting Xray connections and tun2socks; keeping VPN interface"));
        assertNotSame(before, Tun2SocksController.tunnel);
        assertEquals("connected", CCVpnService.statusText);

        // Xray gone: health check and recovery fail, the tunnel stops.
        XrayBridge.call("stopXray", new JSONObject());
        // With Xray stopped, the resume health check and the staged recovery both fail, and the
        // status reaches disconnected within 15 s.
        service.connectionMonitor.onAvailable(ShadowNetwork.newInstance(102));
        assertTrue(TestHost.settle(() -> "disconnected".equals(CCVpnService.statusText), 15000));
        assertTrue(log().contains("VPN resume health check: FAILED"));
        assertTrue(log().contains("VPN staged recovery: FAILED"));
    }
}
