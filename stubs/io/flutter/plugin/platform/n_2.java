// Stand-in for Flutter's embedding: an engine's platform views controller.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

public final class n_2 {
    public final SparseArray<View> z = new SparseArray<>();
    public final ViewDisposer K = new ViewDisposer(z);
}
