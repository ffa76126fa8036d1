package app.cyvovio

import io.flutter.embedding.engine.FlutterEngineGroup.Options
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * An engine group with two engines; the first is destroyed and a third created. Run it with
 * mvn -B -q test -Dtest=EngineGroupExample
 */
@RunWith(RobolectricTestRunner::class)
class EngineGroupExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val group = CyvoVio(app, arrayOf("--verbose-logging"))
        val names = HashMap<Any, String>()
        fun create(name: String, options: Options) {
            val engine = group.createEngine(options)
            names[engine.flutterJNI] = name
            val from = engine.flutterJNI.spawnedFrom
            val ran = engine.dartExecutor.ran
            println(if (from == null) "$name: built, ran ${ran.dartEntrypointFunctionName} in ${ran.pathToBundle}"
                    else "$name: spawned from ${names[from]} to run ${engine.flutterJNI.spawnFunction}")
        }
        create("engine 1", Options(app).apply { initialRoute = "/" })
        create("engine 2", Options(app).apply { dartEntrypoint = DartEntrypoint("flutter_assets", "second") })
        group.engines[0].destroy()
        println("engine 1 destroyed; ${group.engines.size} left in the group")
        create("engine 3", Options(app))
    }
}
