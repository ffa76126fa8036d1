package app.cyvovio;

import android.content.Context;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.ArrayList;
import java.util.List;

/** Creates engines and keeps track of them. */
@SuppressWarnings("ALL")
public final class CyvoVio {
  public final ArrayList<FlutterEngine> engines = new ArrayList<>();

  /**
   * Initializes the loader if it has not been initialized yet.
   *
   * @param ctx context whose application context initializes the loader
   * @param dartArgs VM flags
   */
  public CyvoVio(Context ctx, String[] dartArgs) {
    FlutterLoader flutterLoader = FlutterInjector.instance().flutterLoader;
    // Setup is skipped when the loader is already initialized, and these dartArgs are then
    // ignored.
    if (!flutterLoader.initialized) {
      flutterLoader.startInitialization(ctx.getApplicationContext());
      flutterLoader.ensureInitializationComplete(ctx.getApplicationContext(), dartArgs);
    }
  }

  /** Creates a new engine; later engines are spawned from the first one. */
  public FlutterEngine createEngine(FlutterEngineGroup.Options options) {
    FlutterEngine engine;

    Context ctx = options.context;
    DartEntrypoint entrypoint = options.dartEntrypoint;
    String initialRoute = options.initialRoute;
    List<String> dartArgs = options.dartEntrypointArgs;
    PlatformViewsController platformViews = new PlatformViewsController();

    boolean automaticallyRegisterPlugins = options.automaticallyRegisterPlugins;
    boolean waitForRestorationData = options.waitForRestorationData;


    // Without an explicit entrypoint, "main" in the loader's assets dir is used, and that needs an
    // initialized loader.
    if (entrypoint == null) {
      FlutterLoader loader = FlutterInjector.instance().flutterLoader;
      if (!loader.initialized) {
        throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
      }
      entrypoint = new DartEntrypoint(loader.flutterApplicationInfo.flutterAssetsDir, "main");
    }

    // Only an empty group builds an engine from scratch. The initial route is sent before its
    // entrypoint runs.
    if (engines.size() == 0) {
      engine = new FlutterEngine(
          ctx,
          null,
          platformViews,
          automaticallyRegisterPlugins,
          waitForRestorationData);

      if (initialRoute != null) {
        engine.navigationChannel.channel.invokeMethod("setInitialRoute", initialRoute, null);
      }
      engine.dartExecutor.executeDartEntrypoint(entrypoint, dartArgs);
    } else {
      FlutterEngine firstEngine = engines.get(0);
      // Spawning needs the first engine's native side attached; otherwise no engine is created.
      if (!firstEngine.flutterJNI.isAttached()) {
        throw new IllegalStateException(
            "Spawn can only be called on a fully constructed FlutterEngine");
      }

      // A spawned engine gets its entrypoint, route and args through spawn, so nothing is sent to
      // it afterwards.
      FlutterJNI jni =
          firstEngine.flutterJNI.spawn(
              entrypoint.dartEntrypointFunctionName,
              entrypoint.dartEntrypointLibrary,
              initialRoute,
              dartArgs,
              FlutterEngine.engineId);
      engine =
          new FlutterEngine(
              ctx,
              jni,
              platformViews,
              automaticallyRegisterPlugins,
              waitForRestorationData);
    }
    engines.add(engine);
    // The engine removes itself from engines through this listener.
    engine.engineLifecycleListeners.add(new EngineListRemover(this, engine));
    return engine;
  }
}
