package app.kiosk

import android.app.ActivityManager
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.evnovan.phonerental.OverlayAccessibilityService
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.IntRef

/**
 * Drags the tab window, and on a tap without movement brings the app's task to the front.
 */
class NavTabTouchListener(
        val startX: IntRef,
        val params: WindowManager.LayoutParams,
        val startY: IntRef,
        val rawStartX: FloatRef,
        val rawStartY: FloatRef,
        val moved: BooleanRef,
        val service: OverlayAccessibilityService,
        val tab: View
    ) : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val self = tab
            val shared = service
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Window position and raw touch point are captured on down, and each move is
                    // applied relative to them.
                    startX.element = params.x
                    startY.element = params.y
                    rawStartX.element = event.rawX
                    rawStartY.element = event.rawY
                    moved.element = false
                    return true
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = (event.rawX - rawStartX.element).toInt()
                    val dy = (event.rawY - rawStartY.element).toInt()
                    // Moving more than 10 px on either axis marks the gesture as a drag, so the
                    // following up launches nothing.
                    if (Math.abs(dx) > 10 || Math.abs(dy) > 10) moved.element = true
                    // Horizontal movement is subtracted. A 30 px drag to the right lowers params.x
                    // by 30, while a downward drag raises params.y.
                    params.x = startX.element - dx
                    params.y = startY.element + dy
                    try { shared.windowManager?.updateViewLayout(self, params) } catch (e: Exception) {}
                    return true
                }

                MotionEvent.ACTION_UP -> {
                    if (!moved.element) {
                        try {
                            val am =
                                shared.getSystemService(android.content.Context.ACTIVITY_SERVICE) as ActivityManager
                            // Moves the first app task to the front. If there is none or this
                            // throws, the launch intent below is used, with CLEAR_TOP and
                            // SINGLE_TOP to reuse a running activity.
                            val tasks = am.appTasks
                            if (tasks.isNotEmpty()) {
                                tasks[0].moveToFront()
                                return true
                            }
                        } catch (e: Exception) {
                        }
                        try {
                            val intent = shared.packageManager.getLaunchIntentForPackage(shared.packageName)
                            intent?.addFlags(
                                android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                                        android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                        android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                            )
                            if (intent != null) shared.startActivity(intent)
                        } catch (e: Exception) {
                        }
                    }
                    return true
                }
            }
            // Other actions, such as cancel, are not consumed.
            return false
        }
    }
