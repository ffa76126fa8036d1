package com.evnovan.phonerental

import android.accessibilityservice.AccessibilityService
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import app.kiosk.OverlayTask

/**
 * Shows the floating nav tab (OverlayTask) while another app is in front, and hides it over this
 * app. One nav window is shared across instances through the companion's fields.
 */
class OverlayAccessibilityService : AccessibilityService() {
    companion object {
        var sharedOwner: OverlayAccessibilityService? = null
        var sharedNavView: View? = null
        var sharedWindowManager: WindowManager? = null
    }

    var windowManager: WindowManager? = null
    var tabRow: View? = null
    var backView: View? = null
    var navView: View? = null
    lateinit var navParams: WindowManager.LayoutParams
    private val handler = Handler(Looper.getMainLooper())
    // Fades the tab once it has been left alone for 4 s.
    private val idleFade = OverlayTask(this, 2)

    fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    fun makeTab(label: String, action: () -> Unit): View = TextView(this).apply {
        text = label
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        gravity = Gravity.CENTER
        setPadding(dp(12), dp(8), dp(12), dp(8))
        setOnClickListener { action() }
    }

    fun clearNavViews() {
        navView?.let { try { windowManager?.removeView(it) } catch (e: Exception) {} }
        navView = null
        tabRow = null
        backView = null
    }

    fun hideNavTab() {
        handler.removeCallbacks(idleFade)
        clearNavViews()
        if (sharedOwner === this) {
            sharedOwner = null
            sharedNavView = null
            sharedWindowManager = null
        }
    }

    fun onNavTabShown() {
        handler.removeCallbacks(idleFade)
        handler.postDelayed(idleFade, 4000L)
    }

    fun resetNavTab() {
        navView?.animate()?.cancel()
        navView?.alpha = 1f
        onNavTabShown()
    }

    override fun onServiceConnected() {
        OverlayTask(this, 0).run()
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        if (event.packageName?.toString() == packageName) {
            OverlayTask(this, 1).run()
        } else {
            OverlayTask(this, 0).run()
            OverlayTask(this, 3).run()
        }
    }

    override fun onInterrupt() {}

    override fun onDestroy() {
        OverlayTask(this, 1).run()
        super.onDestroy()
    }
}
