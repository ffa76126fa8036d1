package kiosk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import app.logging.ErrorLog;

import com.evnovan.phonerental.CoinBluetoothService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Connects to the coin reader over RFCOMM (Serial Port Profile) and reads it until the stream ends
 * or fails, then closes and schedules a reconnect. An attempt that is no longer the service's
 * latest touches nothing.
 */
public final class ConnectTask implements Runnable {
    static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final CoinBluetoothService service;
    public final String address;
    public final String name;
    public final int attempt;
    public final int kind;

    public ConnectTask(CoinBluetoothService service, String address, String name, int attempt, int kind) {
        this.service = service;
        this.address = address;
        this.name = name;
        this.attempt = attempt;
        this.kind = kind;
    }

    @Override
    public void run() {
        InputStream in;
        try {
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(SPP);
            socket.connect();
            synchronized (service) {
                if (attempt != service.connectAttempt) {
                    socket.close();
                    return;
                }
                service.socket = socket;
                service.inputStream = in = socket.getInputStream();
                service.outputStream = socket.getOutputStream();
                service.connected = true;
            }
            byte[] chunk = new byte[256];
            for (int n; (n = in.read(chunk)) >= 0; ) {
                service.appendData(new String(chunk, 0, n, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            ErrorLog.log("CoinBt connection to " + name + " failed: ", e.getMessage(), "Kiosk");
        }
        if (attempt == service.connectAttempt) {
            service.closeStreams();
            service.scheduleReconnect();
        }
    }
}
