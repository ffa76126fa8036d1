package app.cyvovio

import D.y0_2
import N0.h_2
import android.view.View
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.n_2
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
    private val loader = y0_2.L().p

    @Before
    fun freshLoader() {
        loader.a = false
    }

    private fun group() = CyvoVio(b3.d(app), arrayOf("--first"))

    @Test
    fun theFirstEngineRunsMainAndLaterOnesSpawnFromTheCurrentFirst() {
        val group = group()
        CyvoVio(b3.d(app), arrayOf("--second"))
        assertArrayEquals(arrayOf("--first"), loader.args)

        val first = group.createEngine(h_2(app).apply { s = "/home" })
        assertEquals("main", first.c.ran.c)
        assertEquals(loader.d.b, first.c.ran.a)
        assertEquals("setInitialRoute", first.i.a.sentMethod)
        assertEquals("/home", first.i.a.sentArgument)

        val second = group.createEngine(h_2(app).apply { r = d3.a_2("bundle", "second"); s = "/two"; t = listOf("x") })
        assertSame(first.a, second.a.spawnedFrom)
        assertEquals("second", second.a.spawnFunction)
        assertEquals("/two", second.a.spawnRoute)
        assertEquals(listOf("x"), second.a.spawnArgs)
        assertNull(second.c.ran)

        first.destroy()
        assertEquals(listOf(second), group.engines)
        assertSame(second.a, group.createEngine(h_2(app)).a.spawnedFrom)

        group.engines.toList().forEach { it.destroy() }
        val fresh = group.createEngine(h_2(app))
        assertNull(fresh.a.spawnedFrom)
        assertEquals("main", fresh.c.ran.c)
    }

    @Test
    fun createEngineFailsWithoutALoaderOrALiveFirstEngine() {
        val group = group()
        loader.a = false
        assertThrows(AssertionError::class.java) { group.createEngine(h_2(app)) }

        group.engines.add(c_2(app, FlutterJNI(), n_2(), true, false))
        assertThrows(IllegalStateException::class.java) { group.createEngine(h_2(app).apply { r = d3.a_2("bundle", "main") }) }
        assertEquals(1, group.engines.size)
    }

    @Test
    fun aRestartTellsTheListenersAndDisposesEveryPlatformView() {
        val engine = group().createEngine(h_2(app))
        val restarts = ArrayList<String>()
        engine.v.add(object : b_2 {
            override fun a() {}
            override fun b() { restarts.add("restart") }
        })
        engine.s.z.put(3, View(app))
        engine.s.z.put(7, View(app))
        engine.t.w.put(5, View(app))
        engine.k.b = byteArrayOf(1)

        engine.a.onPreEngineRestart()
        assertEquals(listOf("restart"), restarts)
        assertTrue(engine.s.z.size() == 0 && engine.t.w.size() == 0)
        assertNull(engine.k.b)
    }
}
