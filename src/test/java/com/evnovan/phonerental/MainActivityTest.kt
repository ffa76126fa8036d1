package com.evnovan.phonerental

import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import app.channel.ResultCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val wifi = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /** Calls [method] as the app's channel does and waits for its reply on the UI thread. */
    private fun call(method: String): Any? {
        var reply: Any? = Unit
        activity.onMethodCall(method, object : ResultCallback {
            override fun success(value: Any?) { reply = value }
            override fun error(code: Int) { reply = "error $code" }
        })
        val end = System.nanoTime() + 20_000_000_000L
        while (reply == Unit) {
            check(System.nanoTime() < end) { "no reply to $method" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return reply
    }

    private fun scanResult(ssid: String, level: Int, capabilities: String) = ScanResult().apply {
        SSID = ssid
        this.level = level
        this.capabilities = capabilities
    }

    @Test
    fun powerOffFallsBackToTheShutdownIntentAndFailsWhenNothingTakesIt() {
        // No su is found here, so only the shutdown intent is left.
        assertEquals(true, call("powerOffDevice"))
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", shadowOf(activity).nextStartedActivity.action)

        shadowOf(activity.application).checkActivities(true)
        assertEquals(false, call("powerOffDevice"))
    }

    @Test
    fun scanNetworksSwitchesWifiOnAndListsEachNetworkOnceStrongestFirst() {
        wifi.isWifiEnabled = false
        shadowOf(wifi).setScanResults(listOf(
            scanResult("Cafe", -70, "[ESS]"),
            scanResult("", -10, "[ESS]"),
            scanResult("Home", -40, "[WPA2-PSK-CCMP][ESS]"),
            scanResult("Cafe", -30, "[WEP]"),
        ))
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"Home\"") })

        assertEquals(listOf(
            mapOf("ssid" to "Home", "level" to -40, "secure" to true, "connected" to true),
            mapOf("ssid" to "Cafe", "level" to -70, "secure" to false, "connected" to false),
        ), call("scanNetworks"))
        assertEquals(true, wifi.isWifiEnabled)

        shadowOf(wifi).setAccessWifiStatePermission(false)
        assertEquals("error 2", call("scanNetworks"))
    }

    @Test
    fun checkIsolationStatusTellsWhetherAdsResolve() {
        val hosts = File(System.getProperty("jdk.net.hosts.file")!!)
        fun statusWith(lines: String): Any? { hosts.writeText(lines); return call("checkIsolationStatus") }

        // Found names are not cached (sun.net.inetaddr.ttl=0), names not found are for 10 s: those go last.
        assertEquals("open", statusWith("192.0.2.1 google.com\n192.0.2.2 doubleclick.net\n"))
        assertEquals("blocked", statusWith("192.0.2.1 google.com\n0.0.0.0 doubleclick.net\n"))
        assertEquals("blocked", statusWith("192.0.2.1 google.com\n"))
        assertEquals("no_internet", statusWith(""))
    }
}
