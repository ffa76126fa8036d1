package foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Enters the foreground as the coin reader's notification, typed connectedDevice (API 34+). */
public final class ForegroundStarter {
    public static void start(Service service, Notification notification) {
        service.startForeground(4712, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }
}
