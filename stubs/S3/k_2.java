// Stand-in for Flutter's embedding: the event sink through which the app's Flutter side listens
// to coin events. The Flutter side hands it in; this project only calls it.
package S3;

public interface k_2 {
    void success(Object event);
}
