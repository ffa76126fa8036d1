// Stand-in for Flutter's embedding: an engine's lifecycle listener.
package app.cyvovio;

public interface b_2 {
    /** The engine will be destroyed. */
    void a();

    /** The engine is about to restart. */
    void b();
}
