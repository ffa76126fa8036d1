// Stand-in for Flutter's embedding: an engine's platform views controller.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

public final class PlatformViewsController {
    public final SparseArray<View> platformViews = new SparseArray<>();
    public final ViewDisposer channelHandler = new ViewDisposer(platformViews);
}
