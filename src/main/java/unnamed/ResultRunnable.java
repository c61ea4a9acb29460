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
        MethodChannel.Result channelResult = this.result;
        Boolean boolean_value = Boolean.valueOf(this.value);
        int initToken = MainActivity.initToken;
        channelResult.success(boolean_value);
    }
}
