// Stand-in for Flutter's embedding: a method channel to Dart, keeping the last call sent, and the
// reply to a call (Result) through which the app's Flutter side hears of the coin reader's
// connection. The Flutter side hands the Result in; this project only calls it.
package io.flutter.plugin.common;

public final class MethodChannel {
    public interface Result {
        void success(Object event);
    }

    public String sentMethod;
    public Object sentArgument;

    public void invokeMethod(String method, Object argument, Object callback) {
        sentMethod = method;
        sentArgument = argument;
    }
}
