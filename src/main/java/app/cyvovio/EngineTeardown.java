package app.cyvovio;

import android.util.SparseArray;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngine.EngineLifecycleListener;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugin.platform.PlatformViewsController2;

/** Notifies the engine's listeners and removes all of its platform views. */
public final class EngineTeardown implements EngineLifecycleListener {
  /**
   * The loop in onPreEngineRestart() drains both view arrays from their first key, so it ends only
   * if each dispose call removes that key.
   */
  public final FlutterEngine engine;

  public EngineTeardown(FlutterEngine engine) {
    this.engine = engine;
  }

  @Override public void onEngineWillDestroy() {}

  @Override
  public void onPreEngineRestart() {
    for (EngineLifecycleListener listener : engine.engineLifecycleListeners) {
      listener.onPreEngineRestart();
    }
    PlatformViewsController platformViews = engine.platformViewsController;
    SparseArray views = platformViews.platformViews;
    // Each call removes the view from the array, so the first key is taken until it is empty.
    while (views.size() > 0) {
      int viewId = views.keyAt(0);
      platformViews.channelHandler.dispose(viewId);
    }
    PlatformViewsController2 pluginViews = engine.platformViewsController2;
    SparseArray pluginViewArray = pluginViews.platformViews;
    // Same drain as above: it ends only if each dispose call removes the key.
    while (pluginViewArray.size() > 0) {
      int viewId = pluginViewArray.keyAt(0);
      pluginViews.channelHandler.dispose(viewId);
    }
    engine.restorationChannel.restorationData = null;
  }

}
