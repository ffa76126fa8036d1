package app.cyvovio;

import D.y0_2;

import N0.h_2;

import android.content.Context;

import app.cyvovio.c_2;

import d3.a_2;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.n_2;

import java.util.ArrayList;
import java.util.List;

/** Creates engines and keeps track of them. */
@SuppressWarnings("ALL")
public final class CyvoVio {
  public final ArrayList<c_2> engines = new ArrayList<>();

  /**
   * Initializes the loader if it has not been initialized yet.
   *
   * @param ctx context whose application context initializes the loader
   * @param dartArgs VM flags
   */
  public CyvoVio(b3.d ctx, String[] dartArgs) {
    g3.e_2 flutterLoader = (g3.e_2) y0_2.L().p;
    // Setup is skipped when the loader's flag a is already set, and these dartArgs are then
    // ignored.
    if (!flutterLoader.a) {
      flutterLoader.c(ctx.getApplicationContext());
      flutterLoader.a(ctx.getApplicationContext(), dartArgs);
    }
  }

  /** Creates a new engine; later engines are spawned from the first one. */
  public c_2 createEngine(h_2 options) {
    c_2 engine;

    Context ctx = (Context) options.q;;
    a_2 useDefault = (a_2) options.r;
    String initialRoute = (String) options.s;
    List dartArgs = (List) options.t;
    n_2 platformViews = new n_2();

    boolean automaticallyRegisterPlugins = options.o;
    boolean waitForRestorationData = options.p;;


    // Without an explicit entrypoint, "main" in loader.d.b is used, and that needs an initialized
    // loader.
    if (useDefault == null) {
      g3.e_2 loader = (g3.e_2) y0_2.L().p;
      if (!loader.a) {
        throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
      }
      useDefault = new a_2(loader.d.b, "main");
    }

    // Only an empty group builds an engine from scratch. The initial route is sent before its
    // entrypoint runs.
    if (engines.size() == 0) {
      engine = new c_2(
          ctx,
        (FlutterJNI) null,
          platformViews,
          automaticallyRegisterPlugins,
          waitForRestorationData);

      if (initialRoute != null) {
        engine.i.a.a("setInitialRoute", initialRoute, null);
      }
      engine.c.a(useDefault, dartArgs);
    } else {
      c_2 firstEngine = engines.get(0);
      // Spawning needs the first engine's native side attached; otherwise no engine is created.
      if (!firstEngine.a.isAttached()) {
        throw new IllegalStateException(
            "Spawn can only be called on a fully constructed FlutterEngine");
      }

      // A spawned engine gets its entrypoint, route and args through spawn, so nothing is sent to
      // it afterwards.
      FlutterJNI jni =
          firstEngine.a.spawn(
              useDefault.c, useDefault.b, initialRoute, dartArgs, c_2.y);
      engine =
          new c_2(
              ctx,
              jni,
              platformViews,
              automaticallyRegisterPlugins,
              waitForRestorationData);
    }
    engines.add(engine);
    // The engine removes itself from engines through this listener.
    EngineListRemover removeSelf = new EngineListRemover(this, engine);
    engine.v.add(removeSelf);
    return engine;
  }
}
