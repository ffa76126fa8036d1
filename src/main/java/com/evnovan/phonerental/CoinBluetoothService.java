package com.evnovan.phonerental;

import app.logging.ErrorLog;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import events.CoinResultTask;

import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.MethodChannel.Result;

import foreground.ForegroundStarter;

import kiosk.CoinEventTask;
import kiosk.ConnectTask;
import kiosk.DisconnectTask;
import app.kiosk.OverlayTimerStore;
import kiosk.RateComparator;

import notifications.NotificationChannels;

import notificationsetup.ChannelSetup;

import tasks.ReconnectTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Foreground service that reads coin values from a Bluetooth reader, line by line, and turns them
 * into rental seconds using rates stored by the Flutter shared_preferences plugin.
 */
public final class CoinBluetoothService extends Service {
    /**
     * Static fields are volatile because they are read from worker threads and the main thread.
     */
    public static volatile Result callback;
    public static volatile CoinBluetoothService instance;
    public static volatile EventSink coinListener;
    public String deviceName = "";
    public String deviceAddress = "";
    public volatile BluetoothSocket socket;
    public volatile InputStream inputStream;
    public volatile OutputStream outputStream;
    public volatile boolean connected;
    public final StringBuilder buffer = new StringBuilder();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean stopRequested;
    public volatile int connectAttempt;

    /**
     * Each close has its own try, so one failure still lets the others run. The partial-line
     * buffer is cleared so a reconnect starts with no stale data.
     */
    public final synchronized void closeStreams() {
        this.connected = false;
        try {
            InputStream inputStream = this.inputStream;
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception unused) {
        }
        try {
            OutputStream outputStream = this.outputStream;
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (Exception unused2) {
        }
        try {
            BluetoothSocket bluetoothSocket = this.socket;
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (Exception unused3) {
        }
        this.inputStream = null;
        this.outputStream = null;
        this.socket = null;
        this.buffer.setLength(0);
    }

    public final synchronized void connect(String name, String address) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(address, "address");
        // A new connect clears stopRequested so scheduleReconnect works again.
        this.stopRequested = false;
        this.deviceName = name;
        this.deviceAddress = address;
        // Only a live socket ends the call early; a stale connected flag still starts a new
        // attempt.
        if (this.connected && isSocketConnected()) {
            return;
        }
        // Each attempt gets a new number, which is passed to its ConnectTask.
        int i = this.connectAttempt + 1;
        this.connectAttempt = i;
        new Thread(new ConnectTask(this, address, name, i, 0)).start();
    }

    /**
     * Complete lines are passed on when non-empty after StringsKt.trim. A trailing piece is handled at once
     * only if it is "counting" or parses as a double; "co" stays buffered for the next chunk.
     */
    public final void appendData(String str) {
        StringBuilder sb = this.buffer;
        sb.append(str);
        while (true) {
            int indexOf = sb.indexOf("\n");
            if (indexOf < 0) {
                break;
            }
            String substring = sb.substring(0, indexOf);
            String obj = StringsKt.trim(substring).toString();
            sb.delete(0, indexOf + 1);
            if (obj.length() > 0) {
                handleCoin(obj);
            }
        }
        String sb2 = sb.toString();
        String obj2 = StringsKt.trim(sb2).toString();
        if (obj2.length() > 0) {
            // An unterminated remainder is handled only when it is already a complete value.
            if (!obj2.equals("counting")) {
                Double parsed;
                try {
                    if (StringsKt.toDoubleOrNull(obj2) != null) {
                        parsed = Double.parseDouble(obj2);
                    } else {
                        parsed = null;
                    }
                } catch (NumberFormatException e) {
                    parsed = null;
                }
                if (parsed == null) {
                    return;
                }
            }
            handleCoin(obj2);
            sb.setLength(0);
        }
    }

    public final boolean isSocketConnected() {
        BluetoothSocket bluetoothSocket = this.socket;
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    /**
     * "counting" posts CoinEventTask with 0, and a non-positive or unparseable value posts it with
     * 1. A positive amount is converted to seconds and added to the timer.
     */
    public final void handleCoin(String str) {
        ErrorLog.log("CoinBt received: ", str, "Kiosk");
        EventSink listener = coinListener;
        if (!"counting".equals(str)) {
            Double amount;
            try {
                if (StringsKt.toDoubleOrNull(str) != null) {
                    amount = Double.parseDouble(str);
                } else {
                    amount = null;
                }
            } catch (NumberFormatException e) {
                amount = null;
            }
            if (amount != null && !(amount <= 0.0d)) {
                double doubleValue = amount;
                // Rates are a JSON array of {amount, time_seconds}. A missing or malformed value
                // gives 0 seconds.
                String rates = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                        .getString("flutter.local_rates", null);
                int seconds = 0;
                if (rates != null) {
                    JSONArray rateArray = null;
                    try {
                        rateArray = new JSONArray(rates);
                    } catch (Exception unused) {
                    }
                    if (rateArray != null) {
                        ArrayList<Pair<Double, Integer>> rateList = new ArrayList<>();
                        int length = rateArray.length();
                        for (int index = 0; index < length; index++) {
                            JSONObject rate = rateArray.optJSONObject(index);
                            if (rate != null) {
                                double rateAmount = rate.optDouble("amount", 0.0);
                                int rateSeconds = rate.optInt("time_seconds", 0);
                                // Rates of zero or less are dropped. With amount 0, the greedy
                                // loop below would subtract nothing and never end.
                                if (rateAmount > 0.0) {
                                    rateList.add(new Pair<>(rateAmount, rateSeconds));
                                }
                            }
                        }
                        // A rate with exactly this amount wins; otherwise the amount is filled greedily from the sorted rates.
                        boolean matched = false;
                        Iterator<Pair<Double, Integer>> iterator = rateList.iterator();
                        while (iterator.hasNext()) {
                            Pair<Double, Integer> rate = iterator.next();
                            // The 0.001 tolerance absorbs double rounding, so 5.0 read back as
                            // 4.9999 still matches.
                            if (Math.abs(rate.getFirst() - doubleValue) < 0.001) {
                                seconds = rate.getSecond();
                                matched = true;
                                break;
                            }
                        }
                        if (!matched) {
                            if (rateList.size() > 1) {
                                // Each rate, in RateComparator(0) order, takes as many multiples
                                // as fit, and any leftover is lost. With the order 10→600 s, 5→300
                                // s, an amount of 17 gives 900 s.
                                Collections.sort(rateList, new RateComparator(0));
                            }
                            seconds = 0;
                            Iterator<Pair<Double, Integer>> sortedIterator = rateList.iterator();
                            while (sortedIterator.hasNext()) {
                                Pair<Double, Integer> rate = sortedIterator.next();
                                double rateAmount = rate.getFirst();
                                int rateSeconds = rate.getSecond();
                                for (; doubleValue >= rateAmount - 0.001; doubleValue -= rateAmount) {
                                    seconds += rateSeconds;
                                }
                            }
                        }
                    }
                }
                int remaining;
                if (seconds > 0) {
                    OverlayTimerStore store = OverlayTimerStore.INSTANCE;
                    Context applicationContext = getApplicationContext();
                    synchronized (store) {
                        if (seconds <= 0) {
                            OverlayTimerStore.getExpiryTime(applicationContext);
                        } else {
                            // Time is added to the later of the current expiry and now. A lapsed
                            // session restarts from now, while an active one is extended: 60 s
                            // left plus 300 s gives 360 s.
                            store.setExpiryTime(applicationContext,
                                    seconds * 1000L + Math.max(OverlayTimerStore.getExpiryTime(applicationContext), System.currentTimeMillis()));
                            Log.d("Kiosk", "TimerStore: +" + seconds + " s -> remaining=" + OverlayTimerStore.getRemainingSeconds(applicationContext) + "s");
                        }
                    }
                    remaining = OverlayTimerStore.getRemainingSeconds(getApplicationContext());
                } else {
                    Log.d("Kiosk", "CoinBt: no rate for amount " + amount);
                    // -1 tells the listener that no rate matched.
                    remaining = -1;
                }
                // With no listener, a credited coin is queued in kiosk_coin/pending_coins as
                // {amount, seconds, ts}. The timer has already been extended, and uncredited coins
                // are not queued.
                if (listener != null) {
                    this.mainHandler.post(new CoinResultTask(listener, str, remaining, 1));
                } else if (seconds > 0) {
                    double coinAmount = amount;
                    // This lock is shared with takePendingCoins, so an append never interleaves
                    // with a take and no coin is lost. An unreadable stored queue starts over as
                    // empty.
                    synchronized (this) {
                        try {
                            SharedPreferences sharedPreferences = getSharedPreferences("kiosk_coin", Context.MODE_PRIVATE);
                            JSONArray jSONArray = new JSONArray();
                            try {
                                jSONArray = new JSONArray(sharedPreferences.getString("pending_coins", "[]"));
                            } catch (Exception unused) {
                            }
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("amount", coinAmount);
                            jSONObject.put("seconds", seconds);
                            jSONObject.put("ts", System.currentTimeMillis());
                            jSONArray.put(jSONObject);
                            sharedPreferences.edit().putString("pending_coins", jSONArray.toString()).apply();
                        } catch (Exception e) {
                            Log.d("Kiosk", "CoinBt: bufferCoin failed: " + e.getMessage());
                        }
                    }
                }
            } else if (listener != null) {
                this.mainHandler.post(new CoinEventTask(listener, str, 1));
            }
        } else if (listener != null) {
            this.mainHandler.post(new CoinEventTask(listener, str, 0));
        }
    }

    /**
     * Does nothing after a disconnect request or without an address. Otherwise it retries after 3
     * s on the main thread.
     */
    public final void scheduleReconnect() {
        if (this.stopRequested || this.deviceAddress.length() == 0) {
            return;
        }
        this.mainHandler.postDelayed(new ReconnectTask(24, this), 3000L);
    }

    /**
     * Write and flush failures are logged and never thrown.
     */
    public final void sendCommand(String str) {
        try {
            OutputStream outputStream = this.outputStream;
            if (outputStream != null) {
                byte[] bytes = str.getBytes(Charsets.UTF_8);
                outputStream.write(bytes);
            }
            OutputStream outputStream2 = this.outputStream;
            if (outputStream2 != null) {
                outputStream2.flush();
            }
            Log.d("Kiosk", "CoinBt sent: ".concat(str));
        } catch (Exception e) {
            ErrorLog.log("CoinBt send failed: ", e.getMessage(), "Kiosk");
        }
    }

    /**
     * From API 26 a channel is required and is created only if it is absent. Any failure to enter
     * the foreground is ignored.
     */
    public final void startForegroundNotification() {
        int i = Build.VERSION.SDK_INT;
        if (i >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (NotificationChannels.getChannel(notificationManager) == null) {
                ChannelSetup.prepare();
                NotificationChannel channel = NotificationChannels.createChannel();
                NotificationChannels.configure(channel);
                notificationManager.createNotificationChannel(channel);
            }
        }
        Notification build = (i >= Build.VERSION_CODES.O ? NotificationChannels.newBuilder(this) : new Notification.Builder(this)).setContentTitle("Phone Rental").setContentText("Coin reader active").setSmallIcon(getApplicationInfo().icon).setOngoing(true).build();
        try {
            if (i >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ForegroundStarter.start(this, build);
            } else {
                startForeground(4712, build);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Returns the queued coins as a JSON array string (never null, "[]" when empty) and resets the
     * queue in the same locked step.
     */
    public final synchronized String takePendingCoins() {
        SharedPreferences sharedPreferences;
        String string;
        sharedPreferences = getSharedPreferences("kiosk_coin", Context.MODE_PRIVATE);
        string = sharedPreferences.getString("pending_coins", "[]");
        if (string == null) {
            string = "[]";
        }
        sharedPreferences.edit().putString("pending_coins", "[]").apply();
        return string;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start intents.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        startForegroundNotification();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        instance = null;
        closeStreams();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        // With a null intent (as on a sticky restart), neither action matches, so the reconnect
        // branch below runs.
        String stringExtra = intent != null ? intent.getStringExtra("action") : null;
        boolean isConnect = "connect".equals(stringExtra);
        String str = "";
        if (isConnect) {
            String stringExtra2 = intent.getStringExtra("name");
            if (stringExtra2 == null) {
                stringExtra2 = "";
            }
            String stringExtra3 = intent.getStringExtra("address");
            if (stringExtra3 != null) {
                str = stringExtra3;
            }
            if (str.length() > 0) {
                connect(stringExtra2, str);
            }
        } else if ("disconnect".equals(stringExtra)) {
            // stopRequested blocks scheduleReconnect. Returning 2 (START_NOT_STICKY) keeps the
            // system from restarting the service.
            this.stopRequested = true;
            closeStreams();
            this.mainHandler.post(new DisconnectTask(1));
            stopSelf();
            return START_NOT_STICKY;
        } else if (!isSocketConnected()) {
            SharedPreferences sharedPreferences = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            String string = sharedPreferences.getString("flutter.kiosk_mode", "standalone");
            if (string == null) {
                string = "standalone";
            }
            if (!string.equals("standalone")) {
                stopSelf();
            } else {
                String string2 = sharedPreferences.getString("flutter.bt_device_name", "");
                if (string2 == null) {
                    string2 = "";
                }
                String string3 = sharedPreferences.getString("flutter.bt_device_address", "");
                if (string3 != null) {
                    str = string3;
                }
                if (str.length() > 0) {
                    connect(string2, str);
                }
            }
        }
        // 1 is START_STICKY, so the system may restart the service with a null intent.
        return START_STICKY;
    }
}
