package app.cyvovio;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngine.EngineLifecycleListener;

/** Removes the engine from its group's list. */
public final class EngineListRemover implements EngineLifecycleListener {
  public final CyvoVio group;
  public final FlutterEngine engine;

  public EngineListRemover(CyvoVio group, FlutterEngine engine) {
    this.group = group;
    this.engine = engine;
  }

  /**
   * After removal, createEngine spawns from the new first engine, or builds a fresh one if the
   * list is empty.
   */
  @Override
  public void onEngineWillDestroy() {
    group.engines.remove(engine);
  }

  @Override public void onPreEngineRestart() {}
}
