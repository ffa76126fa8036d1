// Stand-in for Flutter's embedding: the loader that finds the app's Dart bundle and starts the VM.
package g3;

import android.content.Context;

public final class e_2 {
    /** The app's bundle, known once initialization has started. */
    public static final class AppInfo {
        public final String b;

        AppInfo(String bundlePath) {
            b = bundlePath;
        }
    }

    /** Whether initialization is complete. */
    public boolean a;
    public AppInfo d;
    /** The VM flags initialization completed with. */
    public String[] args;

    /** Starts initialization: finds the app's bundle. */
    public void c(Context context) {
        d = new AppInfo("flutter_assets");
    }

    /** Completes initialization with the VM flags. */
    public void a(Context context, String[] args) {
        this.args = args;
        a = true;
    }
}
