package app.overlay

import com.evnovan.phonerental.OverlayAccessibilityService

/** Clears the nav tab window that an earlier service instance left behind. */
object OverlayHelper {
    fun removeStaleViews() {
        val view = OverlayAccessibilityService.sharedNavView
        if (view != null) {
            try { OverlayAccessibilityService.sharedWindowManager?.removeView(view) } catch (e: Exception) {}
        }
        OverlayAccessibilityService.sharedNavView = null
        OverlayAccessibilityService.sharedWindowManager = null
        OverlayAccessibilityService.sharedOwner = null
    }
}
