package app.channel

/** The reply to one call on the app's channel, handed in by the app's Flutter side. */
interface ResultCallback {
    fun success(value: Any?)

    fun error(code: Int)
}
