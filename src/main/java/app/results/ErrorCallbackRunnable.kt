package app.results

import app.channel.ResultCallback

/** Replies error(code) on the UI thread. */
class ErrorCallbackRunnable(val callback: ResultCallback, val code: Int) : Runnable {
    override fun run() {
        callback.error(code)
    }
}
