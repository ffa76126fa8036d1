// Stand-in for Flutter's embedding: the injector that holds the one Flutter loader.
package D;

import g3.e_2;

public final class y0_2 {
    private static y0_2 instance;

    /** The loader. */
    public final e_2 p = new e_2();

    public static synchronized y0_2 L() {
        if (instance == null) {
            instance = new y0_2();
        }
        return instance;
    }
}
