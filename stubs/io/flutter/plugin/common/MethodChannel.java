// Stand-in for Flutter's embedding (io.flutter.plugin.common.MethodChannel): a named channel on a
// BinaryMessenger. Calls are dispatched to the handler as objects; the host (the driver or a test)
// plays the Flutter side through the messenger's channel table.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public final BinaryMessenger messenger;
    public final String name;
    public MethodCallHandler handler;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, null);
    }

    public MethodChannel(BinaryMessenger messenger, String name, Object codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
        if (messenger instanceof io.flutter.embedding.engine.FlutterEngine) {
            ((io.flutter.embedding.engine.FlutterEngine) messenger).channels.put(name, this);
        }
    }
}
