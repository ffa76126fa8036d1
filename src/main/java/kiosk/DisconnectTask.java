package kiosk;

import io.flutter.plugin.common.MethodChannel.Result;

import com.evnovan.phonerental.CoinBluetoothService;

/** Tells the Flutter side's callback, when one is set, that the reader is disconnected. */
public final class DisconnectTask implements Runnable {
    public final int id;

    public DisconnectTask(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        Result callback = CoinBluetoothService.callback;
        if (callback != null) {
            callback.success("disconnected");
        }
    }
}
