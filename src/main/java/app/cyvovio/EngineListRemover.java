package app.cyvovio;

import app.cyvovio.b_2;
import app.cyvovio.c_2;

/** Removes the engine from its group's list. */
public final class EngineListRemover implements b_2 {
  public final CyvoVio group;
  public final c_2 engine;

  public EngineListRemover(CyvoVio group, c_2 engine) {
    this.group = group;
    this.engine = engine;
  }

  /**
   * After removal, createEngine spawns from the new first engine, or builds a fresh one if the
   * list is empty.
   */
  @Override
  public void a() {
    group.engines.remove(engine);
  }

  @Override public void b() {}
}
