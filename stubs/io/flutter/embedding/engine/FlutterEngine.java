// Stand-in for Flutter's engine (io.flutter.embedding.engine.FlutterEngine): no Dart runs here. It is
// the messenger the app's channels register on; the host (the start driver or a test) looks a channel
// up by name and sends it calls as the Dart side would.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FlutterEngine implements BinaryMessenger {
    public final Map<String, MethodChannel> channels = new ConcurrentHashMap<>();

    public BinaryMessenger getDartExecutor() {
        return this;
    }
}
