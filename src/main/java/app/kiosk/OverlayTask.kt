package app.kiosk

import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK
import android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
import android.view.WindowManager.LayoutParams.TYPE_PHONE
import android.widget.LinearLayout
import android.widget.TextView
import com.evnovan.phonerental.OverlayAccessibilityService
import app.logging.ErrorLog
import app.overlay.OverlayHelper
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.IntRef

/**
 * Runs one nav-tab overlay action for service, chosen by action.
 */
class OverlayTask(
        val service: OverlayAccessibilityService,
        val action: Int
    ) : Runnable {

        override fun run() {
            when (action) {
                0 -> { // showNavTab
                    val self = service
                    val shared = OverlayAccessibilityService.sharedOwner
                    // Rebuilds only when another instance owns the shared overlay or none is
                    // shown. Stale views are removed first so an earlier owner's window is not
                    // left on screen.
                    if (shared !== self || OverlayAccessibilityService.sharedNavView == null) {
                        OverlayHelper.removeStaleViews()
                        self.clearNavViews()

                        val wm = self.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                        self.windowManager = wm

                        // Tab pill: contains back arrow + dot side by side
                        val tabPill = LinearLayout(self).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                            // The pill starts hidden, so only the back view is visible until
                            // something shows it.
                            visibility = View.GONE
                        }
                        tabPill.addView(self.makeTab("◁") { self.performGlobalAction(GLOBAL_ACTION_BACK) })
                        tabPill.addView(self.makeTab("○") { self.performGlobalAction(GLOBAL_ACTION_HOME) })
                        self.tabRow = tabPill

                        // Back button shown next to the tab pill
                        self.backView = TextView(self).apply {
                            text = "‹"
                            setTextColor(android.graphics.Color.parseColor("#F2FFFFFF"))
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 26f)
                            setTypeface(Typeface.DEFAULT_BOLD)
                            gravity = Gravity.CENTER
                            layoutParams = LinearLayout.LayoutParams(self.dp(54), self.dp(54))
                            background = GradientDrawable().apply {
                                setColor(android.graphics.Color.parseColor("#8C101418"))
                                setStroke(self.dp(1), android.graphics.Color.parseColor("#66FFFFFF"))
                                cornerRadius = self.dp(16).toFloat()
                            }
                        }

                        // Main container holding the tab pill and the back button
                        self.navView = LinearLayout(self).apply {
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_VERTICAL
                            addView(self.tabRow)
                            addView(self.backView)
                        }

                        // On O+ an accessibility service can add TYPE_ACCESSIBILITY_OVERLAY
                        // windows without the draw-over-apps permission. TYPE_PHONE is used only
                        // below O.
                        val overlayType =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) TYPE_ACCESSIBILITY_OVERLAY
                            else TYPE_PHONE
                        val baseFlags =
                            FLAG_NOT_FOCUSABLE or FLAG_LAYOUT_IN_SCREEN
                        val flags =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) baseFlags or FLAG_HARDWARE_ACCELERATED
                            else baseFlags

                        val metrics = self.resources.displayMetrics
                        self.navParams = WindowManager.LayoutParams(
                            WRAP_CONTENT, WRAP_CONTENT,
                            overlayType, flags, PixelFormat.TRANSLUCENT
                        ).apply {
                            gravity = Gravity.START or Gravity.TOP
                            // Starts near the bottom-right corner. On a 1080x2340 screen at
                            // density 3, x = 1080 - 144 = 936 and y = 2340 - 480 = 1860.
                            x = metrics.widthPixels - self.dp(48)
                            y = metrics.heightPixels - self.dp(160)
                        }

                        val startX = IntRef()
                        val startY = IntRef()
                        val touchX = FloatRef()
                        val touchY = FloatRef()
                        val dragged = BooleanRef()

                        val container = self.backView
                        // Only the back view receives drag handling.
                        container?.setOnTouchListener(NavTabTouchListener(startX, self.navParams, startY, touchX, touchY, dragged, self, self.navView!!))

                        try {
                            self.windowManager?.addView(self.navView, self.navParams)
                            // The shared fields are set only after addView succeeds. A failed add
                            // therefore leaves ownership unchanged and the next call tries again.
                            OverlayAccessibilityService.sharedNavView = self.navView
                            OverlayAccessibilityService.sharedWindowManager = self.windowManager
                            OverlayAccessibilityService.sharedOwner = self
                            self.onNavTabShown()
                            Log.d("Kiosk", "Nav tab shown")
                        } catch (e: Exception) {
                            ErrorLog.log("Nav tab add failed: ", e.message, "Kiosk")
                        }
                    }
                }

                1 -> { // hideNavTab
                    service.hideNavTab()
                }

                2 -> { // startIdleAlpha
                    val navView = service.navView
                    // Fades to 40% opacity over 450 ms. resetNavTab is the path that undoes this.
                    navView?.animate()?.alpha(0.40f)?.setDuration(450)?.start()
                }

                else -> { // resetIdleAlpha
                    service.resetNavTab()
                }
            }
        }
    }
