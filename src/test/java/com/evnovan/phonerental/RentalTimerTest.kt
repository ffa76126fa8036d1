package com.evnovan.phonerental

import android.app.AlarmManager
import android.app.admin.DeviceAdminInfo
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.WindowManager
import android.widget.TextView
import app.kiosk.OverlayTimerStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RentalTimerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE))

    private fun store(expiryMs: Long) =
        app.getSharedPreferences("kiosk_overlay", Context.MODE_PRIVATE).edit().putLong("overlay_expiry_ms", expiryMs).commit()

    private fun overlay(intent: Intent) = Robolectric.buildService(OverlayService::class.java, intent).create().startCommand(0, 1)

    private fun shown() = (windows.views.single() as TextView).text.toString()

    /** Runs the main looper for [ms], in which the countdown ticks once a second. */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun theOverlayCountsDownToTheLaterExpiry() {
        val controller = overlay(Intent().putExtra("expiry_ms", System.currentTimeMillis() + 60_500L))
        // A later expiry from the intent wins. Half a second of slack keeps 3725 s whole meanwhile.
        controller.withIntent(Intent().putExtra("expiry_ms", System.currentTimeMillis() + 3725_500L)).startCommand(0, 2)
        idle(0)
        assertEquals("01:02:05", shown())
        Thread.sleep(1000)
        idle(1000)
        assertEquals("01:02:04", shown())

        // An earlier one loses to the stored one.
        controller.withIntent(Intent().putExtra("expiry_ms", System.currentTimeMillis() + 60_500L)).startCommand(0, 3)
        idle(0)
        assertEquals("01:02:04", shown())

        val service = controller.get()
        service.setExpiryMs(System.currentTimeMillis() + 60_500L)
        idle(0)
        assertEquals("00:01:00", shown())

        controller.destroy()
        assertEquals(emptyList<Any>(), windows.views)
    }

    @Test
    fun destroyingWithTheOverlayNotAttachedDoesNotThrow() {
        val controller = Robolectric.buildService(OverlayService::class.java).create()
        // The overlay is left unattached, as after a failed addView, before the service is destroyed.
        app.getSystemService(WindowManager::class.java).removeView(windows.views.single())
        idle(0)
        controller.destroy()
        assertEquals(emptyList<Any>(), windows.views)
    }

    @Test
    fun aTimeTextShowsOnlyWhileNoExpiryIsSet() {
        val service = overlay(Intent().putExtra("time", "12:34")).get()
        idle(0)
        assertEquals("12:34", shown())
        service.setTimeText("00:00:07")
        idle(0)
        assertEquals("00:00:07", shown())

        store(System.currentTimeMillis() + 10_500L)
        overlay(Intent().putExtra("time", "12:34"))
        idle(0)
        assertEquals("00:00:10", (windows.views.last() as TextView).text.toString())
    }

    @Test
    fun setExpiryTimeStoresTellsTheOverlayAndSchedulesOneAlarm() {
        overlay(Intent())
        val expiry = System.currentTimeMillis() + 90_500L
        OverlayTimerStore.setExpiryTime(app, expiry)
        idle(0)
        assertEquals("00:01:30", shown())
        assertEquals(expiry, OverlayTimerStore.getExpiryTime(app))
        assertEquals(90, OverlayTimerStore.getRemainingSeconds(app))
        assertEquals(expiry, alarms.scheduledAlarms.single().triggerAtTime)

        OverlayTimerStore.setExpiryTime(app, expiry + 60_000L)
        assertEquals(expiry + 60_000L, alarms.scheduledAlarms.single().triggerAtTime)

        OverlayTimerStore.setExpiryTime(app, 0L)
        assertEquals(0, OverlayTimerStore.getRemainingSeconds(app))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun theAlarmBringsMainActivityBack() {
        OverlayTimerStore.setExpiryTime(app, System.currentTimeMillis() + 60_000L)
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle(0)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun bootRearmsOnlyAStoredExpiry() {
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle(0)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        val expiry = System.currentTimeMillis() + 600_000L
        store(expiry)
        app.sendBroadcast(Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        idle(0)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle(0)
        assertEquals(expiry, alarms.scheduledAlarms.single().triggerAtTime)
    }

    @Test
    fun deviceAdminIsDeclaredAndItsCallbacksRun() {
        val found = app.packageManager.queryBroadcastReceivers(Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED), 128)
        val info = DeviceAdminInfo(app, found.single())
        assertEquals(DeviceAdminReceiver::class.java.name, info.component.className)

        val receiver = DeviceAdminReceiver()
        receiver.onReceive(app, Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED))
        receiver.onReceive(app, Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
