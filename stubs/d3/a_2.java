// Stand-in for Flutter's embedding: a Dart entrypoint, a function in a bundle's library.
package d3;

public final class a_2 {
    public final String a;
    /** The library that holds the function; null for the bundle's main library. */
    public final String b;
    public final String c;

    public a_2(String bundlePath, String functionName) {
        a = bundlePath;
        b = null;
        c = functionName;
    }
}
