package unnamed;

/** Reports a fixed status code (4: the tunnel process failed or died) to a callback when run. */
public final class CallbackWrapper implements Runnable {
    public final int code;
    public final Callback callback;

    public CallbackWrapper(int code, Callback callback) {
        this.code = code;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.invoke(this.code);
    }
}
