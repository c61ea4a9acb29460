// Stand-in for Flutter's embedding (io.flutter.plugin.common.MethodCall): the host's call object.
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
