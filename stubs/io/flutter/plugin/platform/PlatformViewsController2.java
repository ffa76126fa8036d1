// Stand-in for Flutter's embedding: an engine's second platform views controller, for plugin views.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

public final class PlatformViewsController2 {
    public final SparseArray<View> platformViews = new SparseArray<>();
    public final ViewDisposer channelHandler = new ViewDisposer(platformViews);
}
