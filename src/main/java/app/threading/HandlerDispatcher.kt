package app.threading

import android.os.Handler
import android.os.Looper

/**
 * Runs blocks on the thread of [handler]. With [invokeImmediately] a caller already on that
 * looper runs the block at once; otherwise it is posted.
 */
class HandlerDispatcher(val handler: Handler, val invokeImmediately: Boolean) {
    fun dispatch(block: Runnable) {
        if (invokeImmediately && Looper.myLooper() == handler.looper) block.run() else handler.post(block)
    }
}
