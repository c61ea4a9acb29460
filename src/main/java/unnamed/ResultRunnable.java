/*
 * Completes a Flutter MethodChannel call with a stored boolean when run; TaskRunnable posts it to
 * the UI thread.
 */
package unnamed;

import com.tarasovmobile.ccvpn.MainActivity;

import io.flutter.plugin.common.MethodChannel;

public final class ResultRunnable implements Runnable {
    public final MethodChannel.Result result;
    public final boolean value;

    public ResultRunnable(MethodChannel.Result result, boolean value) {
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        int initToken = MainActivity.initToken;
        // A MethodChannel result may be answered only once, so each instance should run at most
        // once.
        this.result.success(this.value);
    }
}
