// Stand-in for libXray (Xray-core's native binding): one entry point taking a JSON request
// {"method", "params"} and answering {"success", "data"} or {"success": false, "error"}.
package libXray;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LibXray {
    private static final AtomicBoolean running = new AtomicBoolean();

    public static String invoke(String request) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject call = new JSONObject(request);
            JSONObject params = call.optJSONObject("params");
            String method = call.optString("method");
            Object data;
            switch (method) {
                case "runXray":
                    // Only checks the config and sets a flag; libXray starts Xray-core's proxy
                    // here.
                    config(params);
                    if (!running.compareAndSet(false, true)) {
                        throw new IllegalStateException("Xray is already running");
                    }
                    data = true;
                    break;
                case "stopXray":
                    data = running.getAndSet(false);
                    break;
                case "getXrayState":
                    data = running.get();
                    break;
                case "testXray":
                    // Checks only that outbounds name a protocol, not the full config Xray-core
                    // would load.
                    config(params);
                    data = true;
                    break;
                case "pingBatch":
                    // Times a direct TCP connect to each server, not a request sent through the
                    // proxy as libXray does.
                    data = ping(config(params));
                    break;
                default:
                    throw new IllegalArgumentException("unknown method: " + method);
            }
            answer.put("success", true).put("data", data);
        } catch (Exception e) {
            try {
                answer.put("success", false).put("error", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        return answer.toString();
    }

    // The Xray config inside params.xrayJson; outbounds, if present, must be objects with a protocol.
    private static JSONObject config(JSONObject params) throws Exception {
        if (params == null) {
            throw new IllegalArgumentException("missing params");
        }
        JSONObject config = new JSONObject(new JSONObject(params.getString("xrayJson")).getString("configJSON"));
        JSONArray outbounds = config.optJSONArray("outbounds");
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            if (outbounds.getJSONObject(i).optString("protocol").isEmpty()) {
                throw new IllegalArgumentException("outbound " + i + ": missing protocol");
            }
        }
        if (config.has("outbounds") && outbounds == null) {
            throw new IllegalArgumentException("outbounds must be a list");
        }
        return config;
    }

    // Times a TCP connect (5 s at most) to each outbound's server; -1 when it fails. Outbounds without one are left out.
    private static JSONObject ping(JSONObject config) throws Exception {
        JSONObject delays = new JSONObject();
        JSONArray outbounds = config.optJSONArray("outbounds");
        for (int i = 0; outbounds != null && i < outbounds.length(); i++) {
            JSONObject outbound = outbounds.getJSONObject(i);
            JSONObject settings = outbound.optJSONObject("settings");
            JSONArray servers = settings == null ? null : settings.has("vnext") ? settings.optJSONArray("vnext") : settings.optJSONArray("servers");
            JSONObject server = servers != null ? servers.optJSONObject(0) : settings;
            if (server == null || !server.has("address") || !server.has("port")) {
                continue;
            }
            long delay;
            long start = System.nanoTime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(server.getString("address"), server.getInt("port")), 5000);
                delay = (System.nanoTime() - start) / 1000000;
            } catch (Exception e) {
                delay = -1;
            }
            delays.put(outbound.optString("tag", "outbound-" + i), delay);
        }
        return delays;
    }
}
