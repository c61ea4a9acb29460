package unnamed;

import io.flutter.plugin.common.MethodChannel;

/** Posts an exception as an error reply: kind 1 Xray start or test, 2 app list, 3 APK check. */
public final class ExceptionTask implements Runnable {
    public final MethodChannel.Result result;
    public final Exception exception;
    public final int kind;

    public ExceptionTask(MethodChannel.Result result, Exception exception, int kind) {
        this.result = result;
        this.exception = exception;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String code = this.kind == 1 ? "XRAY_ERROR" : this.kind == 2 ? "LIST_APPS_ERROR" : "VERIFY_ERROR";
        this.result.error(code, this.exception.getMessage(), null);
    }
}
