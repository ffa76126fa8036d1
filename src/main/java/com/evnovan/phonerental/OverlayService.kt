/*
 * Keeps a small always-on-top countdown badge on screen while the service runs, counting down to
 * an absolute expiry time. onStartCommand puts the service in the foreground with an ongoing
 * notification, resolves the expiry from the intent extra or shared preferences, and starts a
 * once-a-second tick on the main looper. Each tick re-adds the overlay if it has become detached
 * and redraws the remaining time from expiryMs. Other code reaches the running service through the
 * companion instance to push a new expiry or raw text, and the expiry is stored under
 * "overlay_expiry_ms" so a restart can recover it.
 */
package com.evnovan.phonerental

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextView

// Foreground service that hosts a small topmost overlay showing remaining time.
class OverlayService : Service() {
  companion object {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not alive
     * and callers must null-check it.
     */
    var instance: OverlayService? = null
  }

  private var windowManager: WindowManager? = null
  private var overlayView: TextView? = null
  private val handler = Handler(Looper.getMainLooper())
  // Absolute expiry epoch-millis.
  @Volatile private var expiryMs: Long = 0L
  /**
   * Shown only while no expiry is known; once expiryMs is positive, updateCountdown overwrites the
   * view text on every tick.
   */
  private var timeText: String = "00:00:00"
  // Keeps the overlay attached and the countdown refreshed.
  private val tickTask: Runnable = object : Runnable {
    override fun run() {
      ensureOverlayView()
      updateCountdown()
      // Reposts itself, so it repeats about every second until removeCallbacks runs in
      // onStartCommand or onDestroy.
      handler.postDelayed(this, 1000L)
    }
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val notif = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val nm = getSystemService(NotificationManager::class.java)
      if (nm.getNotificationChannel("phone_rental") == null) {
        val ch = NotificationChannel("phone_rental", "Phone Rental", NotificationManager.IMPORTANCE_LOW)
        ch.description = "Rental session timer"
        nm.createNotificationChannel(ch)
      }
      Notification.Builder(this, "phone_rental")
    } else {
      @Suppress("DEPRECATION") Notification.Builder(this)
    }
      .setContentTitle("Phone Rental")
      .setContentText("Rental session running")
      .setSmallIcon(applicationInfo.icon)
      .setOngoing(true)
      .build()
    // A failure to enter the foreground is swallowed, so expiry resolution and the tick loop still
    // run.
    try {
      // On API 34+ declare the foreground service type in code.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        startForeground(
          4711, notif,
          ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED or
            ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE,
        )
      } else {
        startForeground(4711, notif)
      }
    } catch (e: Exception) {
      // ignored
    }

    // Resolve the absolute expiry timestamp (epoch ms).
    val prefs = getSharedPreferences("kiosk_overlay", Context.MODE_PRIVATE)
    // -1 marks a missing extra, and the check below treats any non-positive value as absent.
    val extraExpiryMs = if (intent != null) intent.getLongExtra("expiry_ms", -1L) else -1L
    val storedExpiry = prefs.getLong("overlay_expiry_ms", 0L)
    if (extraExpiryMs > 0L) {
      // Explicit expiry provided: keep the later of incoming vs stored.
      expiryMs = if (storedExpiry > extraExpiryMs) storedExpiry else extraExpiryMs
      prefs.edit().putLong("overlay_expiry_ms", expiryMs).apply()
    } else if (expiryMs <= 0L) {
      // No explicit expiry: recover from persisted storage.
      expiryMs = storedExpiry
    }

    // Fallback: if provided a raw "time" string, only use it when we have no expiry.
    if (intent != null) {
      val t = intent.getStringExtra("time")
      // The raw text is applied only when neither the intent nor the stored preferences gave a
      // positive expiry.
      if (t != null && expiryMs <= 0L) {
        timeText = t
        overlayView?.text = timeText
      }
    }

    // Removing before posting means repeated start commands leave a single tick loop rather than
    // stacking several.
    handler.removeCallbacks(tickTask)
    handler.post(tickTask)
    // On restart the system redelivers the last intent, and its expiry_ms goes through the
    // keep-the-later rule above.
    return START_REDELIVER_INTENT
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    instance = this
    windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    ensureOverlayView()
  }

  override fun onDestroy() {
    super.onDestroy()
    instance = null
    handler.removeCallbacks(tickTask)
    overlayView?.let {
      try { windowManager?.removeView(it) } catch (e: Exception) { /* ignored */ }
    }
    overlayView = null
  }

  /**
   * Re-create the overlay window if it is missing or no longer attached.
   */
  private fun ensureOverlayView() {
    // Returns early when the view exists and is attached, so the per-second call from tickTask
    // normally does no work.
    if (overlayView != null && overlayView!!.isAttachedToWindow) return
    try {
      if (windowManager == null) {
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
      }
      val oldView = overlayView
      if (oldView != null) {
        // A stale view is removed before a new one is added, and the error is ignored if the
        // window manager no longer holds it.
        try { windowManager?.removeView(oldView) } catch (e: Exception) { /* ignored */ }
      }

      @Suppress("DEPRECATION")
      val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
      else WindowManager.LayoutParams.TYPE_PHONE
      val params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        type,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT,
      )
      // With TOP or END gravity, x is the offset from the right edge and y is the offset from the
      // top.
      params.gravity = Gravity.TOP or Gravity.END
      params.x = 16
      params.y = 48

      val tv = TextView(this)
      tv.text = timeText
      tv.setTextColor(Color.WHITE)
      tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
      tv.setPadding(24, 12, 24, 12)
      val bg = GradientDrawable()
      bg.setColor(Color.parseColor("#CC000000"))
      bg.cornerRadius = 40f
      tv.background = bg

      // Make the overlay draggable so it never hides native UI.
      var downX = 0
      var downY = 0
      var touchX = 0f
      var touchY = 0f
      var moved = false
      // The drag state lives in the locals above, captured by this listener, so each new TextView
      // gets fresh copies.
      tv.setOnTouchListener { v, event ->
        when (event.action) {
          MotionEvent.ACTION_DOWN -> {
            downX = params.x
            downY = params.y
            touchX = event.rawX
            touchY = event.rawY
            moved = false
            true
          }
          MotionEvent.ACTION_MOVE -> {
            // Deltas are measured from the finger position at ACTION_DOWN, not from the previous
            // move; dragging 30 px left gives params.x = downX + 30.
            val dx = (event.rawX - touchX).toInt()
            val dy = (event.rawY - touchY).toInt()
            if (dx != 0 || dy != 0) moved = true
            // Gravity END: x grows towards the left edge.
            params.x = downX - dx
            params.y = downY + dy
            windowManager?.updateViewLayout(tv, params)
            true
          }
          MotionEvent.ACTION_UP -> {
            // A touch with no movement still counts as a click, while any nonzero move suppresses
            // it.
            if (!moved) v.performClick()
            true
          }
          else -> false
        }
      }

      overlayView = tv
      windowManager?.addView(tv, params)
      // Shows the current remaining time at once instead of waiting for the next tick.
      updateCountdown()
      Log.d("Kiosk", "Overlay (re)attached")
    } catch (e: Exception) {
      Log.e("Kiosk", "ensureOverlayView failed: ${e.message}")
    }
  }

  private fun updateCountdown() {
    if (expiryMs > 0) {
      // Integer division drops partial seconds, and the result is clamped at zero. Example:
      // 3,725,400 ms left gives rem 3725, h 1, m 2 and s 5, shown as 01:02:05; hours are not
      // wrapped at 24.
      val rem = ((expiryMs - System.currentTimeMillis()) / 1000L).coerceAtLeast(0L)
      val h = rem / 3600L
      val m = (rem % 3600L) / 60L
      val s = rem % 60L
      overlayView?.text = "%02d:%02d:%02d".format(h, m, s)
    }
  }

  /**
   * Push the rental expiry (epoch ms). Resets the countdown immediately; the tick timer keeps
   * it decrementing locally. The value is persisted only when it moves by more than 2 seconds.
   */
  fun setExpiryMs(ms: Long) {
    // Changes of up to 2000 ms update memory only, while larger ones are also written to
    // preferences; the first call while expiryMs is still 0 therefore always persists.
    val incompatible = kotlin.math.abs(ms - expiryMs) > 2000L
    expiryMs = ms
    if (incompatible) {
      getSharedPreferences("kiosk_overlay", Context.MODE_PRIVATE).edit().putLong("overlay_expiry_ms", ms).apply()
    }
    // Posted to the main-looper handler, so the view is updated on the main thread even when this
    // method is called from another thread.
    handler.post { updateCountdown() }
  }

  fun setTimeText(t: String) {
    // When overlayView is null the block never runs, so timeText is not updated either.
    overlayView?.post {
      timeText = t
      overlayView?.text = t
    }
  }
}
