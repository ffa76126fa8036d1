package tasks;

import com.evnovan.phonerental.CoinBluetoothService;

/** Connects the service again to its stored reader, unless stopped or still connected. */
public final class ReconnectTask implements Runnable {
    public final int id;
    public final CoinBluetoothService service;

    public ReconnectTask(int id, CoinBluetoothService service) {
        this.id = id;
        this.service = service;
    }

    @Override
    public void run() {
        if (!service.stopRequested && !service.isSocketConnected()) {
            service.connect(service.deviceName, service.deviceAddress);
        }
    }
}
