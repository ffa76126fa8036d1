package app.cyvovio;

import android.util.SparseArray;

import app.cyvovio.b_2;
import app.cyvovio.c_2;

import io.flutter.plugin.platform.m_2;
import io.flutter.plugin.platform.n_2;

import java.util.HashSet;

/** Notifies the engine's listeners and removes all of its platform views. */
public final class EngineTeardown implements b_2 {
  /**
   * The loop in b() drains both view arrays from their first key, so it ends only if each y call
   * removes that key.
   */
  public final c_2 engine;

  public EngineTeardown(c_2 engine) {
    this.engine = engine;
  }

  @Override public void a() {}

  @Override
  public void b() {
    for (b_2 s : (HashSet<b_2>) engine.v) {
      s.b();
    }
    n_2 platformViews = engine.s;
    SparseArray views = platformViews.z;
    // Each call removes the view from the array, so the first key is taken until it is empty.
    while (views.size() > 0) {
      int viewId = views.keyAt(0);
      platformViews.K.y(viewId);
    }
    m_2 pluginViews = engine.t;
    SparseArray pluginViewArray = pluginViews.w;
    // Same drain as above: it ends only if each D.y call removes the key from w.
    while (pluginViewArray.size() > 0) {
      int viewId = pluginViewArray.keyAt(0);
      pluginViews.D.y(viewId);
    }
    engine.k.b = null;
  }

}
