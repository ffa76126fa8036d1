package events;

import io.flutter.plugin.common.EventChannel.EventSink;

import java.util.HashMap;
import java.util.Map;

/** Gives the listener one coin event: the amount as read and the seconds left (-1: no rate). */
public final class CoinResultTask implements Runnable {
    public final EventSink listener;
    public final String amount;
    public final int remaining;
    public final int id;

    public CoinResultTask(EventSink listener, String amount, int remaining, int id) {
        this.listener = listener;
        this.amount = amount;
        this.remaining = remaining;
        this.id = id;
    }

    @Override
    public void run() {
        Map<String, Object> event = new HashMap<>();
        event.put("type", "coin");
        event.put("amount", amount);
        event.put("remaining", remaining);
        listener.success(event);
    }
}
