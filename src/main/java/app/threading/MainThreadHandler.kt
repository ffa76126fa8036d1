package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

/**
 * Holds one dispatcher built on an asynchronous main-looper handler. If building it throws,
 * runCatching leaves the dispatcher null instead of failing object initialisation.
 */
object MainThreadHandler {
    @Volatile
    private var choreographer: Choreographer? = null

    private val dispatcher = runCatching {
        HandlerDispatcher(createMainHandler(Looper.getMainLooper()), false)
    }.getOrNull()

    /**
     * Creates an asynchronous handler for [mainLooper]: via Handler.createAsync on API 28+,
     * otherwise via the hidden async constructor, falling back to a plain Handler.
     */
    @JvmStatic
    fun createMainHandler(mainLooper: Looper): Handler =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Asynchronous messages are not held back by sync barriers. On API 28+ the public
            // createAsync factory gives such a handler.
            val createAsync = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            createAsync.invoke(null, mainLooper) as Handler
        } else {
            try {
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType,
                )
                constructor.newInstance(mainLooper, null, true)
            } catch (e: NoSuchMethodException) {
                // Only a missing constructor falls back to a plain synchronous handler. Other
                // reflection failures still propagate.
                Handler(mainLooper)
            }
        }
}
