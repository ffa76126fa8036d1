// Stand-in for Flutter's embedding: a Flutter engine, with no Dart VM behind it.
package app.cyvovio;

import android.content.Context;

import d3.a_2;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.m_2;
import io.flutter.plugin.platform.n_2;

import java.util.HashSet;
import java.util.List;

public final class c_2 {
    /** Runs Dart entrypoints, keeping the one that ran. */
    public static final class DartExecutor {
        public a_2 ran;
        public List<String> ranArgs;

        public void a(a_2 entrypoint, List<String> args) {
            ran = entrypoint;
            ranArgs = args;
        }
    }

    /** A method channel to Dart, keeping the last call sent. */
    public static final class MethodChannel {
        public String sentMethod;
        public Object sentArgument;

        public void a(String method, Object argument, Object callback) {
            sentMethod = method;
            sentArgument = argument;
        }
    }

    public static final class NavigationChannel {
        public final MethodChannel a = new MethodChannel();
    }

    public static final class RestorationChannel {
        /** The restoration data, or null. */
        public byte[] b;
    }

    /** The engine id that spawn passes on. */
    public static long y;

    public final FlutterJNI a;
    public final DartExecutor c = new DartExecutor();
    public final NavigationChannel i = new NavigationChannel();
    public final RestorationChannel k = new RestorationChannel();
    public final n_2 s;
    public final m_2 t = new m_2();
    public final HashSet<b_2> v = new HashSet<>();

    public c_2(Context context, FlutterJNI jni, n_2 platformViews, boolean automaticallyRegisterPlugins,
            boolean waitForRestorationData) {
        if (jni == null) {
            jni = new FlutterJNI();
            jni.attachToNative();
        }
        a = jni;
        s = platformViews;
        jni.addEngineLifecycleListener(new EngineTeardown(this));
    }

    public void destroy() {
        for (b_2 listener : v) {
            listener.a();
        }
    }
}
