package app.cyvovio

import android.view.View
import io.flutter.FlutterInjector
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineGroup.Options
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint
import io.flutter.plugin.platform.PlatformViewsController
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CyvoVioTest {
    private val app = RuntimeEnvironment.getApplication()
    private val loader = FlutterInjector.instance().flutterLoader

    @Before
    fun freshLoader() {
        loader.initialized = false
    }

    private fun group() = CyvoVio(app, arrayOf("--first"))

    @Test
    fun theFirstEngineRunsMainAndLaterOnesSpawnFromTheCurrentFirst() {
        val group = group()
        CyvoVio(app, arrayOf("--second"))
        assertArrayEquals(arrayOf("--first"), loader.args)

        val first = group.createEngine(Options(app).apply { initialRoute = "/home" })
        assertEquals("main", first.dartExecutor.ran.dartEntrypointFunctionName)
        assertEquals(loader.flutterApplicationInfo.flutterAssetsDir, first.dartExecutor.ran.pathToBundle)
        assertEquals("setInitialRoute", first.navigationChannel.channel.sentMethod)
        assertEquals("/home", first.navigationChannel.channel.sentArgument)

        val second = group.createEngine(Options(app).apply {
            dartEntrypoint = DartEntrypoint("bundle", "second"); initialRoute = "/two"; dartEntrypointArgs = listOf("x")
        })
        assertSame(first.flutterJNI, second.flutterJNI.spawnedFrom)
        assertEquals("second", second.flutterJNI.spawnFunction)
        assertEquals("/two", second.flutterJNI.spawnRoute)
        assertEquals(listOf("x"), second.flutterJNI.spawnArgs)
        assertNull(second.dartExecutor.ran)

        first.destroy()
        assertEquals(listOf(second), group.engines)
        assertSame(second.flutterJNI, group.createEngine(Options(app)).flutterJNI.spawnedFrom)

        group.engines.toList().forEach { it.destroy() }
        val fresh = group.createEngine(Options(app))
        assertNull(fresh.flutterJNI.spawnedFrom)
        assertEquals("main", fresh.dartExecutor.ran.dartEntrypointFunctionName)
    }

    @Test
    fun createEngineFailsWithoutALoaderOrALiveFirstEngine() {
        val group = group()
        loader.initialized = false
        assertThrows(AssertionError::class.java) { group.createEngine(Options(app)) }

        group.engines.add(FlutterEngine(app, FlutterJNI(), PlatformViewsController(), true, false))
        val withEntrypoint = Options(app).apply { dartEntrypoint = DartEntrypoint("bundle", "main") }
        assertThrows(IllegalStateException::class.java) { group.createEngine(withEntrypoint) }
        assertEquals(1, group.engines.size)
    }

    @Test
    fun aRestartTellsTheListenersAndDisposesEveryPlatformView() {
        val engine = group().createEngine(Options(app))
        val restarts = ArrayList<String>()
        engine.engineLifecycleListeners.add(object : FlutterEngine.EngineLifecycleListener {
            override fun onEngineWillDestroy() {}
            override fun onPreEngineRestart() { restarts.add("restart") }
        })
        engine.platformViewsController.platformViews.put(3, View(app))
        engine.platformViewsController.platformViews.put(7, View(app))
        engine.platformViewsController2.platformViews.put(5, View(app))
        engine.restorationChannel.restorationData = byteArrayOf(1)

        engine.flutterJNI.onPreEngineRestart()
        assertEquals(listOf("restart"), restarts)
        assertTrue(engine.platformViewsController.platformViews.size() == 0)
        assertTrue(engine.platformViewsController2.platformViews.size() == 0)
        assertNull(engine.restorationChannel.restorationData)
    }
}
