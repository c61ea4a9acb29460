/*
 * Robolectric tests of the Xray calls the activity answers through TestHost.send: start, state and
 * stop; start errors; config testing; pinging outbounds through the isolated XrayPingService; that
 * service's check of its input; HTTP probing; PingRepository; and XrayBridge.reset. setUp stops
 * any Xray left running, opens one listening socket and reserves a port that refuses connections
 * by opening and closing a second one, and registers a real XrayPingService binder with
 * Robolectric so bindService reaches it. XrayBridge keeps static state, so each test starts and
 * ends with stopXray.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.tarasovmobile.ccvpn.TestHost.args;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;
import com.tarasovmobile.ccvpn.MainActivity;
import com.tarasovmobile.ccvpn.TestHost;
import com.tarasovmobile.ccvpn.TestHost.Reply;
import com.tarasovmobile.ccvpn.XrayPingService;

import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XrayCallsTest {
    static final String CONFIG = "{\"inbounds\":[],\"outbounds\":[{\"tag\":\"direct\",\"protocol\":\"freedom\"}]}";

    MainActivity activity;
    ServerSocket open;
    int closedPort;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stops an Xray left by an earlier test so getXrayState starts out false.
        XrayBridge.call("stopXray", new JSONObject());
        // Connects to this port succeed through the listen backlog even though accept is never
        // called.
        open = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        ServerSocket closed = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        closedPort = closed.getLocalPort();
        // Once closed, the port has no listener, so connects to it are refused.
        closed.close();
        // The host's part: bindService reaches the real XrayPingService.
        Intent intent = new Intent(activity.getApplicationContext(), XrayPingService.class);
        // Without this, bindService for the ping intent would not connect to any service.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(activity, XrayPingService.class),
                Robolectric.buildService(XrayPingService.class, intent).create().get().onBind(intent));
    }

    @After
    public void tearDown() throws Exception {
        open.close();
        XrayBridge.call("stopXray", new JSONObject());
    }

    Reply call(String method, Object arguments) throws Exception {
        return TestHost.send(activity, "vpn", method, arguments);
    }

    String pingConfig() {
        // up targets the listening port and down the closed one; direct is a freedom outbound with
        // no address, and the ping answer leaves it out.
        return "{\"outbounds\":[{\"tag\":\"up\",\"protocol\":\"vless\",\"settings\":{\"vnext\":[{\"address\":\"127.0.0.1\",\"port\":" + open.getLocalPort() + "}]}},"
                + "{\"tag\":\"down\",\"protocol\":\"trojan\",\"settings\":{\"servers\":[{\"address\":\"127.0.0.1\",\"port\":" + closedPort + "}]}},"
                + "{\"tag\":\"direct\",\"protocol\":\"freedom\"}]}";
    }

    @Test
    public void startStateStop() throws Exception {
        File datDir = new File(activity.getFilesDir(), "dat");
        assertEquals(Boolean.TRUE, call("startXray", args("configJSON", CONFIG, "datDir", datDir.getPath())).value);
        // Start creates the given datDir.
        assertTrue(datDir.isDirectory());
        assertEquals(Boolean.TRUE, call("getXrayState", null).value);
        // stopXray answers with a JSON string, not a Boolean.
        assertTrue(new JSONObject((String) call("stopXray", null).value).getBoolean("success"));
        assertEquals(Boolean.FALSE, call("getXrayState", null).value);
        // datDir defaults to <filesDir>/xray
        assertEquals(Boolean.TRUE, call("startXray", args("configJSON", CONFIG)).value);
        // With no datDir argument, start created an xray folder under filesDir.
        assertTrue(new File(activity.getFilesDir(), "xray").isDirectory());
    }

    @Test
    public void startErrors() throws Exception {
        // Truncated JSON is refused by Xray and reported as XRAY_START_ERROR.
        Reply broken = call("startXray", args("configJSON", "{\"outbounds\":"));
        assertEquals("XRAY_START_ERROR", broken.code);
        assertEquals("XRAY_START_ERROR", call("startXray", args("configJSON", "{\"outbounds\":[{\"tag\":\"x\"}]}")).code);
        // Neither refused start leaves Xray running.
        assertEquals(Boolean.FALSE, call("getXrayState", null).value);
        // A call with no configJSON key is INVALID_ARGUMENTS, whereas a key present with a null
        // value takes the XRAY_ERROR path below.
        assertEquals("INVALID_ARGUMENTS", call("startXray", args("datDir", "/tmp")).code);
        // A failure other than Xray's refusal goes through ExceptionTask.
        assertEquals("XRAY_ERROR", call("startXray", args("configJSON", null)).code);
    }

    @Test
    public void testXrayConfig() throws Exception {
        // Leading spaces before inline JSON are accepted.
        assertTrue(new JSONObject((String) call("testXrayConfig", args("configJSON", "  " + CONFIG)).value).getBoolean("success"));
        File file = new File(activity.getFilesDir(), "cfg.json");
        Files.write(file.toPath(), "{\"outbounds\": 1}".getBytes(StandardCharsets.UTF_8));
        // configJSON may be a file path, in which case the file's content is tested.
        JSONObject answer = new JSONObject((String) call("testXrayConfig", args("configJSON", file.getPath())).value);
        assertFalse(answer.getBoolean("success"));
        assertTrue(answer.getString("error").contains("outbounds"));
        // Testing a config never starts Xray.
        assertEquals(Boolean.FALSE, call("getXrayState", null).value);
        assertEquals("INVALID_ARGUMENTS", call("testXrayConfig", null).code);
        // A path to a missing file fails as XRAY_ERROR rather than a failed test.
        assertEquals("XRAY_ERROR", call("testXrayConfig", args("configJSON", file.getPath() + ".missing")).code);
        // The platform thread is not held: the call returns first, the reply comes on the UI thread.
        Reply pending = new Reply();
        activity.getFlutterEngine().channels.get("com.tarasovmobile.ccvpn/vpn").handler.onMethodCall(new MethodCall("testXrayConfig", args("configJSON", CONFIG)), pending);
        // The handler has returned but the reply has not come yet, since it is posted to the main
        // looper.
        assertFalse(pending.done);
        // Up to 500 rounds of idling with 10 ms sleeps let the background result reach the reply.
        for (int i = 0; i < 500 && !pending.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(pending.done);
    }

    @Test
    public void pingXrayConfig() throws Exception {
        Map<?, ?> delays = (Map<?, ?>) call("pingXrayConfig", args("configJSON", pingConfig())).value;
        // Only the two outbounds with a server address get a delay.
        assertEquals(2, delays.size());
        assertTrue((Long) delays.get("up") >= 0);
        // A refused connection is reported as -1.
        assertEquals(-1L, delays.get("down"));
        // After the batch finishes, no request is left waiting in the ping manager.
        assertTrue(activity.pingManagerLazy.getValue().pending.isEmpty());
    }

    @Test
    public void pingErrors() throws Exception {
        // A JSON syntax error is reported as PING_ERROR.
        Reply broken = call("pingXrayConfig", args("configJSON", "{\"outbounds\":[}"));
        assertEquals("PING_ERROR", broken.code);
        assertEquals("INVALID_ARGUMENTS", call("pingXrayConfig", args()).code);
        // Once the component cannot be bound, the ping fails with this message.
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, XrayPingService.class));
        assertEquals("Cannot bind isolated ping service", call("pingXrayConfig", args("configJSON", pingConfig())).message);
        // The failed bind also clears its pending entry.
        assertTrue(activity.pingManagerLazy.getValue().pending.isEmpty());
    }

    @Test
    public void pingServiceTakesOnlyPingBatch() throws Exception {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        // Closing the writer gives the reader end of file after this one request.
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
            out.write("{\"method\":\"runXray\",\"params\":{}}".getBytes(StandardCharsets.UTF_8));
        }
        Message[] reply = new Message[1];
        Messenger client = new Messenger(new android.os.Handler(Looper.getMainLooper(), m -> {
            // The message is copied because the looper recycles the original after the handler
            // returns.
            reply[0] = Message.obtain(m);
            return true;
        }));
        // Read from the pipe, the runXray request is refused, and the error goes back through the
        // Messenger.
        new ActionDispatcher(11, pipe[0], client).run();
        // The reply is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Isolated ping failed: IllegalArgumentException", reply[0].getData().getString("error"));
        // The refused request did not start Xray.
        assertEquals(Boolean.FALSE, call("getXrayState", null).value);
    }

    @Test
    public void probeVpnPathHttp() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", ex -> {
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        server.createContext("/fail", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.createContext("/slow", ex -> {
            try {
                // 1.5 seconds is longer than the 200 ms timeout used below, so the probe gives up
                // first.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        // A cached pool lets the slow handler sleep without blocking other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals(Boolean.TRUE, call("probeVpnPathHttp", args("url", base + "/ok")).value);
            // A 500 status counts as failure; timeoutMs is accepted as a Long here and as an
            // Integer below.
            assertEquals(Boolean.FALSE, call("probeVpnPathHttp", args("url", base + "/fail", "timeoutMs", 2000L)).value);
            assertEquals(Boolean.FALSE, call("probeVpnPathHttp", args("url", base + "/slow", "timeoutMs", 200)).value);
            // Nothing listens on the closed port, so the probe answers false rather than an error.
            assertEquals(Boolean.FALSE, call("probeVpnPathHttp", args("url", "http://127.0.0.1:" + closedPort + "/")).value);
            // A blank URL is refused as INVALID_ARGUMENTS.
            assertEquals("INVALID_ARGUMENTS", call("probeVpnPathHttp", args("url", "  ")).code);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Calls the coroutine body directly with a continuation that ignores resumption, and returns
     * what invokeSuspend returns.
     */
    static Object run(LoadPingsContinuation task) {
        return task.invokeSuspend(new Continuation<Object>() {
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            public void resumeWith(Object result) {
            }
        });
    }

    @Test
    public void pingStore() throws Exception {
        // The repository is given the activity and 2000.
        PingRepository repository = new PingRepository(activity, 2000);
        String up = "127.0.0.1:" + open.getLocalPort();
        String down = "127.0.0.1:" + closedPort;
        List<String> list = Arrays.asList(up, down, "no-port");
        // With 0 the call answers a map whose "pings" entry is the list passed in, and the list is
        // written to ping_store.json.
        assertEquals(list, ((Map<?, ?>) run(new LoadPingsContinuation(repository, list, 0))).get("pings"));
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "ping_store.json").toPath())).contains(up));
        // With 1 each address gets a delay: the listening one at least 0, and both the refused one
        // and the one without a port -1.
        Map<?, ?> delays = (Map<?, ?>) run(new LoadPingsContinuation(repository, list, 1));
        assertTrue((Long) delays.get(up) >= 0);
        assertEquals(-1L, delays.get(down));
        assertEquals(-1L, delays.get("no-port"));
        // With 2 the list passed in comes back as is.
        assertEquals(list, run(new LoadPingsContinuation(repository, list, 2)));
    }

    @Test
    public void resetRestartsOnlyARunningXray() throws Exception {
        XrayBridge.start(activity.getFilesDir().getPath(), CONFIG);
        // reset leaves a running Xray running.
        XrayBridge.reset();
        assertTrue(XrayBridge.isXrayRunning());
        XrayBridge.call("stopXray", new JSONObject());
        // With Xray stopped, reset does not start it.
        XrayBridge.reset();
        assertFalse(XrayBridge.isXrayRunning());
    }
}
