package com.tarasovmobile.ccvpn;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way Android would (Robolectric launches MainActivity) and plays the Flutter
 * side: each call line is "CHANNEL METHOD [JSON arguments]", CHANNEL being vpn or device; the reply
 * is printed as success, error or not implemented; a line "wait MS" lets the app run for MS
 * milliseconds. Each argument is a call line, or a file of them.
 */
public final class AppDriver {
    public static void main(String[] args) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String arg : args) {
            if (Files.isRegularFile(Paths.get(arg))) {
                lines.addAll(Files.readAllLines(Paths.get(arg)));
            } else {
                lines.add(arg);
            }
        }
        // Robolectric loads this class again in its sandbox: the calls reach it as a property.
        System.setProperty("driver.calls", String.join("\n", lines));
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.out.println("driver failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Converts JSON into the values Flutter's standard codec hands the app. */
    static Object toFlutter(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toFlutter(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toFlutter(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        @Test
        public void run() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TestHost.install();
            FlutterEngine engine = activity.getFlutterEngine();
            for (String line : System.getProperty("driver.calls").split("\n")) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.trim().split("\\s+", 3);
                if (parts[0].equals("wait")) {
                    TestHost.settle(() -> false, Long.parseLong(parts[1]));
                    continue;
                }
                Object arguments = parts.length > 2 ? toFlutter(new JSONTokener(parts[2]).nextValue()) : null;
                MethodChannel channel = engine.channels.get("com.tarasovmobile.ccvpn/" + parts[0]);
                String[] reply = new String[1];
                channel.handler.onMethodCall(new MethodCall(parts[1], arguments), new MethodChannel.Result() {
                    public void success(Object value) {
                        reply[0] = "success: " + value;
                    }

                    public void error(String code, String message, Object details) {
                        reply[0] = "error " + code + ": " + message;
                    }

                    public void notImplemented() {
                        reply[0] = "not implemented";
                    }
                });
                // Replies that other threads post to the UI thread arrive as the main looper runs.
                long deadline = System.currentTimeMillis() + 120_000;
                while (reply[0] == null && System.currentTimeMillis() < deadline) {
                    TestHost.pump();
                    Thread.sleep(10);
                }
                System.out.println(parts[0] + " " + parts[1] + " -> " + (reply[0] == null ? "no reply" : reply[0]));
            }
        }
    }
}
