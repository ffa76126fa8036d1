// Stand-in for Flutter's embedding: only the options that one engine of a group is created with;
// the group itself is the project's app.cyvovio.CyvoVio.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint;

import java.util.List;

public final class FlutterEngineGroup {
    public static final class Options {
        public final Context context;
        /** The entrypoint, or null for main in the app's bundle. */
        public DartEntrypoint dartEntrypoint;
        /** The initial route, or null. */
        public String initialRoute;
        /** The entrypoint's args, or null. */
        public List<String> dartEntrypointArgs;
        public boolean automaticallyRegisterPlugins = true;
        public boolean waitForRestorationData;

        public Options(Context context) {
            this.context = context;
        }
    }
}
