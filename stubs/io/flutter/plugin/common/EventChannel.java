// Stand-in for Flutter's embedding: the event sink through which the app's Flutter side listens
// to coin events. The Flutter side hands it in; this project only calls it.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface EventSink {
        void success(Object event);
    }
}
