// Stand-in for Flutter's embedding: runs Dart entrypoints, with no Dart VM behind it.
package io.flutter.embedding.engine.dart;

import java.util.List;

public final class DartExecutor {
    /** A Dart entrypoint, a function in a bundle's library. */
    public static final class DartEntrypoint {
        public final String pathToBundle;
        /** The library that holds the function; null for the bundle's main library. */
        public final String dartEntrypointLibrary;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            dartEntrypointLibrary = null;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    /** The entrypoint that ran, and its args. */
    public DartEntrypoint ran;
    public List<String> ranArgs;

    public void executeDartEntrypoint(DartEntrypoint entrypoint, List<String> args) {
        ran = entrypoint;
        ranArgs = args;
    }
}
