// Stand-in for Flutter's embedding: the loader that finds the app's Dart bundle and starts the VM.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public final class FlutterLoader {
    /** The app's bundle, known once initialization has started. */
    public static final class FlutterApplicationInfo {
        public final String flutterAssetsDir;

        FlutterApplicationInfo(String bundlePath) {
            flutterAssetsDir = bundlePath;
        }
    }

    /** Whether initialization is complete. */
    public boolean initialized;
    public FlutterApplicationInfo flutterApplicationInfo;
    /** The VM flags initialization completed with. */
    public String[] args;

    /** Starts initialization: finds the app's bundle. */
    public void startInitialization(Context context) {
        flutterApplicationInfo = new FlutterApplicationInfo("flutter_assets");
    }

    /** Completes initialization with the VM flags. */
    public void ensureInitializationComplete(Context context, String[] args) {
        this.args = args;
        initialized = true;
    }
}
