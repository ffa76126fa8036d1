package app.cyvovio

import N0.h_2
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
        val group = CyvoVio(b3.d(app), arrayOf("--verbose-logging"))
        val names = HashMap<Any, String>()
        fun create(name: String, options: h_2) {
            val engine = group.createEngine(options)
            names[engine.a] = name
            val from = engine.a.spawnedFrom
            println(if (from == null) "$name: built, ran ${engine.c.ran.c} in ${engine.c.ran.a}"
                    else "$name: spawned from ${names[from]} to run ${engine.a.spawnFunction}")
        }
        create("engine 1", h_2(app).apply { s = "/" })
        create("engine 2", h_2(app).apply { r = d3.a_2("flutter_assets", "second") })
        group.engines[0].destroy()
        println("engine 1 destroyed; ${group.engines.size} left in the group")
        create("engine 3", h_2(app))
    }
}
