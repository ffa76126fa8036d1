// Stand-in for Flutter's embedding: the callback through which the app's Flutter side hears of the
// coin reader's connection. The Flutter side hands it in; this project only calls it.
package C3;

public interface a_2 {
    void success(Object event);
}
