package kiosk;

import io.flutter.plugin.common.EventChannel.EventSink;

import java.util.HashMap;
import java.util.Map;

/** Gives the listener a "counting" event (kind 0) or a rejected-value event with the text (kind 1). */
public final class CoinEventTask implements Runnable {
    public final EventSink listener;
    public final String text;
    public final int kind;

    public CoinEventTask(EventSink listener, String text, int kind) {
        this.listener = listener;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        Map<String, Object> event = new HashMap<>();
        event.put("type", kind == 0 ? "counting" : "rejected");
        if (kind != 0) {
            event.put("value", text);
        }
        listener.success(event);
    }
}
