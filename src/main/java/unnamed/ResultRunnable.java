package unnamed;

import com.tarasovmobile.ccvpn.MainActivity;

public final class ResultRunnable implements Runnable {
    public final io.flutter.plugin.common.a result;
    public final boolean value;

    public ResultRunnable(io.flutter.plugin.common.a result, boolean value) {
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        io.flutter.plugin.common.a channelResult = this.result;
        Boolean boolean_value = Boolean.valueOf(this.value);
        int initToken = MainActivity.initToken;
        channelResult.c(boolean_value);
    }
}
