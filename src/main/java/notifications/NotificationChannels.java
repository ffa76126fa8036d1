package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** The coin reader's notification channel and its builder (API 26+). */
public final class NotificationChannels {
    public static final String ID = "coin_reader";

    public static NotificationChannel getChannel(NotificationManager manager) {
        return manager.getNotificationChannel(ID);
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel(ID, "Coin reader", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configure(NotificationChannel channel) {
        channel.setDescription("Bluetooth coin reader connection");
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, ID);
    }
}
