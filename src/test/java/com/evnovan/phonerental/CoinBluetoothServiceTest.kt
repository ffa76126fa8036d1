package com.evnovan.phonerental

import android.content.Intent
import android.os.Looper
import app.kiosk.OverlayTimerStore
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoinBluetoothServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val flutterPrefs = app.getSharedPreferences("FlutterSharedPreferences", 0)
    private val events = ArrayList<Any?>()

    @Before
    fun rates() {
        flutterPrefs.edit()
            .putString("flutter.local_rates", """[{"amount":5,"time_seconds":300},{"amount":10,"time_seconds":500}]""")
            .commit()
    }

    @After
    fun clearListeners() {
        CoinBluetoothService.coinListener = null
        CoinBluetoothService.callback = null
        CoinBluetoothService.instance?.let { it.stopRequested = true; it.closeStreams() }
    }

    private fun connectIntent() =
        Intent().putExtra("action", "connect").putExtra("name", "Reader").putExtra("address", "00:11:22:33:44:55")

    private fun start(intent: Intent?) = Robolectric.buildService(CoinBluetoothService::class.java, intent).create().startCommand(0, 1)

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            check(System.nanoTime() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    private fun connected(): CoinBluetoothService {
        val service = start(connectIntent()).get()
        await("connection") { service.isSocketConnected() }
        return service
    }

    private fun feed(service: CoinBluetoothService, text: String) {
        val feeder = shadowOf(service.socket).inputStreamFeeder
        feeder.write(text.toByteArray())
        feeder.flush()
    }

    @Test
    fun coinsFromTheReaderCreditTheirRatesAndReachTheListener() {
        CoinBluetoothService.coinListener = io.flutter.plugin.common.EventChannel.EventSink { events.add(it) }
        val service = connected()
        assertEquals("00:11:22:33:44:55", service.deviceAddress)

        feed(service, "co")
        await("a buffered half line") { service.buffer.toString() == "co" }
        feed(service, "unting\nabc\n17\n")
        await("three events") { events.size == 3 }
        assertEquals(mapOf("type" to "counting"), events[0])
        assertEquals(mapOf("type" to "rejected", "value" to "abc"), events[1])
        // 17 takes one 10 (500 s), largest first, then one 5 (300 s); the 2 left is lost. A second
        // may pass meanwhile.
        assertEquals("17", (events[2] as Map<*, *>)["amount"])
        assertTrue((events[2] as Map<*, *>)["remaining"] in 799..800)

        // A further coin extends the running rental.
        feed(service, "5\n3\n")
        await("two more coins") { events.size == 5 }
        assertTrue(OverlayTimerStore.getRemainingSeconds(app) in 1099..1100)
        assertEquals(mapOf("type" to "coin", "amount" to "3", "remaining" to -1), events[4])

        service.sendCommand("start\n")
        val sent = ByteArray(6)
        shadowOf(service.socket).outputStreamSink.read(sent)
        assertEquals("start\n", String(sent))
    }

    @Test
    fun withNoListenerCreditedCoinsQueueUntilTaken() {
        val service = connected()
        feed(service, "3\n10\n")
        await("a queued coin") { app.getSharedPreferences("kiosk_coin", 0).getString("pending_coins", "[]") != "[]" }

        val queued = JSONArray(service.takePendingCoins())
        assertEquals(1, queued.length())
        assertEquals(10.0, queued.getJSONObject(0).getDouble("amount"), 0.0)
        assertEquals(500, queued.getJSONObject(0).getInt("seconds"))
        assertEquals("[]", service.takePendingCoins())
    }

    @Test
    fun disconnectClosesNotifiesAndStopsWithoutReconnecting() {
        CoinBluetoothService.callback = io.flutter.plugin.common.MethodChannel.Result { events.add(it) }
        val controller = start(connectIntent())
        val service = controller.get()
        await("connection") { service.isSocketConnected() }

        controller.withIntent(Intent().putExtra("action", "disconnect")).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(service.socket)
        assertEquals(listOf("disconnected"), events)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals(1, service.connectAttempt)
    }

    @Test
    fun aDroppedStreamReconnectsAfterThreeSeconds() {
        val service = connected()
        shadowOf(service.socket).inputStreamFeeder.close()
        await("the drop") { shadowOf(Looper.getMainLooper()).nextScheduledTaskTime > Duration.ZERO }
        assertNull(service.socket)
        // Robolectric's device hands out one socket, now closed; the reader's next socket is a new one.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice::class.java, "bluetoothSocket", null)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(1, service.connectAttempt)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        await("the reconnection") { service.isSocketConnected() }
        assertEquals(2, service.connectAttempt)
    }

    @Test
    fun aStickyRestartReconnectsOnlyInStandaloneMode() {
        flutterPrefs.edit().putString("flutter.kiosk_mode", "standalone")
            .putString("flutter.bt_device_address", "00:11:22:33:44:66").commit()
        val service = start(null).get()
        await("connection") { service.isSocketConnected() }
        assertEquals("00:11:22:33:44:66", service.deviceAddress)

        flutterPrefs.edit().putString("flutter.kiosk_mode", "kiosk").commit()
        assertTrue(shadowOf(start(null).get()).isStoppedBySelf)
    }
}
