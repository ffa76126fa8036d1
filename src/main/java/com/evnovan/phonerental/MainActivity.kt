package com.evnovan.phonerental

import android.app.Activity
import app.channel.ResultCallback
import app.kiosk.DeviceActionTask

/**
 * The launcher activity. The screen is drawn by the app's Flutter side; this is the native end of
 * its channel.
 */
class MainActivity : Activity() {
    /** Runs the device action named by [method] on a new thread; the reply comes on the UI thread. */
    fun onMethodCall(method: String, callback: ResultCallback) {
        val action = when (method) {
            "powerOffDevice" -> 0
            "scanNetworks" -> 1
            "checkIsolationStatus" -> 2
            else -> return
        }
        Thread(DeviceActionTask(this, callback, action)).start()
    }
}
