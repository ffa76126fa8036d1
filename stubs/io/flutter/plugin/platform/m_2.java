// Stand-in for Flutter's embedding: an engine's second platform views controller, for plugin views.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

public final class m_2 {
    public final SparseArray<View> w = new SparseArray<>();
    public final ViewDisposer D = new ViewDisposer(w);
}
