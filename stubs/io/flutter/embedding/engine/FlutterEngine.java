// Stand-in for Flutter's embedding: a Flutter engine, with no Dart VM behind it.
package io.flutter.embedding.engine;

import android.content.Context;

import app.cyvovio.EngineTeardown;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugin.platform.PlatformViewsController2;

import java.util.HashSet;

public final class FlutterEngine {
    /** An engine's lifecycle listener. */
    public interface EngineLifecycleListener {
        /** The engine will be destroyed. */
        void onEngineWillDestroy();

        /** The engine is about to restart. */
        void onPreEngineRestart();
    }

    public static final class NavigationChannel {
        public final MethodChannel channel = new MethodChannel();
    }

    public static final class RestorationChannel {
        /** The restoration data, or null. */
        public byte[] restorationData;
    }

    /** The engine id that spawn passes on. */
    public static long engineId;

    public final FlutterJNI flutterJNI;
    public final DartExecutor dartExecutor = new DartExecutor();
    public final NavigationChannel navigationChannel = new NavigationChannel();
    public final RestorationChannel restorationChannel = new RestorationChannel();
    public final PlatformViewsController platformViewsController;
    public final PlatformViewsController2 platformViewsController2 = new PlatformViewsController2();
    public final HashSet<EngineLifecycleListener> engineLifecycleListeners = new HashSet<>();

    public FlutterEngine(Context context, FlutterJNI jni, PlatformViewsController platformViewsController,
            boolean automaticallyRegisterPlugins, boolean waitForRestorationData) {
        if (jni == null) {
            jni = new FlutterJNI();
            jni.attachToNative();
        }
        flutterJNI = jni;
        this.platformViewsController = platformViewsController;
        jni.addEngineLifecycleListener(new EngineTeardown(this));
    }

    public void destroy() {
        for (EngineLifecycleListener listener : engineLifecycleListeners) {
            listener.onEngineWillDestroy();
        }
    }
}
