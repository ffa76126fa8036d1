package com.evnovan.phonerental

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME
import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OverlayAccessibilityServiceTest {
    private val controllers = ArrayList<org.robolectric.android.controller.ServiceController<OverlayAccessibilityService>>()

    /** Creates the service and connects it, as Android does once it has bound it. */
    private fun connected(): OverlayAccessibilityService {
        val controller = Robolectric.buildService(OverlayAccessibilityService::class.java).create()
        controllers.add(controller)
        ReflectionHelpers.callInstanceMethod<Unit>(controller.get(), "onServiceConnected")
        return controller.get()
    }

    @After
    fun destroy() = controllers.forEach { it.destroy() }

    private fun windows(service: OverlayAccessibilityService) =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE)).views

    private fun windowChange(service: OverlayAccessibilityService, pkg: String) =
        service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED).apply { packageName = pkg })

    private fun touch(service: OverlayAccessibilityService, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        service.backView!!.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun theTabWindowIsAddedOnceAndANewInstanceReplacesTheOldOne() {
        val first = connected()
        windowChange(first, "com.other")
        assertEquals(listOf(first.navView), windows(first))

        val second = connected()
        assertEquals(listOf(second.navView), windows(second))
        assertSame(second, OverlayAccessibilityService.sharedOwner)
        assertSame(second.navView, OverlayAccessibilityService.sharedNavView)

        controllers.removeAt(1).destroy()
        assertEquals(emptyList<Any>(), windows(second))
        assertNull(OverlayAccessibilityService.sharedOwner)
    }

    @Test
    fun theTabsPerformBackAndHome() {
        val service = connected()
        val pill = service.tabRow as ViewGroup
        pill.getChildAt(0).performClick()
        pill.getChildAt(1).performClick()
        assertEquals(listOf(GLOBAL_ACTION_BACK, GLOBAL_ACTION_HOME), shadowOf(service).globalActionsPerformed)
    }

    @Test
    fun dragMovesTheWindowAndATapBringsTheAppBack() {
        val service = connected()
        val startX = service.navParams.x
        val startY = service.navParams.y
        touch(service, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(service, MotionEvent.ACTION_MOVE, 130f, 150f)
        touch(service, MotionEvent.ACTION_UP, 130f, 150f)
        assertEquals(startX - 30, service.navParams.x)
        assertEquals(startY + 50, service.navParams.y)
        assertNull(shadowOf(service).nextStartedActivity)

        // With no task of the app's, its launch activity is started.
        touch(service, MotionEvent.ACTION_DOWN, 130f, 150f)
        touch(service, MotionEvent.ACTION_UP, 135f, 155f)
        assertEquals(MainActivity::class.java.name, shadowOf(service).nextStartedActivity.component!!.className)

        val task = ShadowAppTask.newInstance()
        shadowOf(service.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setAppTasks(listOf(task))
        touch(service, MotionEvent.ACTION_DOWN, 130f, 150f)
        touch(service, MotionEvent.ACTION_UP, 130f, 150f)
        assertTrue(shadowOf(task).hasMovedToFront())
        assertNull(shadowOf(service).nextStartedActivity)
    }

    @Test
    fun theTabFadesWhenIdleComesBackOnAnotherAppAndHidesOverThisOne() {
        val service = connected()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(0.40f, service.navView!!.alpha, 0.001f)

        windowChange(service, "com.other")
        assertEquals(1f, service.navView!!.alpha, 0.001f)

        windowChange(service, service.packageName)
        assertEquals(emptyList<Any>(), windows(service))
        assertNull(OverlayAccessibilityService.sharedOwner)
        assertNull(service.navView)
    }
}
