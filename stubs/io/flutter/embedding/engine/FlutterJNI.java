// Stand-in for Flutter's embedding: the engine's native side, with no native code behind it.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.FlutterEngine.EngineLifecycleListener;

import java.util.HashSet;
import java.util.List;

public class FlutterJNI {
    private boolean attached;
    private final HashSet<EngineLifecycleListener> listeners = new HashSet<>();
    /** What this one was spawned from and with; null spawnedFrom for one built from scratch. */
    public FlutterJNI spawnedFrom;
    public String spawnFunction;
    public String spawnLibrary;
    public String spawnRoute;
    public List<String> spawnArgs;

    public boolean isAttached() {
        return attached;
    }

    public void attachToNative() {
        attached = true;
    }

    /** A new attached native side that shares this one's VM and runs the given entrypoint. */
    public FlutterJNI spawn(String function, String library, String route, List<String> args, long engineId) {
        FlutterJNI spawned = new FlutterJNI();
        spawned.attached = true;
        spawned.spawnedFrom = this;
        spawned.spawnFunction = function;
        spawned.spawnLibrary = library;
        spawned.spawnRoute = route;
        spawned.spawnArgs = args;
        return spawned;
    }

    public void addEngineLifecycleListener(EngineLifecycleListener listener) {
        listeners.add(listener);
    }

    /** Called by the native side before the engine restarts (a hot restart). */
    public void onPreEngineRestart() {
        for (EngineLifecycleListener listener : listeners) {
            listener.onPreEngineRestart();
        }
    }
}
