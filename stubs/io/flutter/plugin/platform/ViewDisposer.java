// Stand-in for Flutter's embedding: disposes platform views by id.
package io.flutter.plugin.platform;

import android.util.SparseArray;
import android.view.View;

public final class ViewDisposer {
    private final SparseArray<View> views;

    ViewDisposer(SparseArray<View> views) {
        this.views = views;
    }

    /** Disposes view id, which takes it out of its controller's views. */
    public void dispose(int id) {
        views.remove(id);
    }
}
