package app.logging

import android.util.Log

/** Logs a prefix and a message, which may be null, under a tag. */
object ErrorLog {
    @JvmStatic
    fun log(prefix: String, message: String?, tag: String) {
        Log.e(tag, prefix + message)
    }
}
