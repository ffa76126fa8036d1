// Stand-in for Flutter's embedding: the options one engine of a group is created with.
package N0;

import android.content.Context;

import d3.a_2;

import java.util.List;

public final class h_2 {
    public final Context q;
    /** The entrypoint, or null for main in the app's bundle. */
    public a_2 r;
    /** The initial route, or null. */
    public String s;
    /** The entrypoint's args, or null. */
    public List<String> t;
    /** automaticallyRegisterPlugins */
    public boolean o = true;
    /** waitForRestorationData */
    public boolean p;

    public h_2(Context context) {
        q = context;
    }
}
