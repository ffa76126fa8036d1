package app.ui

import app.channel.ResultCallback
import kotlin.jvm.internal.Ref.BooleanRef

/** Replies success with value on the UI thread; a BooleanRef is replied as its Boolean. */
class UiRunnable(val id: Int, val callback: ResultCallback, val value: Any?) : Runnable {
    override fun run() {
        callback.success(if (value is BooleanRef) value.element else value)
    }
}
